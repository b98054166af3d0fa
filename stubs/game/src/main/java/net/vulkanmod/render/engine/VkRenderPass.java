// Stand-in for VulkanMod: a Minecraft render pass, its pipeline and the textures it sets by sampler name.
package net.vulkanmod.render.engine;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.HashMap;

public class VkRenderPass {
    final RenderPipeline pipeline;
    final HashMap<String, VkGpuTexture> samplers;

    public VkRenderPass(RenderPipeline pipeline, HashMap<String, VkGpuTexture> samplers) {
        this.pipeline = pipeline;
        this.samplers = samplers;
    }
}
