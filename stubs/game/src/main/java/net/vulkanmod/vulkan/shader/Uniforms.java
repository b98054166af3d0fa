// Stand-in for VulkanMod: the uniform values pipelines look up by name, by type.
package net.vulkanmod.vulkan.shader;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.vulkanmod.vulkan.util.MappedBuffer;

public final class Uniforms {
    public static final Map<String, Supplier<Float>> vec1f_uniformMap = new HashMap<>();
    public static final Map<String, Supplier<MappedBuffer>> vec3f_uniformMap = new HashMap<>();
    public static final Map<String, Supplier<MappedBuffer>> vec4f_uniformMap = new HashMap<>();

    private Uniforms() {
    }

    /** Minecraft's fog at a 12-chunk render distance, in a clear day's colour. */
    public static void setupDefaultUniforms() {
        vec1f_uniformMap.put("FogStart", () -> 176.0f);
        vec1f_uniformMap.put("FogEnd", () -> 192.0f);
        MappedBuffer fogColor = new MappedBuffer(4 * Float.BYTES);
        float[] rgba = {0.7f, 0.8f, 1.0f, 1.0f};
        for (int i = 0; i < rgba.length; i++) {
            fogColor.putFloat(i * Float.BYTES, rgba[i]);
        }
        vec4f_uniformMap.put("FogColor", () -> fogColor);
    }
}
