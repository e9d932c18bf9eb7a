/*
 * A blur shader program that takes a radius in pixels and turns it into a texture-coordinate step
 * for each axis. The uniform locations are looked up once in the constructor, so the object must
 * be created while a GL context is current.
 */
package app.beauty3;

import app.gl.base.BaseGlFilter;

import android.opengl.GLES20;

import com.welnolix.perfectme.R;

public class BlurPass extends BaseGlFilter {
    private final int texelWidthLocation;
    private final int texelHeightLocation;

    public BlurPass() {
        super(getVariantName(R.raw.source_vertex_2), getVariantName(R.raw.source_blur_fragment), true);
        texelWidthLocation = GLES20.glGetUniformLocation(programId, "texelWidthOffset");
        texelHeightLocation = GLES20.glGetUniformLocation(programId, "texelHeightOffset");
    }

    public void applyBlur(int texture, int width, int height, float radius) {
        GLES20.glUseProgram(programId);
        bindTexture("sTexture", texture, 0);
        // For example, radius 5 on a target 1000 pixels wide gives a step of 0.005.
        GLES20.glUniform1f(texelWidthLocation, radius / width);
        GLES20.glUniform1f(texelHeightLocation, radius / height);
        super.draw();
    }
}
