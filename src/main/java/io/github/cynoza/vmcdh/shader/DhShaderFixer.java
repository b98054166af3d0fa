package io.github.cynoza.vmcdh.shader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites DH shader source so it compiles and renders under VulkanMod. Each transform is an
 * independent regex replacement:
 * <ul>
 *   <li>comments are stripped (line count preserved) so later patterns never match commented text;</li>
 *   <li>{@code layout(location = N)} qualifiers on {@code in}/{@code out} variables are removed;</li>
 *   <li>explicit {@code in vec4 gl_FragCoord;} declarations are removed;</li>
 *   <li>{@code const in} is rewritten to {@code const};</li>
 *   <li>the quad texture coordinate and its reverse transforms are flipped on Y to match Vulkan's
 *       coordinate convention.</li>
 * </ul>
 */
public final class DhShaderFixer {

    private DhShaderFixer() {
    }

    /**
     * DOTALL lets a block comment span lines, and the lazy .*? stops at the first closing marker.
     * A line comment stops before its newline, so the newline stays in the source.
     */
    private static final Pattern COMMENT =
            Pattern.compile("//[^\\n]*|/\\*.*?\\*/", Pattern.DOTALL);
    /** {@code const in} → {@code const}. */
    private static final Pattern CONST_IN = Pattern.compile("\\bconst\\s+in\\s+");
    /** An explicit {@code layout(location = N)} in front of an {@code in}/{@code out} declaration. */
    private static final Pattern IO_LOCATION =
            Pattern.compile("layout\\s*\\(\\s*location\\s*=\\s*\\d+\\s*\\)\\s*(?=((flat|smooth|noperspective|centroid)\\s+)?(in|out)\\b)");
    /** A line declaring {@code in vec4 gl_FragCoord;}. */
    private static final Pattern FRAG_COORD =
            Pattern.compile("(?m)^[ \\t]*in\\s+vec4\\s+gl_FragCoord\\s*;");
    /** The vertex quad → UV-space mapping. */
    private static final Pattern QUAD_TEX_COORD = Pattern.compile(
            "texCoord\\s*=\\s*vPosition\\.xy\\s*\\*\\s*0\\.5\\s*\\+\\s*0\\.5\\s*;");
    /**
     * The X mapping is unchanged and Y is inverted. vPosition.y = 1 gives texCoord.y = 0 instead
     * of 1, and -1 gives 1 instead of 0.
     */
    private static final String VK_QUAD_TEX_COORD =
            "texCoord = vec2(vPosition.x * 0.5 + 0.5, 0.5 - vPosition.y * 0.5);";
    /** The reverse transform from texture coordinate to NDC. */
    private static final Pattern NDC_FROM_TEX_COORD =
            Pattern.compile("vec4\\(\\s*texCoord\\.xy\\s*,\\s*fragmentDepth\\s*,");
    /**
     * Undoes the quad flip so that the NDC Y value is consistent with the flipped texture
     * coordinate.
     */
    private static final String VK_NDC_FROM_TEX_COORD = "vec4(texCoord.x, 1.0 - texCoord.y, fragmentDepth,";
    /** The SSAO depth sample lookup. */
    private static final Pattern SSAO_SAMPLE_LOOKUP =
            Pattern.compile("textureLod\\(\\s*uDhDepthTexture\\s*,\\s*sampleClipPos\\.xy\\s*,");
    private static final String VK_SSAO_SAMPLE_LOOKUP =
            "textureLod(uDhDepthTexture, vec2(sampleClipPos.x, 1.0 - sampleClipPos.y),";
    /** The previous-frame NDC → texture coordinate conversion. */
    private static final Pattern NDC_TO_TEX_COORD =
            Pattern.compile("\\(\\s*previousPosition\\.xy\\s*/\\s*previousPosition\\.w\\s*\\)\\s*\\*\\s*0\\.5\\s*\\+\\s*0\\.5");
    /**
     * Y is negated before the offset. A y/w of 0.5 maps to 0.25 rather than 0.75.
     */
    private static final String VK_NDC_TO_TEX_COORD =
            "(previousPosition.xy / previousPosition.w) * vec2(0.5, -0.5) + 0.5";

    /**
     * Every pattern is applied to the whole source. Text that matches none of them comes back
     * unchanged.
     */
    public static String fix(String src) {
        // Strip comments so no regex can match text inside them. Each comment is replaced by an
        // equal number of newlines (or a single space if it had none), keeping every GLSL line
        // number intact so compiler error messages still point at the real source line.
        Matcher m = COMMENT.matcher(src);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // Keeps only the newline characters, so a three-line block comment becomes two
            // newlines.
            String newlines = m.group().replaceAll("[^\\n]", "");
            // The replacement holds only newlines or a space, so appendReplacement's special
            // handling of $ and backslash never comes into play.
            m.appendReplacement(sb, newlines.isEmpty() ? " " : newlines);
        }
        m.appendTail(sb);
        String s = sb.toString();
        // The lookahead leaves any interpolation qualifier and the in/out keyword in place and
        // removes only the layout clause.
        s = IO_LOCATION.matcher(s).replaceAll("");
        // Drop explicit gl_FragCoord input declarations.
        s = FRAG_COORD.matcher(s).replaceAll("");
        // Old-GL const-qualified global syntax → valid GLSL.
        s = CONST_IN.matcher(s).replaceAll("const ");
        // Flip the Y axis of the quad mapping and the transforms that depend on it.
        s = QUAD_TEX_COORD.matcher(s).replaceAll(VK_QUAD_TEX_COORD);
        // No replacement text matches its own pattern, so running fix twice does not flip Y back.
        s = NDC_FROM_TEX_COORD.matcher(s).replaceAll(VK_NDC_FROM_TEX_COORD);
        s = SSAO_SAMPLE_LOOKUP.matcher(s).replaceAll(VK_SSAO_SAMPLE_LOOKUP);
        s = NDC_TO_TEX_COORD.matcher(s).replaceAll(VK_NDC_TO_TEX_COORD);

        return s;
    }
}
