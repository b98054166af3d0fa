// Stand-in for Distant Horizons: one of its textures, as its API hands it out.
package com.seibel.distanthorizons.api.interfaces.render;

public interface IDhApiBlazeTextureWrapper {
}
