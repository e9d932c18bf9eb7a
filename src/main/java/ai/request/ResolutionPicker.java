/*
 * Picks, from a fixed list of output sizes, the index whose width-to-height ratio is nearest to a
 * requested one. Near-ties are broken by how close the width is. Two size lists are built lazily
 * in NONE mode, without synchronization, and getClosestIndex searches only the default list.
 * getDefaultIndex returns a constant sentinel that request builders place in the ratio field.
 */
package ai.request;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import android.util.Size;

import java.util.Arrays;
import java.util.List;

/**
 * 根据宽高比例, 选择最接近的模型预定义尺寸
 */
public final class ResolutionPicker {
    public static final ResolutionPicker instance = new ResolutionPicker();
    private static final int defaultIndex = -100;

    /**
     * Ten sizes; callers receive positions in this list, so reordering it changes their results.
     */
    private static final Lazy defaultSizes = LazyKt.lazy(LazyThreadSafetyMode.NONE,
            () -> Arrays.asList(
            new Size(640, 640),
            new Size(448, 768),
            new Size(768, 448),
            new Size(704, 512),
            new Size(512, 704),
            new Size(768, 432),
            new Size(432, 768),
            new Size(680, 504),
            new Size(504, 680),
            new Size(512, 512)
    ));

    private static final Lazy alternateSizes = LazyKt.lazy(LazyThreadSafetyMode.NONE,
            () -> Arrays.asList(
            new Size(640, 640),
            new Size(432, 768),
            new Size(768, 432),
            new Size(680, 510),
            new Size(510, 680),
            new Size(768, 432),
            new Size(432, 768),
            new Size(680, 504),
            new Size(504, 680),
            new Size(512, 512)
    ));

    private ResolutionPicker() { }

    public final int getClosestIndex(int dstWidth, int dstHeight) {
        return this.findClosestIndex(dstWidth, dstHeight, this.getDefaultSizes());
    }

    public final int getDefaultIndex() {
        return defaultIndex;
    }

    /**
     * The first call runs the initializer; with NONE mode, concurrent first calls may each run it.
     */
    public final List getDefaultSizes() {
        return (List)defaultSizes.getValue();
    }

    /**
     * Example: for 1000x1000 the ratio is 1.0. Index 0 (640x640) has distance 0. Index 9 (512x512)
     * ties within 1e-4, but 512 is farther from 1000 than 640 is, so index 0 is returned.
     */
    private final int findClosestIndex(int width, int height, List sizes) {
        float rawAspect = (float)width * 1.0F / (float)height;
        int count = sizes.size();
        int minIndex = 0;
        // The starting distance is far above ordinary ratio differences, so the first size
        // normally becomes the initial best.
        float minDistance = 1000.0F;
        int minWidth = width;

        for (int i = 0; i < count; ++i) {
            Size size = (Size) sizes.get(i);
            int sizeWidth = size.getWidth();
            float sizeAspect = (float) sizeWidth * 1.0F / (float) size.getHeight();
            float aspectDist = Math.abs(sizeAspect - rawAspect);
            // Distances within 1e-4 count as equal. A candidate then replaces the best only if its
            // width is strictly closer, so equal widths keep the earlier index.
            if (Math.abs(minDistance - aspectDist) < 1.0E-4D) {
                if (Math.abs(sizeWidth - width) < Math.abs(minWidth - width)) {
                    minIndex = i;
                    minWidth = sizeWidth;
                }
            } else if (aspectDist < minDistance) {
                minIndex = i;
                minWidth = sizeWidth;
                minDistance = aspectDist;
            }
        }

        return minIndex;
    }
}
