/*
 * A GlFilter constructed with the argument 2 that pairs the base vertex shader with the passtwo
 * fragment shader. It adds no uniforms; its draw setup is entirely the superclass's.
 */
package app.filter2;

import com.welnolix.perfectme.R;
import android.content.Context;
import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class PassFilterTwo extends GlFilter {
    public PassFilterTwo(Context context, Quad outputSize) {
        super(2);

        int vertexShaderRes = R.raw.base_vs;
        int fragmentShaderRes = R.raw.passtwo_fs;

        initLocations(context, vertexShaderRes, fragmentShaderRes);

        super.setOutputSize(outputSize, false);
    }

    @Override
    protected void beforeDraw() {
        super.beforeDraw();
    }

}
