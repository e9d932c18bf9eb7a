/*
 * Declares a dialog that can show, cancel and dismiss itself, read and set a redact value for an
 * info, and refresh or reset its preview.
 */
package R;

import com.welnolix.video.redact.info.MeldeVexRedactInfo;

public interface RedactDialog {
    void cancel();
    void dismiss();

    void show();

    float getRedactRatio(MeldeVexRedactInfo info);

    void setRedactValue(MeldeVexRedactInfo info, float value);

    void resetPreview();

    void updatePreview();

    void setEnabled(boolean value);
}
