// Stand-in for VulkanMod: its world renderer, drawing the terrain one layer at a time.
package net.vulkanmod.render.chunk;

import net.vulkanmod.render.vertex.TerrainRenderType;
import net.vulkanmod.vulkan.shader.Uniforms;

import org.joml.Matrix4f;

public class WorldRenderer {
    public void renderSectionLayer(TerrainRenderType renderType, double camX, double camY, double camZ,
            Matrix4f modelView, Matrix4f projection) {
        System.out.println("[vulkanmod] " + renderType + " sections drawn, FogEnd "
                + Uniforms.vec1f_uniformMap.get("FogEnd").get());
    }
}
