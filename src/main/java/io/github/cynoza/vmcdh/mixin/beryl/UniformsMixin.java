package io.github.cynoza.vmcdh.mixin.beryl;

import io.github.cynoza.vmcdh.beryl.BerylIntegration;

import net.vulkanmod.vulkan.shader.Uniforms;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link BerylIntegration#onDefaultUniforms} adjust the fog values once VulkanMod has finished
 * setting up its default uniforms.
 */
@Mixin(value = Uniforms.class, remap = false)
public class UniformsMixin {

    // Runs after setupDefaultUniforms so the adjustment is applied on top of the default values.
    @Inject(method = "setupDefaultUniforms", at = @At("TAIL"))
    private static void vmcdh$wrapFogEnd(CallbackInfo ci) {
        // The target method is static, so this injector must be static too; it runs on every call,
        // after the defaults are written.
        BerylIntegration.onDefaultUniforms();
    }
}
