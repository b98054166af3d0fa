// Stand-in for Minecraft's blaze3d: a view of a texture.
package com.mojang.blaze3d.textures;

public record GpuTextureView(GpuTexture texture) {
}
