/*
 * Splices extra GLSL into Distant Horizons shader source text so that LODs can be lit and fogged
 * the Beryl way. The entry points are patch, which handles terrain shaders and sends them to
 * patchVertex or patchFragment, and patchGeneric, which handles clouds and beacon beams. Each
 * patcher finds the first "void main()", puts its declarations just before it, and inserts a body
 * either before the gl_Position line or before the last closing brace. If the expected layout is
 * not found, a warning is logged and the source comes back unchanged. The class holds no mutable
 * state; it only uses its constant GLSL strings.
 */
package io.github.cynoza.vmcdh.beryl;

/**
 * Rewrites Distant Horizons LOD shaders so LODs get Beryl-style lighting and fog.
 *
 * <p>The injected code only takes effect while {@code VmcdhAmbientParams.z} is set;
 * otherwise it returns early and DH's own lighting stays.
 */
public final class BerylShaderPatch {
   /**
    * Every member is static, so the constructor is private and never called.
    */
   private BerylShaderPatch() {
   }

   /**
    * indexOf takes the first place this exact text appears anywhere in the source, and every
    * declaration block is spliced in just before that spot.
    */
   private static final String MAIN = "void main()";

   // Terrain vertex shader: declarations before main, body before gl_Position.
   private static final String VERT_DECLS =
           "out vec4 vmcdhAlbedo;\n"
           + "out vec2 vmcdhLight;\n"
           + "flat out uint vmcdhMaterial;\n\n";

   /**
    * The lines are inserted inside main, before gl_Position is written, so lights, uIsWhiteWorld,
    * vColor and irisMaterial must already be in scope there. For example, lights = 167 (0xA7)
    * gives 167 / 16u = 10 and 167 & 15u = 7, so vmcdhLight = (10, 7), which is block 10 and sky 7.
    * These outputs must match the in declarations in FRAG_DECLS by name and type.
    */
   private static final String VERT_BODY =
           "vmcdhAlbedo = uIsWhiteWorld ? vec4(1.0) : vColor;\n"
           + "    // (block, sky). DH packs sky | block << 4; its own skyLight/blockLight names are swapped.\n"
           + "    vmcdhLight = vec2(float(lights / 16u), float(lights & 15u));\n"
           + "    vmcdhMaterial = irisMaterial;\n";

   // Terrain fragment shader: declarations and the lighting function placed before main.
   private static final String FRAG_DECLS =
           "in vec4 vmcdhAlbedo;\n"
           + "in vec2 vmcdhLight;\n"
           + "flat in uint vmcdhMaterial;\n"
           + "uniform vec3 VmcdhLightColor;\n"
           + "uniform vec3 VmcdhAmbientLight;\n"
           + "uniform vec4 VmcdhSkyColor;\n"
           + "uniform vec3 VmcdhLightDirWS;\n"
           + "uniform vec4 VmcdhLightParams;\n"
           + "uniform vec4 VmcdhAmbientParams;\n"
           + "uniform vec4 FogColor;\n\n"
           + "vec3 vmcdhNormal(uint index)\n"
           + "{\n"
           + "    switch (index)\n"
           + "    {\n"
           + "        case 0u: return vec3(0.0, -1.0, 0.0);\n"
           + "        case 1u: return vec3(0.0, 1.0, 0.0);\n"
           + "        case 2u: return vec3(0.0, 0.0, -1.0);\n"
           + "        case 3u: return vec3(0.0, 0.0, 1.0);\n"
           + "        case 4u: return vec3(-1.0, 0.0, 0.0);\n"
           + "        default: return vec3(1.0, 0.0, 0.0);\n"
           + "    }\n"
           + "}\n\n"
           + "// EDhApiBlockMaterial.WATER.index\n"
           + "const uint VMCDH_WATER = 12u;\n\n"
           + "// Beryl's getSkyColor (lighting.glsl); withSun adds its sun-direction Mie glow.\n"
           + "vec3 vmcdhSkyColor(float RdotL, float RdotUp, float SoUp, bool withSun)\n"
           + "{\n"
           + "    float lightVisibility = VmcdhLightParams.y;\n"
           + "    float nightFactor = VmcdhLightParams.z;\n"
           + "    float f1 = 1.0 - 0.25 / (40.0 * RdotUp * RdotUp + 0.25);\n"
           + "    vec3 color = mix(FogColor.rgb, VmcdhSkyColor.rgb, f1);\n"
           + "    float m1 = (1.0 - SoUp) * 1.15;\n"
           + "    m1 = min(m1 * m1, 1.0);\n"
           + "    m1 = m1 * m1;\n"
           + "    float m2 = (1.0 - RdotUp) * 1.15;\n"
           + "    m2 = min(m2, 1.0);\n"
           + "    m2 = m2 * m2 * m1 * min(RdotL * 0.9 + 0.1, 1.0) * lightVisibility * (1.0 - nightFactor);\n"
           + "    color = mix(color, vec3(0.75, 0.27, 0.15), m2);\n"
           + "    if (withSun)\n"
           + "    {\n"
           + "        float f = 10.0 + 200.0 * lightVisibility;\n"
           + "        color += VmcdhLightColor * 0.2 * min(1.0 / ((1.0 - RdotL) * f + 1.0), 1.0);\n"
           + "    }\n"
           + "    return color;\n"
           + "}\n\n"
           + "void vmcdhApplyBeryl(inout vec4 color)\n"
           + "{\n"
           + "    if (VmcdhAmbientParams.z < 0.5)\n"
           + "    {\n"
           + "        return;\n"
           + "    }\n"
           + "    vec3 up = vec3(0.0, 1.0, 0.0);\n"
           + "    vec3 L = normalize(VmcdhLightDirWS);\n"
           + "    vec3 N = vmcdhNormal(vNormalIndex);\n\n"
           + "    // DH's color is lightmap * albedo (and tile/noise); divide the lightmap back out.\n"
           + "    vec3 albedo = color.rgb / max(vertexColor.rgb, vec3(1.0 / 255.0)) * vmcdhAlbedo.rgb;\n"
           + "    albedo = pow(clamp(albedo, 0.0, 1.0), vec3(2.2));\n\n"
           + "    // Beryl's light terms (terrain.vsh), from 0-15 light levels\n"
           + "    float lightY = vmcdhLight.y / 16.0;\n"
           + "    lightY *= lightY;\n"
           + "    float lightZ = max((lightY - 0.5) / 0.5, 0.0);\n"
           + "    float lightYM = max(lightY * VmcdhAmbientParams.x - VmcdhLightParams.z, VmcdhAmbientParams.y);\n"
           + "    float lightX = vmcdhLight.x / 16.0;\n"
           + "    lightX = lightX * lightX * (1.0 - lightYM) * 2.0;\n\n"
           + "    float dist = length(vertexWorldPos);\n"
           + "    vec3 dir = vertexWorldPos / max(dist, 0.0001);\n"
           + "    float SoUp = max(dot(up, L), 0.0);\n\n"
           + "    vec3 lit;\n"
           + "    if (vmcdhMaterial == VMCDH_WATER && vNormalIndex == 1u)\n"
           + "    {\n"
           + "        // Beryl's water.glsl without SSR: Fresnel-weighted sky reflection plus a sun glint.\n"
           + "        vec3 V = -dir;\n"
           + "        vec3 R = reflect(dir, N);\n"
           + "        vec3 sky = vmcdhSkyColor(max(dot(R, L), 0.0), max(dot(R, up), 0.0), SoUp, true);\n"
           + "        float NdotV = max(dot(N, V), 0.0);\n"
           + "        float fresnel = 0.04 + 0.96 * pow(1.0 - NdotV, 5.0);\n"
           + "        vec3 reflection = fresnel * sky + (1.0 - fresnel) * albedo * 0.1 * 0.31830988618 * sky;\n\n"
           + "        vec3 H = normalize(V + L);\n"
           + "        float NdotH = max(dot(N, H), 0.0);\n"
           + "        float glintFresnel = 0.04 + 0.96 * pow(1.0 - max(dot(H, V), 0.0), 5.0);\n"
           + "        vec3 sunRadiance = VmcdhLightColor * 0.6 * VmcdhLightParams.y;\n"
           + "        vec3 glint = max(dot(N, L), 0.0) * NdotV * glintFresnel / (1.01 - NdotH * NdotH)\n"
           + "                * sunRadiance * 0.2 * length(albedo);\n\n"
           + "        lit = (reflection + glint) * lightZ + albedo * 0.3 * (lightYM + lightX * vec3(1.0, 0.7, 0.5));\n"
           + "        color.a = min((1.0 - NdotV) * 0.8 + vmcdhAlbedo.a * 0.3, 1.0);\n"
           + "    }\n"
           + "    else\n"
           + "    {\n"
           + "        vec3 radiance = VmcdhLightColor * 0.6 * clamp((dot(up, L) - 0.04) * 50.0, 0.0, 1.0);\n"
           + "        vec3 sun = albedo * 0.31830988618 * radiance * max(dot(N, L), 0.0);\n"
           + "        lit = sun * lightZ + albedo * (lightYM * VmcdhAmbientLight + lightX * vec3(1.0, 0.7, 0.5));\n"
           + "        lit += radiance * 0.1 * max(dot(N, up), 0.0) * albedo * lightZ;\n"
           + "    }\n\n"
           + "    // Beryl's atmospheric fog (fog2.glsl), without the sun-direction in-scatter\n"
           + "    vec3 fogColor = vmcdhSkyColor(max(dot(dir, L), 0.0), max(dot(dir, up), 0.0), SoUp, false);\n"
           + "    lit = mix(lit, fogColor, 1.0 - exp(-dist * VmcdhLightParams.w));\n\n"
           + "    color.rgb = pow(clamp(lit / VmcdhAmbientParams.w, 0.0, 1.0), vec3(1.0 / 2.2));\n"
           + "}\n\n";

   /**
    * Patches DH's generic object shader (clouds, beacon beams). The vertex stage is
    * recognised by {@code uNorthShading}; anything else is treated as the fragment stage.
    */
   public static String patchGeneric(String src) {
      // lastIndexOf assumes that the final '}' in the source closes main, so main has to be the
      // last function for the inserted call to land inside it.
      int main = src.indexOf(MAIN);
      int end = src.lastIndexOf('}');
      // A missing main gives -1, and end < main also covers a source with no '}' at all or none
      // after main.
      if (main < 0 || end < main) {
         return warn("generic object", src);
      }
      // uNorthShading is the only test for the vertex stage; any other source that matches the
      // layout is patched as a fragment shader.
      if (src.contains("uNorthShading")) {
         // The body goes just before main's closing brace, so it runs after the existing code and
         // can read vPosition and the other locals that code set.
         return src.substring(0, main)
                 + GENERIC_VERT_DECLS
                 + src.substring(main, end)
                 + GENERIC_VERT_BODY
                 + src.substring(end);
      }
      // Calling vmcdhApplyBerylGeneric last means it works on the fragColor DH has already
      // computed, and replaces its rgb when the Beryl flag is on.
      return src.substring(0, main)
              + GENERIC_FRAG_DECLS
              + src.substring(main, end)
              + "    vmcdhApplyBerylGeneric(fragColor);\n"
              + src.substring(end);
   }

   /**
    * Integer outputs must be flat in GLSL, and each name here must match an in declared in
    * GENERIC_FRAG_DECLS.
    */
   private static final String GENERIC_VERT_DECLS =
           "out vec4 vmcdhBaseColor;\n"
           + "out vec3 vmcdhWorldPos;\n"
           + "flat out uint vmcdhFace;\n"
           + "flat out uint vmcdhMaterial;\n\n";

   /**
    * vmcdhFace assumes four vertices per box face. For example, vertexIndex 9 gives uint(9 / 4) =
    * 2, which vmcdhFaceNormal turns into (-1, 0, 0). vmcdhWorldPos adds trans to vPosition, so
    * dist in the fragment stage is measured from the origin of that space.
    */
   private static final String GENERIC_VERT_BODY =
           "    vmcdhBaseColor = aColor;\n"
           + "    vmcdhWorldPos = trans + vPosition;\n"
           + "    vmcdhFace = uint(vertexIndex / 4);\n"
           + "    vmcdhMaterial = aMaterial;\n";

   /**
    * Beacon beams (material 15u) are just doubled in linear space and get no fog. Other faces get
    * a half-vector term plus a Mie glow, are tinted by the base color, and are then fogged. Fog
    * weight is 1 - exp(-dist * w); for example, dist 100 and w 0.01 give about 0.63. At the end
    * the result is divided by VmcdhAmbientParams.w and gamma-encoded with 1/2.2.
    */
   private static final String GENERIC_FRAG_DECLS =
           "in vec4 vmcdhBaseColor;\n"
           + "in vec3 vmcdhWorldPos;\n"
           + "flat in uint vmcdhFace;\n"
           + "flat in uint vmcdhMaterial;\n"
           + "uniform vec3 VmcdhLightColor;\n"
           + "uniform vec4 VmcdhSkyColor;\n"
           + "uniform vec3 VmcdhLightDirWS;\n"
           + "uniform vec4 VmcdhLightParams;\n"
           + "uniform vec4 VmcdhAmbientParams;\n"
           + "uniform vec4 FogColor;\n\n"
           + "// EDhApiBlockMaterial.ILLUMINATED.index (beacon beams)\n"
           + "const uint VMCDH_ILLUMINATED = 15u;\n\n"
           + "vec3 vmcdhFaceNormal(uint face)\n"
           + "{\n"
           + "    switch (face)\n"
           + "    {\n"
           + "        case 0u: return vec3(0.0, 0.0, -1.0);\n"
           + "        case 1u: return vec3(0.0, 0.0, 1.0);\n"
           + "        case 2u: return vec3(-1.0, 0.0, 0.0);\n"
           + "        case 3u: return vec3(1.0, 0.0, 0.0);\n"
           + "        case 4u: return vec3(0.0, -1.0, 0.0);\n"
           + "        default: return vec3(0.0, 1.0, 0.0);\n"
           + "    }\n"
           + "}\n\n"
           + "// Beryl's getSkyColor without its sun glow (see the terrain patch)\n"
           + "vec3 vmcdhFogSky(float RdotL, float RdotUp, float SoUp)\n"
           + "{\n"
           + "    float f1 = 1.0 - 0.25 / (40.0 * RdotUp * RdotUp + 0.25);\n"
           + "    vec3 color = mix(FogColor.rgb, VmcdhSkyColor.rgb, f1);\n"
           + "    float m1 = (1.0 - SoUp) * 1.15;\n"
           + "    m1 = min(m1 * m1, 1.0);\n"
           + "    m1 = m1 * m1;\n"
           + "    float m2 = (1.0 - RdotUp) * 1.15;\n"
           + "    m2 = min(m2, 1.0);\n"
           + "    m2 = m2 * m2 * m1 * min(RdotL * 0.9 + 0.1, 1.0) * VmcdhLightParams.y * (1.0 - VmcdhLightParams.z);\n"
           + "    return mix(color, vec3(0.75, 0.27, 0.15), m2);\n"
           + "}\n\n"
           + "void vmcdhApplyBerylGeneric(inout vec4 color)\n"
           + "{\n"
           + "    if (VmcdhAmbientParams.z < 0.5)\n"
           + "    {\n"
           + "        return;\n"
           + "    }\n"
           + "    vec3 up = vec3(0.0, 1.0, 0.0);\n"
           + "    vec3 L = normalize(VmcdhLightDirWS);\n"
           + "    vec3 base = pow(clamp(vmcdhBaseColor.rgb, 0.0, 1.0), vec3(2.2));\n"
           + "    float dist = length(vmcdhWorldPos);\n"
           + "    vec3 dir = vmcdhWorldPos / max(dist, 0.0001);\n\n"
           + "    vec3 lit;\n"
           + "    if (vmcdhMaterial == VMCDH_ILLUMINATED)\n"
           + "    {\n"
           + "        lit = base * 2.0;\n"
           + "    }\n"
           + "    else\n"
           + "    {\n"
           + "        // Beryl's clouds.fsh, tinted by the cloud color (its ColorModulator)\n"
           + "        vec3 N = vmcdhFaceNormal(vmcdhFace);\n"
           + "        vec3 H = normalize(-dir + L);\n"
           + "        float NdotDown = max(dot(-up, N), 0.0);\n"
           + "        vec3 mie = VmcdhLightColor * min(1.0 / ((1.0 - max(dot(dir, L), 0.0)) * 20.0 + 1.0), 0.8);\n"
           + "        lit = vec3(max(dot(N, H), 0.0) * 0.4 + 0.1) * VmcdhLightColor;\n"
           + "        lit += (0.1 + 0.2 * (1.0 - NdotDown)) * mie;\n"
           + "        lit *= base;\n\n"
           + "        vec3 fogColor = vmcdhFogSky(max(dot(dir, L), 0.0), max(dot(dir, up), 0.0), max(dot(up, L), 0.0));\n"
           + "        lit = mix(lit, fogColor, 1.0 - exp(-dist * VmcdhLightParams.w));\n"
           + "    }\n"
           + "    color.rgb = pow(clamp(lit / VmcdhAmbientParams.w, 0.0, 1.0), vec3(1.0 / 2.2));\n"
           + "}\n\n";

   /**
    * Patches DH's terrain shaders, telling the vertex and fragment stage apart by the
    * identifiers they use; other sources are returned unchanged.
    */
   public static String patch(String src) {
      // Both identifiers must be present. Because the vertex test runs first, a source containing
      // all four names would be patched as a vertex shader.
      if (src.contains("irisNormal") && src.contains("uCombinedMatrix")) {
         return patchVertex(src);
      }
      // This check only runs once the vertex test has failed, and again needs both names.
      if (src.contains("uBlockAtlas") && src.contains("vNormalIndex")) {
         return patchFragment(src);
      }
      // Sources that match neither stage pass through with no warning, unlike a recognised stage
      // whose layout does not match.
      return src;
   }

   private static String patchVertex(String src) {
      int main = src.indexOf(MAIN);
      // The match is literal, spacing included, and uses the first occurrence of the text.
      int position = src.indexOf("gl_Position = uCombinedMatrix");
      // position is -1 when the line is missing. A match before main would put the body outside
      // the function, so that case is rejected too.
      if (main < 0 || position < main) {
         return warn("terrain vertex", src);
      }
      return src.substring(0, main)
              + VERT_DECLS
              + src.substring(main, position)
              + VERT_BODY
              + src.substring(position);
   }

   /**
    * The injected vmcdhApplyBeryl squares light level over 16. For example, sky 15 gives lightY ≈
    * 0.879 and lightZ = (0.879 - 0.5) / 0.5 ≈ 0.76, while sky 8 gives lightY = 0.25 and lightZ =
    * 0, so no sun term. It recovers albedo by dividing fragColor by vertexColor, clamped to at
    * least 1/255 so the division never hits zero.
    */
   private static String patchFragment(String src) {
      int main = src.indexOf(MAIN);
      int end = src.lastIndexOf('}');
      if (main < 0 || end < main) {
         return warn("terrain fragment", src);
      }
      // The injected code reads vertexColor, vertexWorldPos and vNormalIndex, which DH's fragment
      // source must declare. Water faces with normal index 1 (up) get a Fresnel reflection, for
      // example 0.04 + 0.96 * (1 - 0.5)^5 = 0.07 at NdotV 0.5, and their alpha is rewritten. Every
      // other face gets sun, ambient and torch terms.
      return src.substring(0, main)
              + FRAG_DECLS
              + src.substring(main, end)
              + "    vmcdhApplyBeryl(fragColor);\n"
              + src.substring(end);
   }

   /**
    * Returning src unchanged lets the caller still compile DH's own shader, so LODs keep DH
    * lighting instead of failing.
    */
   private static String warn(String what, String src) {
      // The message names which stage failed, using the label each patcher passes in.
      BerylIntegration.LOGGER.warn("DH {} shader didn't match the expected layout; LODs keep DH's lighting under Beryl",
              what);
      return src;
   }
}
