/*
 * Splits a frame into three equal-height horizontal bands and draws a cover-fitted copy of the
 * source into each. Only the middle band's crop slides with progress. For each band,
 * computeCropCoords gives texture coordinates and computeQuadCoords gives screen-space vertices,
 * and the shared show filter draws all three into one pooled texture. That filter's buffers are
 * reset at the end so other users of it start from defaults.
 */
package app.effect.motion;

import app.gl.ShowFilter2;

import app.gl4.RenderContext;
import app.gl4.Texture;

import texture.EffectResourceManager;

public class TripleSplitRenderer {
   private RenderContext pool;
   private EffectResourceManager context;

   public TripleSplitRenderer(EffectResourceManager context, RenderContext pool) {
      this.context = context;
      this.pool = pool;
   }

   /**
    * The returned texture is also bound as the render target, so the draws that follow land in it.
    */
   private Texture obtainFrame(int width, int height) {
      Texture frame = this.pool.obtainCompact(width, height);
      this.pool.bindTarget(frame);
      return frame;
   }

   // texture coordinates that fit the frame onto the given region, moved along the overflow by offset
   private float[] computeCropCoords(int width, int height, float left, float top, float right, float bottom, float offset) {
      float frameWidth = (float)width;
      float frameHeight = (float)height;
      float cropWidth = right - left;
      float cropHeight = bottom - top;
      float scale;
      // The scale makes the scaled frame cover the band. A frame wider than the band matches its
      // height, otherwise it matches its width. Example: a 1080x1920 frame and a 1080x1027.2 band
      // give scale 1, so only the height overflows.
      if(frameWidth / frameHeight > cropWidth * 1.0F / cropHeight) {
         scale = cropHeight / frameHeight;
      } else {
         scale = cropWidth / frameWidth;
      }

      float scaledWidth = frameWidth * scale;
      float scaledHeight = scale * frameHeight;
      float centerX = frameWidth / 2.0F;
      float centerY = frameHeight / 2.0F;
      float halfCropWidth = cropWidth / 2.0F;
      float minX = centerX - halfCropWidth;
      float halfCropHeight = cropHeight / 2.0F;
      float maxY = centerY + halfCropHeight;
      float maxX = centerX + halfCropWidth;
      float minY = centerY - halfCropHeight;
      if(scaledHeight > cropHeight) {
         // In that example the overflow is 446.4 px on each side. Offset 0 gives v from 446.4/1920
         // = 0.2325 to 0.7675, and offset 1 shifts this to 0 to 0.535.
         float shift = (scaledHeight - cropHeight) / 2.0F * offset;
         maxY -= shift;
         minY -= shift;
      }

      if(scaledWidth > cropWidth) {
         float shift = (scaledWidth - scaledHeight) / 2.0F * offset;
         minX -= shift;
         maxX -= shift;
      }

      float u0 = minX / scaledWidth;
      float u1 = maxX / scaledWidth;
      float v1 = maxY / scaledHeight;
      float v0 = minY / scaledHeight;
      // The corners are listed in the same order as computeQuadCoords: the (u0,v0) pair first,
      // then (u1,v0), (u0,v1) and (u1,v1).
      return new float[]{u0, v0, u1, v0, u0, v1, u1, v1};
   }

   // converts a pixel rectangle into normalized device coordinates
   private float[] computeQuadCoords(float width, float height, float left, float top, float right, float bottom) {
      // Pixel y grows downward while device y grows upward, so y is flipped. For a 1920-high
      // frame, top 412.8 becomes 0.57 and bottom 1440 becomes -0.5. x maps 0..width to -1..1.
      left = left * 2.0F / width - 1.0F;
      right = right * 2.0F / width - 1.0F;
      top = 1.0F - top * 2.0F / height;
      bottom = 1.0F - bottom * 2.0F / height;
      return new float[]{left, bottom, right, bottom, left, top, right, top};
   }

   private void releasePool() {
      this.pool.unbind();
   }

   public Texture render(Texture source, float progress, int width, int height) {
      float frameHeight = (float)height;
      // For height 1920, the middle band spans 412.8 to 1440 (height 1027.2). The first band
      // starts at -614.4, above the frame, and the third ends at 2467.2, below it, so only the
      // middle band is fully on screen.
      float sliceTop = frameHeight * 0.215F;
      float sliceHeight = 0.75F * frameHeight - sliceTop;
      float frameWidth = (float)width;
      float right = frameWidth * 1.0F;
      float firstTop = sliceTop - sliceHeight;
      float[] firstCrop = this.computeCropCoords(width, height, 0.0F, firstTop, right, sliceTop, 0.0F);
      float secondBottom = sliceTop + sliceHeight;
      // (progress - 0.5) * 2 maps progress 0..1 to an offset of -1..1, sliding the middle crop
      // across its overflow.
      float[] secondCrop = this.computeCropCoords(width, height, 0.0F, sliceTop, right, secondBottom, (progress - 0.5F) * 2.0F);
      float thirdBottom = sliceTop + sliceHeight * 2.0F;
      float[] thirdCrop = this.computeCropCoords(width, height, 0.0F, secondBottom, right, thirdBottom, 0.0F);
      float[] firstQuad = this.computeQuadCoords(frameWidth, frameHeight, 0.0F, firstTop, right, sliceTop);
      float[] secondQuad = this.computeQuadCoords(frameWidth, frameHeight, 0.0F, sliceTop, right, secondBottom);
      float[] thirdQuad = this.computeQuadCoords(frameWidth, frameHeight, 0.0F, secondBottom, right, thirdBottom);
      ShowFilter2 showFilter = this.context.getShowFilter();
      Texture output = this.obtainFrame(width, height);
      showFilter.updateVertices(firstQuad);
      showFilter.updateTexCoords(firstCrop);
      // Only the first draw passes true as drawClear's last argument. The second and third slices
      // are drawn into the same target after it.
      showFilter.drawClear(source.getId(), null, null, true);
      showFilter.updateVertices(secondQuad);
      showFilter.updateTexCoords(secondCrop);
      showFilter.drawClear(source.getId(), null, null, false);
      showFilter.updateVertices(thirdQuad);
      showFilter.updateTexCoords(thirdCrop);
      showFilter.drawClear(source.getId(), null, null, false);
      this.releasePool();
      // The buffers are reset after unbinding so the next user of this shared filter does not
      // inherit the third slice's coordinates.
      showFilter.resetBuffers();
      return output;
   }
}
