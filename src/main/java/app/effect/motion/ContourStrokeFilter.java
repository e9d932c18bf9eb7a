/*
 * Runs one shader pass that combines five textures, a progress value, the output size and a float
 * parameter array. The vertex shader copies the position and passes both texture coordinate sets
 * through unchanged, and the fragment shader is loaded from the motion effect assets.
 */
package app.effect.motion;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class ContourStrokeFilter extends BaseGlFilter {
   public ContourStrokeFilter() {
      super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\n\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}", BaseGlFilter.readAssetPath("shader/effect/motion/", "ce_contour_stroke_fs.glsl"), true);
   }

   /**
    * The target framebuffer must already be bound. Textures go to units 0 to 4 in argument order,
    * and params is uploaded under the "fv4m" kind that the base class handles.
    */
   public void draw(int texture, int texture2, int texture3, int texture4, int texture5, float[] params, float progress, int width, int height) {
      GLES20.glUseProgram(this.programId);
      this.bindTexture("texture", texture, 0);
      this.bindTexture("texture2", texture2, 1);
      this.bindTexture("texture3", texture3, 2);
      this.bindTexture("texture4", texture4, 3);
      this.bindTexture("texture5", texture5, 4);
      this.setUniform("progress", "1f", progress);
      this.setUniform("resolution", "2f", new float[]{(float)width, (float)height});
      this.setUniform("params", "fv4m", params);
      super.draw();
   }
}
