/*
 * Calls setupSupplier on each uniform info that GLSLParser.createUBOs creates, right as it is
 * created.
 */
package io.github.cynoza.vmcdh.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.vulkanmod.vulkan.shader.converter.GLSLParser;
import net.vulkanmod.vulkan.shader.layout.Uniform;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Resolves the supplier of each uniform info created while building UBOs.
 */
@Mixin(value = GLSLParser.class, remap = false)
public class GLSLParserMixin {
    @ModifyExpressionValue(method = "createUBOs",
            at = @At(value = "INVOKE",
                    target = "Lnet/vulkanmod/vulkan/shader/layout/Uniform;createUniformInfo(Ljava/lang/String;Ljava/lang/String;)Lnet/vulkanmod/vulkan/shader/layout/Uniform$Info;",
                    ordinal = 0))
    private Uniform.Info vmcdh$resolveSupplier(Uniform.Info info) {
        // ordinal 0 targets only the first createUniformInfo call site in createUBOs. The info is
        // mutated and the same object is handed back to the parser.
        info.setupSupplier();
        return info;
    }
}
