/*
 * Starts the game stub with and without the Beryl jar. From what it prints, checks that the mod
 * detects Beryl, binds its DH event handler exactly once, and cancels DH's own LOD composite only
 * between Beryl's shaders on and off.
 */
package io.github.cynoza.vmcdh;

import static io.github.cynoza.vmcdh.Game.after;
import static io.github.cynoza.vmcdh.Game.lines;
import static io.github.cynoza.vmcdh.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The start, with Beryl and without. */
class VmcDhCompatTest {
    @Test
    void withBerylTheModCancelsDhsCompositeWhileBerylsShadersAreOn() {
        String out = play(Game.BERYL, "shaders on", "frame", "shaders off", "frame");

        assertTrue(out.contains("Beryl detected"), out);
        assertEquals(1, lines(out, "DhApiBeforeApplyShaderRenderEvent handler bound").size(), out);
        String shadersOn = after(out, "[beryl] shaders on");
        assertTrue(shadersOn.indexOf("[dh] own LOD composite cancelled") < shadersOn.indexOf("[beryl] shaders off"), out);
        assertTrue(after(out, "[beryl] shaders off").contains("[dh] LODs composited by DH"), out);
    }

    @Test
    void withoutBerylTheModBindsNothingAndAppliesNoBerylMixin() {
        String out = play("", "frame");

        assertFalse(out.contains("Beryl detected"), out);
        assertFalse(out.contains("handler bound"), out);
        assertTrue(out.contains("mixins applied to net.vulkanmod.render.chunk.WorldRenderer"), out);
        // mixin.beryl. is the package of the Beryl-only mixins, so its absence shows
        // BerylMixinPlugin let none of them apply.
        assertFalse(out.contains("mixin.beryl."), out);
        assertTrue(out.contains("[dh] LODs composited by DH"), out);
        // The game prints "'<command>' failed" when a console command throws, so this catches any
        // command that did.
        assertFalse(out.contains("failed"), out);
    }
}
