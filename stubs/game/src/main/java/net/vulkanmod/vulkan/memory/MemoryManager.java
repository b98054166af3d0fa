// Stand-in for VulkanMod: frees images once the frames that use them are done.
package net.vulkanmod.vulkan.memory;

import net.vulkanmod.vulkan.texture.VulkanImage;

public class MemoryManager {
    private static final MemoryManager INSTANCE = new MemoryManager();

    public static MemoryManager getInstance() {
        return INSTANCE;
    }

    public void addToFreeable(VulkanImage image) {
        System.out.println("[vulkanmod] image " + image.name + " #" + image.getId() + " handed over to be freed");
    }
}
