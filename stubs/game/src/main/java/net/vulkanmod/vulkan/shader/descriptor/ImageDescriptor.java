// Stand-in for VulkanMod: a sampler a pipeline declares.
package net.vulkanmod.vulkan.shader.descriptor;

public class ImageDescriptor {
    public final String name;

    public ImageDescriptor(String name) {
        this.name = name;
    }
}
