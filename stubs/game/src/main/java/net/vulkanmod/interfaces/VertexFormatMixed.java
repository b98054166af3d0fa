// Stand-in for VulkanMod: the offset lookup it adds to Minecraft's vertex formats.
package net.vulkanmod.interfaces;

public interface VertexFormatMixed {
    int getOffset(int index);
}
