package io.github.cynoza.vmcdh.mixin.beryl;

import net.beryl.render.RenderingPipeline;
import net.vulkanmod.vulkan.framebuffer.Framebuffer;
import net.vulkanmod.vulkan.framebuffer.RenderPass;
import net.vulkanmod.vulkan.util.MappedBuffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the static state of Beryl's {@link RenderingPipeline} that the LOD compositor reads: the HDR
 * framebuffer and second HDR render pass, the light and ambient-light uniform buffers, and the current
 * light, ambient and fog factors.
 */
@Mixin(value = RenderingPipeline.class, remap = false)
public interface RenderingPipelineAccessor {

    /**
     * Field names are taken as written because remap = false, so each string must match Beryl's
     * static field name exactly, case included.
     */
    @Accessor("hdrFramebuffer")
    static Framebuffer vmcdh$getHdrFramebuffer() {
        // Mixin replaces this body with a read of the static field, so the AssertionError is
        // thrown only if the mixin was never applied.
        throw new AssertionError();
    }

    @Accessor("hdrRenderPass2")
    static RenderPass vmcdh$getHdrRenderPass2() {
        throw new AssertionError();
    }

    @Accessor("LightColorBuffer")
    static MappedBuffer vmcdh$getLightColorBuffer() {
        throw new AssertionError();
    }

    @Accessor("AmbientLightColorBuffer")
    static MappedBuffer vmcdh$getAmbientLightColorBuffer() {
        throw new AssertionError();
    }

    @Accessor("LightIntensity")
    static float vmcdh$getLightIntensity() {
        throw new AssertionError();
    }

    @Accessor("LightVisibility")
    static float vmcdh$getLightVisibility() {
        throw new AssertionError();
    }

    @Accessor("AmbientLightFactor")
    static float vmcdh$getAmbientLightFactor() {
        throw new AssertionError();
    }

    @Accessor("MinAmbientLight")
    static float vmcdh$getMinAmbientLight() {
        throw new AssertionError();
    }

    @Accessor("FogFactor")
    static float vmcdh$getFogFactor() {
        throw new AssertionError();
    }
}
