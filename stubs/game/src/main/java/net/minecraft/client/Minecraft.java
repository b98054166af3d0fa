// Stand-in for Minecraft: the client's start and frame, driven by plain commands on standard input.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;
import com.seibel.distanthorizons.core.api.internal.ClientApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.vulkanmod.render.chunk.WorldRenderer;
import net.vulkanmod.render.engine.VkCommandEncoder;
import net.vulkanmod.render.engine.VkGpuDevice;
import net.vulkanmod.render.engine.VkGpuTexture;
import net.vulkanmod.render.engine.VkRenderPass;
import net.vulkanmod.render.vertex.TerrainRenderType;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.shader.Uniforms;
import net.vulkanmod.vulkan.texture.VTextureSelector;
import net.vulkanmod.vulkan.texture.VulkanImage;

import org.joml.Matrix4f;

/**
 * Commands, one a line: frame [count], resize W H, leave, join, box X Y Z, unbox ID, lods on|off,
 * format ELEMENT..., pipelines, quit. Mods may handle more (Beryl: shaders on|off).
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final VkGpuDevice device = new VkGpuDevice();
    public final GameRenderer gameRenderer = new GameRenderer(device);
    public ClientLevel level;
    /** The window's framebuffer size. */
    public int width;
    public int height;
    private final WorldRenderer worldRenderer = new WorldRenderer();
    private final VkCommandEncoder encoder = new VkCommandEncoder();
    private RenderPipeline entityPipeline;
    private VkGpuTexture entityTexture;
    private VkGpuTexture entityOverlay;
    private int frames;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void run() throws IOException {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                handleInput(line.trim());
            } catch (RuntimeException e) {
                System.out.println("[minecraft] '" + line.trim() + "' failed: " + e);
            }
        }
    }

    public void start() {
        Uniforms.setupDefaultUniforms();
        entityPipeline = new RenderPipeline("minecraft:entity", "minecraft:entity", "minecraft:entity",
                new VertexFormat(element("FLOAT3"), element("UBYTE4n"), element("FLOAT2")));
        device.compilePipeline(entityPipeline);
        entityTexture = device.createTexture("entity", 37, 64, 64);
        entityOverlay = device.createTexture("entity_overlay", 37, 16, 16);
        ClientApi.INSTANCE.init();
        level = new ClientLevel();
        // The window always starts at 1920x1080 here, where the game takes its size from the real
        // window.
        resize(1920, 1080);
        System.out.println("[minecraft] started, world joined");
    }

    public void handleInput(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "frame" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    renderFrame();
                    Renderer.getInstance().submitFrame();
                }
            }
            case "resize" -> resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "leave" -> {
                level = null;
                System.out.println("[minecraft] world left");
            }
            case "join" -> {
                level = new ClientLevel();
                System.out.println("[minecraft] world joined");
            }
            case "box" -> ClientApi.INSTANCE.genericRenderer.add(Float.parseFloat(words[1]),
                    Float.parseFloat(words[2]), Float.parseFloat(words[3]));
            case "unbox" -> ClientApi.INSTANCE.genericRenderer.remove(Long.parseLong(words[1]));
            case "lods" -> ClientApi.INSTANCE.renderingEnabled = words[1].equals("on");
            case "format" -> {
                VertexFormatElement[] elements = new VertexFormatElement[words.length - 1];
                for (int i = 1; i < words.length; i++) {
                    elements[i - 1] = element(words[i]);
                }
                device.compilePipeline(new RenderPipeline(line, "minecraft:entity", "minecraft:entity",
                        new VertexFormat(elements)));
            }
            case "pipelines" -> device.printSources();
            case "" -> {
            }
            default -> System.out.println("[minecraft] unknown command: " + line);
        }
    }

    /** An element written as type, count and an n when normalized: USHORT3, UBYTE4n. */
    private static VertexFormatElement element(String text) {
        boolean normalized = text.endsWith("n");
        String typeAndCount = normalized ? text.substring(0, text.length() - 1) : text;
        int last = typeAndCount.length() - 1;
        return new VertexFormatElement(VertexFormatElement.Type.valueOf(typeAndCount.substring(0, last)),
                typeAndCount.charAt(last) - '0', normalized);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        System.out.println("[minecraft] window is " + width + "x" + height);
    }

    public void renderFrame() {
        frames++;
        // The model-view stays the identity and the projection uses a fixed 70-degree field of
        // view and a 192-block far plane, where the game builds these each frame from the camera,
        // its options and the render distance.
        Matrix4f modelView = new Matrix4f();
        // Zero-to-one depth, as VulkanMod renders.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70),
                (float) Math.max(width, 1) / Math.max(height, 1), 0.05f, 192f, true);
        ClientApi.RENDER_STATE.mcProjectionMatrix = new DhApiMat4f(projection);
        System.out.println("[minecraft] frame " + frames + ": camera set, projection depth row "
                + projection.m22() + " " + projection.m32());
        for (TerrainRenderType layer : TerrainRenderType.values()) {
            worldRenderer.renderSectionLayer(layer, 0, 64, 0, modelView, projection);
        }
        // Entities get the overlay in Sampler1 from the pipeline; some set their own.
        drawPass("entity", Map.of("Sampler0", entityTexture));
        drawPass("entity with its own overlay", Map.of("Sampler0", entityTexture, "Sampler1", entityOverlay));
    }

    /**
     * A pass here only sets up the entity pipeline's uniforms and samplers and then reports
     * texture slot 1; nothing is drawn, unlike the game's entity passes.
     */
    private void drawPass(String name, Map<String, VkGpuTexture> samplers) {
        encoder.setupUniforms(new VkRenderPass(entityPipeline, new HashMap<>(samplers)));
        VulkanImage slot1 = VTextureSelector.getBoundTexture(1);
        System.out.println("[minecraft] " + name + " pass: slot 1 holds " + (slot1 == null ? "nothing" : slot1.name));
    }
}
