// Stand-in for VulkanMod: a pipeline's samplers and uniform buffer, as its JSON config gives them.
package net.vulkanmod.vulkan.shader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.vulkanmod.vulkan.shader.descriptor.ImageDescriptor;
import net.vulkanmod.vulkan.shader.layout.Uniform;

public final class PipelineConfig {
    final List<Uniform.Info> uniforms;
    final List<ImageDescriptor> samplers;

    PipelineConfig(List<Uniform.Info> uniforms, List<ImageDescriptor> samplers) {
        this.uniforms = uniforms;
        this.samplers = samplers;
    }

    public static PipelineConfig fromJson(String name, JsonObject config) {
        List<ImageDescriptor> samplers = new ArrayList<>();
        for (JsonElement sampler : config.getAsJsonArray("samplers")) {
            samplers.add(new ImageDescriptor(sampler.getAsJsonObject().get("name").getAsString()));
        }
        List<Uniform.Info> uniforms = new ArrayList<>();
        for (JsonElement ubo : config.getAsJsonArray("UBOs")) {
            for (JsonElement element : ubo.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject field = element.getAsJsonObject();
                Uniform.Info info = new Uniform.Info(field.get("type").getAsString(), field.get("name").getAsString(),
                        field.get("count").getAsInt());
                info.setupSupplier();
                uniforms.add(info);
            }
        }
        return new PipelineConfig(uniforms, samplers);
    }
}
