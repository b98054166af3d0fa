// Stand-in for Minecraft's blaze3d: a vertex format, its elements packed in order.
package com.mojang.blaze3d.vertex;

import java.util.List;

import net.vulkanmod.interfaces.VertexFormatMixed;

/** Implements VulkanMod's offset lookup itself, which VulkanMod adds to the real class. */
public class VertexFormat implements VertexFormatMixed {
    private final List<VertexFormatElement> elements;
    private final int[] offsets;

    public VertexFormat(VertexFormatElement... elements) {
        this.elements = List.of(elements);
        offsets = new int[elements.length];
        for (int i = 1; i < elements.length; i++) {
            offsets[i] = offsets[i - 1] + elements[i - 1].type().size * elements[i - 1].count();
        }
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    @Override
    public int getOffset(int index) {
        return offsets[index];
    }
}
