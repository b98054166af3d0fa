package io.github.cynoza.vmcdh.mixin.beryl;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.HashMap;

import net.vulkanmod.render.engine.VkRenderPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@link VkRenderPass}'s bound pipeline and sampler map so {@link VkCommandEncoderMixin} can
 * check which samplers the pass provides.
 */
@Mixin(value = VkRenderPass.class, remap = false)
public interface VkRenderPassAccessor {

    /**
     * The blaze3d pipeline is wrapped with ExtendedRenderPipeline to reach VulkanMod's own
     * Pipeline and its image descriptors.
     */
    @Accessor("pipeline")
    RenderPipeline vmcdh$getPipeline();

    /**
     * Only key membership is checked, so the value type stays a wildcard.
     */
    @Accessor("samplers")
    HashMap<String, ?> vmcdh$getSamplers();
}
