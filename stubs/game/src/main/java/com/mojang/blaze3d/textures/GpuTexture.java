// Stand-in for Minecraft's blaze3d: a texture made by the GPU device.
package com.mojang.blaze3d.textures;

public abstract class GpuTexture {
}
