package crop;

import android.content.Context;

/**
 * The crop view used to mark the region of a face that detection missed.
 */
public class FaceCropView extends CropView {

    /**
     * Behaves exactly as CropView; only the type differs.
     */
    public FaceCropView(Context context) {
        super(context);
    }
}
