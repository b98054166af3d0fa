// Stand-in for Minecraft's blaze3d: one element of a vertex format.
package com.mojang.blaze3d.vertex;

public record VertexFormatElement(Type type, int count, boolean normalized) {
    public enum Type {
        BYTE(1), UBYTE(1), SHORT(2), USHORT(2), INT(4), UINT(4), FLOAT(4);

        final int size;

        Type(int size) {
            this.size = size;
        }
    }
}
