/*
 * Takes over VulkanMod's vertex attribute description building for vertex formats that contain an
 * element which only this mixin's extra table maps. For those formats, each element is first
 * looked up in a copy of VulkanMod's mapping and then in the extra one. One description is built
 * per element, on binding 0, at location equal to the element's index and at the offset VulkanMod
 * reports. Formats where every element is covered by VulkanMod, or has no extra mapping, are left
 * to the original method.
 */
package io.github.cynoza.vmcdh.mixin;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.util.List;

import net.vulkanmod.interfaces.VertexFormatMixed;
import net.vulkanmod.vulkan.shader.GraphicsPipeline;

import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkVertexInputAttributeDescription;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Builds the attribute descriptions itself for vertex formats containing elements that
 * VulkanMod's own format table doesn't map. */
@Mixin(value = GraphicsPipeline.class, remap = false)
public class GraphicsPipelineMixin {
    @Inject(method = "getAttributeDescriptions", at = @At("HEAD"), cancellable = true)
    private static void vmcdh$extraFormats(VertexFormat vertexFormat,
            CallbackInfoReturnable<VkVertexInputAttributeDescription.Buffer> cir) {
        List<VertexFormatElement> elements = vertexFormat.getElements();
        // leave it to VulkanMod unless some element needs one of the extra formats
        if (elements.stream().allMatch(e -> vmcdh$extraFormat(e) == -1 || vmcdh$vulkanModFormat(e) != -1)) return;
        // One description per element is allocated. The buffer passes to the caller through
        // setReturnValue and is freed here only on the error path.
        VkVertexInputAttributeDescription.Buffer descriptions =
                VkVertexInputAttributeDescription.calloc(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            VertexFormatElement element = elements.get(i);
            // VulkanMod's mapping wins where both tables match, so the result agrees with
            // VulkanMod for those elements. For example, FLOAT with count 4 gets -1 there and then
            // R32G32B32A32_SFLOAT from the extra table.
            int format = vmcdh$vulkanModFormat(element);
            if (format == -1) format = vmcdh$extraFormat(element);
            // An element that neither table maps frees the half-filled buffer before throwing.
            if (format == -1) {
                descriptions.free();
                throw new IllegalStateException("Unsupported vertex element: " + element);
            }
            descriptions.get(i).binding(0).location(i).format(format).offset(
                    ((VertexFormatMixed) (Object) vertexFormat).getOffset(i));
        }
        // rewind resets the position to 0, so the reader starts at the first description.
        cir.setReturnValue(descriptions.rewind());
    }

    /** Vulkan format codes for elements VulkanMod's table doesn't cover, or -1. */
    @Unique
    private static int vmcdh$extraFormat(VertexFormatElement element) {
        // BYTE with count 1 maps only when not normalized, giving R8_SINT. A normalized single
        // byte gives -1.
        return switch (element.type()) {
            case FLOAT -> element.count() == 4 ? VK10.VK_FORMAT_R32G32B32A32_SFLOAT : -1;
            case BYTE -> element.count() == 1 && !element.normalized() ? VK10.VK_FORMAT_R8_SINT : -1;
            case USHORT -> switch (element.count()) {
                case 1 -> VK10.VK_FORMAT_R16_UINT;
                // four wide: DH's LOD shader reads it as a uvec4, its light and material in w
                case 3 -> VK10.VK_FORMAT_R16G16B16A16_UINT;
                default -> -1;
            };
            default -> -1;
        };
    }

    /** Vulkan format codes for the elements VulkanMod's table maps, or -1. */
    @Unique
    private static int vmcdh$vulkanModFormat(VertexFormatElement element) {
        int count = element.count();
        boolean normalized = element.normalized();
        return switch (element.type()) {
            // BYTE with count 3 also maps to a four-component format, the same as count 4.
            // Normalization picks SNORM or SINT.
            case BYTE -> count == 3 || count == 4
                    ? (normalized ? VK10.VK_FORMAT_R8G8B8A8_SNORM : VK10.VK_FORMAT_R8G8B8A8_SINT) : -1;
            case SHORT -> switch (count) {
                case 1 -> VK10.VK_FORMAT_R16_SINT;
                case 2 -> VK10.VK_FORMAT_R16G16_SINT;
                case 4 -> VK10.VK_FORMAT_R16G16B16A16_SINT;
                default -> -1;
            };
            case USHORT -> switch (count) {
                case 2 -> VK10.VK_FORMAT_R16G16_UINT;
                case 4 -> VK10.VK_FORMAT_R16G16B16A16_UINT;
                default -> -1;
            };
            case UBYTE -> count == 4
                    ? (normalized ? VK10.VK_FORMAT_R8G8B8A8_UNORM : VK10.VK_FORMAT_R8G8B8A8_UINT) : -1;
            case INT -> count == 1 ? VK10.VK_FORMAT_R32_SINT : -1;
            case UINT -> count == 1 ? VK10.VK_FORMAT_R32_UINT : -1;
            case FLOAT -> switch (count) {
                case 1 -> VK10.VK_FORMAT_R32_SFLOAT;
                case 2 -> VK10.VK_FORMAT_R32G32_SFLOAT;
                case 3 -> VK10.VK_FORMAT_R32G32B32_SFLOAT;
                default -> -1;
            };
        };
    }
}
