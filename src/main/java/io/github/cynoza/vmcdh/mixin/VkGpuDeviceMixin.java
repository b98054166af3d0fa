package io.github.cynoza.vmcdh.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.cynoza.vmcdh.beryl.BerylIntegration;
import io.github.cynoza.vmcdh.beryl.BerylShaderPatch;
import io.github.cynoza.vmcdh.shader.DhShaderFixer;

import net.vulkanmod.render.engine.VkGpuDevice;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Rewrites DH's shaders as VulkanMod reads them to compile a pipeline: fixed for VulkanMod, and given
 * Beryl's lighting and fog while Beryl is loaded.
 */
@Mixin(value = VkGpuDevice.class, remap = false)
public class VkGpuDeviceMixin {
    @WrapOperation(method = "compilePipeline", at = @At(value = "INVOKE",
            target = "Lnet/vulkanmod/render/shader/ShaderLoadUtil;getShaderSource(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;"))
    private String vmcdh$rewriteDhShader(String path, String file, Operation<String> original) {
        String src = original.call(path, file);
        // Shaders of other namespaces are compiled as they are.
        if (!path.startsWith("/assets/distanthorizons/")) {
            return src;
        }
        src = DhShaderFixer.fix(src);
        if (!BerylIntegration.BERYL_LOADED) {
            return src;
        }
        // The generic object shaders (clouds, beacon beams) get their own patch; patch leaves DH's
        // other non-terrain shaders alone.
        return file.startsWith("generic.") ? BerylShaderPatch.patchGeneric(src) : BerylShaderPatch.patch(src);
    }
}
