/*
 * Holder for a start and end time and a frame index that starts at -1; onSizeChanged is an empty
 * hook.
 */
package texture;

public class TextureParams {

    public long startTime;
    public long endTime;

    public int frameIndex = -1;

    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void onSizeChanged(int width, int height) {

    }
}
