// Stand-in for Minecraft: the game renderer, holding the overlay texture.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.vulkanmod.render.engine.VkGpuDevice;

public class GameRenderer {
    private final OverlayTexture overlayTexture;

    public GameRenderer(VkGpuDevice device) {
        overlayTexture = new OverlayTexture(device);
    }

    public OverlayTexture overlayTexture() {
        return overlayTexture;
    }
}
