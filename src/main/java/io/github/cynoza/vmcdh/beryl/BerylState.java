package io.github.cynoza.vmcdh.beryl;

import net.beryl.render.RenderingPipeline;

/**
 * Thin wrapper over Beryl's {@code RenderingPipeline} flags: whether the shader
 * pipeline is in use, and the sRGB color flag.
 */
final class BerylState {
   private BerylState() {
   }

   static boolean shadersOn() {
      return RenderingPipeline.isUsingShaderPipeline();
   }

   static boolean srgbViews() {
      return RenderingPipeline.useSrgbColors();
   }

   /**
    * These are static forwards, so every caller reads and writes the same pipeline-wide flags held
    * by RenderingPipeline.
    */
   static void setSrgbViews(boolean on) {
      RenderingPipeline.setSrgbColors(on);
   }
}
