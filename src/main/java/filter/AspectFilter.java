/*
 * GL filter that uploads the current output size in pixels as the shader's u_Size vector before
 * every draw. The uniform location is looked up once, when the program's locations are
 * initialized.
 */
package filter;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class AspectFilter extends GlFilter {
    public AspectFilter(Context context, Quad outputSize) {
        super(2);
        init(context, R.raw.prequel_aspect_ratiofs);
        setOutputSize(outputSize, true);
    }

    private int sizeLoc;

    @Override
    protected void beforeDraw() {
        GLES20.glUniform2f(sizeLoc, outputSize.x2, outputSize.y2);
    }

    @Override
    public void initLocations(Context context, int vsRes, int fsRes) {
        super.initLocations(context, vsRes, fsRes);
        sizeLoc = GLES20.glGetUniformLocation(program, "u_Size");
    }
}
