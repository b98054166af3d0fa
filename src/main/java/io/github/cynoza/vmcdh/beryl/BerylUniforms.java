/*
 * Registers named uniform suppliers in VulkanMod's vec3f and vec4f uniform maps so shaders can
 * read Beryl pipeline state. The colour entries return buffers that the pipeline already holds,
 * reached through the accessor or a static getter. The other entries refill one of four static
 * mapped buffers on each call and return that same instance. The depth and ambient entries also
 * read state from BerylIntegration.
 */
package io.github.cynoza.vmcdh.beryl;

import io.github.cynoza.vmcdh.mixin.beryl.RenderingPipelineAccessor;

import net.beryl.render.RenderingPipeline;
import net.vulkanmod.vulkan.shader.Uniforms;
import net.vulkanmod.vulkan.util.MappedBuffer;

import org.joml.Vector3f;

final class BerylUniforms {
    /**
     * Sent to shaders as the w component of VmcdhAmbientParams. It has package visibility, so
     * other code in this package can use the same value.
     */
    static final float ENCODE_RANGE = 4.0f;

    /**
     * These are scratch buffers sized for three or four floats. A supplier overwrites its buffer
     * on every call and returns the same object, so a holder of the buffer only ever sees the
     * values from the latest call.
     */
    private static final MappedBuffer LIGHT_DIR_WS  = new MappedBuffer(3 * Float.BYTES);
    private static final MappedBuffer LIGHT_PARAMS  = new MappedBuffer(4 * Float.BYTES);
    private static final MappedBuffer AMBIENT_PARAMS = new MappedBuffer(4 * Float.BYTES);
    private static final MappedBuffer DEPTH_PARAMS   = new MappedBuffer(4 * Float.BYTES);

    private BerylUniforms() {}

    static void register() {
        Uniforms.vec3f_uniformMap.put("VmcdhLightColor",
                RenderingPipelineAccessor::vmcdh$getLightColorBuffer);
        Uniforms.vec3f_uniformMap.put("VmcdhAmbientLight",
                RenderingPipelineAccessor::vmcdh$getAmbientLightColorBuffer);
        Uniforms.vec4f_uniformMap.put("VmcdhSkyColor",
                RenderingPipeline::getSkyColorBuffer);
        Uniforms.vec3f_uniformMap.put("VmcdhLightDirWS", () -> {
            // The current world-space light direction is copied on each call to byte offsets 0, 4
            // and 8, which are x, y and z.
            Vector3f d = RenderingPipeline.lightDirWS;
            LIGHT_DIR_WS.putFloat(0, d.x);
            LIGHT_DIR_WS.putFloat(Float.BYTES, d.y);
            LIGHT_DIR_WS.putFloat(2 * Float.BYTES, d.z);
            return LIGHT_DIR_WS;
        });
        // x: light intensity, y: light visibility, z: night multiplier, w: fog factor
        Uniforms.vec4f_uniformMap.put("VmcdhLightParams", () -> {
            LIGHT_PARAMS.putFloat(0, RenderingPipelineAccessor.vmcdh$getLightIntensity());
            LIGHT_PARAMS.putFloat(Float.BYTES, RenderingPipelineAccessor.vmcdh$getLightVisibility());
            LIGHT_PARAMS.putFloat(2 * Float.BYTES, RenderingPipeline.NightMultiplier);
            LIGHT_PARAMS.putFloat(3 * Float.BYTES, RenderingPipelineAccessor.vmcdh$getFogFactor());
            return LIGHT_PARAMS;
        });
        // copies BerylIntegration.DEPTH_PARAMS as-is
        Uniforms.vec4f_uniformMap.put("VmcdhDepthParams", () -> {
            // Four floats go to byte offsets 0, 4, 8 and 12 in array order, so the shader's xyzw
            // matches DEPTH_PARAMS[0..3].
            for (int i = 0; i < 4; i++) {
                DEPTH_PARAMS.putFloat(i * Float.BYTES, BerylIntegration.DEPTH_PARAMS[i]);
            }
            return DEPTH_PARAMS;
        });
        Uniforms.vec4f_uniformMap.put("VmcdhAmbientParams", () -> {
            AMBIENT_PARAMS.putFloat(0, RenderingPipelineAccessor.vmcdh$getAmbientLightFactor());
            AMBIENT_PARAMS.putFloat(Float.BYTES, RenderingPipelineAccessor.vmcdh$getMinAmbientLight());
            // z: 1 while the integration is active
            AMBIENT_PARAMS.putFloat(2 * Float.BYTES, BerylIntegration.active() ? 1.0f : 0.0f);
            // w: encode range
            AMBIENT_PARAMS.putFloat(3 * Float.BYTES, ENCODE_RANGE);
            return AMBIENT_PARAMS;
        });
    }
}
