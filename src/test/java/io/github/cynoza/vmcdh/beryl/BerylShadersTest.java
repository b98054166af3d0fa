/*
 * Checks the shader sources the game prints for its pipelines after one frame with Beryl's shaders
 * on and one frame off. DH's LOD and generic shaders must be fixed and given Beryl's lighting
 * calls, DH's fog shader must get no patch code, Beryl's water must fade at FogStart, and Beryl's
 * state must reach DH's uniforms at each draw. It also calls BerylShaderPatch and BerylWaterPatch
 * directly on sources of another layout, and warnings counts what they print.
 */
package io.github.cynoza.vmcdh.beryl;

import static io.github.cynoza.vmcdh.Game.BERYL;
import static io.github.cynoza.vmcdh.Game.assertInOrder;
import static io.github.cynoza.vmcdh.Game.lines;
import static io.github.cynoza.vmcdh.Game.play;
import static io.github.cynoza.vmcdh.Game.source;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Beryl's lighting, fog, state and water in DH's and Beryl's shaders, and the patches' rules. */
class BerylShadersTest {
    /**
     * The two frames give the two LOD draws compared in
     * berylsStateReachesDhsUniformsAsTheyAreDrawn, the first with shaders on and the second off,
     * and pipelines prints each pipeline's stage sources.
     */
    private static final String OUT = play(BERYL, "shaders on", "frame", "shaders off", "frame", "pipelines");
    private static final String MAIN = "void main() {}";
    /**
     * A shader with nothing but the water include, so whatever the water patch changes has to come
     * from the included file it resolves.
     */
    private static final String INCLUDE = "#include \"materials/water.glsl\"\n" + MAIN;

    @Test
    void dhsShadersAreFixedAndGetBerylsLighting() {
        String lodVertex = source(OUT, "distanthorizons:lod", "vertex");
        assertFalse(lodVertex.contains("layout(location"), lodVertex);
        // The patch declares a flat material output and assigns it from irisMaterial inside main,
        // ahead of the gl_Position line.
        assertInOrder(lodVertex, "flat out uint vmcdhMaterial;", "void main()", "vmcdhMaterial = irisMaterial;",
                "gl_Position = uCombinedMatrix");
        // vmcdhApplyBeryl(fragColor) must be the last statement of main, directly before its
        // closing brace.
        assertInOrder(source(OUT, "distanthorizons:lod", "fragment"), "uniform vec4 VmcdhAmbientParams;", "void main()",
                "vmcdhApplyBeryl(fragColor);\n}");
        // Four vertices make a face, so the face index is the vertex index divided by 4 in integer
        // division; for example, vertex 9 gives face 2.
        assertInOrder(source(OUT, "distanthorizons:generic", "vertex"), "flat out uint vmcdhFace;", "void main()",
                "vmcdhFace = uint(vertexIndex / 4);");
        assertInOrder(source(OUT, "distanthorizons:generic", "fragment"), "flat in uint vmcdhFace;", "void main()",
                "vmcdhApplyBerylGeneric(fragColor);\n}");
        // The fog fragment must hold no vmcdh text even with Beryl loaded.
        assertFalse(source(OUT, "distanthorizons:fog", "fragment").contains("vmcdh"), OUT);
    }

    @Test
    void berylsStateReachesDhsUniformsAsTheyAreDrawn() {
        // The lines come in log order: draws[0] is from the frame with shaders on, draws[1] from
        // the frame with them off.
        List<String> draws = lines(OUT, "draw with distanthorizons:lod");
        // Reads what the Beryl stub printed at start. The groups are 1 direction array, 2
        // intensity, 3 visibility, 4 night, 5 fog, 6 ambient factor and 7 minimum ambient.
        Matcher light = Pattern.compile("light direction (\\[.*]), intensity (\\S+), visibility (\\S+), night (\\S+), "
                + "fog (\\S+), ambient (\\S+) at least (\\S+)").matcher(OUT);
        assertTrue(light.find(), OUT);
        // 21 and 19 are the lengths of the "[beryl] light colour " and "[beryl] sky colour "
        // prefixes, so these substrings are exactly the printed arrays.
        String colour = OUT.substring(OUT.indexOf("[beryl] light colour ") + 21, OUT.indexOf("\n[beryl] ambient"));
        String sky = OUT.substring(OUT.indexOf("[beryl] sky colour ") + 19, OUT.indexOf("\n", OUT.indexOf("sky colour")));
        // Each value must appear in the first LOD draw's uniform dump as printed. uIsWhiteWorld
        // and uWorldYOffset are only checked to be present.
        for (String expected : List.of("VmcdhLightDirWS:float=" + light.group(1), "VmcdhLightColor:float=" + colour,
                "VmcdhSkyColor:float=" + sky, "uIsWhiteWorld:int=", "uWorldYOffset:int=", "VmcdhLightParams:float=["
                        + String.join(", ", light.group(2), light.group(3), light.group(4), light.group(5)) + "]")) {
            assertTrue(draws.get(0).contains(expected), expected + " in " + draws.get(0));
        }
        String ambient = "VmcdhAmbientParams:float=[" + light.group(6) + ", " + light.group(7);
        // The third ambient component is 1.0 with shaders on and 0.0 with them off, and the fourth
        // stays 4.0. With the stub's 0.8 and 0.05, the first draw must hold [0.8, 0.05, 1.0, 4.0].
        assertTrue(draws.get(0).contains(ambient + ", 1.0, 4.0]") && draws.get(1).contains(ambient + ", 0.0, 4.0]"), OUT);
    }

    @Test
    void berylsWaterReflectionsFadeAtRenderDistance() {
        String translucent = source(OUT, "beryl:translucent", "fragment");
        // The include is inlined, and reflections blend to sky colour between 0.75 and 1 times
        // FogStart. With FogStart 100, full SSR shows below 75 and pure sky from 100 on.
        assertFalse(translucent.contains("#include"), translucent);
        assertTrue(translucent.contains("reflectedColor = mix(ssr(fragPos, vReflectionInVS, skyColor), skyColor, "
                + "smoothstep(0.75 * FogStart, FogStart, vertexDistance));"), translucent);
    }

    @Test
    void aDhShaderOfAnotherLayoutIsBuiltFixedButUnpatchedWithAWarning() {
        // The override folder goes on the mod list ahead of the Beryl jar and supplies a DH
        // terrain fragment shader of another layout.
        String out = play("src/test/resources/dh-shader-override " + BERYL, "pipelines");

        assertTrue(out.contains("DH terrain fragment shader didn't match the expected layout"), out);
        String lodFragment = source(out, "distanthorizons:lod", "fragment");
        // No comments remain, so the fixer still ran, but there is no vmcdh code, because the
        // patch warned and gave that stage up.
        assertFalse(lodFragment.contains("vmcdh") || lodFragment.contains("//"), lodFragment);
    }

    @Test
    void thePatchesLeaveSourcesOfAnotherLayoutUnchangedWithAWarning() {
        // Each source is near to DH's but not in the shape the patch looks for, so each must warn
        // exactly once and come back as its input.
        String generic = "uniform float uNorthShading;\nvoid main(void) {}";
        String vertex = "vec4 f() { gl_Position = uCombinedMatrix * p; }\nvec3 irisNormal;\nvoid main() { f(); }";
        String fragment = "uniform sampler2D uBlockAtlas;\nflat in uint vNormalIndex;\nvoid main(void) {}";

        assertEquals(1, warnings(generic, () -> BerylShaderPatch.patchGeneric(generic), "DH generic object shader"));
        assertEquals(1, warnings(vertex, () -> BerylShaderPatch.patch(vertex), "DH terrain vertex shader"));
        assertEquals(1, warnings(fragment, () -> BerylShaderPatch.patch(fragment), "DH terrain fragment shader"));
        // A bare main is returned as well, with no warning line naming a shader.
        assertEquals(0, warnings(MAIN, () -> BerylShaderPatch.patch(MAIN), "shader"));
    }

    @Test
    void theWaterPatchSkipsAllButBerylsTranslucentShaderIncludingWater() {
        // A vertex file name, another namespace, and a Beryl translucent fragment without the
        // water include each come back as the very same object.
        assertSame(INCLUDE, BerylWaterPatch.patch("/assets/beryl/shaders", "translucent.vsh", INCLUDE));
        assertSame(INCLUDE, BerylWaterPatch.patch("/assets/other/shaders", "translucent.fsh", INCLUDE));
        assertSame(MAIN, BerylWaterPatch.patch("/assets/beryl/shaders", "translucent.fsh", MAIN));
        // The class path's water.glsl here is the test's own, whose SSR call is written otherwise.
        assertEquals(1, warnings(INCLUDE, () -> BerylWaterPatch.patch("/assets/beryl/shaders", "translucent.fsh",
                INCLUDE), "water reflections keep their hard edge at render distance (water.glsl's SSR call didn't match)"));
    }

    /** Asserts the patch returned its input, and counts the warnings it printed that hold the text. */
    private static int warnings(String src, Supplier<String> patch, String text) {
        // System.out is swapped for a buffer only around the patch call and put back in finally,
        // so the real stream returns even when assertSame fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertSame(src, patch.get());
        } finally {
            System.setOut(out);
        }
        // Counts only the WARN lines that hold the text; for example, one matching WARN line plus
        // one WARN about something else gives 1.
        return lines(printed.toString(), "WARN").stream().filter(line -> line.contains(text)).toList().size();
    }
}
