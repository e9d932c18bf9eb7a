/*
 * Groups face landmarks into five numbered regions and turns them into bounding boxes or point
 * lists scaled by the detection size. getRegionIndices maps region numbers 1 to 5 to fixed
 * landmark index lists; getRegionRect takes the box of a region's points in landmark units, and
 * the public rect methods combine such boxes and divide x by detectW and y by detectH.
 * getRegionRects builds one WarpPoints per region with each point divided the same way. The index
 * lists also serve as control sets for FaceLandmarkWarper.
 */
package app.makeup;

import android.graphics.PointF;
import android.graphics.RectF;

import com.welnolix.perfectme.bean.FaceInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.beauty.WarpPoints;
import app.util6.LandmarkGeometry;

public abstract class FaceRegions {
    /**
     * Union of the boxes of regions 1 and 2, divided by the detection size.
     */
    public static RectF getEyebrowRect(FaceInfoBean faceInfoBean) {
        float[] landmarks = faceInfoBean.getLandmark();
        RectF leftRect = getRegionRect(1, landmarks);
        RectF rightRect = getRegionRect(2, landmarks);
        // getRegionRect gives null only for a region number it does not know.
        if (leftRect == null && rightRect == null) {
            return new RectF();
        }
        if (leftRect == null) {
            return rightRect;
        }
        if (rightRect == null) {
            return leftRect;
        }
        RectF rectF = new RectF(
                Math.min(leftRect.left, rightRect.left),
                Math.min(leftRect.top, rightRect.top),
                Math.max(leftRect.right, rightRect.right),
                Math.max(leftRect.bottom, rightRect.bottom)
        );
        normalizeRect(rectF, faceInfoBean);
        return rectF;
    }

    /**
     * Same union as getEyebrowRect, over regions 3 and 4.
     */
    public static RectF getEyeRect(FaceInfoBean faceInfoBean) {
        float[] landmarks = faceInfoBean.getLandmark();
        RectF leftRect = getRegionRect(3, landmarks);
        RectF rightRect = getRegionRect(4, landmarks);
        if (leftRect == null && rightRect == null) {
            return new RectF();
        }
        if (leftRect == null) {
            return rightRect;
        }
        if (rightRect == null) {
            return leftRect;
        }
        RectF rectF = new RectF(
                Math.min(leftRect.left, rightRect.left),
                Math.min(leftRect.top, rightRect.top),
                Math.max(leftRect.right, rightRect.right),
                Math.max(leftRect.bottom, rightRect.bottom)
        );
        normalizeRect(rectF, faceInfoBean);
        return rectF;
    }

    public static RectF getFaceRect(FaceInfoBean faceInfoBean) {
        // Works on a new RectF so normalizing leaves the rectangle from getRectF unchanged.
        RectF faceRectF = new RectF(faceInfoBean.getRectF());
        normalizeRect(faceRectF, faceInfoBean);
        return faceRectF;
    }

    public static RectF getMouthRect(FaceInfoBean faceInfoBean) {
        // Region 5 maps to the 18-entry list in getRegionIndices.
        RectF mouthRectF = getRegionRect(5, faceInfoBean.getLandmark());
        if (mouthRectF == null) {
            mouthRectF = new RectF();
        }
        normalizeRect(mouthRectF, faceInfoBean);
        return mouthRectF;
    }

    public static RectF getRegionRect(int region, float[] landmarks) {
        // Edges start inverted at plus and minus Integer.MAX_VALUE, so the first point sets all
        // four; an empty list would leave the box inverted. Example: points (10,40) and (30,20)
        // give left 10, top 20, right 30, bottom 40.
        RectF rectF = new RectF(Integer.MAX_VALUE, Integer.MAX_VALUE, -Integer.MAX_VALUE, -Integer.MAX_VALUE);
        List<Integer> autoIndices = getRegionIndices(region);
        if (autoIndices == null) {
            return null;
        }

        for (int i = 0; i < autoIndices.size(); i++) {
            // Landmarks are packed as x,y pairs, so point k lies at floats 2k and 2k+1.
            float lx = landmarks[autoIndices.get(i) * 2];
            float ly = landmarks[autoIndices.get(i) * 2 + 1];
            rectF.left = Math.min(rectF.left, lx);
            rectF.top = Math.min(rectF.top, ly);
            rectF.right = Math.max(rectF.right, lx);
            rectF.bottom = Math.max(rectF.bottom, ly);
        }
        return rectF;
    }

    public static List<WarpPoints> getRegionRects(FaceInfoBean faceInfoBean) {
        float[] landmarks = faceInfoBean.getLandmark();
        int detectW = faceInfoBean.getDetectW();
        int detectH = faceInfoBean.getDetectH();

        List<WarpPoints> watchRegions = new ArrayList<>();
        // Five entries, regions 1 to 5 in order; each number is known to getRegionIndices, so none
        // is null.
        watchRegions.add(getRegionShape(1, landmarks, detectW, detectH));
        watchRegions.add(getRegionShape(2, landmarks, detectW, detectH));
        watchRegions.add(getRegionShape(3, landmarks, detectW, detectH));
        watchRegions.add(getRegionShape(4, landmarks, detectW, detectH));
        watchRegions.add(getRegionShape(5, landmarks, detectW, detectH));
        return watchRegions;
    }

    private static PointF getNormalizedPoint(float[] landmarks, int index, int detectW, int detectH) {
        PointF lp = LandmarkGeometry.pointAt(landmarks, index);
        // Example: with detectW 720 and detectH 1280, a landmark at (360, 320) becomes (0.5,
        // 0.25).
        lp.x /= detectW;
        lp.y /= detectH;
        return lp;
    }

    private static WarpPoints getRegionShape(int feature, float[] landmarks, int detectW, int detectH) {
        List<Integer> autoIndices = getRegionIndices(feature);
        if (autoIndices == null) {
            return null;
        }
        PointF[] userCoords = new PointF[autoIndices.size()];
        for (int i = 0; i < autoIndices.size(); i++) {
            userCoords[i] = getNormalizedPoint(landmarks, autoIndices.get(i), detectW, detectH);
        }
        return new WarpPoints(
                userCoords,
                feature,
                detectW,
                detectH
        );
    }

    /**
     * Any number outside 1 to 5 returns null, which callers take as an unknown region.
     */
    public static List<Integer> getRegionIndices(int feature) {
        List<Integer> autoIndices;
        switch (feature) {
            case 1:
                autoIndices = getEyebrowIndices();
                break;
            case 2:
                autoIndices = getEyeIndices();
                break;
            case 3:
                autoIndices = getUpperLipIndices();
                break;
            case 4:
                autoIndices = getLowerLipIndices();
                break;
            case 5:
                autoIndices = getFaceContourIndices();
                break;
            default:
                return null;
        }
        return autoIndices;
    }

    /**
     * Each list comes from Arrays.asList, fixed-size and built anew per call, so it can be read or
     * passed to removeAll but not shrunk.
     */
    public static List<Integer> getEyebrowIndices() {
        return Arrays.asList(
                37,
                33,
                35,

                65
        );
    }


    public static List<Integer> getUpperLipIndices() {
        return Arrays.asList(
                52,
                53,
                54,
                55,
                56,
                57,

                72,
                73,
                74
        );
    }

    public static List<Integer> getFaceContourIndices() {
        return Arrays.asList(
                84,
                85,
                86,
                87,
                88,
                89,
                90,
                91,
                92,
                93,
                94,
                95,
                97,
                98,
                99,
                101,
                102,
                103
        );
    }


    public static List<Integer> getEyeIndices() {
        return Arrays.asList(
                38,
                40,
                42,
                70
        );
    }

    public static List<Integer> getLowerLipIndices() {
        return Arrays.asList(
                58,
                59,
                60,
                61,
                62,
                63,
                75,
                76,
                77
        );
    }

    /**
     * The int sizes are promoted to float, so a zero size gives infinity or NaN instead of an
     * exception.
     */
    private static void normalizeRect(RectF rectF, FaceInfoBean faceInfoBean) {
        int detectW = faceInfoBean.getDetectW();
        int detectH = faceInfoBean.getDetectH();
        rectF.left /= detectW;
        rectF.right /= detectW;
        rectF.top /= detectH;
        rectF.bottom /= detectH;
    }
}
