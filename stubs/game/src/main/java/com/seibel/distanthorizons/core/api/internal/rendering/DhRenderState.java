// Stand-in for Distant Horizons: what it knows of the frame it renders into.
package com.seibel.distanthorizons.core.api.internal.rendering;

import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;
import com.seibel.distanthorizons.common.wrappers.world.ClientLevelWrapper;

public class DhRenderState {
    public ClientLevelWrapper clientLevelWrapper;
    public DhApiMat4f mcProjectionMatrix;

    /** Why DH can't render now, or "" when it can. */
    public String unableToRenderBecause() {
        return clientLevelWrapper == null ? "no level is loaded" : "";
    }
}
