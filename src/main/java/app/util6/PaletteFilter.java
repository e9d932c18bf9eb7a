/*
 * Recolours a bitmap through a lookup-table image: each channel is cut to 64 levels, the three
 * levels pick one palette pixel, and that pixel's RGB replaces the original while the source alpha
 * is kept. applyPalette returns a new bitmap with the source's config, or null if either bitmap
 * fails BitmapUtil.isValid.
 */
package app.util6;

import android.graphics.Bitmap;

import com.welnolix.perfectme.util.BitmapUtil;

public abstract class PaletteFilter {
    // 在调色板位图中按 r、g 和 b 的分块位置查找下标
    private static int paletteIndex(int width,int r,int g, int b){
        // Reads the palette as an 8x8 grid of 64x64 tiles: b picks the tile (column b%8, row b/8),
        // and r and g give x and y inside it. E.g. r=10, g=20, b=9 gives x=74 and y=84, so indexes
        // reach 511 in each direction.
        return (b % 8 * 64 + r) + ((b / 8 * 64) + g) * width;
    }


    public static Bitmap applyPalette(Bitmap bitmap,Bitmap palette,boolean filterBrightness){
        if (BitmapUtil.isValid(bitmap)&&BitmapUtil.isValid(palette)){
            int width = palette.getWidth();
            int[] paletteColors = new int[width * palette.getHeight()];
            palette.getPixels(paletteColors, 0, width, 0, 0, width, palette.getHeight());

            int width2 = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width2 * height];
            bitmap.getPixels(pixels, 0, width2, 0, 0, width2, height);

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width2; x++) {
                    int position = y * width2 + x;
                    int pixel = pixels[position];
                    // Dividing by 4 maps 0..255 onto 0..63, the tile size.
                    int r = (pixel >> 16 & 255) / 4;
                    int g = (pixel >> 8 & 255) / 4;
                    int b = (pixel & 255) / 4;
                    int alpha = pixel >> 24 & 255;
                    if (filterBrightness) {
                        // Multiplies each level by 2^-0.2, about 0.87, which darkens it before the
                        // lookup; e.g. 63 becomes 54.
                        r = (int) (r * Math.pow(2, -0.2f));
                        g = (int) (g * Math.pow(2, -0.2f));
                        b = (int) (b * Math.pow(2, -0.2f));
                    }
                    int index = paletteIndex(width, r,g,b);
                    int paletteColor = paletteColors[index];
                    int red = paletteColor >> 16 & 255;
                    int green = paletteColor >> 8 & 255;
                    int blue = paletteColor & 255;
                    // The palette's alpha is dropped and the source alpha is put back.
                    pixels[position] = blue | alpha << 24 | red << 16 | green << 8;
                }
            }
            Bitmap createBitmap2 = Bitmap.createBitmap(width2, height, bitmap.getConfig());
            createBitmap2.setPixels(pixels, 0, width2, 0, 0, width2, height);
            return createBitmap2;
        }else {
            return null;
        }
    }
}
