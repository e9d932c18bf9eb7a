/*
 * Plain holder for one detected face box with its label, size and image bytes.
 */
package facedata;

import android.graphics.RectF;

public class FaceBox {

    public float[] coords;
    public String label;
    public int width;
    public int height;
    public byte[] imageBytes;

    /**
     * Reads coords as x, y, width, height: [10, 20, 30, 40] gives left 10, top 20, right 40,
     * bottom 60.
     */
    public RectF getBounds(){
        float[] arr = coords;
        return new RectF(arr[0], arr[1], arr[0]+arr[2], arr[1]+arr[3]);
    }
}
