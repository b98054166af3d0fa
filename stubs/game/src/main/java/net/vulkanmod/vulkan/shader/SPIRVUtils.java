// Stand-in for VulkanMod: the shader stages it compiles.
package net.vulkanmod.vulkan.shader;

public final class SPIRVUtils {
    private SPIRVUtils() {
    }

    public enum ShaderKind {
        VERTEX_SHADER, FRAGMENT_SHADER
    }
}
