// Stand-in for VulkanMod: a Minecraft texture backed by a Vulkan image.
package net.vulkanmod.render.engine;

import com.mojang.blaze3d.textures.GpuTexture;

import net.vulkanmod.vulkan.texture.VulkanImage;

public class VkGpuTexture extends GpuTexture {
    private final VulkanImage image;

    public VkGpuTexture(VulkanImage image) {
        this.image = image;
    }

    public VulkanImage getVulkanImage() {
        return image;
    }
}
