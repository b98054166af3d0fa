// Stand-in for Distant Horizons: its client side, building its pipelines and rendering its LODs.
package com.seibel.distanthorizons.core.api.internal;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import com.mojang.blaze3d.vertex.VertexFormatElement.Type;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeApplyShaderRenderEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;
import com.seibel.distanthorizons.common.render.blaze.BlazeDhGenericObjectRenderer;
import com.seibel.distanthorizons.core.api.internal.rendering.DhRenderState;

import net.minecraft.client.Minecraft;
import net.vulkanmod.render.engine.VkGpuDevice;
import net.vulkanmod.render.engine.VkGpuTexture;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.shader.GraphicsPipeline;

public class ClientApi {
    public static final ClientApi INSTANCE = new ClientApi();
    public static final DhRenderState RENDER_STATE = new DhRenderState();

    public final BlazeDhGenericObjectRenderer genericRenderer = new BlazeDhGenericObjectRenderer();
    /** DH's quick toggle: while off, it draws no LODs and keeps no textures. */
    public boolean renderingEnabled = true;
    public VkGpuTexture colorTexture;
    public VkGpuTexture depthTexture;
    private GraphicsPipeline lodPipeline;

    /** Has VulkanMod compile DH's pipelines, each for its own vertex format. */
    public void init() {
        VkGpuDevice device = Minecraft.getInstance().device;
        lodPipeline = device.compilePipeline(new RenderPipeline("distanthorizons:lod", "distanthorizons:lod",
                "distanthorizons:lod", new VertexFormat(new VertexFormatElement(Type.USHORT, 3, false),
                new VertexFormatElement(Type.BYTE, 1, false), new VertexFormatElement(Type.UBYTE, 4, true))));
        device.compilePipeline(new RenderPipeline("distanthorizons:generic", "distanthorizons:generic",
                "distanthorizons:generic", new VertexFormat(new VertexFormatElement(Type.FLOAT, 3, false),
                new VertexFormatElement(Type.FLOAT, 4, false), new VertexFormatElement(Type.UINT, 1, false))));
        device.compilePipeline(new RenderPipeline("distanthorizons:fog", "distanthorizons:quad", "distanthorizons:fog",
                new VertexFormat(new VertexFormatElement(Type.FLOAT, 2, false))));
    }

    public void renderLods() {
        if (!renderingEnabled) {
            colorTexture = null;
            depthTexture = null;
            System.out.println("[dh] LOD rendering is off, nothing drawn");
            return;
        }
        if (colorTexture == null) {
            Minecraft mc = Minecraft.getInstance();
            colorTexture = mc.device.createTexture("dh_color", 37, mc.width, mc.height);
            depthTexture = mc.device.createTexture("dh_depth", 126, mc.width, mc.height);
        }
        Renderer.getInstance().bindGraphicsPipeline(lodPipeline);
        Renderer.getInstance().uploadAndBindUBOs(lodPipeline);
        System.out.println("[dh] LODs drawn into dh_color and dh_depth, DH fog "
                + (DhApi.Delayed.configs.enableDhFog().getValue() ? "on" : "off"));
        genericRenderer.render();

        DhApiCancelableEventParam<DhApiRenderParam> event = new DhApiCancelableEventParam<>();
        DhApi.events.fire(DhApiBeforeApplyShaderRenderEvent.class, handler -> handler.beforeRender(event));
        System.out.println(event.isEventCanceled() ? "[dh] own LOD composite cancelled" : "[dh] LODs composited by DH");
    }

    /**
     * Only logs, drawing nothing, whereas Distant Horizons' own method renders the deferred LOD
     * pass for shader packs.
     */
    public void renderDeferredLodsForShaders() {
        System.out.println("[dh] deferred LODs drawn");
    }
}
