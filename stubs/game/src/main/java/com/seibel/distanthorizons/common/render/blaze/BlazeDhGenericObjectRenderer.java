// Stand-in for Distant Horizons: draws the box groups other mods add, each at its position.
package com.seibel.distanthorizons.common.render.blaze;

import com.seibel.distanthorizons.common.render.blaze.wrappers.uniform.BlazeUniformBufferWrapper;
import com.seibel.distanthorizons.core.render.renderer.RenderableBoxGroup;

import java.util.concurrent.ConcurrentHashMap;

import net.vulkanmod.vulkan.Renderer;

public class BlazeDhGenericObjectRenderer {
    private final ConcurrentHashMap<Long, RenderableBoxGroup> boxGroupById = new ConcurrentHashMap<>();
    /** Each group's position is uploaded here before its draw. */
    private final BlazeUniformBufferWrapper vertUniformBufferWrapper = new BlazeUniformBufferWrapper("vertUniformBlock");
    private long nextId = 1;

    public void add(float x, float y, float z) {
        RenderableBoxGroup group = new RenderableBoxGroup(nextId++, x, y, z);
        boxGroupById.put(group.getId(), group);
        System.out.println("[dh] box group " + group.getId() + " added");
    }

    public void remove(long id) {
        System.out.println("[dh] box group " + id + (boxGroupById.remove(id) == null ? " not found" : " removed"));
    }

    public void render() {
        for (RenderableBoxGroup boxGroup : boxGroupById.values()) {
            this.vertUniformBufferWrapper.upload(boxGroup.x, boxGroup.y, boxGroup.z);
            renderBoxGroupInstanced(boxGroup);
        }
    }

    private void renderBoxGroupInstanced(RenderableBoxGroup boxGroup) {
        BlazeUniformBufferWrapper uniforms = this.vertUniformBufferWrapper;
        // The GPU reads the buffer when the frame's commands run, not when the draw is recorded.
        Renderer.getInstance().onSubmit(() -> System.out.println("[dh] box group " + boxGroup.getId()
                + " drawn with uniforms " + uniforms));
    }
}
