/*
 * Keeps the latest device orientation in degrees from the orientation sensor, listening only
 * between startListening and stopListening; it is created disabled.
 */
package camera.control;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.welnolix.perfectme.MyApplication;

public class OrientationTracker extends OrientationEventListener {

    private int orientation;

    public OrientationTracker() {
        super(MyApplication.appContext, SensorManager.SENSOR_DELAY_NORMAL);
        // Starts disabled, so no sensor events arrive until startListening.
        disable();
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // May be OrientationEventListener.ORIENTATION_UNKNOWN (-1) when the device lies flat.
        this.orientation = orientation;
    }

    public void startListening() {
        // Stays disabled when the device cannot report orientation, so the value stays at its last
        // reading.
        if (canDetectOrientation()) {
            enable();
        }
    }

    public void stopListening() {
        disable();
    }
}
