// Stand-in for Minecraft: the overlay texture that tints hurt and flashing entities.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.vulkanmod.render.engine.VkGpuDevice;

public class OverlayTexture {
    private final GpuTextureView view;

    public OverlayTexture(VkGpuDevice device) {
        view = new GpuTextureView(device.createTexture("overlay", 37, 16, 16));
    }

    public GpuTextureView getTextureView() {
        return view;
    }
}
