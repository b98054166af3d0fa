// Stand-in for VulkanMod: a graphics pipeline, whose vertex input comes from its vertex format.
package net.vulkanmod.vulkan.shader;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.util.List;
import java.util.Map;

import net.vulkanmod.interfaces.VertexFormatMixed;

import org.lwjgl.vulkan.VkVertexInputAttributeDescription;

public class GraphicsPipeline extends Pipeline {
    /** The Vulkan formats of the elements VulkanMod's own vertex formats use; n for normalized bytes. */
    private static final Map<String, Integer> FORMATS = Map.ofEntries(Map.entry("BYTE3n", 38), Map.entry("BYTE4n", 38),
            Map.entry("BYTE3", 42), Map.entry("BYTE4", 42), Map.entry("SHORT1", 75), Map.entry("SHORT2", 82),
            Map.entry("SHORT4", 96), Map.entry("USHORT2", 81), Map.entry("USHORT4", 95), Map.entry("UBYTE4n", 37),
            Map.entry("UBYTE4", 41), Map.entry("INT1", 99), Map.entry("UINT1", 98), Map.entry("FLOAT1", 100),
            Map.entry("FLOAT2", 103), Map.entry("FLOAT3", 106));

    GraphicsPipeline(Pipeline.Builder builder) {
        super(builder);
        VkVertexInputAttributeDescription.Buffer attributes = getAttributeDescriptions(builder.vertexFormat);
        StringBuilder text = new StringBuilder();
        for (VkVertexInputAttributeDescription attribute : attributes) {
            text.append(" [location ").append(attribute.location()).append(" format ").append(attribute.format())
                    .append(" offset ").append(attribute.offset()).append(']');
        }
        attributes.free();
        System.out.println("[vulkanmod] pipeline " + name + " built, attributes:" + text);
    }

    public static VkVertexInputAttributeDescription.Buffer getAttributeDescriptions(VertexFormat vertexFormat) {
        List<VertexFormatElement> elements = vertexFormat.getElements();
        VkVertexInputAttributeDescription.Buffer descriptions = VkVertexInputAttributeDescription.calloc(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            VertexFormatElement element = elements.get(i);
            Integer format = FORMATS.get(element.type().name() + element.count()
                    + (element.normalized() && element.type().name().endsWith("BYTE") ? "n" : ""));
            if (format == null) {
                descriptions.free();
                throw new IllegalArgumentException("VulkanMod has no Vulkan format for " + element);
            }
            descriptions.get(i).binding(0).location(i).format(format).offset(((VertexFormatMixed) vertexFormat).getOffset(i));
        }
        System.out.println("[vulkanmod] vertex attributes from VulkanMod's own table");
        return descriptions;
    }
}
