// Stand-in for VulkanMod: the images bound to the texture slots.
package net.vulkanmod.vulkan.texture;

import java.util.StringJoiner;

public final class VTextureSelector {
    private static final VulkanImage[] BOUND = new VulkanImage[12];

    private VTextureSelector() {
    }

    public static void bindTexture(int slot, VulkanImage image) {
        BOUND[slot] = image;
    }

    public static VulkanImage getBoundTexture(int slot) {
        return BOUND[slot];
    }

    /** The bound slots, as a draw samples them. */
    public static String describe() {
        StringJoiner slots = new StringJoiner(", ", "slots {", "}");
        for (int i = 0; i < BOUND.length; i++) {
            if (BOUND[i] != null) {
                slots.add(i + "=" + BOUND[i]);
            }
        }
        return slots.toString();
    }
}
