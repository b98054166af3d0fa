// Stand-in for Beryl: how it hooks into Minecraft's start, window, input and frame.
package net.beryl.mixin;

import net.beryl.render.RenderingPipeline;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Minecraft.class, remap = false)
public class MinecraftMixin {
    @Inject(method = "start", at = @At("TAIL"))
    private void beryl$init(CallbackInfo ci) {
        RenderingPipeline.init();
    }

    @Inject(method = "resize", at = @At("TAIL"))
    private void beryl$resize(int width, int height, CallbackInfo ci) {
        RenderingPipeline.resize(width, height);
    }

    /** Beryl's key for its shaders, as a console command: shaders on|off. */
    @Inject(method = "handleInput", at = @At("HEAD"), cancellable = true)
    private void beryl$toggleShaders(String line, CallbackInfo ci) {
        if (line.startsWith("shaders ")) {
            RenderingPipeline.setShaderPipeline(line.equals("shaders on"));
            ci.cancel();
        }
    }

    @Inject(method = "renderFrame", at = @At("HEAD"))
    private void beryl$beginFrame(CallbackInfo ci) {
        RenderingPipeline.beginFrame();
    }

    @Inject(method = "renderFrame", at = @At("TAIL"))
    private void beryl$endFrame(CallbackInfo ci) {
        RenderingPipeline.copyAndBindFramebuffer();
    }
}
