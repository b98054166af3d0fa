/*
 * Checks DhShaderFixer in two ways. First, on the sources the game prints for DH's three pipelines
 * without Beryl, which must be free of comments and location qualifiers and must carry the Y
 * flips. Second, on small strings passed to fix directly, which pin how comments go, which layout
 * qualifiers go, and that a second pass changes nothing.
 */
package io.github.cynoza.vmcdh.shader;

import static io.github.cynoza.vmcdh.Game.play;
import static io.github.cynoza.vmcdh.Game.source;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** DH's shaders fixed for VulkanMod, and the fixer's rules. */
class DhShaderFixerTest {
    @Test
    void withoutBerylDhsShadersAreFixedOnlyAndOtherNamespacesLeftAlone() {
        String out = play("", "frame", "pipelines");

        for (String pipeline : List.of("distanthorizons:lod", "distanthorizons:generic", "distanthorizons:fog")) {
            for (String stage : List.of("vertex", "fragment")) {
                String src = source(out, pipeline, stage);
                // Applies to both stages of all three DH pipelines.
                assertFalse(src.contains("//") || src.contains("/*") || src.contains("layout(location"), src);
            }
        }
        // The LOD fragment's gl_FragCoord input declaration is removed.
        assertFalse(source(out, "distanthorizons:lod", "fragment").contains("in vec4 gl_FragCoord"), out);
        assertTrue(source(out, "distanthorizons:lod", "vertex").contains("\nconst float lightFloor"), out);
        // The fog pass's texture y is flipped: vPosition.y = 1 gives 0.5 - 0.5 = 0.0, where the
        // unflipped form gives 1.0.
        assertTrue(source(out, "distanthorizons:fog", "vertex")
                .contains("texCoord = vec2(vPosition.x * 0.5 + 0.5, 0.5 - vPosition.y * 0.5);"), out);
        // Every place the fog fragment reads or builds a screen position must carry the matching
        // flip.
        String fog = source(out, "distanthorizons:fog", "fragment");
        assertTrue(fog.contains("vec4(texCoord.x, 1.0 - texCoord.y, fragmentDepth,")
                && fog.contains("textureLod(uDhDepthTexture, vec2(sampleClipPos.x, 1.0 - sampleClipPos.y),")
                && fog.contains("(previousPosition.xy / previousPosition.w) * vec2(0.5, -0.5) + 0.5"), fog);
        // minecraft:entity is another namespace, so it keeps its comment, showing the fixer ran
        // only on DH's sources.
        assertTrue(source(out, "minecraft:entity", "fragment").contains("// the overlay"), out);
        assertFalse(out.contains("Vmcdh") || out.contains("beryl:translucent"), out);
    }

    @Test
    void commentsGoAndEveryLineStays() {
        // A block comment spanning three lines leaves its two line breaks, so every line after it
        // keeps its line number.
        assertEquals("a \n\n b  \nc", DhShaderFixer.fix("a /* one\ntwo\nthree */ b // four\nc"));
    }

    @Test
    void onlyTheLocationOfAnInputOrOutputGoesAndItsQualifierStays() {
        // Location goes only from in and out declarations, with or without spaces around the
        // parenthesis and the =. Flat and smooth stay, and a uniform keeps its location.
        assertEquals("flat in uint a;\nsmooth out vec2 b;\nlayout(location = 1) uniform sampler2D c;",
                DhShaderFixer.fix("layout(location = 2) flat in uint a;\nlayout (location=3) smooth out vec2 b;\n"
                        + "layout(location = 1) uniform sampler2D c;"));
    }

    @Test
    void fixingTwiceDoesNotFlipYBack() {
        // The four Y-flip sites in their unflipped form.
        String src = "texCoord = vPosition.xy * 0.5 + 0.5;\nvec4(texCoord.xy, fragmentDepth, 1.0);\n"
                + "textureLod(uDhDepthTexture, sampleClipPos.xy, 0.0);\n(previousPosition.xy / previousPosition.w) * 0.5 + 0.5";
        String once = DhShaderFixer.fix(src);

        assertNotEquals(src, once);
        // fix must not match its own flipped output, or a second pass would flip Y back.
        assertEquals(once, DhShaderFixer.fix(once));
    }
}
