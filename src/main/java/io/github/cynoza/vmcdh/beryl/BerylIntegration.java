package io.github.cynoza.vmcdh.beryl;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeApplyShaderRenderEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;
import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;
import com.seibel.distanthorizons.core.api.internal.ClientApi;
import com.seibel.distanthorizons.core.util.RenderUtil;
import com.seibel.distanthorizons.core.util.math.DhMat4f;

import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.vulkanmod.vulkan.shader.Uniforms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composites distant-terrain LODs into Beryl's pipeline while Beryl's shaders are active.
 */
public final class BerylIntegration {
    /**
     * This is read once at class load, since the set of loaded mods is fixed for the session.
     */
    public static final boolean BERYL_LOADED = FabricLoader.getInstance().isModLoaded("beryl");

    static final Logger LOGGER = LoggerFactory.getLogger("vmc_dh_compat/beryl");

    /**
     * Only fail() sets this and nothing clears it, so one error turns the integration off until
     * restart.
     */
    private static boolean failed = false;
    /** True while DH fog is forced off so the LODs get Beryl's atmospheric fog instead. */
    private static boolean settingsOverridden = false;
    /** Set by {@link #markLodsRendered()}; reset at the start of each DH render. */
    private static boolean lodsRenderedThisFrame = false;

    private BerylIntegration() {
    }

    public static void init() {
        // Cancel DH's own LOD composite while this mod composites the LODs instead.
        DhApi.events.bind(DhApiBeforeApplyShaderRenderEvent.class, new DhApiBeforeApplyShaderRenderEvent() {
            @Override
            public void beforeRender(DhApiCancelableEventParam<DhApiRenderParam> event) {
                // This is checked on every DH render, so turning Beryl's shaders off or a failure
                // hands the composite straight back to DH.
                if (active()) {
                    event.cancelEvent();
                }
            }
        });
        LOGGER.info("Beryl detected; DH LODs will be composited into Beryl's pipeline while its shaders are on");
    }

    /**
     * True while the LODs should be composited by this mod rather than DH's own implementation.
     */
    public static boolean active() {
        return BERYL_LOADED && !failed && BerylState.shadersOn();
    }

    /**
     * Resets the per-frame flag and applies or clears the DH fog override whenever the active
     * state changes.
     */
    public static void beforeDhRender() {
        if (!BERYL_LOADED) {
            return;
        }
        lodsRenderedThisFrame = false;
        boolean active = active();
        // The config is touched only when active() changes, not every frame, so setValue and
        // clearValue run once per transition.
        if (active != settingsOverridden) {
            override(DhApi.Delayed.configs.graphics().fog().enableDhFog(), active,
                    "LODs get Beryl's atmospheric fog");
            settingsOverridden = active;
        }
    }

    private static void override(IDhApiConfigValue<Boolean> value, boolean forceOff, String reason) {
        if (forceOff) {
            value.setValue(false, "VulkanMod / DH Compat: " + reason);
        } else {
            // Drop the override so the user's own setting applies again.
            value.clearValue();
        }
    }

    /**
     * Runs DH's render, with Beryl's sRGB views turned off for its duration while the
     * integration is active.
     */
    public static void runDhRender(Runnable render) {
        if (!active()) {
            render.run();
            return;
        }
        // The previous value is kept so the finally block restores it even if the render throws.
        boolean srgbViews = BerylState.srgbViews();
        BerylState.setSrgbViews(false);
        try {
            render.run();
        } finally {
            BerylState.setSrgbViews(srgbViews);
        }
    }

    /**
     * Wraps VulkanMod's FogEnd uniform and registers {@link BerylUniforms}.
     */
    public static void onDefaultUniforms() {
        wrapFogEnd();
        BerylUniforms.register();
    }

    /**
     * Pushes VulkanMod's FogEnd out to {@link #FAR_FOG_END} while the integration is active, so
     * Beryl's render-distance fog does not cover the LODs.
     */
    private static void wrapFogEnd() {
        Supplier<Float> vanilla = Uniforms.vec1f_uniformMap.get("FogEnd");
        // Without the uniform nothing is wrapped and FAR_FOG_END is never used.
        if (vanilla == null) {
            LOGGER.warn("VulkanMod has no FogEnd uniform; Beryl's render-distance fog stays on");
            return;
        }
        // The lambda keeps the original supplier, so inactive frames still get VulkanMod's own fog
        // end.
        Uniforms.vec1f_uniformMap.put("FogEnd", () -> active() ? FAR_FOG_END : vanilla.get());
    }

    private static final float FAR_FOG_END = 1_000_000F;

    /**
     * Depth-row terms of the projections: DH m22, m23; Minecraft m22, m23. Used by the composite
     * shader to convert DH depth to Minecraft depth.
     */
    static final float[] DEPTH_PARAMS = new float[4];

    /**
     * Marks that DH rendered LODs this frame and, while active, captures the projection depth
     * terms for the composite.
     */
    public static void markLodsRendered() {
        // This is set even while inactive; composite() reads it to tell whether DH drew this
        // frame, and beforeDhRender clears it.
        lodsRenderedThisFrame = true;
        if (active()) {
            // DH's projection is derived from Minecraft's, so only the depth rows differ; the
            // composite shader relies on that.
            DhApiMat4f mcProjection = ClientApi.RENDER_STATE.mcProjectionMatrix;
            DhMat4f dhProjection = new DhMat4f();
            RenderUtil.setDhProjectionMatrix(dhProjection, mcProjection);
            DEPTH_PARAMS[0] = dhProjection.m22;
            DEPTH_PARAMS[1] = dhProjection.m23;
            DEPTH_PARAMS[2] = mcProjection.m22;
            DEPTH_PARAMS[3] = mcProjection.m23;
        }
    }

    /** Whether DH produced a frame for the composite point to read. */
    static boolean lodsRenderedThisFrame() {
        return lodsRenderedThisFrame;
    }

    /** Disables the integration for the rest of the session; DH's own composite returns. */
    static void fail(String what, Throwable t) {
        // Since failed is never reset, active() stays false. The next beforeDhRender then sees the
        // change and clears the DH fog override.
        failed = true;
        LOGGER.error("Beryl integration disabled after an error in {}; DH falls back to its own composite", what, t);
    }
}
