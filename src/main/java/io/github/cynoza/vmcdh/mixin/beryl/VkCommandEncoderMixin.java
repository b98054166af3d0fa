package io.github.cynoza.vmcdh.mixin.beryl;

import net.beryl.render.RenderingPipeline;
import net.minecraft.client.Minecraft;
import net.vulkanmod.interfaces.shader.ExtendedRenderPipeline;
import net.vulkanmod.render.engine.VkCommandEncoder;
import net.vulkanmod.render.engine.VkGpuTexture;
import net.vulkanmod.render.engine.VkRenderPass;
import net.vulkanmod.vulkan.shader.Pipeline;
import net.vulkanmod.vulkan.shader.descriptor.ImageDescriptor;
import net.vulkanmod.vulkan.texture.VTextureSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Binds a fallback texture for {@code Sampler1} when Beryl's shader pipeline is active and a pipeline
 * declares that sampler but the render pass has none set for it.
 */
@Mixin(value = VkCommandEncoder.class, remap = false)
public class VkCommandEncoderMixin {

    /**
     * After the uniforms are set up, binds the game's overlay texture to texture slot 1 if the pipeline
     * has a {@code Sampler1} image descriptor and the render pass did not supply one.
     */
    @Inject(method = "setupUniforms", at = @At("TAIL"))
    private void vmcdh$bindMissingOverlay(VkRenderPass renderPass, CallbackInfo ci) {
        // Without Beryl's shader pipeline the pass's samplers are left untouched.
        if (!RenderingPipeline.isUsingShaderPipeline()) {
            return;
        }
        // The cast succeeds at runtime because VkRenderPassAccessor is mixed into VkRenderPass.
        VkRenderPassAccessor pass = (VkRenderPassAccessor) renderPass;

        // The render pass already provides Sampler1; nothing to fill in.
        if (pass.vmcdh$getSamplers().containsKey("Sampler1")) {
            return;
        }
        // Only a pipeline that declares a Sampler1 image descriptor gets a binding; if it declares
        // none, the loop ends without binding anything.
        Pipeline pipeline = ExtendedRenderPipeline.of(pass.vmcdh$getPipeline()).getPipeline();
        for (ImageDescriptor descriptor : pipeline.getImageDescriptors()) {
            if (!"Sampler1".equals(descriptor.name)) {
                continue;
            }
            // Use the overlay texture as the fallback so the descriptor is never left unbound.
            VkGpuTexture overlay = (VkGpuTexture) Minecraft.getInstance().gameRenderer.overlayTexture()
                    .getTextureView().texture();
            // Texture index 1 is the slot used for Sampler1. Returning after the first match binds
            // at most once, even if the name appears twice.
            VTextureSelector.bindTexture(1, overlay.getVulkanImage());
            return;
        }
    }
}
