/*
 * Composites the LOD colour and depth from Distant Horizons into Beryl's HDR framebuffer with one
 * full-screen triangle per frame. composite() runs only while the integration is active and DH
 * drew LODs this frame. It fetches DH's textures as VulkanMod images and builds the pipeline and
 * sampler on first use. Outside any render pass, it copies Beryl's depth attachment into a sampled
 * image, then reopens Beryl's second HDR render pass and draws. Any throwable disables the
 * integration through BerylIntegration.fail.
 */
package io.github.cynoza.vmcdh.beryl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiBlazeTextureWrapper;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.seibel.distanthorizons.common.render.blaze.wrappers.texture.BlazeTextureWrapper;

import io.github.cynoza.vmcdh.mixin.beryl.RenderingPipelineAccessor;

import net.vulkanmod.render.engine.VkGpuTexture;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.VRenderSystem;
import net.vulkanmod.vulkan.framebuffer.Framebuffer;
import net.vulkanmod.vulkan.memory.MemoryManager;
import net.vulkanmod.vulkan.shader.GraphicsPipeline;
import net.vulkanmod.vulkan.shader.Pipeline;
import net.vulkanmod.vulkan.shader.PipelineConfig;
import net.vulkanmod.vulkan.shader.SPIRVUtils;
import net.vulkanmod.vulkan.texture.SamplerManager;
import net.vulkanmod.vulkan.texture.VTextureSelector;
import net.vulkanmod.vulkan.texture.VulkanImage;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkImageCopy;

/**
 * Composites DH's colour and depth into Beryl's HDR buffer as one full-screen pass.
 *
 * <p>LOD pixels are drawn only where Beryl's depth shows sky.
 */
public final class BerylLodCompositor {
    /**
     * VRenderSystem takes OpenGL-style enum values for the depth function and primitive topology,
     * so these two GL constants are kept here.
     */
    private static final int GL_LEQUAL = 0x0203;
    private static final int GL_TRIANGLES = 0x0004;

    /** Full-screen triangle generated from gl_VertexIndex; no vertex attributes. */
    private static final String VERTEX_SRC = """
                #version 450
                layout(location = 0) out vec2 texCoord;
                void main() {
                    vec2 uv = vec2((gl_VertexIndex << 1) & 2, -(gl_VertexIndex & 2) + 1);
                    gl_Position = vec4(uv * vec2(2, -2) + vec2(-1, +1), 1.0, 1.0);
                    texCoord = uv;
                }
                """;

    /**
     * Survivors are pixels where Beryl shows sky and DH has a LOD. Colour is raised to the power
     * 2.2 and scaled by ENCODE_RANGE, whose value is pasted into the text before compiling.
     * Example with DH m22 = -1.002, m23 = -0.2 and dhDepth 0.998: viewZ = 0.2 / -0.004 = -50. With
     * Minecraft m22 = -1.01 and m23 = -0.1, depth = (50.5 - 0.1) / 50 = 1.008, which is clamped to
     * 1.0. It still passes LEQUAL against Beryl's sky depth of 1.
     */
    private static final String FRAGMENT_SRC = """
                #version 450
                layout(binding = 0) uniform UBO {
                    vec4 VmcdhDepthParams; // DH m22, m23; Minecraft m22, m23
                };
                layout(binding = 1) uniform sampler2D Sampler0; // DH color
                layout(binding = 2) uniform sampler2D Sampler1; // DH depth
                layout(binding = 3) uniform sampler2D Sampler7; // copy of Beryl's depth
                layout(location = 0) in vec2 texCoord;
                layout(location = 0) out vec4 fragColor;
                void main() {
                    // Beryl clears depth to 1; anything nearer is its own terrain, sky excepted.
                    if (texture(Sampler7, texCoord).r < 1.0) {
                        discard;
                    }
                    // DH clears its depth to 0 (reverse Z) or 1 (forward Z); LOD pixels are strictly between.
                    float dhDepth = texture(Sampler1, texCoord).r;
                    if (dhDepth <= 0.0 || dhDepth >= 1.0) {
                        discard;
                    }
                    fragColor = vec4(pow(texture(Sampler0, texCoord).rgb, vec3(2.2)) * RANGE, 1.0);

                    // Both projections share x/y/w rows and differ only in the depth row:
                    // depth = (m22 * z + m23) / -z, so z = -m23 / (depth + m22).
                    float viewZ = -VmcdhDepthParams.y / (dhDepth + VmcdhDepthParams.x);
                    gl_FragDepth = clamp((VmcdhDepthParams.z * viewZ + VmcdhDepthParams.w) / -viewZ, 0.0, 1.0);
                }
                """.replace("RANGE", Float.toString(BerylUniforms.ENCODE_RANGE));

    /**
     * pipeline and sampler are created together on the first composite, so a null pipeline means
     * neither exists yet.
     */
    private static GraphicsPipeline pipeline;
    private static long sampler;
    /** Copy of Beryl's depth image, sampled by the composite shader. */
    private static VulkanImage berylDepthCopy;

    private BerylLodCompositor() {
    }

    public static void composite() {
        // The per-frame flag is cleared in beforeDhRender, so DH textures left from a frame where
        // DH drew nothing are not composited again.
        if (!BerylIntegration.active() || !BerylIntegration.lodsRenderedThisFrame()) {
            return;
        }
        try {
            VulkanImage color = vulkanImage(DhApi.Delayed.renderProxy.getDhColorTextureBlazeWrapper());
            VulkanImage depth = vulkanImage(DhApi.Delayed.renderProxy.getDhDepthTextureBlazeWrapper());
            // Unavailable or non-VulkanMod DH textures skip the frame quietly; only exceptions
            // disable the integration.
            if (color == null || depth == null) {
                return;
            }
            if (pipeline == null) {
                pipeline = createPipeline();
                sampler = SamplerManager.getSampler(true, false, 0);
            }

            Framebuffer hdrFramebuffer = RenderingPipelineAccessor.vmcdh$getHdrFramebuffer();
            VulkanImage berylDepth = hdrFramebuffer.getDepthAttachment();
            // This local shadows the field; depthCopyFor updates the field when it makes a new
            // image.
            VulkanImage berylDepthCopy = depthCopyFor(berylDepth);

            Renderer renderer = Renderer.getInstance();
            VkCommandBuffer commandBuffer = Renderer.getCommandBuffer();
            // vkCmdCopyImage may not be recorded inside a render pass, so the current pass is
            // ended here, before the layout transitions and the copy.
            renderer.endRenderPass(commandBuffer);
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Make DH's textures readable by the shader.
                color.transitionImageLayout(stack, commandBuffer, VK10.VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL);
                depth.transitionImageLayout(stack, commandBuffer, VK10.VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL);

                // The shader samples a copy because Beryl's depth image is the depth attachment
                // that this same draw tests and writes.
                copyDepth(stack, commandBuffer, berylDepth, berylDepthCopy);
            }
            // After the copy, drawing resumes on Beryl's HDR framebuffer using its second render
            // pass.
            renderer.beginRenderPass(RenderingPipelineAccessor.vmcdh$getHdrRenderPass2(), hdrFramebuffer);

            color.setSampler(sampler);
            depth.setSampler(sampler);
            VTextureSelector.bindTexture(0, color);
            VTextureSelector.bindTexture(1, depth);
            // Texture slots 0, 1 and 7 match the sampler names Sampler0, Sampler1 and Sampler7 in
            // the pipeline config.
            berylDepthCopy.setSampler(sampler);
            VTextureSelector.bindTexture(7, berylDepthCopy);

            // With LEQUAL and depth writes on, the converted gl_FragDepth lands in Beryl's depth
            // buffer, so LODs carry Minecraft-space depth for whatever draws afterwards.
            VRenderSystem.enableDepthTest();
            VRenderSystem.depthFunc(GL_LEQUAL);
            VRenderSystem.depthMask(true);
            VRenderSystem.disableBlend();
            VRenderSystem.disableCull();
            VRenderSystem.setPrimitiveTopologyGL(GL_TRIANGLES);

            // Beryl's sRGB views stay off for the draw, as in runDhRender.
            boolean srgbViews = BerylState.srgbViews();
            // The previous value is restored in finally, so Beryl's setting survives an exception
            // thrown by the draw.
            BerylState.setSrgbViews(false);
            try {
                renderer.bindGraphicsPipeline(pipeline);
                renderer.uploadAndBindUBOs(pipeline);
                // Three vertices and one instance form the vertex shader's oversized triangle,
                // which covers the whole screen.
                VK10.vkCmdDraw(commandBuffer, 3, 1, 0, 0);
            } finally {
                BerylState.setSrgbViews(srgbViews);
            }
            // Restore culling for the draws that follow.
            VRenderSystem.enableCull();
        } catch (Throwable t) {
            // Catching Throwable also covers shader compilation and Vulkan errors. After this,
            // active() stays false, so composite returns at once and the DH event in
            // BerylIntegration stops cancelling DH's own composite.
            BerylIntegration.fail("the LOD composite", t);
        }
    }

    /**
     * Returns a depth image matching Beryl's, recreating it when the size or format changes.
     */
    private static VulkanImage depthCopyFor(VulkanImage berylDepth) {
        VulkanImage copy = berylDepthCopy;
        // A window resize or a format change in Beryl's depth makes the cached copy unusable for
        // vkCmdCopyImage, which copies at the source's full size.
        if (copy == null || copy.width != berylDepth.width || copy.height != berylDepth.height
                || copy.format != berylDepth.format) {
            // Free the outdated copy and make a new one.
            if (copy != null) {
                // The old image goes to MemoryManager's freeable list instead of being destroyed
                // on the spot.
                MemoryManager.getInstance().addToFreeable(copy);
            }
            copy = VulkanImage.builder(berylDepth.width, berylDepth.height)
                    .setName("vmcdh_beryl_depth_copy")
                    .setFormat(berylDepth.format)
                    .setUsage(VK10.VK_IMAGE_USAGE_SAMPLED_BIT | VK10.VK_IMAGE_USAGE_TRANSFER_DST_BIT)
                    .setLinearFiltering(false)
                    .setClamp(true)
                    .createVulkanImage();
            berylDepthCopy = copy;
        }
        return copy;
    }

    /**
     * copyDepth ends with the source back in the depth attachment layout, so the render pass that
     * follows can use it again.
     */
    private static void copyDepth(MemoryStack stack, VkCommandBuffer commandBuffer,
                                  VulkanImage source, VulkanImage destination) {
        source.transitionImageLayout(stack, commandBuffer, VK10.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL);
        destination.transitionImageLayout(stack, commandBuffer, VK10.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);

        // One region covers mip 0 and layer 0 at the source size; depthCopyFor guarantees the
        // destination has the same size and format.
        VkImageCopy.Buffer region = VkImageCopy.calloc(1, stack);
        region.srcSubresource().aspectMask(source.aspect).mipLevel(0).baseArrayLayer(0).layerCount(1);
        region.dstSubresource().aspectMask(destination.aspect).mipLevel(0).baseArrayLayer(0).layerCount(1);
        region.extent().set(source.width, source.height, 1);
        VK10.vkCmdCopyImage(commandBuffer, source.getId(), VK10.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL,
                destination.getId(), VK10.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL, region);

        destination.transitionImageLayout(stack, commandBuffer, VK10.VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL);
        // Back to the depth attachment layout.
        source.transitionImageLayout(stack, commandBuffer, VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL);
    }

    private static VulkanImage vulkanImage(DhApiResult<IDhApiBlazeTextureWrapper> result) {
        // A failed result or a payload of another wrapper type returns null, which composite
        // treats as a frame to skip.
        if (!result.success || !(result.payload instanceof BlazeTextureWrapper wrapper)) {
            return null;
        }
        return wrapper.getTexture() instanceof VkGpuTexture texture ? texture.getVulkanImage() : null;
    }

    /**
     * Builds the composite pipeline from an inline config: no vertex attributes, three samplers
     * and one fragment UBO holding VmcdhDepthParams.
     */
    private static GraphicsPipeline createPipeline() {
        // The inline config takes the place of a shader JSON file; the vertex and fragment names
        // are labels for the sources set below.
        JsonObject config = new JsonObject();
        config.addProperty("vertex", "vmcdh_lod_composite");
        config.addProperty("fragment", "vmcdh_lod_composite");
        config.add("attributes", new JsonArray());

        JsonArray samplers = new JsonArray();
        // The order follows fragment bindings 1, 2 and 3 in FRAGMENT_SRC, after the UBO at binding
        // 0.
        for (String name : new String[]{"Sampler0", "Sampler1", "Sampler7"}) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", name);
            samplers.add(entry);
        }
        config.add("samplers", samplers);

        JsonArray ubos = new JsonArray();
        JsonObject ubo = new JsonObject();
        ubo.addProperty("type", "fragment");
        ubo.addProperty("binding", 0);

        JsonArray fields = new JsonArray();
        JsonObject depthParams = new JsonObject();
        depthParams.addProperty("name", "VmcdhDepthParams");
        // A float field with count 4 fills the vec4 VmcdhDepthParams that is declared in the
        // shader's UBO.
        depthParams.addProperty("type", "float");
        depthParams.addProperty("count", 4);
        fields.add(depthParams);

        ubo.add("fields", fields);
        ubos.add(ubo);
        config.add("UBOs", ubos);

        // The vertex format is EMPTY because the vertex shader builds its positions from
        // gl_VertexIndex and reads no attributes.
        Pipeline.Builder builder = new Pipeline.Builder(DefaultVertexFormat.EMPTY, "vmcdh_lod_composite");
        builder.applyConfig(PipelineConfig.fromJson("vmcdh_lod_composite", config));
        builder.setShaderSrc(SPIRVUtils.ShaderKind.VERTEX_SHADER, VERTEX_SRC);
        builder.setShaderSrc(SPIRVUtils.ShaderKind.FRAGMENT_SHADER, FRAGMENT_SRC);
        return builder.createGraphicsPipeline();
    }
}
