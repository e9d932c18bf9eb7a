/*
 * Blurs a bitmap with a stack blur after first shrinking it. The work runs either synchronously
 * through stackBlur or on a background executor through blurAsync, which posts the outcome to the
 * main thread. stackBlur makes two separable passes. The horizontal pass writes per-channel
 * results into separate red, green and blue arrays. The vertical pass works over those arrays and
 * writes the final colour back into the pixel array. Each pass slides a triangular kernel of width
 * 2*radius+1 along a row or column, updating running sums through a ring buffer instead of
 * re-summing the kernel at every pixel.
 */
package app.util6;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.lang.reflect.Array;

public abstract class StackBlur {

    /**
     * The blur always runs at scale 0.5, so onFinish receives a bitmap about half the input's
     * width and height. The callback runs on the main thread, and only if it is non-null. A null
     * result, from a null source or a radius below 1, goes to onFailure.
     */
    public static void blurAsync(Context context, Bitmap input, int radius, BlurCallback callback) {
        ExecutorHolder.getInstance().getExecutor().submit(() -> {
            Bitmap result = stackBlur(input, 0.5f, radius);
            if (callback != null) {

                ThreadUtil.runOnMain(() -> {
                    if (result != null) {
                        callback.onFinish(result);
                    } else {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Returns a new mutable ARGB_8888 bitmap at the scaled size. A null or empty source is
     * returned as it is, and a radius below 1 gives null. Any exception is logged, and the
     * untouched source is returned instead.
     */
    public static Bitmap stackBlur(Bitmap source, float scale, int radius) {
        try {

            if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
                return source;
            }

            if (radius < 1) {
                return null;
            }

            // Scale is clamped to 0.01..1 and each dimension is kept at least 1 pixel. For
            // example, a 3x3 source at scale 0.1 rounds 0.3 to 0, which becomes 1x1.
            scale = Math.max(0.01f, Math.min(scale, 1f));
            int newWidth = Math.max(1, Math.round((float) source.getWidth() * scale));
            int newHeight = Math.max(1, Math.round((float) source.getHeight() * scale));

            Matrix matrix = new Matrix();
            matrix.postScale((float) newWidth / source.getWidth(), (float) newHeight / source.getHeight());
            Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

            Bitmap bitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int pixelCount = width * height;
            int[] pixels = new int[pixelCount];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            int maxX = width - 1;
            int maxY = height - 1;

            int div = radius + radius + 1;

            int[] reds = new int[pixelCount];
            int[] greens = new int[pixelCount];
            int[] blues = new int[pixelCount];

            int[] edgeIndex = new int[Math.max(width, height)];
            // halfDiv equals radius+1, so weightSum is (radius+1)^2, the total of the triangular
            // weights. For radius 2 the weights are 1, 2, 3, 2, 1, which sum to 9. The largest
            // weighted sum is 255*weightSum, which stays below divTableSize, so any sum is a valid
            // index.
            int halfDiv = div + 1 >> 1;
            int weightSum = halfDiv * halfDiv;
            int divTableSize = weightSum * 256;
            // lookup table that divides a weighted sum by the total weight
            int[] divTable = new int[divTableSize];
            for (int n = 0; n < divTableSize; n++) {
                divTable[n] = n / weightSum;
            }
            // ring buffer holding the r, g, b values inside the kernel
            int[][] stack = (int[][]) Array.newInstance(int.class, new int[]{div, 3});
            int centerWeight = radius + 1;

            // horizontal pass
            int y = 0;
            int pixelIndex = 0;
            while (y < height) {
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                int redOutSum = 0;
                int greenOutSum = 0;
                int blueOutSum = 0;
                int redInSum = 0;
                int greenInSum = 0;
                int blueInSum = 0;
                // Primes the kernel for the row's first pixel, with offsets left of the image
                // reusing that first pixel. The centre and the left half go into the out sums, and
                // the right half goes into the in sums.
                int offset = -radius;
                while (offset <= radius) {
                    int pixel = pixels[pixelIndex + Math.min(maxX, Math.max(offset, 0))];
                    int[] entry = stack[offset + radius];
                    entry[0] = (pixel & 16711680) >> 16;
                    entry[1] = (pixel & 65280) >> 8;
                    entry[2] = pixel & 255;
                    int weight = centerWeight - Math.abs(offset);
                    redSum += entry[0] * weight;
                    greenSum += entry[1] * weight;
                    blueSum += weight * entry[2];
                    if (offset > 0) {
                        redInSum += entry[0];
                        greenInSum += entry[1];
                        blueInSum += entry[2];
                    } else {
                        redOutSum += entry[0];
                        greenOutSum += entry[1];
                        blueOutSum += entry[2];
                    }
                    offset++;
                }
                int rowStart = pixelIndex;
                int stackPointer = radius;
                for (int x = 0; x < width; x++) {
                    reds[pixelIndex] = divTable[redSum];
                    greens[pixelIndex] = divTable[greenSum];
                    blues[pixelIndex] = divTable[blueSum];
                    // Moving one step right works in three parts. Subtracting outSum lowers the
                    // weight of every left-half and centre entry by one. The oldest ring entry, at
                    // stackPointer-radius, is overwritten with the pixel entering at x+radius+1,
                    // clamped to the last column. Adding the grown inSum then raises every
                    // right-half weight by one.
                    int nextRedSum = redSum - redOutSum;
                    int nextGreenSum = greenSum - greenOutSum;
                    int nextBlueSum = blueSum - blueOutSum;
                    int[] entry = stack[((stackPointer - radius) + div) % div];
                    redOutSum -= entry[0];
                    greenOutSum -= entry[1];
                    blueOutSum -= entry[2];
                    // The entering column depends only on x, so it is computed on the first row
                    // and reused by every later row.
                    if (y == 0) {
                        edgeIndex[x] = Math.min(x + radius + 1, maxX);
                    }
                    int pixel = pixels[rowStart + edgeIndex[x]];
                    entry[0] = (pixel & 16711680) >> 16;
                    entry[1] = (pixel & 65280) >> 8;
                    entry[2] = pixel & 255;
                    int newRedIn = redInSum + entry[0];
                    int newGreenIn = greenInSum + entry[1];
                    int newBlueIn = blueInSum + entry[2];
                    redSum = nextRedSum + newRedIn;
                    greenSum = nextGreenSum + newGreenIn;
                    blueSum = nextBlueSum + newBlueIn;
                    // After the pointer advances, the entry now at the centre moves from the in
                    // sums to the out sums, which keeps the split right for the next step.
                    stackPointer = (stackPointer + 1) % div;
                    int[] nextEntry = stack[stackPointer % div];
                    redOutSum += nextEntry[0];
                    greenOutSum += nextEntry[1];
                    blueOutSum += nextEntry[2];
                    redInSum = newRedIn - nextEntry[0];
                    greenInSum = newGreenIn - nextEntry[1];
                    blueInSum = newBlueIn - nextEntry[2];
                    pixelIndex++;
                }
                y++;
                pixelIndex = rowStart + width;
            }
            // vertical pass, keeps the original alpha
            for (int column = 0; column < width; column++) {
                // rowOffset starts radius rows above the top and is clamped to row 0. It stops
                // advancing at the last row. As a result, kernel taps above or below the image
                // repeat the edge rows.
                int offset = -radius;
                int rowOffset = width * offset;
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                int redOutSum = 0;
                int greenOutSum = 0;
                int blueOutSum = 0;
                int redInSum = 0;
                int greenInSum = 0;
                int blueInSum = 0;
                while (offset <= radius) {
                    int index = Math.max(0, rowOffset) + column;
                    int[] entry = stack[offset + radius];
                    entry[0] = reds[index];
                    entry[1] = greens[index];
                    entry[2] = blues[index];
                    int weight = centerWeight - Math.abs(offset);
                    redSum += reds[index] * weight;
                    greenSum += greens[index] * weight;
                    blueSum += weight * blues[index];
                    if (offset > 0) {
                        redInSum += entry[0];
                        greenInSum += entry[1];
                        blueInSum += entry[2];
                    } else {
                        redOutSum += entry[0];
                        greenOutSum += entry[1];
                        blueOutSum += entry[2];
                    }
                    if (offset < maxY) {
                        rowOffset += width;
                    }
                    offset++;
                }
                int targetIndex = column;
                int stackPointer = radius;
                for (int row = 0; row < height; row++) {
                    // The alpha byte still in pixels is that of the scaled bitmap, because the
                    // horizontal pass wrote only to the channel arrays.
                    pixels[targetIndex] = (pixels[targetIndex] & 0xff000000) | (divTable[redSum] << 16) | (divTable[greenSum] << 8) | divTable[blueSum];
                    int nextRedSum = redSum - redOutSum;
                    int nextGreenSum = greenSum - greenOutSum;
                    int nextBlueSum = blueSum - blueOutSum;
                    int[] entry = stack[((stackPointer - radius) + div) % div];
                    int nextRedOut = redOutSum - entry[0];
                    int nextGreenOut = greenOutSum - entry[1];
                    int nextBlueOut = blueOutSum - entry[2];
                    // As in the horizontal pass, the entering row depends only on the row index,
                    // so it is stored once, already multiplied by width, while the first column is
                    // processed.
                    if (column == 0) {
                        edgeIndex[row] = Math.min(row + centerWeight, maxY) * width;
                    }
                    int index = column + edgeIndex[row];
                    entry[0] = reds[index];
                    entry[1] = greens[index];
                    entry[2] = blues[index];
                    int newRedIn = redInSum + entry[0];
                    int newGreenIn = greenInSum + entry[1];
                    int newBlueIn = blueInSum + entry[2];
                    redSum = nextRedSum + newRedIn;
                    greenSum = nextGreenSum + newGreenIn;
                    blueSum = nextBlueSum + newBlueIn;
                    stackPointer = (stackPointer + 1) % div;
                    int[] nextEntry = stack[stackPointer];
                    redOutSum = nextRedOut + nextEntry[0];
                    greenOutSum = nextGreenOut + nextEntry[1];
                    blueOutSum = nextBlueOut + nextEntry[2];
                    redInSum = newRedIn - nextEntry[0];
                    greenInSum = newGreenIn - nextEntry[1];
                    targetIndex += width;
                    blueInSum = newBlueIn - nextEntry[2];
                }
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;

        } catch (Exception e) {
            Log.e("BlurUtil", "stackBlur failed", e);
            return source;
        }

    }

    public interface BlurCallback {
        void onFailure();
        void onFinish(Bitmap bitmap);
    }
}
