/*
 * Renders a motion layer by warping the source into an intermediate texture, then running the
 * contour stroke pass. That pass combines the source, the layer texture, the warped image and an
 * extra texture id from the layout data. Progress loops over a period derived from the float
 * layout data and the layer's play time.
 */
package app.effect.motion;

import app.sticker.layout.MotionEffectRenderer;

import app.gl4.RenderContext;
import app.gl4.Texture;

import com.welnolix.perfectme.bean.effect.layer.MotionEffectLayer;

import texture.EffectResourceManager;

public class MotionEffectFilter extends MotionEffectRenderer {
   private WarpFilter warpFilter;
   private ContourStrokeFilter contourFilter;

   public MotionEffectFilter(EffectResourceManager resources, RenderContext context) {
      super(resources, context);
      this.warpFilter = new WarpFilter();
      this.contourFilter = new ContourStrokeFilter();
   }

   @Override
   protected Texture renderEffect(Texture source, Texture layerTexture, MotionEffectLayer layer, int width, int height) {
      if(layerTexture == null) {
         // With no layer texture, the source itself is returned with an extra retain, so the
         // caller can release the result the same way as a newly drawn texture.
         return source.retain();
      } else {
         float warpAmount = this.floatLayoutData[0];
         // animation period grows as params[9] shrinks
         int period = (int)((1.0F - this.floatLayoutData[9]) * 200.0F + 100.0F);
         // Worked example: floatLayoutData[9] = 0.5 gives period 200. A playTime of 3,000,000
         // gives time 300, and 300 % 200 = 100, so progress is 0.5. For values of [9] from 0 to 1,
         // the period runs from 300 down to 100.
         float time = layer.playTime / 1E06F * 100.0F;
         // Progress is clamped to at least 0.03, so it never reaches zero at the start of a cycle.
         float progress = Math.max(time % (float)period / (float)period, 0.03F);
         Texture warped = this.assignOutputTexture(width, height);
         this.warpFilter.draw(source.getId(), warpAmount, width, height);
         this.restoreFramebuffer();
         Texture output = this.assignOutputTexture(width, height);
         // The source goes to both unit 0 and unit 4. The fourth texture id comes from
         // intLayoutData index 0, and the whole float layout array is passed as params.
         this.contourFilter.draw(source.getId(), layerTexture.getId(), warped.getId(), ((Integer)this.intLayoutData.get(0)).intValue(), source.getId(), this.floatLayoutData, progress, width, height);
         this.restoreFramebuffer();
         // The warped texture is freed only after the contour pass has read it.
         warped.release();
         return output;
      }
   }

   @Override
   public void releaseTextures() {
      super.releaseTextures();
      if(this.warpFilter != null) {
         this.warpFilter.release();
         this.warpFilter = null;
      }

      if(this.contourFilter != null) {
         this.contourFilter.release();
         this.contourFilter = null;
      }

   }
}
