/*
 * Checks three cases while Beryl's shaders are on: a pass that binds nothing at slot 1 gets the
 * overlay there, and a pass that binds its own overlay keeps it. With the shaders off, or without
 * Beryl, slot 1 stays empty.
 */
package io.github.cynoza.vmcdh.mixin.beryl;

import static io.github.cynoza.vmcdh.Game.BERYL;
import static io.github.cynoza.vmcdh.Game.frame;
import static io.github.cynoza.vmcdh.Game.play;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The overlay as Sampler1 for a pass that sets none, while Beryl's shaders are on. */
class VkCommandEncoderMixinTest {
    @Test
    void onlyBerylsShadersGiveAPassWithoutSampler1TheOverlay() {
        String out = play(BERYL, "shaders on", "frame", "shaders off", "frame");

        // The newline pins the bound name to exactly "overlay".
        assertTrue(frame(out, 1).contains("entity pass: slot 1 holds overlay\n"), out);
        assertTrue(frame(out, 1).contains("entity with its own overlay pass: slot 1 holds entity_overlay"), out);
        assertTrue(frame(out, 2).contains("entity pass: slot 1 holds nothing"), out);
        // A run with no mods beside this one must leave slot 1 empty.
        assertTrue(play("", "frame").contains("entity pass: slot 1 holds nothing"));
    }
}
