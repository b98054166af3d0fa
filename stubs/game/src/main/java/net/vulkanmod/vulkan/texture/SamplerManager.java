// Stand-in for VulkanMod: makes one sampler for each set of settings.
package net.vulkanmod.vulkan.texture;

import java.util.HashMap;
import java.util.Map;

public final class SamplerManager {
    private static final Map<String, Long> SAMPLERS = new HashMap<>();

    private SamplerManager() {
    }

    public static long getSampler(boolean clamp, boolean linearFiltering, int maxLod) {
        return SAMPLERS.computeIfAbsent(clamp + " " + linearFiltering + " " + maxLod, key -> SAMPLERS.size() + 1L);
    }
}
