/*
 * Runs a shader from a single raw resource that receives the frame size as a vec2 and one tunable
 * float. The constructor sets up the program and frame size, setParam stores the float, and onDraw
 * uploads both uniforms.
 */
package com.welnolix.perfectme.filter.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;
import app.gl9.FrameRect;
import com.welnolix.perfectme.face3.TextureFilter;

public class ParamSizeFilter extends TextureFilter {

    private int sizeLocation;
    private int paramLocation;
    /**
     * Starts at 0.0 and reaches the shader only when onDraw next runs.
     */
    private float param = 0.0f;

    public ParamSizeFilter(Context context, FrameRect imageSize) {
        super(3);
        initLocations(context, R.raw.size_param_shader);
        setFrameSize(imageSize , true);
    }

    @Override
    public void initLocations(Context context, int vertexRawRes, int fragmentRewRes) {
        super.initLocations(context, vertexRawRes, fragmentRewRes);
        sizeLocation = GLES20.glGetUniformLocation(programId, "u_Size");
        paramLocation = GLES20.glGetUniformLocation(programId , "param");
    }

    @Override
    protected void onDraw() {
        // The size is sent as the frame's own width and height, not as a reciprocal like the blur
        // offsets; param follows unchanged.
        GLES20.glUniform2f( sizeLocation , frameSize.width , frameSize.height );
        GLES20.glUniform1f(paramLocation , param);
    }

    public void setParam(float param) {
        this.param = param;
    }
}
