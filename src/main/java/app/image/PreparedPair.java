/*
 * Holds prepare's output: the 512×512 processed image, the blurred crop, and the crop region as
 * image fractions.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class PreparedPair {
    public Bitmap first;
    public Bitmap second;
    public RectF region;
}
