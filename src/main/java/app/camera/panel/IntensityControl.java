/*
 * Contract for the shared intensity seek bar: visibility, enabling, listener, and progress
 * measured against getMax.
 */
package app.camera.panel;

import com.welnolix.perfectme.view.BidirectionalSeekBar;

public interface IntensityControl {

    void setSeekEnabled(boolean enabled);

    void show();

    void hide();

    void setSeekBarListener(BidirectionalSeekBar.SeekBarListener seekBarListener);

    void setSeekProgress(int i);

    int getMax();
}
