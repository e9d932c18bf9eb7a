/*
 * Blends a source texture with a blurred version of it into a new pooled texture, using a mode and
 * a strength. The blurred texture is cached across calls and rebuilt only when the size changes,
 * after releaseTexture, or when its id is negative. setProcessor must be called before render,
 * because the blur and the output target both use that context.
 */
package app.render3;

import app.gl.base.BlendRenderer;

import app.face2.ImageProcessor;

import android.graphics.RectF;

import app.gl4.RenderContext;
import app.gl4.Texture;

public class FrameRenderer {
   private ImageProcessor blurFilter;
   private BlendRenderer renderer;
   private Texture texture;
   private RectF bounds;
   private RenderContext processor;

   public FrameRenderer() {
      // The fields are still null at this point, so both filters are always created here.
      if(this.blurFilter == null) {
         this.blurFilter = new ImageProcessor();
      }

      if(this.renderer == null) {
         this.renderer = new BlendRenderer();
      }

   }

   public Texture render(Texture source, int mode, int width, int height, float strength) {
      // A cached blur of a different size is freed so the check below rebuilds it at the requested
      // size.
      if(this.texture != null && (this.texture.getWidth() != width || this.texture.getHeight() != height)) {
         this.texture.release();
         this.texture = null;
      }

      // the blurred texture is cached and rebuilt only when missing or invalid
      if(this.texture == null || this.texture.getId() < 0) {
         this.blurFilter.setBlurAmount(6.0F);
         this.blurFilter.setRatioScale(0.3F);
         this.blurFilter.setGlHelper(this.processor);
         // While the cache stays valid, later sources reuse this blur. Call releaseTexture to
         // force it to be rebuilt from a new source.
         this.texture = this.blurFilter.processImage(source, width, height, this.bounds);
      }

      // The output texture is bound as the target for the blend, then unbound. The caller owns the
      // returned texture.
      Texture output = this.processor.obtainCompact(width, height);
      this.processor.bindTarget(output);
      this.renderer.blend(source.getId(), this.texture.getId(), mode, strength, true);
      this.processor.unbind();
      return output;
   }

   public void release() {
      if(this.blurFilter != null) {
         this.blurFilter.release();
         this.blurFilter = null;
      }

      if(this.renderer != null) {
         this.renderer.release();
         this.renderer = null;
      }

      // After release, render cannot be used because both filters are gone.
      this.releaseTexture();
   }

   public void releaseTexture() {
      if(this.texture != null) {
         this.texture.release();
         this.texture = null;
      }

   }

   public void setBounds(float width, float height) {
      // The first call allocates the rectangle, and later calls reuse it. The bounds take effect
      // only when the blur is next rebuilt and do not invalidate the cache.
      if(this.bounds == null) {
         this.bounds = new RectF(0.0F, 0.0F, width, height);
      }

      this.bounds.set(0.0F, 0.0F, width, height);
   }

   public void setProcessor(RenderContext processor) {
      this.processor = processor;
   }
}
