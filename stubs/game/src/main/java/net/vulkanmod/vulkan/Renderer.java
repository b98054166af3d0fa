// Stand-in for VulkanMod: records a frame into a real command buffer on the first Vulkan device (lavapipe here).
package net.vulkanmod.vulkan;

import java.util.ArrayList;
import java.util.List;

import net.vulkanmod.vulkan.framebuffer.Framebuffer;
import net.vulkanmod.vulkan.framebuffer.RenderPass;
import net.vulkanmod.vulkan.shader.GraphicsPipeline;
import net.vulkanmod.vulkan.shader.Pipeline;
import net.vulkanmod.vulkan.texture.VTextureSelector;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkApplicationInfo;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkCommandBufferAllocateInfo;
import org.lwjgl.vulkan.VkCommandBufferBeginInfo;
import org.lwjgl.vulkan.VkCommandPoolCreateInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkDeviceCreateInfo;
import org.lwjgl.vulkan.VkDeviceQueueCreateInfo;
import org.lwjgl.vulkan.VkInstance;
import org.lwjgl.vulkan.VkInstanceCreateInfo;
import org.lwjgl.vulkan.VkPhysicalDevice;

/** Nothing is submitted to the device: work a draw does on the GPU runs at {@link #submitFrame()}. */
public class Renderer {
    private static final Renderer INSTANCE = new Renderer();
    private static VkCommandBuffer commandBuffer;

    private final List<Runnable> onSubmit = new ArrayList<>();
    private RenderPass renderPass;
    private GraphicsPipeline boundPipeline;

    public static Renderer getInstance() {
        return INSTANCE;
    }

    /** A primary command buffer, begun, on the first device's first queue family. */
    public static VkCommandBuffer getCommandBuffer() {
        if (commandBuffer != null) {
            return commandBuffer;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer handle = stack.mallocPointer(1);
            VkInstanceCreateInfo instanceInfo = VkInstanceCreateInfo.calloc(stack).sType$Default()
                    .pApplicationInfo(VkApplicationInfo.calloc(stack).sType$Default().apiVersion(VK10.VK_API_VERSION_1_0));
            check(VK10.vkCreateInstance(instanceInfo, null, handle), "no Vulkan driver (install mesa-vulkan-drivers)");
            VkInstance instance = new VkInstance(handle.get(0), instanceInfo);
            check(VK10.vkEnumeratePhysicalDevices(instance, stack.ints(1), handle), "no Vulkan device");
            VkPhysicalDevice physicalDevice = new VkPhysicalDevice(handle.get(0), instance);
            VkDeviceCreateInfo deviceInfo = VkDeviceCreateInfo.calloc(stack).sType$Default()
                    .pQueueCreateInfos(VkDeviceQueueCreateInfo.calloc(1, stack).sType$Default()
                            .queueFamilyIndex(0).pQueuePriorities(stack.floats(1.0f)));
            check(VK10.vkCreateDevice(physicalDevice, deviceInfo, null, handle), "no Vulkan device");
            VkDevice device = new VkDevice(handle.get(0), physicalDevice, deviceInfo);
            var pool = stack.mallocLong(1);
            check(VK10.vkCreateCommandPool(device, VkCommandPoolCreateInfo.calloc(stack).sType$Default(), null, pool),
                    "no command pool");
            check(VK10.vkAllocateCommandBuffers(device, VkCommandBufferAllocateInfo.calloc(stack).sType$Default()
                    .commandPool(pool.get(0)).level(VK10.VK_COMMAND_BUFFER_LEVEL_PRIMARY).commandBufferCount(1), handle),
                    "no command buffer");
            commandBuffer = new VkCommandBuffer(handle.get(0), device);
            check(VK10.vkBeginCommandBuffer(commandBuffer, VkCommandBufferBeginInfo.calloc(stack).sType$Default()),
                    "command buffer not begun");
        }
        return commandBuffer;
    }

    private static void check(int result, String what) {
        // VK_INCOMPLETE is fine: only the first device is wanted.
        if (result != VK10.VK_SUCCESS && result != VK10.VK_INCOMPLETE) {
            throw new IllegalStateException(what + ": VkResult " + result);
        }
    }

    public void beginRenderPass(RenderPass renderPass, Framebuffer framebuffer) {
        this.renderPass = renderPass;
        System.out.println("[vulkanmod] render pass " + renderPass.name() + " begun on " + framebuffer.name);
    }

    public void endRenderPass(VkCommandBuffer commandBuffer) {
        System.out.println("[vulkanmod] render pass " + (renderPass == null ? "none" : renderPass.name()) + " ended");
        renderPass = null;
    }

    public void bindGraphicsPipeline(GraphicsPipeline pipeline) {
        boundPipeline = pipeline;
    }

    /** Logs the draw that follows: the bound pipeline, the state and the uniform values as read now. */
    public void uploadAndBindUBOs(Pipeline pipeline) {
        System.out.println("[vulkanmod] draw with " + boundPipeline.name + ": " + VTextureSelector.describe() + ", "
                + VRenderSystem.describe() + "; uniforms " + pipeline.describeUniforms());
    }

    public void onSubmit(Runnable gpuWork) {
        onSubmit.add(gpuWork);
    }

    public void submitFrame() {
        onSubmit.forEach(Runnable::run);
        onSubmit.clear();
    }
}
