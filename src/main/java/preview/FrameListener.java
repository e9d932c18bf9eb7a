/*
 * Receives PreviewDrawer's surface, GL context, playback, seek and frame events; the boolean from
 * onNeedFrame decides whether the frame at that time is rendered.
 */
package preview;

public interface FrameListener {

    void onViewChanged();
    void onStart();
    boolean onNeedFrame(long frame);
    void onTick();
    void onSeek(long pts);
    void onRange(long pts, long start, long end, long duration);
    void onMeta(long startTimeUs, long endTimeUs, long durationUs, long loopStartUs, long loopEndUs, boolean startRendering);
    void onReady();

    void onContextCreated();

    void onContextShutdown();

    void onContextReady();

    void onFrame(long pts);

    void onSurfaceDestroyed();

    void onSurfaceCreated();
}
