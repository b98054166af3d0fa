/*
 * Rewrites the type name passed to Uniform.createUniformInfo so that bool and uint uniforms are
 * laid out as int.
 */
package io.github.cynoza.vmcdh.mixin;

import net.vulkanmod.vulkan.shader.layout.Uniform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Treats bool and uint uniforms as int.
 */
@Mixin(value = Uniform.class, remap = false)
public class UniformMixin {
    @ModifyVariable(method = "createUniformInfo(Ljava/lang/String;Ljava/lang/String;)Lnet/vulkanmod/vulkan/shader/layout/Uniform$Info;",
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static String vmcdh$scalarAsInt(String type) {
        // Only the exact strings "bool" and "uint" are changed. Every other type passes through
        // untouched.
        return type.equals("bool") || type.equals("uint") ? "int" : type;
    }
}
