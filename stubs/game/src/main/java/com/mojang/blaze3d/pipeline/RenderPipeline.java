// Stand-in for Minecraft's blaze3d: a pipeline named by its shaders ("namespace:name") and vertex format.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.vulkanmod.interfaces.shader.ExtendedRenderPipeline;
import net.vulkanmod.vulkan.shader.Pipeline;

/** Holds VulkanMod's compiled pipeline itself, which VulkanMod adds to the real class. */
public class RenderPipeline implements ExtendedRenderPipeline {
    private final String location;
    private final String vertexShader;
    private final String fragmentShader;
    private final VertexFormat vertexFormat;
    private Pipeline pipeline;

    public RenderPipeline(String location, String vertexShader, String fragmentShader, VertexFormat vertexFormat) {
        this.location = location;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.vertexFormat = vertexFormat;
    }

    public String getLocation() {
        return location;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    @Override
    public Pipeline getPipeline() {
        return pipeline;
    }

    @Override
    public void setPipeline(Pipeline pipeline) {
        this.pipeline = pipeline;
    }
}
