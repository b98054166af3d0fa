// Stand-in for Distant Horizons: one of its textures, made through Minecraft's GPU device.
package com.seibel.distanthorizons.common.render.blaze.wrappers.texture;

import com.mojang.blaze3d.textures.GpuTexture;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiBlazeTextureWrapper;

public record BlazeTextureWrapper(GpuTexture getTexture) implements IDhApiBlazeTextureWrapper {
}
