/*
 * A GlFilter constructed with the argument 1 that pairs the base vertex shader with the input
 * fragment shader. It sets no uniforms of its own; beforeDraw only defers to the superclass.
 */
package app.filter2;

import com.welnolix.perfectme.R;
import android.content.Context;
import app.beauty4.GlFilter;
import app.beauty4.Quad;

public class PassFilterOne extends GlFilter {
    public PassFilterOne(Context context, Quad outputSize) {
        super(1);

        int vertexShaderRes = R.raw.base_vs;
        int fragmentShaderRes = R.raw.input_fs;

        initLocations(context, vertexShaderRes, fragmentShaderRes);

        super.setOutputSize(outputSize, false);
    }

    @Override
    protected void beforeDraw() {
        super.beforeDraw();
    }

}
