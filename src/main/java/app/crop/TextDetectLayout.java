package app.crop;

import android.content.Context;

import crop.CropView;

/**
 * The crop view the body screens show so the user can mark a body that detection missed.
 */
public class TextDetectLayout extends CropView {

    /**
     * There is only a Context constructor, so this view cannot be inflated from an XML layout.
     */
    public TextDetectLayout(Context context) {
        super(context);
    }
}
