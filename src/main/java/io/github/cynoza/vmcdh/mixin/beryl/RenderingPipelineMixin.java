package io.github.cynoza.vmcdh.mixin.beryl;

import io.github.cynoza.vmcdh.beryl.BerylLodCompositor;

import net.beryl.render.RenderingPipeline;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the start of Beryl's {@code RenderingPipeline.copyAndBindFramebuffer()} so the LOD overlays are
 * composited before Beryl copies and binds its final framebuffer.
 */
@Mixin(value = RenderingPipeline.class, remap = false)
public class RenderingPipelineMixin {

    /**
     * HEAD runs this before any of copyAndBindFramebuffer's own code, so the overlays are in place
     * before Beryl copies the framebuffer.
     */
    @Inject(method = "copyAndBindFramebuffer", at = @At("HEAD"))
    private static void vmcdh$compositeLods(CallbackInfo ci) {
        BerylLodCompositor.composite();
    }
}
