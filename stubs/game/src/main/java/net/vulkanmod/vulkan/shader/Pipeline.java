// Stand-in for VulkanMod: a compiled pipeline, its GLSL, uniform buffer and samplers.
package net.vulkanmod.vulkan.shader;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.vulkanmod.vulkan.shader.converter.GLSLParser;
import net.vulkanmod.vulkan.shader.descriptor.ImageDescriptor;
import net.vulkanmod.vulkan.shader.layout.Uniform;

public class Pipeline {
    public final String name;
    public final String vertexSource;
    public final String fragmentSource;
    private final List<Uniform.Info> uniforms;
    private final List<ImageDescriptor> imageDescriptors;

    Pipeline(Builder builder) {
        name = builder.name;
        vertexSource = builder.vertexSource;
        fragmentSource = builder.fragmentSource;
        uniforms = builder.config.uniforms;
        imageDescriptors = builder.config.samplers;
    }

    public String describeUniforms() {
        return uniforms.toString();
    }

    public List<ImageDescriptor> getImageDescriptors() {
        return imageDescriptors;
    }

    public static class Builder {
        final VertexFormat vertexFormat;
        final String name;
        private String vertexSource;
        private String fragmentSource;
        private PipelineConfig config;

        public Builder(VertexFormat vertexFormat, String name) {
            this.vertexFormat = vertexFormat;
            this.name = name;
        }

        public void applyConfig(PipelineConfig config) {
            this.config = config;
        }

        public void setShaderSrc(SPIRVUtils.ShaderKind kind, String src) {
            if (kind == SPIRVUtils.ShaderKind.VERTEX_SHADER) {
                vertexSource = src;
            } else {
                fragmentSource = src;
            }
        }

        /** Without a config, the uniform buffer and samplers come from the GLSL. */
        public GraphicsPipeline createGraphicsPipeline() {
            if (config == null) {
                GLSLParser parser = new GLSLParser();
                parser.parse(vertexSource);
                parser.parse(fragmentSource);
                config = new PipelineConfig(parser.createUBOs(), parser.getSamplers());
            }
            return new GraphicsPipeline(this);
        }
    }
}
