/*
 * Plays the game with the Beryl stub and reads single frames of the log. It checks where DH's LOD
 * render falls among VulkanMod's layers, and what the mod switches around it only while Beryl's
 * shaders are on: DH's fog setting, Beryl's sRGB views and VulkanMod's FogEnd. TOGGLED is played
 * once when the class loads and is shared by four tests; the other two play their own commands.
 */
package io.github.cynoza.vmcdh.beryl;

import static io.github.cynoza.vmcdh.Game.BERYL;
import static io.github.cynoza.vmcdh.Game.assertInOrder;
import static io.github.cynoza.vmcdh.Game.frame;
import static io.github.cynoza.vmcdh.Game.lines;
import static io.github.cynoza.vmcdh.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** DH's render in VulkanMod's frame, its fog, Beryl's sRGB views and VulkanMod's FogEnd. */
class BerylIntegrationTest {
    /** Frame 1 with Beryl's shaders off, 2 and 3 on, 4 and 5 off again. */
    private static final String TOGGLED = play(BERYL, "frame", "shaders on", "frame 2", "shaders off", "frame 2");

    @Test
    void lodsRenderBeforeTheSolidLayerAndDeferredLodsBeforeTheTranslucentOne() {
        String frame = frame(TOGGLED, 2);
        assertInOrder(frame, "[dh] LODs drawn", "SOLID sections drawn", "CUTOUT sections drawn",
                "[dh] deferred LODs drawn", "TRANSLUCENT sections drawn");
        // The slice from the solid layer's line to the cutout's must hold no DH line, so neither
        // LOD draw may fall between those two layers.
        String cutout = frame.substring(frame.indexOf("SOLID sections drawn"), frame.indexOf("CUTOUT sections drawn"));
        assertFalse(cutout.contains("[dh]"), cutout);

        // The composite's depth rows are the ones captured after DH's render: DH's, then Minecraft's.
        Matcher mc = Pattern.compile("projection depth row (\\S+) (\\S+)").matcher(frame);
        // The unprefixed pattern above also matches inside an "LOD projection depth row" line, so
        // mc only gets Minecraft's row when that row is printed first in the frame.
        Matcher dh = Pattern.compile("LOD projection depth row (\\S+) (\\S+)").matcher(frame);
        assertTrue(mc.find() && dh.find(), frame);
        // The composite's four floats must be DH's two printed values followed by Minecraft's two,
        // text for text. For example, DH rows "0.5 1.0" with Minecraft's "2.0 3.0" give [0.5, 1.0,
        // 2.0, 3.0].
        assertTrue(frame.contains("VmcdhDepthParams:float=[" + dh.group(1) + ", " + dh.group(2) + ", "
                + mc.group(1) + ", " + mc.group(2) + "]"), frame);
    }

    @Test
    void aSkipReasonIsLoggedOnceAndDhRendersAgainOnceAWorldIsJoined() {
        // Frame 1 is in a world, frames 2 to 4 come after leave, and frame 5 comes after join.
        String out = play(BERYL, "shaders on", "frame", "leave", "frame 3", "join", "frame");

        // Three frames without a level, yet only one skip line, so the reason is logged once and
        // not every frame.
        assertEquals(1, lines(out, "Skipping DH render: no level is loaded").size(), out);
        for (int left = 2; left <= 4; left++) {
            assertFalse(frame(out, left).contains("[dh] LODs drawn"), out);
            assertFalse(frame(out, left).contains("draw with vmcdh_lod_composite"), out);
        }
        // Once rejoined, DH's level wrapper is made before the LODs draw, and the composite runs
        // again in that same frame.
        assertInOrder(frame(out, 5), "[dh] level wrapper made", "[dh] LODs drawn", "draw with vmcdh_lod_composite");
    }

    @Test
    void dhFogIsForcedOffOnceWhileActiveAndClearedOnceAfter() {
        // Exactly one override line and one clear line over two on frames and two off frames, so
        // neither is repeated per frame.
        assertEquals(1, lines(TOGGLED, "config enableDhFog overridden to false (VulkanMod / DH Compat: LODs get Beryl's "
                + "atmospheric fog)").size(), TOGGLED);
        assertEquals(1, lines(TOGGLED, "config enableDhFog override cleared").size(), TOGGLED);
        // Frame 3 is the second frame with shaders on and frame 5 the second after they go off, so
        // each setting holds past its first frame.
        assertTrue(frame(TOGGLED, 3).contains("DH fog off") && frame(TOGGLED, 5).contains("DH fog on"), TOGGLED);
    }

    @Test
    void srgbViewsAreOffDuringDhsRenderOnlyWhileActive() {
        // In frame 2 the views go off and back on twice: around DH's main LOD render and composite
        // cancel before SOLID, and around the deferred LODs before TRANSLUCENT.
        assertInOrder(frame(TOGGLED, 2), "sRGB views off", "[dh] LODs drawn", "own LOD composite cancelled",
                "sRGB views on", "SOLID", "sRGB views off", "[dh] deferred LODs drawn", "sRGB views on", "TRANSLUCENT");
        // Frame 4 is the first with shaders off, and the views must not be touched at all in it.
        assertFalse(frame(TOGGLED, 4).contains("sRGB"), TOGGLED);
    }

    @Test
    void srgbViewsComeBackWhenDhsRenderThrows() {
        // Minimised with no textures yet, DH can't make its 0x0 ones.
        String out = play(BERYL, "shaders on", "lods off", "frame", "resize 0 0", "lods on", "frame");

        // With lods off in frame 1, DH has no textures yet; resize 0 0 then lods on make frame 2's
        // DH render throw. The views must be back on before the game reports the failed frame.
        assertInOrder(frame(out, 2), "sRGB views off", "sRGB views on", "'frame' failed");
        assertTrue(frame(out, 2).contains("can't be 0x0"), out);
    }

    @Test
    void fogEndIsPushedOutOnlyWhileActive() {
        // Frames 1 and 4 have shaders off and keep 192.0; frame 3 has them on and gets the
        // pushed-out 1000000.0.
        assertTrue(frame(TOGGLED, 1).contains("SOLID sections drawn, FogEnd 192.0"), TOGGLED);
        assertTrue(frame(TOGGLED, 3).contains("SOLID sections drawn, FogEnd 1000000.0"), TOGGLED);
        assertTrue(frame(TOGGLED, 4).contains("SOLID sections drawn, FogEnd 192.0"), TOGGLED);
    }
}
