// Stand-in for VulkanMod: the terrain layers, in the order a frame draws them.
package net.vulkanmod.render.vertex;

public enum TerrainRenderType {
    SOLID, CUTOUT, TRANSLUCENT
}
