// Stand-in for Beryl: its shader pipeline's state, its HDR framebuffer and its end-of-frame copy.
package net.beryl.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.framebuffer.Framebuffer;
import net.vulkanmod.vulkan.framebuffer.RenderPass;
import net.vulkanmod.vulkan.util.MappedBuffer;

import org.joml.Vector3f;

/** The light, ambient, fog and sky of a clear morning. */
public final class RenderingPipeline {
    public static final Vector3f lightDirWS = new Vector3f(0.4f, 0.8f, 0.2f).normalize();
    public static float NightMultiplier = 0.0f;

    private static boolean shaderPipeline;
    private static boolean srgbColors = true;
    private static Framebuffer hdrFramebuffer;
    private static final RenderPass hdrRenderPass = new RenderPass("beryl_hdr");
    private static final RenderPass hdrRenderPass2 = new RenderPass("beryl_hdr2");
    private static final MappedBuffer LightColorBuffer = buffer("light colour", 1.0f, 0.9f, 0.75f);
    private static final MappedBuffer AmbientLightColorBuffer = buffer("ambient light colour", 0.3f, 0.35f, 0.45f);
    private static final MappedBuffer skyColorBuffer = buffer("sky colour", 0.45f, 0.6f, 0.95f, 1.0f);
    private static float LightIntensity = 1.2f;
    private static float LightVisibility = 0.9f;
    private static float AmbientLightFactor = 0.8f;
    private static float MinAmbientLight = 0.05f;
    private static float FogFactor = 0.002f;

    private RenderingPipeline() {
    }

    private static MappedBuffer buffer(String name, float... values) {
        System.out.println("[beryl] " + name + " " + Arrays.toString(values));
        MappedBuffer buffer = new MappedBuffer(values.length * Float.BYTES);
        for (int i = 0; i < values.length; i++) {
            buffer.putFloat(i * Float.BYTES, values[i]);
        }
        return buffer;
    }

    public static void init() {
        Minecraft.getInstance().device.compilePipeline(new RenderPipeline("beryl:translucent", "beryl:translucent",
                "beryl:translucent", DefaultVertexFormat.EMPTY));
        System.out.println("[beryl] light direction " + Arrays.toString(new float[]{lightDirWS.x, lightDirWS.y, lightDirWS.z})
                + ", intensity " + LightIntensity + ", visibility " + LightVisibility + ", night " + NightMultiplier
                + ", fog " + FogFactor + ", ambient " + AmbientLightFactor + " at least " + MinAmbientLight);
    }

    /** A minimised window (0x0) has nothing to render into, so the framebuffer goes until it is back. */
    public static void resize(int width, int height) {
        hdrFramebuffer = width == 0 || height == 0 ? null : new Framebuffer("beryl_hdr", width, height, 97, 126);
    }

    public static boolean isUsingShaderPipeline() {
        return shaderPipeline;
    }

    public static void setShaderPipeline(boolean on) {
        shaderPipeline = on;
        System.out.println("[beryl] shaders " + (on ? "on" : "off"));
    }

    public static boolean useSrgbColors() {
        return srgbColors;
    }

    public static void setSrgbColors(boolean on) {
        srgbColors = on;
        System.out.println("[beryl] sRGB views " + (on ? "on" : "off"));
    }

    public static MappedBuffer getSkyColorBuffer() {
        return skyColorBuffer;
    }

    /** With its shaders on, Beryl renders the world into its HDR framebuffer. */
    public static void beginFrame() {
        if (shaderPipeline && hdrFramebuffer != null) {
            Renderer.getInstance().beginRenderPass(hdrRenderPass, hdrFramebuffer);
        }
    }

    public static void copyAndBindFramebuffer() {
        if (shaderPipeline && hdrFramebuffer != null) {
            Renderer.getInstance().endRenderPass(Renderer.getCommandBuffer());
            System.out.println("[beryl] HDR framebuffer copied to the screen");
        }
    }
}
