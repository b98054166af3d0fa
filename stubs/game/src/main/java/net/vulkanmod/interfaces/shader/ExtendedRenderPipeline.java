// Stand-in for VulkanMod: what it adds to Minecraft's render pipelines, its own compiled pipeline.
package net.vulkanmod.interfaces.shader;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.vulkanmod.vulkan.shader.Pipeline;

public interface ExtendedRenderPipeline {
    static ExtendedRenderPipeline of(RenderPipeline pipeline) {
        return pipeline;
    }

    Pipeline getPipeline();

    void setPipeline(Pipeline pipeline);
}
