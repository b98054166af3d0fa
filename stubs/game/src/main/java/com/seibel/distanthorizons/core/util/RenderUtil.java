// Stand-in for Distant Horizons: derives its LOD projection from Minecraft's.
package com.seibel.distanthorizons.core.util;

import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;
import com.seibel.distanthorizons.core.util.math.DhMat4f;

public final class RenderUtil {
    /** DH's clip planes: LODs reach far past Minecraft's render distance. */
    private static final float NEAR = 0.1f;
    private static final float FAR = 4096f;

    private RenderUtil() {
    }

    /** Minecraft's x, y and w rows, and a zero-to-one depth row for DH's clip planes. */
    public static void setDhProjectionMatrix(DhMat4f dh, DhApiMat4f mc) {
        dh.m00 = mc.m00; dh.m01 = mc.m01; dh.m02 = mc.m02; dh.m03 = mc.m03;
        dh.m10 = mc.m10; dh.m11 = mc.m11; dh.m12 = mc.m12; dh.m13 = mc.m13;
        dh.m30 = mc.m30; dh.m31 = mc.m31; dh.m32 = mc.m32; dh.m33 = mc.m33;
        dh.m20 = 0; dh.m21 = 0;
        dh.m22 = FAR / (NEAR - FAR);
        dh.m23 = NEAR * FAR / (NEAR - FAR);
        System.out.println("[dh] LOD projection depth row " + dh.m22 + " " + dh.m23);
    }
}
