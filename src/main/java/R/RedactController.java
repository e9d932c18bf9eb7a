/*
 * Declares the view and brush readings a redact editor exposes, together with current and previous
 * redact info, undo, redo, clear and reset, and notices when an operation starts and finishes.
 */
package R;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;

public interface RedactController {
    float getZoom();

    float getBrushRadius();

    int getMode();

    float getStrength();


    Matrix getMatrix();

    MeldeVexRedactInfo getRedactInfo();
    MeldeVexRedactInfo getLastRedactInfo();
    void clearRedacts();
    void redo();
    void undo();

    void reset();


    void onOperateStart();
    void onOperateFinish();


    void setBounds(RectF bounds);

    int getProgress();
}
