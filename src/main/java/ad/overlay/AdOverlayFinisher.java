/*
 * Handles an overlay parcel that is missing or unusable by logging it, setting overlayState to 4
 * and finishing the hosting activity.
 */
package ad.overlay;

import ad.util.DimenUtil;

import android.app.Activity;
import android.os.Bundle;

public final class AdOverlayFinisher extends BaseAdOverlay {
    public AdOverlayFinisher(Activity activity) {
        super(activity);
    }

    @Override
    public final void onBadParcel(Bundle bundle) {
        DimenUtil.log("AdOverlayParcel is null or does not contain valid overlay type.");
        this.overlayState = 4;
        this.activity.finish();
    }
}
