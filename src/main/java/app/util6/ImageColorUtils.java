/*
 * Colour helpers over RGBA float arrays: luminance weights red, green and blue by 0.3, 0.59 and
 * 0.11 and divides by alpha, contrast compares two luminances on a log2 scale clamped to [-1, 1],
 * and averageOpaqueColor averages the RGB bytes of pixels with non-zero alpha in an RGBA byte
 * buffer, returning an opaque colour in 0..1.
 */
package app.util6;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class ImageColorUtils {
    public static float contrast(float[] color1, float[] color2) {
        float threshhold = 5.0f;
        float l1 = luminance(color1);
        float l2 = luminance(color2);
        // Adding 1e-5 to both luminances keeps the ratio finite for black; equal colours give
        // log2(1) * 3 = 0, and a brighter first colour gives a positive value.
        float contrast = ((float) log2(((((double) l1) + Math.pow(10.0d, (double) (-threshhold))) / (((double) l2) + Math.pow(10.0d, (double) (-threshhold))) - 1.0d) / 10.0d + 1.0d)) * 3.0f;
        return Math.min(Math.max(contrast, -1.0f), 1.0f);
    }
    
    public static double log2(double n) {
        return Math.log(n) / Math.log(2.0d);
    }
    
    public static float luminance(float[] color) {
        return ((color[0] * 0.3f) + (color[1] * 0.59f) + (color[2] * 0.11f)) / color[3];
    }
    
    public static float[] averageOpaqueColor(ByteBuffer displayBuffer) {
        try {
            ((Buffer) displayBuffer).position(0);
            int count = 0;
            float colR = 0.0f;
            float colG = 0.0f;
            float colB = 0.0f;
            // Reads through array(), so the buffer must be array-backed; a direct buffer throws,
            // and the catch below returns mid-grey.
            for (int i = 0; i < (displayBuffer.array().length / 4) - 1; i++) {
                // only pixels with a non-zero alpha byte are counted
                if ((displayBuffer.get((i * 4) + 3) & 255) != 0) {
                    count++;
                    colR += (float) (displayBuffer.get((i * 4) + 0) & 255);
                    colG += (float) (displayBuffer.get((i * 4) + 1) & 255);
                    colB += (float) (displayBuffer.get((i * 4) + 2) & 255);
                }
            }
            // With no opaque pixels count stays 0; clamping it to 1 returns opaque black instead
            // of dividing by zero.
            int count2 = Math.max(1, count);
            return new float[]{(colR / ((float) count2)) / 255.0f, (colG / ((float) count2)) / 255.0f, (colB / ((float) count2)) / 255.0f, 1.0f};
        } catch (Exception e) {
            e.printStackTrace();
            return new float[]{0.5f, 0.5f, 0.5f, 1.0f};
        }
    }
}
