/*
 * Rewrites the source of Beryl's translucent.fsh so that water reflections fade into the sky
 * colour near the fog start instead of ending sharply. The include of water.glsl is replaced by
 * that file's text, with its SSR assignment swapped for a faded one. Every failure path logs a
 * warning through warn and returns the source unchanged.
 */
package io.github.cynoza.vmcdh.beryl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class BerylWaterPatch {
    private static final String INCLUDE = "#include \"materials/water.glsl\"";
    private static final String WATER_GLSL = "/assets/beryl/shaders/materials/water.glsl";

    private static final String SSR_CALL =
            "reflectedColor = ssr(fragPos, vReflectionInVS, skyColor);";
    // fades the SSR result into the sky colour between 0.75 * FogStart and FogStart
    private static final String FADED_SSR_CALL = "reflectedColor = mix("
            + "ssr(fragPos, vReflectionInVS, skyColor), skyColor, "
            + "smoothstep(0.75 * FogStart, FogStart, vertexDistance));";

    private BerylWaterPatch() {
    }

    public static String patch(String path, String file, String src) {
        // Only translucent.fsh under a path containing /assets/beryl/ that includes water.glsl is
        // touched. All other sources come back as they are.
        if (!file.equals("translucent.fsh")
                || !path.contains("/assets/beryl/")
                || !src.contains(INCLUDE)) {
            return src;
        }
        String water;
        try (InputStream in = BerylWaterPatch.class.getResourceAsStream(WATER_GLSL)) {
            if (in == null) {
                return warn("can't find " + WATER_GLSL, src);
            }
            water = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return warn("can't read " + WATER_GLSL, src);
        }
        // If Beryl's SSR line differs by even one character, the replace below would change
        // nothing without notice, so the code warns and keeps the include instead.
        if (!water.contains(SSR_CALL)) {
            return warn("water.glsl's SSR call didn't match", src);
        }
        // inline water.glsl with the faded SSR call in place of the include
        return src.replace(INCLUDE, water.replace(SSR_CALL, FADED_SSR_CALL));
    }

    private static String warn(String why, String src) {
        BerylIntegration.LOGGER.warn("Beryl water reflections keep their hard edge at render distance ({})", why);
        return src;
    }
}
