// Stand-in for VulkanMod: a Vulkan image, here a plain object with an id that keeps its size, format and layout.
package net.vulkanmod.vulkan.texture;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;

/**
 * Makes images with ids from a shared counter, a checked size, a format and an aspect picked from
 * it; nothing is allocated, and making one prints a log line.
 */
public class VulkanImage {
    private static long nextId = 1;

    public final String name;
    public final int width;
    public final int height;
    public final int format;
    public final int aspect;
    private final long id = nextId++;
    private long sampler;

    private VulkanImage(String name, int width, int height, int format) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("image " + name + " can't be " + width + "x" + height);
        }
        this.name = name;
        this.width = width;
        this.height = height;
        this.format = format;
        // The depth formats are VK_FORMAT_D16_UNORM (124) to VK_FORMAT_D32_SFLOAT_S8_UINT (130).
        aspect = format >= 124 && format <= 130 ? VK10.VK_IMAGE_ASPECT_DEPTH_BIT : VK10.VK_IMAGE_ASPECT_COLOR_BIT;
        System.out.println("[vulkanmod] image " + name + " #" + id + " made, " + width + "x" + height + " format " + format);
    }

    public static Builder builder(int width, int height) {
        return new Builder(width, height);
    }

    public long getId() {
        return id;
    }

    public void setSampler(long sampler) {
        this.sampler = sampler;
    }

    /**
     * Only logs, where VulkanMod records a layout transition in the command buffer.
     */
    public void transitionImageLayout(MemoryStack stack, VkCommandBuffer commandBuffer, int newLayout) {
        System.out.println("[vulkanmod] image " + name + " #" + id + " to layout " + newLayout);
    }

    @Override
    public String toString() {
        return name + " #" + id + (sampler == 0 ? "" : " sampler " + sampler);
    }

    public static class Builder {
        private final int width;
        private final int height;
        private String name = "image";
        private int format = VK10.VK_FORMAT_R8G8B8A8_UNORM;

        Builder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setUsage(int usage) {
            return this;
        }

        public Builder setLinearFiltering(boolean linear) {
            return this;
        }

        public Builder setClamp(boolean clamp) {
            return this;
        }

        public VulkanImage createVulkanImage() {
            return new VulkanImage(name, width, height, format);
        }
    }
}
