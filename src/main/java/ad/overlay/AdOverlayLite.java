/*
 * Overlay variant that adds nothing to BaseAdOverlay beyond passing the activity to its
 * constructor.
 */
package ad.overlay;

import android.app.Activity;

public final class AdOverlayLite extends BaseAdOverlay {
    public AdOverlayLite(Activity activity) {
        super(activity);
    }
}
