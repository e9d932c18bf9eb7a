/*
 * Applies a soft-light blend of one bitmap onto another, repeated for a chosen number of passes.
 * blendWithPasses picks two or three passes and hands blendBitmaps the soft-light operation.
 * blendBitmaps copies both bitmaps into int arrays, and blendPixels sends every pixel through
 * readPixel, the operation and writePixel, changing the base array in place. Each pass reads the
 * output of the pass before it, so the effect compounds. softLightChannel computes each channel
 * from one of two lookup tables, and compositeSoftLight mixes that result back into the base by
 * the overlay's alpha.
 */
package app.util6;

import android.graphics.Bitmap;

import androidx.core.util.Consumer;

public abstract class BlendUtil {


    private interface BlendOp {



        ArgbColor blend(ArgbColor base, ArgbColor overlay);
    }


    /**
     * Unpacks the ARGB int at (x, y) into color's four channels, each 0..255. Coordinates outside
     * the image are clamped to the nearest edge, so (-3, 5) reads (0, 5). The array must be laid
     * out row by row, with width entries per row.
     */
    public static void readPixel(int[] pixels, ArgbColor color, int x, int y, int width, int height) {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        int maxX = width - 1;
        int maxY = height - 1;
        if (y > maxY) {
            y = maxY;
        }
        if (x > maxX) {
            x = maxX;
        }
        int pixel = pixels[(y * width) + x];
        color.red = (pixel >> 16) & 255;
        color.green = (pixel >> 8) & 255;
        color.blue = pixel & 255;
        color.alpha = (pixel >> 24) & 255;
    }

    /**
     * Both arrays are sized from the overlay, so the base must be at least as large as the overlay
     * for its getPixels call to fit. Only the copied base pixels change. A new ARGB_8888 bitmap is
     * built from them and passed to the consumer before this method returns.
     */
    public static void blendBitmaps(Bitmap base, Bitmap overlay, int passes, BlendOp blendOp, Consumer<Bitmap> consumer) {
        int width = overlay.getWidth();
        int height = overlay.getHeight();

        int[] overlayPixels = new int[width * height];
        int[] basePixels = new int[width * height];
        overlay.getPixels(overlayPixels, 0, width, 0, 0, width, height);
        base.getPixels(basePixels, 0, width, 0, 0, width, height);

        blendPixels(overlayPixels, basePixels, width, height, passes, blendOp);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(basePixels, 0, width, 0, 0, width, height);
        consumer.accept(result);
    }


    /**
     * Lookup tables indexed by the base channel, truncated to an int in 0..255. softLightChannel
     * uses the high table when the blend value is above 128 and the low table otherwise. Both
     * tables rise from 0 at index 0 to 1 at the last entry.
     */
    public static float[] softLightHighTable = new float[]{0.0f, 0.06262f, 0.08856f, 0.10847f, 0.12524f, 0.14003f, 0.15339f, 0.16568f, 0.17712f, 0.18787f, 0.19803f, 0.2077f, 0.21693f, 0.22579f, 0.23431f, 0.24254f, 0.25049f, 0.2582f, 0.26568f, 0.27296f, 0.28006f, 0.28697f, 0.29373f, 0.30033f, 0.30679f, 0.31311f, 0.31931f, 0.3254f, 0.33137f, 0.33723f, 0.343f, 0.34867f, 0.35425f, 0.35974f, 0.36515f, 0.37048f, 0.37573f, 0.38092f, 0.38603f, 0.39108f, 0.39606f, 0.40098f, 0.40584f, 0.41064f, 0.41539f, 0.42008f, 0.42473f, 0.42932f, 0.43386f, 0.43836f, 0.44281f, 0.44721f, 0.45158f, 0.4559f, 0.46018f, 0.46442f, 0.46862f, 0.47279f, 0.47692f, 0.48101f, 0.48507f, 0.4891f, 0.49309f, 0.49705f, 0.50098f, 0.50488f, 0.50875f, 0.51259f, 0.5164f, 0.52018f, 0.52394f, 0.52767f, 0.53137f, 0.53505f, 0.5387f, 0.54233f, 0.54593f, 0.54951f, 0.55307f, 0.5566f, 0.56011f, 0.5636f, 0.56707f, 0.57052f, 0.57394f, 0.57735f, 0.58074f, 0.5841f, 0.58745f, 0.59078f, 0.59409f, 0.59738f, 0.60065f, 0.60391f, 0.60715f, 0.61037f, 0.61357f, 0.61676f, 0.61993f, 0.62309f, 0.62622f, 0.62935f, 0.63246f, 0.63555f, 0.63863f, 0.64169f, 0.64474f, 0.64777f, 0.65079f, 0.6538f, 0.65679f, 0.65977f, 0.66273f, 0.66569f, 0.66862f, 0.67155f, 0.67446f, 0.67737f, 0.68025f, 0.68313f, 0.68599f, 0.68885f, 0.69169f, 0.69452f, 0.69733f, 0.70014f, 0.70294f, 0.70572f, 0.70849f, 0.71125f, 0.71401f, 0.71675f, 0.71948f, 0.7222f, 0.72491f, 0.72761f, 0.7303f, 0.73298f, 0.73565f, 0.73831f, 0.74096f, 0.7436f, 0.74623f, 0.74886f, 0.75147f, 0.75407f, 0.75667f, 0.75926f, 0.76183f, 0.7644f, 0.76696f, 0.76952f, 0.77206f, 0.7746f, 0.77712f, 0.77964f, 0.78215f, 0.78466f, 0.78715f, 0.78964f, 0.79212f, 0.79459f, 0.79705f, 0.79951f, 0.80196f, 0.8044f, 0.80683f, 0.80926f, 0.81168f, 0.81409f, 0.8165f, 0.81889f, 0.82129f, 0.82367f, 0.82605f, 0.82842f, 0.83078f, 0.83314f, 0.83549f, 0.83783f, 0.84017f, 0.8425f, 0.84482f, 0.84714f, 0.84945f, 0.85176f, 0.85406f, 0.85635f, 0.85864f, 0.86092f, 0.86319f, 0.86546f, 0.86772f, 0.86998f, 0.87223f, 0.87447f, 0.87671f, 0.87895f, 0.88118f, 0.8834f, 0.88561f, 0.88783f, 0.89003f, 0.89223f, 0.89443f, 0.89662f, 0.8988f, 0.90098f, 0.90315f, 0.90532f, 0.90749f, 0.90964f, 0.9118f, 0.91394f, 0.91609f, 0.91823f, 0.92036f, 0.92249f, 0.92461f, 0.92673f, 0.92884f, 0.93095f, 0.93305f, 0.93515f, 0.93725f, 0.93934f, 0.94142f, 0.9435f, 0.94558f, 0.94765f, 0.94972f, 0.95178f, 0.95384f, 0.95589f, 0.95794f, 0.95998f, 0.96202f, 0.96406f, 0.96609f, 0.96812f, 0.97014f, 0.97216f, 0.97418f, 0.97619f, 0.97819f, 0.9802f, 0.98219f, 0.98419f, 0.98618f, 0.98817f, 0.99015f, 0.99213f, 0.9941f, 0.99607f, 0.99804f, 1.0f};
    public static float[] softLightLowTable = new float[]{0.0f, 2.0E-5f, 6.0E-5f, 1.4E-4f, 2.5E-4f, 3.8E-4f, 5.5E-4f, 0.00075f, 9.8E-4f, 0.00125f, 0.00154f, 0.00186f, 0.00221f, 0.0026f, 0.00301f, 0.00346f, 0.00394f, 0.00444f, 0.00498f, 0.00555f, 0.00615f, 0.00678f, 0.00744f, 0.00814f, 0.00886f, 0.00961f, 0.0104f, 0.01121f, 0.01206f, 0.01293f, 0.01384f, 0.01478f, 0.01575f, 0.01675f, 0.01778f, 0.01884f, 0.01993f, 0.02105f, 0.02221f, 0.02339f, 0.02461f, 0.02585f, 0.02713f, 0.02844f, 0.02977f, 0.03114f, 0.03254f, 0.03397f, 0.03543f, 0.03692f, 0.03845f, 0.04f, 0.04158f, 0.0432f, 0.04484f, 0.04652f, 0.04823f, 0.04997f, 0.05173f, 0.05353f, 0.05536f, 0.05722f, 0.05912f, 0.06104f, 0.06299f, 0.06498f, 0.06699f, 0.06903f, 0.07111f, 0.07322f, 0.07536f, 0.07752f, 0.07972f, 0.08195f, 0.08421f, 0.08651f, 0.08883f, 0.09118f, 0.09356f, 0.09598f, 0.09842f, 0.1009f, 0.10341f, 0.10594f, 0.10851f, 0.11111f, 0.11374f, 0.1164f, 0.11909f, 0.12181f, 0.12457f, 0.12735f, 0.13017f, 0.13301f, 0.13589f, 0.13879f, 0.14173f, 0.1447f, 0.1477f, 0.15073f, 0.15379f, 0.15688f, 0.16f, 0.16315f, 0.16634f, 0.16955f, 0.1728f, 0.17607f, 0.17938f, 0.18271f, 0.18608f, 0.18948f, 0.19291f, 0.19637f, 0.19986f, 0.20338f, 0.20694f, 0.21052f, 0.21413f, 0.21778f, 0.22145f, 0.22516f, 0.2289f, 0.23266f, 0.23646f, 0.24029f, 0.24415f, 0.24804f, 0.25196f, 0.25592f, 0.2599f, 0.26391f, 0.26796f, 0.27203f, 0.27614f, 0.28028f, 0.28444f, 0.28864f, 0.29287f, 0.29713f, 0.30142f, 0.30574f, 0.3101f, 0.31448f, 0.31889f, 0.32334f, 0.32781f, 0.33232f, 0.33686f, 0.34142f, 0.34602f, 0.35065f, 0.35531f, 0.36f, 0.36472f, 0.36947f, 0.37426f, 0.37907f, 0.38391f, 0.38879f, 0.39369f, 0.39863f, 0.4036f, 0.4086f, 0.41363f, 0.41869f, 0.42378f, 0.4289f, 0.43405f, 0.43923f, 0.44444f, 0.44969f, 0.45496f, 0.46027f, 0.46561f, 0.47097f, 0.47637f, 0.4818f, 0.48726f, 0.49275f, 0.49827f, 0.50382f, 0.5094f, 0.51502f, 0.52066f, 0.52634f, 0.53204f, 0.53778f, 0.54354f, 0.54934f, 0.55517f, 0.56103f, 0.56692f, 0.57284f, 0.57879f, 0.58478f, 0.59079f, 0.59683f, 0.60291f, 0.60901f, 0.61515f, 0.62131f, 0.62751f, 0.63374f, 0.64f, 0.64629f, 0.65261f, 0.65896f, 0.66534f, 0.67176f, 0.6782f, 0.68468f, 0.69118f, 0.69772f, 0.70428f, 0.71088f, 0.71751f, 0.72417f, 0.73086f, 0.73758f, 0.74433f, 0.75111f, 0.75792f, 0.76477f, 0.77164f, 0.77855f, 0.78548f, 0.79245f, 0.79945f, 0.80647f, 0.81353f, 0.82062f, 0.82774f, 0.83489f, 0.84208f, 0.84929f, 0.85653f, 0.86381f, 0.87111f, 0.87845f, 0.88581f, 0.89321f, 0.90064f, 0.9081f, 0.91559f, 0.92311f, 0.93066f, 0.93824f, 0.94585f, 0.95349f, 0.96117f, 0.96887f, 0.97661f, 0.98438f, 0.99217f, 1.0f};

    /**
     * Both inputs are channel values in 0..255. Worked cases: blend 255 gives
     * 255*softLightHighTable[base], and blend 0 gives 255*softLightLowTable[base]. Blend 128 is
     * not above 128, so it takes the low branch and gives base - softLightLowTable[base].
     */
    public static int softLightChannel(float base, float blend) {
        float result;
        if (blend > 128.0f) {
            result = (((255.0f - blend) * base) / 128.0f) + (((blend * 2.0f) - 255.0f) * softLightHighTable[(int) base]);
        } else {
            result = ((base * blend) / 128.0f) + ((255.0f - (blend * 2.0f)) * softLightLowTable[(int) base]);
        }
        // The result is clamped to 0..255 so writePixel can pack it into a single byte. The final
        // cast then truncates, so 200.9 becomes 200.
        if (result > 255.0f) {
            result = 255.0f;
        }
        if (result < 0.0f) {
            result = 0.0f;
        }
        return (int) result;
    }

    /**
     * Packs the channels back into one ARGB int, the reverse of readPixel. Unlike readPixel, this
     * method ignores coordinates outside the image instead of clamping them. The channels are not
     * masked, so each must already be in 0..255 or it spills into the next channel's bits.
     */
    public static void writePixel(int[] pixels, ArgbColor color, int x, int y, int width, int height) {
        if (x < 0 || y < 0 || x > width - 1 || y > height - 1) {
            return;
        }
        pixels[(y * width) + x] = (color.alpha << 24) | (color.red << 16) | (color.green << 8) | color.blue;
    }

    public static void blendPixels(int[] overlayPixels, int[] basePixels, int width, int height, int passes, BlendOp blendOp) {
        ArgbColor baseColor = new ArgbColor(0, 0, 0, 0);
        ArgbColor overlayColor = new ArgbColor(0, 0, 0, 0);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                readPixel(basePixels, baseColor, x, y, width, height);
                readPixel(overlayPixels, overlayColor, x, y, width, height);
                if (overlayColor.alpha > 0) {
                    // baseColor is replaced by the returned colour. readPixel refills both holders
                    // at the next pixel, so the operation may change its arguments. Pixels whose
                    // overlay alpha is 0 keep their base value untouched.
                    baseColor = blendOp.blend(baseColor, overlayColor);
                    writePixel(basePixels, baseColor, x, y, width, height);
                }
            }
        }
        // Each further pass recurses on the already blended base, so passes = 3 applies the
        // operation three times. A value of 1 or less still runs exactly one pass.
        int remainingPasses = passes - 1;
        if (remainingPasses > 0) {
            blendPixels(overlayPixels, basePixels, width, height, remainingPasses, blendOp);
        }
    }

    /**
     * Overwrites the overlay's RGB with the per-channel soft-light result, so the overlay argument
     * is changed in place. The mix weight is a = alpha/255. With alpha 255 the result is the
     * soft-light colour alone. With alpha 51 (a = 0.2) it is 80% base and 20% soft light.
     */
    public static ArgbColor compositeSoftLight(ArgbColor base, ArgbColor overlay) {
        overlay.red = softLightChannel(base.red, overlay.red);
        overlay.green = softLightChannel(base.green, overlay.green);
        overlay.blue = softLightChannel(base.blue, overlay.blue);

        // mix the base and the soft-light result by the overlay's alpha
        ArgbColor blended = base.scale((1.0f - ((((1.0f * overlay.alpha) / 255.0f) * 1.0f) / 1.0f)) * 1.0f);
        blended.add(overlay.scale(((1.0f * overlay.alpha) / 255.0f) * 1.0f));
        return blended;
    }

    /**
     * mask is the base that receives the blend and bitmap is the overlay, so the result takes the
     * overlay's size. The flag chooses three passes when set and two otherwise.
     */
    public static void blendWithPasses(Bitmap mask, Bitmap bitmap, boolean threePassesEnabled, Consumer<Bitmap> resultConsumer) {
        int passes = threePassesEnabled ? 3 : 2;
        BlendUtil.blendBitmaps(mask, bitmap, passes, BlendUtil::compositeSoftLight, resultConsumer);
    }
}
