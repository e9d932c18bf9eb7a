/*
 * Maps points between the coordinate spaces of two views in one hierarchy.
 * convertPointsBetweenViews collects each view's parent chain and finds the part the two chains
 * share at the root end. It then maps the point up to the common ancestor one parent at a time and
 * down to the target, applying each view's transform matrix and position plus the parent's scroll.
 * The scratch matrix and point array are reused across calls.
 */
package app.util7;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewPositionUtil {

    private static Matrix tmpMatrix;
    private static float[] tmpPoints;

    private static Matrix getTmpMatrix() {
        if (tmpMatrix == null) {
            tmpMatrix = new Matrix();
        }
        return tmpMatrix;
    }

    private static float[] getTmpPoints() {
        if (tmpPoints == null) {
            tmpPoints = new float[2];
        }
        return tmpPoints;
    }

    /**
     * Moves a point from currentView's local space into its parent's: apply the view's matrix,
     * then add left/top and subtract the parent's scroll. Example: point (10,5), left 100, top 50,
     * parent scroll (0,20) gives (110,35).
     */
    public static void mapPointToAncestor(float[] mapLocPtArr, View currentView, View ancestorView) {
        Matrix matr = currentView.getMatrix();
        if (!matr.isIdentity()) {
            matr.mapPoints(mapLocPtArr);
        }

        mapLocPtArr[0] = mapLocPtArr[0] - (ancestorView.getScrollX() - currentView.getLeft());
        mapLocPtArr[1] = mapLocPtArr[1] - (ancestorView.getScrollY() - currentView.getTop());
    }

    /**
     * Inverse of mapPointToAncestor in mirrored order: offsets first, then the inverted matrix, so
     * (110,35) returns to (10,5). If the matrix cannot be inverted, only the offset is applied.
     */
    public static void mapPointFromAncestor(float[] mapLocPtArr, View currentView, View ancestorView) {
        mapLocPtArr[0] = mapLocPtArr[0] + (ancestorView.getScrollX() - currentView.getLeft());
        mapLocPtArr[1] = mapLocPtArr[1] + (ancestorView.getScrollY() - currentView.getTop());

        Matrix matr = currentView.getMatrix();
        if (!matr.isIdentity()) {
            Matrix mInverse = getTmpMatrix();
            if (matr.invert(mInverse)) {
                mInverse.mapPoints(mapLocPtArr);
            }
        }
    }

    /**
     * Uses the shared scratch array, so calls must not overlap.
     */
    public static void convertPointFromView(PointF point, View view, View targetView) {
        float[] tmpPts = getTmpPoints();
        tmpPts[0] = point.x;
        tmpPts[1] = point.y;
        convertPointsBetweenViews(tmpPts, view, targetView);
        point.set(tmpPts[0], tmpPts[1]);
    }

    public static void convertPointsBetweenViews(float[] point, View view, View targetView) {
        List<View> viewTag = new ArrayList<View>();
        viewTag.add(view);
        // Each list runs from the view itself up to its topmost View ancestor; the first parent
        // that is not a View ends the walk.
        while (view.getParent() != null && view.getParent() instanceof View) {
            view = (View) view.getParent();
            viewTag.add(view);
        }
        List<View> viewTag2 = new ArrayList<View>();
        viewTag2.add(targetView);
        while (targetView.getParent() != null && targetView.getParent() instanceof View) {
            targetView = (ViewGroup) targetView.getParent();
            viewTag2.add(targetView);
        }
        int tmpCount1 = viewTag.size();
        int tmpCount2 = viewTag2.size();
        int i = 0;
        int commonAncesotrTagIdx = 0;
        // Compares the chains from the root end; commonAncesotrTagIdx ends as the length of the
        // shared part. Example: [A,B,R] and [C,B,R] share 2, so B is the common ancestor.
        for (i = 0; i < Math.min(tmpCount1, tmpCount2); i++) {
            if (viewTag.get(tmpCount1 - i - 1) == viewTag2.get(tmpCount2 - i - 1)) {
                commonAncesotrTagIdx = i;
                commonAncesotrTagIdx++;
            } else {
                break;
            }
        }
        // When the chains share no root the point is left unchanged.
        if (commonAncesotrTagIdx == 0) {
            Log.e("TAG", "convertPointFromViewToView: not in a same view tree");
            return;
        }
        // Walk up from the source view to the common ancestor
        for (i = 0; i < tmpCount1 - commonAncesotrTagIdx; i++) {
            // With source chain length n and shared length k this runs n-k steps, ending at the
            // common ancestor at index n-k; in the example, one step maps A into B.
            View vi = viewTag.get(i);
            View viPlus = viewTag.get(i + 1);
            mapPointToAncestor(point, vi, viPlus);
        }
        // Walk down from the common ancestor to the target view
        for (i = 0; i < tmpCount2 - commonAncesotrTagIdx; i++) {
            // Indices run from the child of the common ancestor down to index 0, the target. In
            // the example, vi is B at index 1 and viMinus is C at index 0.
            View vi = viewTag2.get(tmpCount2 - commonAncesotrTagIdx - i);
            View viMinus = viewTag2.get(tmpCount2 - commonAncesotrTagIdx - i - 1);
            mapPointFromAncestor(point, viMinus, vi);
        }
    }
}
