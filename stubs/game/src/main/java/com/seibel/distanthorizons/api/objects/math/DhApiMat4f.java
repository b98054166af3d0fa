// Stand-in for Distant Horizons: a 4x4 matrix, mRC for row R and column C.
package com.seibel.distanthorizons.api.objects.math;

import org.joml.Matrix4f;

public class DhApiMat4f {
    public float m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33;

    public DhApiMat4f() {
    }

    /** JOML names its elements column first. */
    public DhApiMat4f(Matrix4f m) {
        m00 = m.m00(); m01 = m.m10(); m02 = m.m20(); m03 = m.m30();
        m10 = m.m01(); m11 = m.m11(); m12 = m.m21(); m13 = m.m31();
        m20 = m.m02(); m21 = m.m12(); m22 = m.m22(); m23 = m.m32();
        m30 = m.m03(); m31 = m.m13(); m32 = m.m23(); m33 = m.m33();
    }
}
