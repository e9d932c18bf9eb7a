/*
 * Base for the kira filters. One constructor loads named shader files from shader/effect/kira/
 * through the application context, and the other leaves the sources to the subclass. After
 * FilterBase initialisation, onInit calls onProgramReady, where subclasses look up their uniform
 * locations.
 */
package effect.kira;

import com.welnolix.perfectme.MyApplication;

import app.util6.Logger;

public abstract class KiraBaseFilter extends FilterBase {

    private String shaderDirectory = "shader/effect/kira/";

    public KiraBaseFilter(int inputSize, String vertexShader, String fragmentShader) {
        super(inputSize);
        loadShaders(MyApplication.appContext, vertexShader, fragmentShader, shaderDirectory);
    }

    @Override
    public void onInit() {
        super.onInit();
        onProgramReady();
    }

    protected void onProgramReady() {
        if (program == -1) {
            Logger.logError("KiraBaseFilter_TAG", "onProgramReady: inuseful program: " + program);
        }
    }

    public KiraBaseFilter(int inputSize) {
        super(inputSize);
    }
}
