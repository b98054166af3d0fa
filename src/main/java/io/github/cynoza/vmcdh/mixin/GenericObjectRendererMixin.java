/*
 * Replaces the single shared vertex uniform buffer of the generic object renderer with one buffer
 * per box group, keyed by group id. The upload in render and the draw in renderBoxGroupInstanced
 * both read the vertUniformBufferWrapper field. Both reads are redirected to the same per-group
 * buffer, so a draw uses what was uploaded for its group. At the head of each render call, buffers
 * whose group id is gone from boxGroupById are closed and removed.
 */
package io.github.cynoza.vmcdh.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.seibel.distanthorizons.common.render.blaze.BlazeDhGenericObjectRenderer;
import com.seibel.distanthorizons.common.render.blaze.wrappers.uniform.BlazeUniformBufferWrapper;
import com.seibel.distanthorizons.core.render.renderer.RenderableBoxGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives every box group its own vertex uniform buffer instead of the shared one.
 */
@Mixin(value = BlazeDhGenericObjectRenderer.class, remap = false)
public class GenericObjectRendererMixin {
    @Shadow
    @Final
    private ConcurrentHashMap<Long, RenderableBoxGroup> boxGroupById;
    @Unique
    private final Map<Long, BlazeUniformBufferWrapper> vmcdh$uniformsByGroupId = new HashMap<>();

    // closes the buffers of groups that no longer exist
    @Inject(method = "render", at = @At("HEAD"))
    private void vmcdh$dropRemovedGroups(CallbackInfo ci) {
        // removeIf on the entry set deletes from the map itself. Each wrapper is closed before its
        // entry goes, so no dropped buffer stays open.
        vmcdh$uniformsByGroupId.entrySet().removeIf(e -> {
            if (boxGroupById.containsKey(e.getKey())) {
                return false;
            }
            e.getValue().close();
            return true;
        });
    }

    @ModifyExpressionValue(method = "render", at = @At(value = "FIELD",
            target = "Lcom/seibel/distanthorizons/common/render/blaze/BlazeDhGenericObjectRenderer;vertUniformBufferWrapper:Lcom/seibel/distanthorizons/common/render/blaze/wrappers/uniform/BlazeUniformBufferWrapper;"))
    private BlazeUniformBufferWrapper vmcdh$groupUniformsForUpload(BlazeUniformBufferWrapper shared,
            @Local RenderableBoxGroup boxGroup) {
        // The shared wrapper passed in is ignored. The per-group one is returned instead.
        return vmcdh$uniformsFor(boxGroup);
    }

    @ModifyExpressionValue(method = "renderBoxGroupInstanced", at = @At(value = "FIELD",
            target = "Lcom/seibel/distanthorizons/common/render/blaze/BlazeDhGenericObjectRenderer;vertUniformBufferWrapper:Lcom/seibel/distanthorizons/common/render/blaze/wrappers/uniform/BlazeUniformBufferWrapper;"))
    private BlazeUniformBufferWrapper vmcdh$groupUniformsForDraw(BlazeUniformBufferWrapper shared,
            @Local(argsOnly = true) RenderableBoxGroup boxGroup) {
        return vmcdh$uniformsFor(boxGroup);
    }

    @Unique
    private BlazeUniformBufferWrapper vmcdh$uniformsFor(RenderableBoxGroup boxGroup) {
        // computeIfAbsent makes a wrapper for the "vertUniformBlock" block on the first use of an
        // id. Later calls with that id, for upload or for draw, get the same wrapper.
        return vmcdh$uniformsByGroupId.computeIfAbsent(boxGroup.getId(),
                id -> new BlazeUniformBufferWrapper("vertUniformBlock"));
    }
}
