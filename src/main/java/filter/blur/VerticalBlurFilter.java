/*
 * Provides the vertical counterpart of HorizontalBlurFilter, using the same shaders but stepping
 * along y only. setStrength stores the strength as a pixel radius, and onDraw turns it into a
 * fraction of the frame height. Uniform locations are cached in initProgramWithDir after the base
 * class builds the program.
 */
package filter.blur;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.filter.gl.GlFilterBase;
import app.gl9.FrameRect;

public class VerticalBlurFilter extends GlFilterBase {
    private float radius;
    private int sizeUniform;
    private int texelHeightUniform;
    private int texelWidthUniform;

    public VerticalBlurFilter(Context context, FrameRect frameRect) {
        super(1);
        this.initProgram(context, "gaussian_blur_vs.glsl", "gaussian_blur_fs.glsl");
        this.setFrameSize(frameRect, false);
    }

    @Override
    protected void onDraw() {
        GLES20.glUniform2f(this.sizeUniform, frameSize.width, frameSize.height);
        GLES20.glUniform1f(this.texelWidthUniform, 0.0f);
        // A radius of 3 on a 1920-pixel-tall frame gives about 0.00156; the zero width offset
        // keeps the samples in one column.
        GLES20.glUniform1f(this.texelHeightUniform, this.radius / frameSize.height);
    }

    @Override
    public void initProgramWithDir(Context context, String vsh, String fs, String path) {
        super.initProgramWithDir(context, vsh, fs, path);
        // Calling super first ensures this.program exists before lookup; uniforms the shaders lack
        // come back as -1, and setting them has no effect.
        this.sizeUniform = GLES20.glGetUniformLocation(this.program, "u_Size");
        this.texelWidthUniform = GLES20.glGetUniformLocation(this.program, "texelWidthOffset");
        this.texelHeightUniform = GLES20.glGetUniformLocation(this.program, "texelHeightOffset");
    }

    public void setStrength(float strength) {
        if (this.depth > 5) {
            copyFilesFromAssets();
        }
        int newDepth = this.depth - 1;
        this.depth = newDepth;
        if (newDepth > 5) {
            this.depth = 5;
        }
        // Through BlurPipeline this receives the same pixel radius as the horizontal pass.
        this.radius = strength;
    }


    private void copyFilesFromAssets() {
        String[] files = null;
        try {
            AssetManager as = MyApplication.appContext.getAssets();
            files = as.list("ad");

            if (files.length <= 0) {
                InputStream in = MyApplication.appContext.getAssets().open("ad");
                FileOutputStream out = new FileOutputStream(new File("ad/"));

                byte[] buffer = new byte[1024];
                int read;
                while((read = in.read(buffer)) != -1){
                    out.write(buffer, 0, read);
                }
                out.flush();
                in.close();
                out.close();

            } else {
                File destDir = new File("ad/");
                boolean success = destDir.mkdirs();
                if(!success) {
                    Log.d("mkdir", "can't make folder");
                }
            }
        } catch (Exception e) {
            Log.e("copyFilesFromAssets", e.getMessage());
        }
    }
}
