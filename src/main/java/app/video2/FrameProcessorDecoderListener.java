/*
 * Connects MediaDecoder callbacks to a VideoFrameProcessor's detectors. When the decoder drains
 * its end-of-stream buffer, each detector is given the duration and the last frame time. Decoding
 * then either pauses and reports completion on the main thread, if every detector is satisfied, or
 * seeks back to 0 for another pass. For each decoded frame, shouldHold reports whether any
 * detector still needs that timestamp.
 */
package app.video2;

import app.discover.TimeRangeTracker;
import app.segment.Detector;
import app.util6.ThreadUtil;

import java.util.List;

class FrameProcessorDecoderListener implements MediaDecoder.DecoderCallback {
    final VideoFrameProcessor processor;

    FrameProcessorDecoderListener(VideoFrameProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onDrained() {
        // Iterates a snapshot, so detectors added concurrently do not disturb the loop.
        for (Detector detector : (List<Detector>) processor.copyListeners()) {
            detector.processRange(processor.decoder.getDurationUs(), processor.decoder.getLastPresentationUs());
        }
        if (processor.allListenersReady()) {
            processor.decoder.pauseDecode();
            if (processor.listener != null) {
                ThreadUtil.runOnMain(() -> processor.listener.onAllDone());
            }
            TimeRangeTracker.getInstance().onProgressComplete();
        } else {
            // Restarting at 0 repeats the pass until allListenersReady accepts the collected frame
            // times.
            processor.seek(0);
        }
    }

    @Override
    public boolean shouldHold(long presentationTimeUs) {
        for (Detector detector : (List<Detector>) processor.copyListeners()) {
            // One detector still missing this time is enough to render the frame to the surface;
            // returning false makes the decoder drop it.
            if (!detector.isDetected(presentationTimeUs)) {
                return true;
            }
        }
        return false;
    }
}
