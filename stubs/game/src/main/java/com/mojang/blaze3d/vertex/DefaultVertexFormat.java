// Stand-in for Minecraft's blaze3d: the vertex formats the game defines.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat EMPTY = new VertexFormat();

    private DefaultVertexFormat() {
    }
}
