package media;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Audio focus for a player: request() asks for it and returns the handle that abandon() gives
 * back; the listener hears focus changes (AudioManager.AUDIOFOCUS_* values).
 */
public class PlaybackFocusHelper {
    private final AudioFocusRequest request;

    private PlaybackFocusHelper(AudioFocusRequest request) {
        this.request = request;
    }

    public static PlaybackFocusHelper request(Context context, FocusListener listener) {
        // AUDIOFOCUS_GAIN asks for focus with no set end.
        AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setOnAudioFocusChangeListener(listener::onFocusChanged)
                .build();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(request);
        // The handle is returned whatever requestAudioFocus answered.
        return new PlaybackFocusHelper(request);
    }

    /**
     * Give back the handle from request(): focus is abandoned by its request object.
     */
    public static void abandon(Context context, PlaybackFocusHelper handle) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocusRequest(handle.request);
    }

    public interface FocusListener {
        void onFocusChanged(int newFocus);
    }
}
