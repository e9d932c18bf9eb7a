/*
 * Returns the guide text resource for an adjust controller. Every controller, null included, gets
 * the same string.
 */
package app.camera.guide;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.camera.view.AdjustController;

public abstract class GuideTextRes {

    public static int getTextResId(AdjustController controller) {
        return R.string.camera_text_more_beautiful;
    }
}
