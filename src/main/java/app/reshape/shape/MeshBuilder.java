/*
 * Builds a triangle mesh around a face from landmark coordinates. The landmarks are reordered,
 * scaled to pixels and boxed, then the step methods size that box against the screen edges and may
 * move it. buildGridPoints lays out 33 points: a screen frame, an inner ring with a centre, and an
 * outer ring. createMeshWithPadding then resizes and shifts the inner ring and centre, and returns
 * the unmoved positions, the moved positions and a fixed index list. The static fields carry the
 * box, scale and edge flags between these calls, so each call resets them first.
 */
package app.reshape.shape;

import android.graphics.PointF;

import app.landmark.LandmarkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes only static members, which share the fields below, so it is used through the class name.
 */
public abstract class MeshBuilder {

    /**
     * Bit values OR-ed into edgeFlags by the step methods to record a side the face box came too
     * close to; alignPoints tests each bit.
     */
    public static int FLAG_TOP = 0x01;
    public static int FLAG_LEFT = 0x02;
    public static int FLAG_BOTTOM = 0x04;
    public static int FLAG_RIGHT = 0x08;

    /**
     * Reset to 0 at the start of every createMeshWithPadding call, filled by computeStepX and
     * computeStepY, and read by alignPoints; being public, it also shows callers which sides the
     * latest call flagged.
     */
    public static int edgeFlags;
    /**
     * Reset to 1 by createMeshWithPadding and again by computeStepY, then only lowered with
     * Math.min by the step methods; it scales the final offset of the inner ring.
     */
    private static float scale;
    /**
     * Pixel bounding box of the scaled landmarks; the step methods may move it so the rings fit,
     * and buildGridPoints receives the result.
     */
    private static float originX;
    private static float originY;
    private static float maxX;
    private static float maxY;


    /**
     * Read in triples, each naming three entries of the 33-point list from buildGridPoints (0 to
     * 32): frame, outer ring, inner ring and centre point 20, which the last triples fan around.
     * The same array goes to every MeshData, so editing it changes every mesh.
     */
    public final static short[] TRIANGLE_INDICES = new short[]{
            0, 21, 22, 0, 1, 22, 1, 22, 2, 2, 22, 23, 2, 23, 24, 2, 24, 25,

            4, 2, 25, 4, 7, 25, 7, 25, 26, 7, 26, 27, 7, 27, 28,

            6, 7, 28, 6, 28, 5, 5, 28, 29, 5, 29, 30, 5, 30, 31, 5, 31, 3, 3, 31, 0,

            0, 31, 32, 0, 32, 21,

            21, 8, 22, 8, 22, 9, 22, 9, 10, 22, 23, 10, 23, 10, 11, 11, 23, 24, 11, 23, 24, 24, 11, 25, 11, 25, 12, 12, 25, 13, 13, 25, 26, 13, 26, 27,

            13, 14, 27, 14, 27, 28, 15, 28, 14, 16, 15, 28, 29, 16, 28, 29, 16, 17,

            17, 30, 29, 31, 30, 17, 31, 18, 17, 31, 18, 19, 31, 32, 19, 32, 19, 21,

            19, 21, 8, 8, 9, 20, 9, 10, 20, 10, 11, 20, 11, 12, 20, 12, 13, 20, 13, 14, 20, 14, 15, 20, 15, 16, 20, 16, 17, 20, 17, 18, 20, 18, 19, 20, 19, 8, 20
    };


    /**
     * Uses margin as the offset across the landmark direction and no offset along it.
     */
    public static MeshData createMesh(float[] landmark, float screenWidth, float screenHeight, float scaleFactor, float margin) {
        return createMeshWithPadding(landmark, screenWidth, screenHeight, scaleFactor, margin, 0);
    }

    public static MeshData createMeshWithPadding(float[] landmark, float screenWidth, float screenHeight, float scaleFactor, float paddingX, float paddingY) {

        // Later steps read the reordered coords up to index 25 (landmark 12), so usable input
        // needs at least 26 values after reordering.
        if (landmark == null || landmark.length < 10) {
            return null;
        }

        MeshData meshData = new MeshData();

        // The box starts inverted (origin at the screen size, max at 0) so landmarks inside the
        // screen narrow it; scale and edgeFlags are static and still hold the previous call's
        // values until reset here.
        originX = screenWidth;
        originY = screenHeight;
        maxX = 0;
        maxY = 0;
        edgeFlags = 0;
        scale = 1;
        // Landmarks are treated as x,y fractions of the screen; after reordering they are
        // multiplied by the screen size into pixels.
        float[] coords = copyCoords(landmark);
        coords = scaleCoords(coords, screenWidth, screenHeight);

        for (int i = 0; i < coords.length; i += 2) {
            float x = coords[i];
            float y = coords[i + 1];
            if (x < originX) {
                originX = x;
            }

            if (x > maxX) {
                maxX = x;
            }

            if (y < originY) {
                originY = y;
            }

            if (y > maxY) {
                maxY = y;
            }
        }

        // computeStepY must run first: it resets scale to 1, and computeStepX only lowers it. Both
        // may rewrite the static box, which is why it is read from the fields afterwards.
        int stepY = computeStepY(originY, maxY, screenHeight);
        int stepX = computeStepX(originX, maxX, screenWidth);

        // Used for the caps on customWidth, reduceWidth and reduceHeight below.
        float doubleStepY = stepY * 2;
        float threeStepX = stepX * 3;

        // Passed as (stepY, stepX), matching the parameter order of buildGridPoints.
        List<PointF> pointList = buildGridPoints(screenWidth, screenHeight, stepY, stepX, originX, originY, maxX, maxY);
        // Aligns edge points of the unmoved grid that becomes vertices.
        alignPoints(pointList);

        float[] vertices = new float[pointList.size() * 2];
        int i = 0;
        for (int num = 0; num < pointList.size(); num++) {
            // Pixel positions divided by the screen size; on a 1080-wide screen, x 540 becomes
            // 0.5.
            vertices[i++] = pointList.get(num).x / screenWidth;
            vertices[i++] = pointList.get(num).y / screenHeight;
        }

        meshData.setVertices(vertices);

        // facePoint6, 11, 14 and 18 are the top, right, bottom and left midpoints of the inner
        // ring, facePoint20 is its centre, and the others are the in-between ring points. They are
        // references into the list, so the edits below change the list itself.
        PointF facePoint5 = pointList.get(8);
        PointF facePoint6 = pointList.get(9);
        PointF facePoint7 = pointList.get(10);
        PointF facePoint9 = pointList.get(11);
        PointF facePoint11 = pointList.get(12);
        PointF facePoint12 = pointList.get(13);
        PointF facePoint13 = pointList.get(14);
        PointF facePoint14 = pointList.get(15);
        PointF facePoint15 = pointList.get(16);
        PointF facePoint17 = pointList.get(17);
        PointF facePoint18 = pointList.get(18);
        PointF facePoint19 = pointList.get(19);
        PointF facePoint20 = pointList.get(20);

        // faceWidth and faceHeight measure the inner ring, not the landmarks; ratio keeps its
        // aspect when it is resized.
        float faceWidth = Math.abs(facePoint11.x - facePoint18.x);
        float faceHeight = Math.abs(facePoint14.y - facePoint6.y);
        float ratio = faceWidth / faceHeight;
        // A non-negative scaleFactor is amplified by 1.5, a negative one used as is.
        float multi = 0;
        if (scaleFactor >= 0) {
            multi = 1.5f;
        } else {
            multi = 1f;
        }

        // The shift is capped by a tenth of faceWidth and by doubleStepY/8, then multiplied;
        // faceWidth 200, doubleStepY 100 and scaleFactor 1 give min(20, 12.5) * 1.5 = 18.75
        // pixels.
        float customWidth = Math.min(faceWidth * 0.1f, doubleStepY / 8) * (scaleFactor * multi);

        // These two steps give the vertical shift that keeps ratio, equal to customWidth *
        // faceHeight / faceWidth: with faceWidth 200, faceHeight 300 and customWidth 10, 220 /
        // (2/3) = 330, then (330 - 300) / 2 = 15.
        float customHeight = (faceWidth + customWidth * 2) / ratio;

        customHeight = (customHeight - faceHeight) / 2;

        // Top moves down, bottom up, right left and left right by these amounts, so a positive
        // scaleFactor pulls the ring toward its centre and a negative one pushes it out.
        facePoint6.y += customHeight;
        facePoint14.y -= customHeight;
        facePoint11.x -= customWidth;
        facePoint18.x += customWidth;

        // The in-between points are rebuilt from the moved midpoints: each lies halfway between
        // the centre and the new edge on one axis and on that edge's line on the other; facePoint5
        // sits halfway between centre x and the left edge, on the top row.
        facePoint5.x = facePoint20.x - (facePoint20.x - facePoint18.x) / 2;
        facePoint5.y = facePoint6.y;

        facePoint7.x = facePoint20.x + (facePoint11.x - facePoint20.x) / 2;
        facePoint7.y = facePoint6.y;

        facePoint9.x = facePoint11.x;
        facePoint9.y = facePoint20.y - (facePoint20.y - facePoint6.y) / 2;

        facePoint12.x = facePoint11.x;
        facePoint12.y = facePoint20.y + (facePoint14.y - facePoint20.y) / 2;

        facePoint13.x = facePoint14.x + (facePoint11.x - facePoint14.x) / 2;
        facePoint13.y = facePoint14.y;

        facePoint15.x = facePoint14.x - (facePoint14.x - facePoint18.x) / 2;
        facePoint15.y = facePoint14.y;

        facePoint17.x = facePoint18.x;
        facePoint17.y = facePoint18.y + (facePoint14.y - facePoint18.y) / 2;

        facePoint19.x = facePoint18.x;
        facePoint19.y = facePoint18.y - (facePoint18.y - facePoint6.y) / 2;

        // One twenty-fifth of the resized ring's width and height bound the final shift.
        float newWidth = Math.abs(facePoint11.x - facePoint18.x) / 25;
        float newHeight = Math.abs(facePoint14.y - facePoint6.y) / 25;
        // Angle of the line from reordered landmark 0 to landmark 12 in pixels; 0 when landmark 12
        // lies straight to the right.
        float affineAngle = (float) Math.atan2(coords[25] - coords[1], coords[24] - coords[0]);

        // Each unit is also capped at 0.8 of a grid spacing: threeStepX for the paddingX unit,
        // doubleStepY for the paddingY unit.
        float reduceWidth = Math.min(Math.min(newHeight, newWidth), threeStepX * 0.8f);
        float reduceHeight = Math.min(Math.min(newHeight, newWidth), doubleStepY * 0.8f);
        // A negative paddingX gets a larger base, 2.5 instead of 2.
        float base = 2;
        if (paddingX < 0) {
            base = 2.5f;
        }

        // paddingX moves along affineAngle turned back a quarter turn, (sin a, -cos a), and
        // paddingY along affineAngle itself. With a = 0, scale 1, reduceWidth 8 and paddingX 1,
        // aof is 16 and the shift is (0, -16).
        float aof = base * scale * reduceWidth * paddingX;
        double aox = Math.cos(affineAngle - (0.5 * Math.PI)) * aof;
        double aoy = Math.sin(affineAngle - (0.5 * Math.PI)) * aof;
        double dof = (scale * reduceHeight * paddingY) * Math.cos(affineAngle);
        float dx = (float) (aox + dof);

        double dof2 = (scale * reduceHeight * paddingY) * Math.sin(affineAngle);
        float dy = (float) (aoy + dof2);

        // The same offset goes to all twelve inner ring points and the centre; the frame and outer
        // ring stay put.
        facePoint5.offset(dx, dy);
        facePoint6.offset(dx, dy);
        facePoint7.offset(dx, dy);
        facePoint9.offset(dx, dy);
        facePoint11.offset(dx, dy);
        facePoint12.offset(dx, dy);
        facePoint13.offset(dx, dy);
        facePoint14.offset(dx, dy);
        facePoint15.offset(dx, dy);
        facePoint17.offset(dx, dy);
        facePoint18.offset(dx, dy);
        facePoint19.offset(dx, dy);
        facePoint20.offset(dx, dy);

        // Run again because the rebuild above reset the in-between points to midpoints; without it
        // texCoords would disagree with vertices on flagged sides.
        alignPoints(pointList);

        float[] texCoords = new float[pointList.size() * 2];
        i = 0;
        for (int num = 0; num < pointList.size(); num++) {
            // Maps pixels into -1..1: x 270 on a 1080-wide screen gives 0.25 * 2 - 1 = -0.5.
            texCoords[i++] = (pointList.get(num).x / screenWidth) * 2.0f - 1.0f;
            texCoords[i++] = (pointList.get(num).y / screenHeight) * 2.0f - 1.0f;
        }

        meshData.setTexCoords(texCoords);

        meshData.setIndices(TRIANGLE_INDICES);

        return meshData;
    }

    /**
     * Compute the possible width to be added to the landmark to form a part of grid system.
     */
    private static int computeStepX(float left, float right, float screenWidth) {
        // stepX is a tenth of the box width, at most a fifteenth of the screen, truncated to int;
        // four steps must fit left of the box and three right. For width 1080, left 20, right 520:
        // stepX 50, left is short, 20/4 = 5 is under 10, so the step halves to 25, the box moves
        // to 75..575, FLAG_LEFT is set and scale drops to 0.25.
        float dist = right - left;
        int stepX = (int) Math.min((int) (Math.abs(dist) / 10), screenWidth / 15);
        boolean outOfLeft = false;
        boolean outOfRight = false;
        if (left - stepX * 2 - (stepX * 2) < 0) {
            outOfLeft = true;
        }
        if (right + stepX + (stepX * 2) > screenWidth) {
            outOfRight = true;
        }
        int newStepX = stepX;
        if (outOfLeft || outOfRight) {
            int leftStepX = stepX;
            int rightStepX = stepX;
            if (outOfLeft) {
                // The short side's room divided by the steps it needs: four on the left, three on
                // the right.
                leftStepX = (int) (left / 4.0);
            }

            if (outOfRight) {
                rightStepX = (int) ((screenWidth - right) / 3.0);
            }

            // If both sides still allow a step of at least 10, the smaller is used, the box stays,
            // and scale drops to half its ratio to the original step.
            if (leftStepX >= 10 && rightStepX >= 10) {
                int minStep = Math.min(leftStepX, rightStepX);
                scale = Math.min(scale, (float) ((minStep * 0.5) / stepX));
                return minStep;
            }

            // Otherwise the right branch halves the step, puts maxX 2.1 steps inside the screen
            // width and keeps the box width with originX floored at 0; the left branch halves it,
            // starts the box 3 steps in and caps maxX at the screen width.
            if (outOfRight && !outOfLeft) {
                newStepX = (int) (stepX / 2);
                maxX = screenWidth - newStepX * 2 - (newStepX * 0.1f);
                originX = (float) Math.max((maxX - dist), 0);
                edgeFlags |= FLAG_RIGHT;
            } else if (!outOfRight) {
                newStepX = (int) (stepX / 2);
                originX = newStepX * 2 + newStepX;
                maxX = Math.min(dist + originX, screenWidth);
                edgeFlags |= FLAG_LEFT;
            } else {
                edgeFlags |= FLAG_LEFT | FLAG_RIGHT;
                newStepX = (int) (stepX / 3f);
            }
            // scale becomes half the ratio of the new step to the original, if that is lower.
            scale = Math.min(scale, newStepX * 0.5f / stepX);
        }
        return newStepX;
    }

    /**
     * Compute the possible height to be added to the landmark to form a part of grid system.
     */
    private static int computeStepY(float top, float bottom, float screenHeight) {
        // Resets scale, so it has to run before computeStepX. Same scheme vertically: a tenth of
        // the box height capped at a fifteenth of the screen, seven steps needed above and four
        // below, a threshold of 20, and 0.3 instead of 0.5 for scale.
        scale = 1;
        float dist = bottom - top;
        int stepY = (int) Math.min((int) (Math.abs(dist) / 10), screenHeight / 15);
        boolean outOfTop = false;
        boolean outOfBottom = false;
        int newStepY = stepY;
        if (top - stepY * 4 - (stepY * 3) < 0) {
            outOfTop = true;
        }
        if (bottom + stepY + (stepY * 3) > screenHeight) {
            outOfBottom = true;
        }

        if (outOfTop || outOfBottom) {
            int topStepY = stepY;
            int bottomStepY = stepY;
            if (outOfTop) {
                topStepY = (int) (top / 7.0);
            }

            if (outOfBottom) {
                bottomStepY = (int) ((screenHeight - bottom) / 4.0);
            }

            if (topStepY >= 20 && bottomStepY >= 20) {
                int minStep = Math.min(topStepY, bottomStepY);
                scale = Math.min(scale, (float) ((minStep * 0.3) / stepY));
                return minStep;
            }

            // Bottom short: maxY ends 3.5 steps above the screen height; top short: originY starts
            // 7 steps down; both short: a third of the step and no move.
            if (outOfBottom && !outOfTop) {
                newStepY = (int) (stepY / 2);
                maxY = screenHeight - newStepY * 3 - (newStepY * 0.5f);
                originY = (float) Math.max((maxY - dist), 0);
                edgeFlags |= FLAG_BOTTOM;
            } else if (!outOfBottom) {
                newStepY = (int) (stepY / 2);
                originY = newStepY * 3 + newStepY * 4;
                maxY = Math.min(dist + originY, screenHeight);
                edgeFlags |= FLAG_TOP;
            } else {
                edgeFlags |= FLAG_TOP | FLAG_BOTTOM;
                newStepY = (int) (stepY / 3f);
            }
            // stepY 60 halved to 30 gives 30 * 0.3 / 60 = 0.15.
            scale = Math.min(scale, (float) (newStepY * 0.3f / stepY));
        }
        return newStepY;
    }

    /**
     * Delegates to LandmarkUtils.reorderLandmarks; createMeshWithPadding reads fixed indices 0, 1,
     * 24 and 25 of its result.
     */
    public static float[] copyCoords(float[] coords) {
        return LandmarkUtils.reorderLandmarks(coords);
    }

    /**
     * Build grid points for triangulation
     */
    private static List<PointF> buildGridPoints(float width, float height, float stepY, float stepX,
                                                float originX, float originY, float maxX, float maxY) {
        // Here horizontal offsets are multiples of the stepY argument and vertical ones of stepX:
        // the inner box is one stepY left and right of the face box, four stepX above and one
        // below, and the outer ring a further doubleStepY and threeStepX out.
        float doubleStepY = stepY * 2;
        float threeStepX = stepX * 3;
        List<PointF> pointList = new ArrayList<>();
        float left = originX - stepY;
        float outerLeft = left - (doubleStepY);
        // The frame reaches the screen edge, or one pixel past the outer ring when that ring
        // spills off screen; only point 0 uses frameLeft and frameTop, the others sit at x 0 or y
        // 0.
        float frameLeft = Math.min(0, outerLeft - 1);
        float top = originY - stepX * 4;
        float outerTop = top - threeStepX;
        float frameTop = Math.min(0, outerTop - 1);
        float right = maxX + stepY;
        float outerRight = right + doubleStepY;
        float frameRight = Math.max(width, outerRight + 1);
        float bottom = maxY + stepX;
        float outerBottom = bottom + threeStepX;
        float frameBottom = Math.max(height, outerBottom + 1);
        // Indices 0 to 7: frame corners and edge midpoints, row by row from top-left to
        // bottom-right.
        PointF addPoint = new PointF(frameLeft, frameTop);
        pointList.add(addPoint);
        PointF addPoint2 = new PointF(frameRight / 2, 0);
        pointList.add(addPoint2);
        PointF addPoint3 = new PointF(frameRight, 0);
        pointList.add(addPoint3);
        PointF addPoint4 = new PointF(0, frameBottom / 2);
        pointList.add(addPoint4);
        PointF addPoint5 = new PointF(frameRight, frameBottom / 2);
        pointList.add(addPoint5);
        PointF addPoint6 = new PointF(0, frameBottom);
        pointList.add(addPoint6);
        PointF addPoint7 = new PointF(frameRight / 2, frameBottom);
        pointList.add(addPoint7);
        PointF addPoint8 = new PointF(frameRight, frameBottom);
        pointList.add(addPoint8);
        // Corner points of the inner box only place other points and are never added.
        PointF addPoint9 = new PointF(left, top);
        PointF addPoint10 = new PointF((left + right) / 2, top);
        PointF addPoint11 = new PointF(right, top);
        PointF addPoint12 = new PointF(left, (top + bottom) / 2);
        PointF addPoint13 = new PointF(addPoint10.x, addPoint12.y);
        PointF addPoint14 = new PointF(right, (top + bottom) / 2);
        PointF addPoint15 = new PointF(left, bottom);
        PointF addPoint16 = new PointF(addPoint10.x, bottom);
        PointF addPoint17 = new PointF(right, bottom);
        // Indices 8 to 19 run clockwise on a y-down screen from the top edge: per side, the point
        // midway to a corner, the midpoint, then the next midway point; 20 is the centre.
        PointF newPoint = new PointF(addPoint10.x - (addPoint10.x - addPoint9.x) / 2, addPoint10.y);
        pointList.add(newPoint);
        pointList.add(addPoint10);
        PointF newPoint2 = new PointF(addPoint10.x + (addPoint11.x - addPoint10.x) / 2, addPoint10.y);
        pointList.add(newPoint2);
        PointF newPoint3 = new PointF(addPoint14.x, addPoint14.y - (addPoint14.y - addPoint11.y) / 2);
        pointList.add(newPoint3);
        pointList.add(addPoint14);
        PointF newPoint4 = new PointF(addPoint14.x, addPoint14.y + (addPoint17.y - addPoint14.y) / 2);
        pointList.add(newPoint4);
        PointF newPoint5 = new PointF(addPoint16.x + (addPoint17.x - addPoint16.x) / 2, addPoint16.y);
        pointList.add(newPoint5);
        pointList.add(addPoint16);
        PointF newPoint6 = new PointF(addPoint16.x - (addPoint16.x - addPoint15.x) / 2, addPoint16.y);
        pointList.add(newPoint6);
        PointF newPoint7 = new PointF(addPoint12.x, addPoint12.y + (addPoint15.y - addPoint12.y) / 2);
        pointList.add(newPoint7);
        pointList.add(addPoint12);
        PointF newPoint8 = new PointF(addPoint12.x, addPoint12.y - (addPoint12.y - addPoint9.y) / 2);
        pointList.add(newPoint8);
        pointList.add(addPoint13);

        // Outer ring around the inner grid
        PointF addPoint20 = new PointF(addPoint9.x - (doubleStepY), addPoint9.y - threeStepX);
        // Midpoint of the outer top edge, from outerLeft to right + doubleStepY.
        PointF addPoint21 = new PointF((addPoint20.x + (addPoint11.x + doubleStepY)) / 2, addPoint20.y);
        PointF addPoint22 = new PointF(addPoint11.x + (doubleStepY), addPoint20.y);
        PointF addPoint23 = new PointF(addPoint20.x, (addPoint20.y + (bottom + threeStepX)) / 2);
        PointF addPoint24 = new PointF(addPoint22.x, addPoint23.y);
        PointF addPoint25 = new PointF(addPoint20.x, bottom + threeStepX);
        PointF addPoint26 = new PointF(addPoint21.x, addPoint25.y);
        PointF addPoint27 = new PointF(addPoint22.x, addPoint25.y);

        // Indices 21 to 32 repeat the inner ring's order on the outer ring.
        PointF newPoint9 = new PointF(addPoint21.x - (addPoint21.x - addPoint20.x) / 2, addPoint21.y);
        pointList.add(newPoint9);
        pointList.add(addPoint21);
        PointF newPoint10 = new PointF(addPoint21.x + (addPoint22.x - addPoint21.x) / 2, addPoint21.y);
        pointList.add(newPoint10);
        PointF newPoint11 = new PointF(addPoint24.x, addPoint24.y - (addPoint24.y - addPoint22.y) / 2);
        pointList.add(newPoint11);
        pointList.add(addPoint24);
        PointF newPoint12 = new PointF(addPoint24.x, addPoint24.y + (addPoint27.y - addPoint24.y) / 2);
        pointList.add(newPoint12);
        PointF newPoint13 = new PointF(addPoint26.x + (addPoint27.x - addPoint26.x) / 2, addPoint26.y);
        pointList.add(newPoint13);
        pointList.add(addPoint26);
        PointF newPoint14 = new PointF(addPoint26.x - (addPoint26.x - addPoint25.x) / 2, addPoint26.y);
        pointList.add(newPoint14);
        PointF newPoint15 = new PointF(addPoint23.x, addPoint23.y + (addPoint25.y - addPoint23.y) / 2);
        pointList.add(newPoint15);
        pointList.add(addPoint23);
        PointF newPoint16 = new PointF(addPoint23.x, addPoint23.y - (addPoint23.y - addPoint20.y) / 2);
        pointList.add(newPoint16);

        return pointList;
    }

    /**
     * Multiplies x by width and y by height into a new array; a trailing unpaired value is left 0.
     */
    public static float[] scaleCoords(float[] coords, float width, float height) {
        float[] newCoords = new float[coords.length];
        for (int i = 0; i < coords.length / 2; i++) {
            newCoords[i * 2] = coords[i * 2] * width;
            newCoords[(i * 2) + 1] = coords[(i * 2) + 1] * height;
        }
        return newCoords;
    }

    /**
     * Each flag moves the ring points on the two adjacent sides nearest the flagged side onto that
     * side's line, on both rings. Left: 8 and 16 take the x of 18; 21 and 29 that of 31.
     */
    private static void alignPoints(List<PointF> pointList) {
        if ((edgeFlags & FLAG_LEFT) != 0) {
            PointF point18 = pointList.get(18);
            PointF point8 = pointList.get(8);
            PointF point16 = pointList.get(16);

            point8.x = point18.x;
            point16.x = point18.x;

            PointF point31 = pointList.get(31);
            PointF point21 = pointList.get(21);
            PointF point29 = pointList.get(29);

            point21.x = point31.x;
            point29.x = point31.x;
        }

        // Right: 10 and 14 take the x of 12; 23 and 27 that of 25.
        if ((edgeFlags & FLAG_RIGHT) != 0) {

            PointF point11 = pointList.get(12);
            PointF point10 = pointList.get(10);
            PointF point14 = pointList.get(14);

            point10.x = point11.x;
            point14.x = point11.x;

            PointF point24 = pointList.get(25);
            PointF point23 = pointList.get(23);
            PointF point27 = pointList.get(27);

            point23.x = point24.x;
            point27.x = point24.x;

        }

        // Top: 19 and 11 take the y of 9; 32 and 24 that of 22.
        if ((edgeFlags & FLAG_TOP) != 0) {
            PointF point6 = pointList.get(9);
            PointF point19 = pointList.get(19);
            PointF point11 = pointList.get(11);
            point19.y = point6.y;
            point11.y = point6.y;

            PointF point1 = pointList.get(22);
            PointF point32 = pointList.get(32);
            PointF point3 = pointList.get(24);
            point32.y = point1.y;
            point3.y = point1.y;
        }

        // Bottom: 17 and 13 take the y of 15; 30 and 26 that of 28.
        if ((edgeFlags & FLAG_BOTTOM) != 0) {
            PointF point15 = pointList.get(15);
            PointF point17 = pointList.get(17);
            PointF point13 = pointList.get(13);

            point17.y = point15.y;
            point13.y = point15.y;

            PointF point28 = pointList.get(28);
            PointF point30 = pointList.get(30);
            PointF point26 = pointList.get(26);

            point30.y = point28.y;
            point26.y = point28.y;


        }
    }


}
