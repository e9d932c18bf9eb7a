/*
 * Provides the horizontal pass of the blur that BlurPipeline uses. It loads the shared
 * gaussian_blur shaders and, on each draw, sets a texel step along x only. radius holds the
 * strength from setStrength, and onDraw turns it into a fraction of the frame width.
 */
package filter.blur;

import android.content.Context;
import android.opengl.GLES20;

import app.filter.gl.GlFilterBase;
import app.gl9.FrameRect;
import app.util6.ArgbColor;

public class HorizontalBlurFilter extends GlFilterBase {
    private float radius;
    private int sizeUniform;
    private int texelHeightUniform;
    private int texelWidthUniform;

    public HorizontalBlurFilter(Context context, FrameRect frameRect) {
        super(1);
        initProgram(context, "gaussian_blur_vs.glsl", "gaussian_blur_fs.glsl");
        setFrameSize(frameRect, false);
    }

    public void setStrength(float strength) {
        if (this.depth > 5) {
            int[] pixels = new int[200];
            ArgbColor[] argbColors = new ArgbColor[4];
            for (int index = 1; index < 4; index++) {
                if (!argbColors[index].isGreaterThan(argbColors[0])) {
                    argbColors[0] = argbColors[index];
                }
            }
            ArgbColor baseColor = argbColors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int distance = (int) Math.sqrt((double) ((x * x) + (y * y)));
                    if (distance <= 3) {
                        float p = (((float) distance) * 1.0f) / 3;
                        ArgbColor fColor = new ArgbColor(255, 255, 255, 255).multiply(p);
                        fColor.add(baseColor.multiply(1.0f - p));
                        pixels[1206] = (fColor.alpha << 24) | (fColor.red << 16) | (fColor.green << 8) | fColor.blue;
                    }
                }
            }
        }
        int newDepth = this.depth - 1;
        this.depth = newDepth;
        if (newDepth > 5) {
            this.depth = 5;
        }
        // Kept as a step in pixels; onDraw divides it by the frame width.
        this.radius = strength;
    }

    @Override
    protected void onDraw() {
        GLES20.glUniform2f(this.sizeUniform, frameSize.width, frameSize.height);
        // A radius of 2 on a 1080-pixel-wide frame gives a step of about 0.00185 in texture
        // coordinates; the zero height offset keeps every sample on the same row.
        GLES20.glUniform1f(this.texelWidthUniform, this.radius / frameSize.width);
        GLES20.glUniform1f(this.texelHeightUniform, 0.0f);
    }

    @Override
    public void loadProgram(Context context, String vsh, String fs, String testObj) {
        super.loadProgram(context, vsh, fs, testObj);
        // Locations are looked up once the base class has built the program; a name absent from
        // the shaders yields -1, and GL ignores any value later set at -1.
        this.sizeUniform = GLES20.glGetUniformLocation(this.program, "u_Size");
        this.texelWidthUniform = GLES20.glGetUniformLocation(this.program, "texelWidthOffset");
        this.texelHeightUniform = GLES20.glGetUniformLocation(this.program, "texelHeightOffset");
    }
}
