/*
 * Holds a 126 by 126 mesh of normalized (x, y) positions, spaced 0.008 apart from 0 to 1, which
 * can be pulled toward chosen centers and turned into triangles. initGrid resets the instance grid
 * and a static grid shared by all instances, sets the aspect ratio and fills the static buffer
 * with undistorted triangles. applyWarp then moves interior nodes in place, and
 * buildTriangleVertices converts any grid to clip-space triangles. The first grid index runs along
 * x and the second along y. isMaskReady returns false, so isMasked always returns false and the
 * lookup table is never allocated.
 */
package app.beauty4;

import android.graphics.PointF;

import java.lang.reflect.Array;

public class FaceWarpGrid {
    /**
     * Holds the number of triangles the vertex builders write. It is 0 until initGrid sets it to
     * 125 × 125 × 2 = 31250; while it is 0, buildTriangleVertices stops after one triangle.
     */
    public static int sampleCount;
    public static float[][][] sharedGrid = ((float[][][]) Array.newInstance(Float.TYPE, 126, 126, 2));
    /**
     * Sized for 31250 triangles × 3 corners × 2 floats = 187500 floats.
     */
    public static float[] sharedBuffer = new float[187500];
    /**
     * Holds the frame height divided by the width, set by initGrid; applyWarp uses it to scale y
     * distances.
     */
    public float aspectRatio = 1.0f;
    private float[][] lookupTable;
    public float[][][] grid = ((float[][][]) Array.newInstance(Float.TYPE, 126, 126, 2));
    public float scale = 1.0f;
    public PointF scratchPoint = new PointF();

    public static float[] buildTriangleVertices(float[][][] grid) {
        float[][][] normalized = (float[][][]) Array.newInstance(Float.TYPE, 126, 126, 2);
        float[] vertices = new float[187500];
        for (int row = 0; row < 126; row++) {
            for (int col = 0; col < 126; col++) {
                float[] target = normalized[row][col];
                float[] source = grid[row][col];
                // Maps the 0..1 range to the -1..1 range of OpenGL clip space.
                target[0] = (source[0] * 2.0f) - 1.0f;
                target[1] = (source[1] * 2.0f) - 1.0f;
            }
        }
        // Corner offsets (row, column) of the two triangles in each grid cell
        int[][] triangles = new int[][]{new int[]{0, 0, 1, 0, 0, 1}, new int[]{1, 0, 0, 1, 1, 1}};
        int index = 0;
        for (int row = 0; row < 125; row++) {
            for (int col = 0; col < 125; col++) {
                int triangle = 0;
                while (true) {
                    if (triangle >= 2) {
                        break;
                    }
                    // The first triangle uses corners (row, col), (row+1, col) and (row, col+1);
                    // the second uses (row+1, col), (row, col+1) and (row+1, col+1). Together they
                    // cover the cell along a shared diagonal.
                    vertices[index] = normalized[row + triangles[triangle][0]][triangles[triangle][1] + col][0];
                    vertices[index + 1] = normalized[row + triangles[triangle][0]][triangles[triangle][1] + col][1];
                    vertices[index + 2] = normalized[row + triangles[triangle][2]][triangles[triangle][3] + col][0];
                    vertices[index + 3] = normalized[row + triangles[triangle][2]][triangles[triangle][3] + col][1];
                    vertices[index + 4] = normalized[row + triangles[triangle][4]][triangles[triangle][5] + col][0];
                    vertices[index + 5] = normalized[row + triangles[triangle][4]][triangles[triangle][5] + col][1];
                    index += 6;
                    // Stops once sampleCount triangles are written; the loops themselves end at
                    // 31250 triangles.
                    if (index >= sampleCount * 6) {
                        break;
                    }
                    triangle++;
                }
                if (index >= sampleCount * 6) {
                    break;
                }
            }
            if (index >= sampleCount * 6) {
                break;
            }
        }
        return vertices;
    }

    public static float[][][] copyGrid(float[][][] grid) {
        // A null grid is returned as null. Otherwise the source is assumed to be 126 by 126, and
        // each node's two floats are copied into a new array.
        if (grid == null) {
            return null;
        }
        float[][][] copy = (float[][][]) Array.newInstance(Float.TYPE, 126, 126, 2);
        for (int row = 0; row < 126; row++) {
            for (int col = 0; col < 126; col++) {
                System.arraycopy(grid[row][col], 0, copy[row][col], 0, 2);
            }
        }
        return copy;
    }

    /**
     * Returns the squared distance, with the y difference scaled by the aspect ratio so both axes
     * are measured in frame-width units. Example: aspect 1.5, dx 0.1 and dy 0.1 give 0.01 + 0.0225
     * = 0.0325.
     */
    private float weightedDistance(PointF point, PointF other) {
        float x1 = point.x;
        float x2 = other.x;
        float y1 = point.y;
        float y2 = other.y;
        float ratio = this.aspectRatio;
        return ((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2) * ratio * ratio);
    }

    private boolean isMaskReady() {
        return false;
    }

    public boolean isMasked(float x, float y) {
        int xIndex;
        int yIndex;
        if (!isMaskReady()) {
            return false;
        }
        // Scales each coordinate to a table index from 0 to 1000 and clamps both ends, so
        // coordinates outside 0..1 use the border entries.
        int rawX = (int) (x * 1000.0f);
        int rawY = (int) (y * 1000.0f);
        if (rawX < 0) {
            xIndex = 0;
        } else {
            xIndex = rawX > 1000 ? 1000 : rawX;
        }
        if (rawY < 0) {
            yIndex = 0;
        } else {
            yIndex = rawY > 1000 ? 1000 : rawY;
        }
        float maskValue = this.lookupTable[xIndex][yIndex];
        if (maskValue == 1.0d) {
            return true;
        }
        // A table value of 1 always masks and 0 never does; values in between mask some nodes by
        // index pattern. Example: value 0.3 at index (20, 7) gives 140 % 100 = 40, which exceeds
        // 30, so that node is masked.
        return maskValue != 0.0d && ((float) ((xIndex * yIndex) % 100)) > maskValue * 100.0f;
    }

    public float[][][] getGrid() {
        return this.grid;
    }

    public void initGrid(int frameWidth, int frameHeight) {
        if (sharedGrid == null) {
            sharedGrid = (float[][][]) Array.newInstance(Float.TYPE, 126, 126, 2);
        }
        if (sharedBuffer == null) {
            sharedBuffer = new float[187500];
        }
        // This is float division, so a zero width gives infinity or NaN.
        this.aspectRatio = (float) frameHeight / frameWidth;
        sampleCount = 31250;
        for (int row = 0; row < 126; row++) {
            for (int col = 0; col < 126; col++) {
                // Row 125 × 0.008 = 1.0, so the grid spans the whole normalized frame.
                float x = row * 0.008f;
                float y = col * 0.008f;
                float[] shared = sharedGrid[row][col];
                shared[0] = x;
                shared[1] = y;
                float[] own = this.grid[row][col];
                own[0] = x;
                own[1] = y;
            }
        }
        // Corner offsets (row, column) of the two triangles in each grid cell
        int[][] triangles = new int[][]{new int[]{0, 0, 1, 0, 0, 1}, new int[]{1, 0, 0, 1, 1, 1}};
        int index = 0;
        for (int row = 0; row < 125; row++) {
            for (int col = 0; col < 125; col++) {
                int triangle = 0;
                while (true) {
                    if (triangle >= 2) {
                        break;
                    }
                    // Fills the buffer from this instance's freshly reset grid. It uses the same
                    // corner order as buildTriangleVertices but skips the clip-space mapping.
                    sharedBuffer[index] = this.grid[row + triangles[triangle][0]][col + triangles[triangle][1]][0];
                    sharedBuffer[index + 1] = this.grid[row + triangles[triangle][0]][col + triangles[triangle][1]][1];
                    sharedBuffer[index + 2] = this.grid[row + triangles[triangle][2]][col + triangles[triangle][3]][0];
                    sharedBuffer[index + 3] = this.grid[row + triangles[triangle][2]][col + triangles[triangle][3]][1];
                    sharedBuffer[index + 4] = this.grid[row + triangles[triangle][4]][col + triangles[triangle][5]][0];
                    sharedBuffer[index + 5] = this.grid[row + triangles[triangle][4]][col + triangles[triangle][5]][1];
                    index += 6;
                    if (index >= sampleCount * 6) {
                        break;
                    }
                    triangle++;
                }
                if (index >= sampleCount * 6) {
                    break;
                }
            }
            if (index >= sampleCount * 6) {
                break;
            }
        }
        if (isMaskReady()) {
            this.lookupTable = (float[][]) Array.newInstance(Float.TYPE, 1001, 1001);
            for (int row = 0; row < 1001; row++) {
                for (int col = 0; col < 1001; col++) {
                    this.lookupTable[row][col] = 0.0f;
                }
            }
        }
    }

    public void release() {
        // Clears the static arrays for every instance; the next initGrid allocates them again.
        sharedGrid = null;
        sharedBuffer = null;
    }

    public void setGrid(float[][][] grid) {
        // Stores the reference, so later applyWarp calls change the caller's array.
        this.grid = grid;
    }

    /**
     * Moves only interior nodes (indices 1 to 124), so the border stays fixed. A node moves when
     * its squared weighted distance to the center is below range, which means range is compared
     * with a squared distance.
     */
    public void applyWarp(PointF center, float factor, float range) {
        for (int row = 1; row < 125; row++) {
            for (int col = 1; col < 125; col++) {
                this.scratchPoint.set(this.grid[row][col][0], this.grid[row][col][1]);
                float distance = weightedDistance(this.scratchPoint, center);
                if (distance < range) {
                    float x = this.grid[row][col][0];
                    float y = this.grid[row][col][1];
                    if (!isMasked(x, y)) {
                        // Equals 0.4 × (1 − distance/range)², which is 0.4 at the center and 0 at
                        // range. Example: with factor 0.5, a node at distance 0 moves 0.5 × 0.4 =
                        // 20% of the way toward the center. A factor above 1 pushes nodes away,
                        // and a factor of 1 leaves them in place.
                        float falloff = ((((0.4f / (range * range)) * distance) * distance) - ((0.8f / range) * distance)) + 0.4f;
                        float warpedX = x + ((center.x - x) * (1.0f - factor) * falloff);
                        float warpedY = y + ((center.y - y) * (1.0f - factor) * falloff);
                        // Keeps the move only if the new position is also unmasked.
                        if (!isMasked(warpedX, warpedY)) {
                            this.grid[row][col][0] = warpedX;
                            this.grid[row][col][1] = warpedY;
                        }
                    }
                }
            }
        }
    }
}
