/*
 * Builds pipelines for DH's vertex formats and three console formats, then reads their attribute
 * lists from the log. Formats VulkanMod maps are left to its own table, DH's take attributes from
 * the mod's extra table, a mix keeps VulkanMod's codes where it has them, and an element neither
 * table maps makes the format command fail.
 */
package io.github.cynoza.vmcdh.mixin;

import static io.github.cynoza.vmcdh.Game.play;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Vertex formats VulkanMod doesn't map, and the rules of the two tables. */
class GraphicsPipelineMixinTest {
    private static final String OUT = play("", "format FLOAT3 UBYTE4n", "format UBYTE4n USHORT3 FLOAT4",
            "format SHORT3 FLOAT4");
    /**
     * Printed directly before a pipeline line when VulkanMod's own table made the attributes, so
     * the tests look for it right ahead of that line.
     */
    private static final String VULKANMOD = "[vulkanmod] vertex attributes from VulkanMod's own table\n";

    @Test
    void dhsVertexFormatsGetAttributesFromTheExtraTable() {
        // Offsets are running sums of element sizes: the LOD format's first element takes 6 bytes
        // and its second 1, giving 0, 6, 7. The generic format's first takes 12 and its second 16,
        // giving 0, 12, 28.
        assertTrue(OUT.contains("pipeline distanthorizons:lod built, attributes: [location 0 format 95 offset 0] "
                + "[location 1 format 14 offset 6] [location 2 format 37 offset 7]"), OUT);
        assertTrue(OUT.contains("pipeline distanthorizons:generic built, attributes: [location 0 format 106 offset 0] "
                + "[location 1 format 109 offset 12] [location 2 format 98 offset 28]"), OUT);
    }

    @Test
    void aFormatVulkanModMapsIsLeftToVulkanMod() {
        // FLOAT3 is three 4-byte floats, so UBYTE4n starts at offset 12.
        assertTrue(OUT.contains(VULKANMOD + "[vulkanmod] pipeline format FLOAT3 UBYTE4n built, attributes: "
                + "[location 0 format 106 offset 0] [location 1 format 37 offset 12]"), OUT);
    }

    @Test
    void aMixKeepsVulkanModsCodesWhereItHasThem() {
        // UBYTE4n takes 4 bytes and USHORT3 6, so the offsets are 0, 4 and 10. UBYTE4n gets the
        // same code 37 it has in VulkanMod's own table.
        String mix = "[vulkanmod] pipeline format UBYTE4n USHORT3 FLOAT4 built, attributes: [location 0 format 37 offset 0] "
                + "[location 1 format 95 offset 4] [location 2 format 109 offset 10]";
        // The mix is built but must not be announced as coming from VulkanMod's own table.
        assertTrue(OUT.contains(mix) && !OUT.contains(VULKANMOD + mix), OUT);
    }

    @Test
    void anElementNeitherTableMapsThrows() {
        // SHORT3 is in neither table, so the command fails with the element in the message and no
        // pipeline line is printed.
        assertTrue(OUT.contains("'format SHORT3 FLOAT4' failed: java.lang.IllegalStateException: "
                + "Unsupported vertex element: VertexFormatElement[type=SHORT, count=3, normalized=false]"), OUT);
        assertFalse(OUT.contains("pipeline format SHORT3 FLOAT4 built"), OUT);
    }
}
