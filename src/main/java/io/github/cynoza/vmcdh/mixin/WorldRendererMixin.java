/*
 * Hooks the start of VulkanMod's renderSectionLayer to draw Distant Horizons LODs inside
 * VulkanMod's frame. Only the solid and translucent layers do anything. The solid pass first
 * prepares Beryl state, refreshes the DH level wrapper and checks whether DH can render. If it
 * can, the LODs are drawn through BerylIntegration and marked as rendered. The translucent pass
 * does the same refresh and check, then draws the deferred LODs.
 */
package io.github.cynoza.vmcdh.mixin;

import com.seibel.distanthorizons.common.wrappers.world.ClientLevelWrapper;
import com.seibel.distanthorizons.core.api.internal.ClientApi;
import com.seibel.distanthorizons.core.api.internal.rendering.DhRenderState;

import io.github.cynoza.vmcdh.beryl.BerylIntegration;

import net.minecraft.client.Minecraft;
import net.vulkanmod.render.chunk.WorldRenderer;
import net.vulkanmod.render.vertex.TerrainRenderType;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the DH LODs from VulkanMod's world renderer.
 */
@Mixin(value = WorldRenderer.class, remap = false)
public class WorldRendererMixin {
    @Unique private static final Logger VMCDH$LOGGER = LoggerFactory.getLogger("vmc_dh_compat");
    /**
     * This starts empty, so the first non-empty skip reason always differs from it and gets
     * logged.
     */
    @Unique private static String vmcdh$lastSkipReason = "";

    /**
     * Before the solid layer the LODs are rendered, before the translucent layer the deferred
     * LODs. The level wrapper is refreshed here, at render time.
     */
    @Inject(method = "renderSectionLayer", at = @At("HEAD"))
    private void vmcdh$renderLods(TerrainRenderType renderType, double camX, double camY, double camZ,
            Matrix4f modelView, Matrix4f projection, CallbackInfo ci) {
        if (renderType != TerrainRenderType.SOLID && renderType != TerrainRenderType.TRANSLUCENT) return;

        // beforeDhRender runs on the solid pass even when the check below then skips rendering.
        if (renderType == TerrainRenderType.SOLID) BerylIntegration.beforeDhRender();

        DhRenderState state = ClientApi.RENDER_STATE;
        // The wrapper is replaced only when the current level differs from the one it wraps.
        state.clientLevelWrapper = ClientLevelWrapper.getWrapperIfDifferent(
                state.clientLevelWrapper, Minecraft.getInstance().level);

        // a skip reason is logged only when it changes
        String reason = state.unableToRenderBecause();
        if (!reason.isEmpty()) {
            // vmcdh$lastSkipReason is not cleared when rendering later succeeds. So if the same
            // reason comes back after a recovery, it is not logged again.
            if (!reason.equals(vmcdh$lastSkipReason)) {
                VMCDH$LOGGER.warn("Skipping DH render: {}", reason);
                vmcdh$lastSkipReason = reason;
            }
            return;
        }

        if (renderType == TerrainRenderType.SOLID) {
            // Only the solid pass marks the LODs as rendered. The translucent pass draws the
            // deferred LODs without marking.
            BerylIntegration.runDhRender(ClientApi.INSTANCE::renderLods);
            BerylIntegration.markLodsRendered();
        } else {
            BerylIntegration.runDhRender(ClientApi.INSTANCE::renderDeferredLodsForShaders);
        }
    }
}
