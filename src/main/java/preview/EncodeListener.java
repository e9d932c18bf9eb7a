/*
 * Adapter that lets a subclass implement just five events while still meeting the whole
 * FrameListener contract: five callbacks forward to the abstract methods with their arguments
 * unchanged, and every other callback does nothing.
 */
package preview;

/**
 * Transcode events of an {@link EncodingDrawer}, read from its frame callbacks: the surface set up
 * (prepared), torn down on an error (failure), range updates (progress), the muxer stopped at the
 * end (success) and playback stopped early (cancelled).
 */
public abstract class EncodeListener implements FrameListener {

    public abstract void onPrepared();

    public abstract void onFailure();

    public abstract void onProgress(long processed, long total, long secondaryProcessed, long secondaryTotal);

    public abstract void onSuccess();

    public abstract void onCancelled(long transcodedDuration);

    @Override
    public void onSurfaceCreated() {
        onPrepared();
    }

    @Override
    public void onSurfaceDestroyed() {
        onFailure();
    }

    @Override
    public void onRange(long pts, long start, long end, long duration) {
        // Arguments pass by position: processed is pts, total is start, secondaryProcessed is end
        // and secondaryTotal is duration.
        onProgress(pts, start, end, duration);
    }

    @Override
    public void onReady() {
        onSuccess();
    }

    @Override
    public void onSeek(long pts) {
        // The seek position is reported as the transcoded duration.
        onCancelled(pts);
    }

    @Override
    public void onViewChanged() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean onNeedFrame(long frame) {
        // Every frame is accepted.
        return true;
    }

    @Override
    public void onTick() {
    }

    @Override
    public void onMeta(long startTimeUs, long endTimeUs, long durationUs, long loopStartUs, long loopEndUs, boolean startRendering) {
    }

    @Override
    public void onContextCreated() {
    }

    @Override
    public void onContextShutdown() {
    }

    @Override
    public void onContextReady() {
    }

    @Override
    public void onFrame(long pts) {
    }
}
