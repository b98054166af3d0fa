// Stand-in for VulkanMod: binds what a render pass sets for its pipeline's samplers.
package net.vulkanmod.render.engine;

import net.vulkanmod.interfaces.shader.ExtendedRenderPipeline;
import net.vulkanmod.vulkan.shader.descriptor.ImageDescriptor;
import net.vulkanmod.vulkan.texture.VTextureSelector;

public class VkCommandEncoder {
    /** Each of the pipeline's SamplerN gets slot N: the pass's texture for it, or nothing. */
    public void setupUniforms(VkRenderPass renderPass) {
        for (ImageDescriptor descriptor : ExtendedRenderPipeline.of(renderPass.pipeline).getPipeline().getImageDescriptors()) {
            VkGpuTexture texture = renderPass.samplers.get(descriptor.name);
            VTextureSelector.bindTexture(Integer.parseInt(descriptor.name.substring("Sampler".length())),
                    texture == null ? null : texture.getVulkanImage());
        }
    }
}
