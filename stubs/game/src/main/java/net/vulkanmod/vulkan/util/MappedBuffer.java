// Stand-in for VulkanMod: a buffer of uniform values.
package net.vulkanmod.vulkan.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds floats at byte offsets in a native-order heap ByteBuffer.
 */
public class MappedBuffer {
    private final ByteBuffer buffer;

    public MappedBuffer(int size) {
        buffer = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    public void putFloat(int offset, float value) {
        buffer.putFloat(offset, value);
    }

    public float getFloat(int offset) {
        return buffer.getFloat(offset);
    }
}
