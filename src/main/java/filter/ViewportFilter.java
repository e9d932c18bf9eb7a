/*
 * GL filter that uploads the output size as the shader's u_Size vector before each draw. The
 * location comes from a single lookup in initLocations.
 */
package filter;

import android.content.Context;
import android.opengl.GLES20;

import com.welnolix.perfectme.R;

import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class ViewportFilter extends GlFilter {
    public ViewportFilter(Context context, Quad outputSize) {
        super(2);
        init(context, R.raw.prequel_viewport_fs);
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
