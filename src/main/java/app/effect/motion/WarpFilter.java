/*
 * Runs one full-screen warp pass. The constructor pairs an inline vertex shader, which moves
 * positions by vertexMatrix and texture coordinates by textureMatrix, with a fragment shader read
 * from the assets. draw fills in the uniforms, binds the source and hands the drawing to the base
 * class.
 */
package app.effect.motion;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

/**
 * Warp pass of the contour-stroke motion effect; amount sets how far the source is displaced.
 */
public class WarpFilter extends BaseGlFilter {

   public WarpFilter() {
      super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", BaseGlFilter.readAssetPath("shader/effect/motion/", "ce_warp_fs.glsl"), true);
   }

   public void draw(int textureId, float amount, int width, int height) {
      GLES20.glUseProgram(this.programId);
      // The caller's amount goes to the shader uniform named intensity, and the size goes to
      // resolution as floats in pixels.
      this.setUniform("intensity", "1f", amount);
      this.setUniform("resolution", "2f", new float[]{(float)width, (float)height});
      this.bindTexture("texture", textureId, 0);
      super.draw();
   }
}
