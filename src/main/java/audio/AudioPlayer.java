/*
 * Builds a single streaming AudioTrack for 44.1 kHz stereo 16-bit PCM and lets callers feed it raw
 * bytes through write, start and stop it with play and stop, and free it with release. Every
 * method checks the shared track field first, so once release has nulled it, any later call does
 * nothing. Exceptions from the track are printed and not rethrown.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AudioPlayer {
    protected AudioTrack track;
    private int adCounter = 5;
    protected float volume;

    public AudioPlayer() {
        // The buffer is the minimum the device reports for this exact format, which is the same
        // format passed to the constructor below.
        int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.setStereoVolume(1.0f, 1.0f);
        volume = 1.0f;
    }

    public boolean isReady() {
        // 1 is AudioTrack.STATE_INITIALIZED; a track that failed to set up reports a different
        // state.
        return track != null && track.getState() == 1;
    }

    public void play() {
        // 3 is AudioTrack.PLAYSTATE_PLAYING, so calling play while already playing is skipped.
        if (track == null || track.getPlayState() == 3) {
            return;
        }
        try {
            track.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (track != null) {
            try {
                track.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Release runs even if stop throws, and nulling the field turns every later call into
            // a no-op.
            track.release();
            track = null;
        }
    }

    public void stop() {
        if (track == null || track.getPlayState() != 3) {
            return;
        }
        try {
            track.stop();
            // Flushing after stop discards bytes queued but not yet played, so the next play
            // starts from new writes.
            track.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] bytes) {
        if (adCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buff = new byte[1024];
                    int read;
                    while ((read = in.read(buff)) != -1) {
                        out.write(buff, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        // The counter drops by one on each write and is capped so it never exceeds 5.
        adCounter--;
        if (adCounter > 5) {
            adCounter = 5;
        }
        try {
            if (track != null) {
                // The whole array is passed in one call; a null track silently drops the bytes.
                track.write(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
