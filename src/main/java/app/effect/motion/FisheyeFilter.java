/*
 * Runs a fisheye shader pass over one texture, driven by a stored intensity and a per-draw trigger
 * flag.
 */
package app.effect.motion;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class FisheyeFilter extends BaseGlFilter {
   private float intensity;

   public FisheyeFilter() {
      super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", BaseGlFilter.readAssetPath("shader/effect/motion/", "ce_fisheye_fs.glsl"), true);
      // Until setIntensity is called, the shader receives full intensity.
      this.intensity = 1.0F;
   }

   public void drawFisheye(int textureId, boolean trigger) {
      GLES20.glUseProgram(this.programId);
      // The shader takes the flag as a float, so true is sent as 1 and false as -1.
      this.setUniform("trigger", "1f", (float)(trigger?1:-1));
      this.setUniform("intensity", "1f", this.intensity);
      this.bindTexture("texture", textureId, 0);
      super.draw();
   }

   public void setIntensity(float intensity) {
      this.intensity = intensity;
   }
}
