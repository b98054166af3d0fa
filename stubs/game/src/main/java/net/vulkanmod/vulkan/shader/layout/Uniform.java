// Stand-in for VulkanMod: the layout of one uniform in a pipeline's uniform buffer, and where its value comes from.
package net.vulkanmod.vulkan.shader.layout;

import java.util.Arrays;
import java.util.function.Supplier;

import net.vulkanmod.vulkan.shader.Uniforms;
import net.vulkanmod.vulkan.util.MappedBuffer;

public class Uniform {
    /** Lays out a uniform the GLSL declares with this type. */
    public static Info createUniformInfo(String type, String name) {
        return switch (type) {
            case "float", "int" -> new Info(type, name, 1);
            case "vec2", "vec3", "vec4" -> new Info("float", name, type.charAt(3) - '0');
            case "mat4" -> new Info("matrix4x4", name, 16);
            default -> throw new IllegalArgumentException("no layout for uniform " + type + " " + name);
        };
    }

    public static class Info {
        public final String type;
        public final String name;
        public final int size;
        private Supplier<?> supplier;

        public Info(String type, String name, int size) {
            this.type = type;
            this.name = name;
            this.size = size;
        }

        /** Finds the value under this name in the map of Uniforms that holds its type and size. */
        public void setupSupplier() {
            supplier = switch (type + size) {
                case "float1" -> Uniforms.vec1f_uniformMap.get(name);
                case "float3" -> Uniforms.vec3f_uniformMap.get(name);
                case "float4" -> Uniforms.vec4f_uniformMap.get(name);
                default -> null;
            };
        }

        /** Reads the value as the GPU gets it; one without a supplier reads as zeros. */
        @Override
        public String toString() {
            float[] values = new float[size];
            Object value = supplier == null ? null : supplier.get();
            for (int i = 0; i < size; i++) {
                values[i] = value instanceof MappedBuffer buffer ? buffer.getFloat(i * Float.BYTES)
                        : value instanceof Float f ? f : 0;
            }
            return name + ":" + type + "=" + Arrays.toString(values);
        }
    }
}
