// Stand-in for Distant Horizons: a group of boxes another mod has DH draw, placed at one position.
package com.seibel.distanthorizons.core.render.renderer;

public class RenderableBoxGroup {
    public final float x;
    public final float y;
    public final float z;
    private final long id;

    public RenderableBoxGroup(long id, float x, float y, float z) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public long getId() {
        return id;
    }
}
