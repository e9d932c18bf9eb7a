/*
 * A GlFilter constructed with the argument 3 that pairs the base vertex shader with the passthree
 * fragment shader. It adds no uniforms; its draw setup is entirely the superclass's.
 */
package app.filter2;

import com.welnolix.perfectme.R;
import android.content.Context;
import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class PassFilterThree extends GlFilter {
    public PassFilterThree(Context context, Quad outputSize) {
        super(3);

        int vertexShaderRes = R.raw.base_vs;
        int fragmentShaderRes = R.raw.passthree_fs;

        initLocations(context, vertexShaderRes, fragmentShaderRes);

        super.setOutputSize(outputSize, false);
    }

    @Override
    protected void beforeDraw() {
        super.beforeDraw();
    }

}
