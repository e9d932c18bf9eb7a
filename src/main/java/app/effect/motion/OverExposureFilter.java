/*
 * Runs a single over-exposure shader pass that samples one texture into whatever framebuffer is
 * currently bound.
 */
package app.effect.motion;

import android.opengl.GLES20;

import app.gl.base.BaseGlFilter;

public class OverExposureFilter extends BaseGlFilter {
   public OverExposureFilter() {
      super("precision highp float;\nattribute vec4 position;\nattribute vec2 aTextureCoord;\nvarying vec2 textureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;}", BaseGlFilter.readAssetPath("shader/effect/motion/", "ce_over_exposure_fs.glsl"), true);
   }

   /**
    * The caller binds the target first. This method only selects the program, binds the input to
    * unit 0 and draws.
    */
   public void drawOverExposure(int textureId) {
      GLES20.glUseProgram(this.programId);
      this.bindTexture("inputImageTexture", textureId, 0);
      super.draw();
   }
}
