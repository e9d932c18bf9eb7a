/*
 * Renders a motion layer in two passes. Over-exposure is drawn from the source into an
 * intermediate texture, then the fisheye is drawn from that into the returned texture. The reverse
 * flag, fixed at construction, both remaps progress and sets the fisheye trigger.
 */
package app.effect.motion;

import app.sticker.layout.MotionEffectRenderer;

import app.gl4.RenderContext;
import app.gl4.Texture;

import app.util6.GeometryUtils2;

import com.welnolix.perfectme.bean.effect.layer.MotionEffectLayer;

import texture.EffectResourceManager;

public class MotionCombinedFilter extends MotionEffectRenderer {
   private OverExposureFilter overExposure;
   private FisheyeFilter fisheye;
   private boolean reverse;

   public MotionCombinedFilter(EffectResourceManager resources, RenderContext context, boolean reverse) {
      super(resources, context);
      this.reverse = reverse;
      this.overExposure = new OverExposureFilter();
      this.fisheye = new FisheyeFilter();
   }

   /**
    * Returns null; this filter produces output only through drawLayer.
    */
   @Override
   protected Texture renderEffect(Texture source, Texture layerTexture, MotionEffectLayer layer, int width, int height) {
      return null;
   }

   @Override
   protected Texture drawLayer(Texture source, Texture layerTexture, MotionEffectLayer layer, int width, int height, float progress) {
      // Draw calls render into this texture until restoreFramebuffer runs, so the over-exposure
      // pass lands here.
      Texture exposed = this.assignOutputTexture(width, height);
      this.overExposure.drawOverExposure(source.getId());
      this.restoreFramebuffer();
      Texture output = this.assignOutputTexture(width, height);
      FisheyeFilter fisheyeFilter = this.fisheye;
      if(this.reverse) {
         // In reverse mode, progress goes through GeometryUtils2.lerpFirstT with the range 0 to
         // 0.8 before it becomes the fisheye intensity. Otherwise the raw progress is used.
         progress = GeometryUtils2.lerpFirstT(progress, 0.0F, 0.8F);
      }

      fisheyeFilter.setIntensity(progress);
      this.fisheye.drawFisheye(exposed.getId(), this.reverse);
      this.restoreFramebuffer();
      // The intermediate texture is released only after the fisheye pass has sampled it.
      exposed.release();
      return output;
   }

   @Override
   public void releaseTextures() {
      super.releaseTextures();
      // The null checks let releaseTextures run more than once. After it runs, drawLayer can no
      // longer be used because both filters are gone.
      if(this.overExposure != null) {
         this.overExposure.releaseProgram();
         this.overExposure = null;
      }

      if(this.fisheye != null) {
         this.fisheye.releaseProgram();
         this.fisheye = null;
      }

   }
}
