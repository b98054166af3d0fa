// Stand-in for VulkanMod: a render pass.
package net.vulkanmod.vulkan.framebuffer;

public record RenderPass(String name) {
}
