/*
 * Plays the Beryl stub through a shaders-on run with one resize and reads the log for each step of
 * the mod's LOD composite. These steps are the copy of Beryl's HDR depth, the image layout
 * changes, the second HDR pass the composite draws in, and the composite's draw state. Further
 * tests check when the depth copy is remade, that a frame without DH's textures is skipped without
 * an error, and that a failed composite turns the integration off for the rest of the run.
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

import java.util.List;

import org.junit.jupiter.api.Test;

/** The LOD composite into Beryl's HDR buffer, and the branches it rests on. */
class BerylLodCompositorTest {
    /** Frame 1 with Beryl's shaders off, 2 to 5 on with a resize before 4, 6 off. */
    private static final String OUT = play(BERYL, "frame", "shaders on", "frame 2", "resize 800 600", "frame 2",
            "shaders off", "frame");

    @Test
    void theLodsAreCompositedIntoBerylsHdrPassWhileActive() {
        // Beryl's HDR pass ends before any layout change. DH's colour and depth and the copy all
        // end in layout 5, matching the slots 0, 1 and 7 they are later bound to. Beryl's depth is
        // put back in layout 3 before beryl_hdr2 begins. Culling is turned back on after the
        // composite draw and before Beryl copies its framebuffer.
        assertInOrder(frame(OUT, 2), "[dh] own LOD composite cancelled",
                "image vmcdh_beryl_depth_copy #8 made, 1920x1080 format 126",
                "render pass beryl_hdr ended", "dh_color #6 to layout 5", "dh_depth #7 to layout 5",
                "beryl_hdr_depth #5 to layout 6", "vmcdh_beryl_depth_copy #8 to layout 7",
                "vmcdh_beryl_depth_copy #8 to layout 5", "beryl_hdr_depth #5 to layout 3",
                "render pass beryl_hdr2 begun on beryl_hdr",
                "draw with vmcdh_lod_composite: slots {0=dh_color #6 sampler 1, 1=dh_depth #7 sampler 1, "
                        + "7=vmcdh_beryl_depth_copy #8 sampler 1}, depth test true func 0x203 write true, blend false, "
                        + "cull false, topology 4",
                "cull on", "[beryl] HDR framebuffer copied");
        // Beryl's own depth is made at the same 1920x1080 size and format 126 as the copy.
        assertTrue(OUT.contains("beryl_hdr_depth #5 made, 1920x1080 format 126"), OUT);
        // Only one build line over four frames with shaders on, so the composite pipeline is not
        // rebuilt per frame.
        assertEquals(1, lines(OUT, "pipeline vmcdh_lod_composite built").size(), OUT);
        // With shaders off, frame 1 must not even build the composite pipeline, and frame 6 must
        // not draw with it.
        assertFalse(frame(OUT, 1).contains("vmcdh_lod_composite"), OUT);
        assertFalse(frame(OUT, 6).contains("draw with vmcdh_lod_composite"), OUT);
    }

    @Test
    void theDepthCopyIsMadeAnewOnlyWhenBerylsDepthChanges() {
        // Only two copies are made in six frames: #8 at the starting size and #11 after resize 800
        // 600. Frames 3 and 5 reuse the copy made before them.
        assertEquals(List.of("[vulkanmod] image vmcdh_beryl_depth_copy #8 made, 1920x1080 format 126",
                "[vulkanmod] image vmcdh_beryl_depth_copy #11 made, 800x600 format 126"),
                lines(OUT, "vmcdh_beryl_depth_copy #").stream().filter(line -> line.contains("made")).toList());
        // In frame 4, the first after the resize, the old copy is handed over to be freed before
        // the new one is made.
        assertInOrder(frame(OUT, 4), "image vmcdh_beryl_depth_copy #8 handed over to be freed",
                "vmcdh_beryl_depth_copy #11 made");
        // Frame 5 binds the new copy at slot 7.
        assertTrue(frame(OUT, 5).contains("7=vmcdh_beryl_depth_copy #11"), OUT);
    }

    @Test
    void aFrameWithoutDhsTexturesIsSkippedQuietly() {
        // With lods off, frame 1 has no DH textures, so the composite is skipped with no ERROR
        // line. Frame 2, with lods back on, draws it again.
        String out = play(BERYL, "shaders on", "lods off", "frame", "lods on", "frame");

        assertTrue(frame(out, 1).contains("[dh] LOD rendering is off"), out);
        assertFalse(frame(out, 1).contains("draw with vmcdh_lod_composite"), out);
        assertFalse(out.contains("ERROR"), out);
        assertTrue(frame(out, 2).contains("draw with vmcdh_lod_composite"), out);
    }

    @Test
    void aFailedCompositeTurnsTheIntegrationOffForTheSession() {
        // Minimised, Beryl has no HDR framebuffer for the composite to read.
        String out = play(BERYL, "shaders on", "frame", "resize 0 0", "frame 2", "resize 1920 1080", "frame");

        // Frames 2 and 3 are both minimised, but only one disable line is printed, since the
        // integration is already off during frame 3.
        assertEquals(1, lines(out, "Beryl integration disabled after an error in the LOD composite").size(), out);
        assertInOrder(frame(out, 3), "config enableDhFog override cleared", "DH fog on", "[dh] LODs composited by DH");
        // Frame 4, back at full size, stays off: DH composites its own LODs and FogEnd is back at
        // 192.0.
        assertInOrder(frame(out, 4), "[dh] LODs composited by DH", "FogEnd 192.0");
        assertFalse(frame(out, 4).contains("vmcdh_lod_composite"), out);
    }
}
