/*
 * Adds two DH box groups with distinct uniform values, draws a frame, removes the first group and
 * draws two more. From the log it checks that each group draws with its own uniform buffer and
 * that the removed group's buffer is closed exactly once.
 */
package io.github.cynoza.vmcdh.mixin;

import static io.github.cynoza.vmcdh.Game.frame;
import static io.github.cynoza.vmcdh.Game.lines;
import static io.github.cynoza.vmcdh.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A uniform buffer of its own for each DH box group. */
class GenericObjectRendererMixinTest {
    @Test
    void eachGroupDrawsWithItsOwnUniformsAndARemovedGroupsBufferIsClosedOnce() {
        // Frame 1 has both groups; frames 2 and 3 come after unbox 1.
        String out = play("", "box 1 2 3", "box 4 5 6", "frame", "unbox 1", "frame 2");

        assertTrue(frame(out, 1).contains("box group 1 drawn with uniforms vertUniformBlock[1.0, 2.0, 3.0]"), out);
        assertTrue(frame(out, 1).contains("box group 2 drawn with uniforms vertUniformBlock[4.0, 5.0, 6.0]"), out);
        assertTrue(frame(out, 2).contains("uniform buffer vertUniformBlock[1.0, 2.0, 3.0] closed"), out);
        // One closed line in the whole run, though two frames follow the removal, so the buffer is
        // not closed again.
        assertEquals(1, lines(out, "closed").size(), out);
        assertTrue(frame(out, 3).contains("box group 2 drawn with uniforms vertUniformBlock[4.0, 5.0, 6.0]"), out);
        assertFalse(frame(out, 3).contains("box group 1"), out);
    }
}
