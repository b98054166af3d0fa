// Stand-in for VulkanMod: its GPU device, making textures and compiling Minecraft's pipelines from GLSL.
package net.vulkanmod.render.engine;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.vulkanmod.render.shader.ShaderLoadUtil;
import net.vulkanmod.vulkan.shader.GraphicsPipeline;
import net.vulkanmod.vulkan.shader.Pipeline;
import net.vulkanmod.vulkan.shader.SPIRVUtils;
import net.vulkanmod.vulkan.texture.VulkanImage;

public class VkGpuDevice {
    private final List<Pipeline> pipelines = new ArrayList<>();

    public VkGpuTexture createTexture(String label, int format, int width, int height) {
        return new VkGpuTexture(VulkanImage.builder(width, height).setName(label).setFormat(format).createVulkanImage());
    }

    /** Reads a shader "namespace:name" from /assets/namespace/shaders/name.vsh (or .fsh). */
    public GraphicsPipeline compilePipeline(RenderPipeline renderPipeline) {
        String[] vertex = renderPipeline.getVertexShader().split(":");
        String[] fragment = renderPipeline.getFragmentShader().split(":");
        Pipeline.Builder builder = new Pipeline.Builder(renderPipeline.getVertexFormat(), renderPipeline.getLocation());
        builder.setShaderSrc(SPIRVUtils.ShaderKind.VERTEX_SHADER,
                ShaderLoadUtil.getShaderSource("/assets/" + vertex[0] + "/shaders", vertex[1] + ".vsh"));
        builder.setShaderSrc(SPIRVUtils.ShaderKind.FRAGMENT_SHADER,
                ShaderLoadUtil.getShaderSource("/assets/" + fragment[0] + "/shaders", fragment[1] + ".fsh"));
        GraphicsPipeline pipeline = builder.createGraphicsPipeline();
        renderPipeline.setPipeline(pipeline);
        pipelines.add(pipeline);
        return pipeline;
    }

    /** Prints the GLSL each pipeline was compiled from. */
    public void printSources() {
        for (Pipeline pipeline : pipelines) {
            System.out.println("[vulkanmod] pipeline " + pipeline.name + " vertex source:\n" + pipeline.vertexSource);
            System.out.println("[vulkanmod] pipeline " + pipeline.name + " fragment source:\n" + pipeline.fragmentSource);
        }
    }
}
