// Stand-in for VulkanMod: reads the uniforms a pipeline's GLSL declares, to lay out its uniform buffer.
package net.vulkanmod.vulkan.shader.converter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.vulkanmod.vulkan.shader.descriptor.ImageDescriptor;
import net.vulkanmod.vulkan.shader.layout.Uniform;

public class GLSLParser {
    private static final Pattern UNIFORM = Pattern.compile("\\buniform\\s+(\\w+)\\s+(\\w+)\\s*;");
    /** Type by name; a uniform both stages declare is laid out once. */
    private final Map<String, String> uniforms = new LinkedHashMap<>();
    private final List<ImageDescriptor> samplers = new ArrayList<>();

    public void parse(String src) {
        Matcher m = UNIFORM.matcher(src);
        while (m.find()) {
            if (m.group(1).startsWith("sampler")) {
                samplers.add(new ImageDescriptor(m.group(2)));
            } else {
                uniforms.put(m.group(2), m.group(1));
            }
        }
    }

    /** One uniform buffer for all; the suppliers are left to be found. */
    public List<Uniform.Info> createUBOs() {
        List<Uniform.Info> fields = new ArrayList<>();
        for (Map.Entry<String, String> uniform : uniforms.entrySet()) {
            fields.add(Uniform.createUniformInfo(uniform.getValue(), uniform.getKey()));
        }
        return fields;
    }

    public List<ImageDescriptor> getSamplers() {
        return samplers;
    }
}
