package app.video.core.decode;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.welnolix.perfectme.MyApplication;

import java.util.Map;
import java.util.TreeMap;

/**
 * Decodes the thumbnails of one time range of a video on its own thread: the key frame at or
 * before every second of the range, scaled to at most 200 px. Frames come upright from the
 * retriever, so the rotation is not applied again.
 */
public class ThumbnailDiscoverer {
    private static final long STEP_US = 1_000_000L;
    private static final int MAX_SIDE = 200;

    public interface Listener {
        void onDiscovered(Map<Long, Bitmap> thumbnails);
    }

    private final String path;
    private final Uri uri;
    private final long startUs;
    private final long endUs;

    public ThumbnailDiscoverer(String path, int rotation, long startUs, long endUs) {
        this(path, null, startUs, endUs);
    }

    public ThumbnailDiscoverer(Uri uri, int rotation, long startUs, long endUs) {
        this(null, uri, startUs, endUs);
    }

    private ThumbnailDiscoverer(String path, Uri uri, long startUs, long endUs) {
        this.path = path;
        this.uri = uri;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    /**
     * The listener gets the frames by time (us) on the decoding thread, an empty map on failure.
     */
    public void discover(Listener listener) {
        new Thread(() -> {
            TreeMap<Long, Bitmap> thumbnails = new TreeMap<>();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (path != null) {
                    retriever.setDataSource(path);
                } else {
                    retriever.setDataSource(MyApplication.appContext, uri);
                }
                // The end is exclusive: 0..3,500,000 us gives frames at 0, 1, 2 and 3 s. An empty
                // or reversed range gives an empty map.
                for (long time = startUs; time < endUs; time += STEP_US) {
                    // The key frame at or before time is used, but it is stored under the asked
                    // time, not the frame's own time.
                    Bitmap frame = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                    if (frame != null) {
                        // Only scales down: 1000 x 500 gives 0.2, so 200 x 100. A 150 x 100 frame
                        // keeps its size.
                        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(frame.getWidth(), frame.getHeight()));
                        thumbnails.put(time, Bitmap.createScaledBitmap(frame,
                                Math.max(1, Math.round(frame.getWidth() * scale)),
                                Math.max(1, Math.round(frame.getHeight() * scale)), true));
                    }
                }
            } catch (Exception e) {
                // Frames decoded before a failure stay in the map.
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs after release, on the worker thread, on success and on failure alike.
            listener.onDiscovered(thumbnails);
        }, "ThumbnailDiscoverer").start();
    }
}
