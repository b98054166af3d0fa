/*
 * Passes each shader source that VulkanMod's ShaderLoadUtil.getShaderSource returns through
 * BerylWaterPatch.patch, together with the path and file it was read from.
 */
package io.github.cynoza.vmcdh.mixin.beryl;

import io.github.cynoza.vmcdh.beryl.BerylWaterPatch;

import net.vulkanmod.render.shader.ShaderLoadUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fades Beryl's water reflections at render distance, as Beryl reads its shader files through VulkanMod.
 */
@Mixin(value = ShaderLoadUtil.class, remap = false)
public class ShaderLoadUtilMixin {
    @Inject(method = "getShaderSource", at = @At("RETURN"), cancellable = true)
    private static void vmcdh$fadeWaterReflections(String path, String file, CallbackInfoReturnable<String> cir) {
        // This runs inside getShaderSource itself, so VkGpuDeviceMixin's wrapper around that call
        // gets the water-patched source before its DH rewrite.
        cir.setReturnValue(BerylWaterPatch.patch(path, file, cir.getReturnValue()));
    }
}
