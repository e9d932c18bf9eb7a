/*
 * Runs the shader from a single raw resource and feeds it the frame size as the u_Size vec2 on
 * every draw. The constructor passes 2 to TextureFilter and sets up the program before recording
 * the frame size.
 */
package com.welnolix.perfectme.filter.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;
import app.gl9.FrameRect;
import com.welnolix.perfectme.face3.TextureFilter;

public class SizeFilterTwo extends TextureFilter {

    private int sizeLocation;

    public SizeFilterTwo(Context context, FrameRect imageSize) {
        super(2);
        initLocations(context, R.raw.ssr_gauss_group_gauss_two);
        setFrameSize(imageSize , true);
    }

    @Override
    public void initLocations(Context context, int vertexRawRes, int fragmentRewRes) {
        super.initLocations(context, vertexRawRes, fragmentRewRes);
        // Looked up after the base class sets up the program; -1 if the shader does not use
        // u_Size, which makes the upload a no-op.
        sizeLocation = GLES20.glGetUniformLocation(programId, "u_Size");
    }

    @Override
    protected void onDraw() {
        GLES20.glUniform2f( sizeLocation , frameSize.width , frameSize.height );
    }
}
