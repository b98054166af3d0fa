// Stand-in for VulkanMod: a framebuffer with a colour and a depth attachment.
package net.vulkanmod.vulkan.framebuffer;

import net.vulkanmod.vulkan.texture.VulkanImage;

public class Framebuffer {
    public final String name;
    private final VulkanImage depthAttachment;

    public Framebuffer(String name, int width, int height, int colorFormat, int depthFormat) {
        this.name = name;
        VulkanImage.builder(width, height).setName(name + "_color").setFormat(colorFormat).createVulkanImage();
        depthAttachment = VulkanImage.builder(width, height).setName(name + "_depth").setFormat(depthFormat)
                .createVulkanImage();
    }

    public VulkanImage getDepthAttachment() {
        return depthAttachment;
    }
}
