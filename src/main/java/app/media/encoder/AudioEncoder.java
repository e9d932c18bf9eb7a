/*
 * Encodes raw audio bytes to AAC with a MediaCodec that is drained by the MediaEncoder background
 * thread. The base constructor starts that thread, and configure then creates and starts the
 * codec. Callers push data with enqueueRawData, which fills one codec input buffer per call and
 * wakes the drain thread through notifyDataReady. Once signalStop has run, enqueueRawData queues
 * no more input.
 */
package app.media.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.media.MediaType2;

public class AudioEncoder extends MediaEncoder {
    public AudioEncoder(EncoderListener listener) {
        super(listener, MediaType2.AUDIO);
        configure();
    }

    private void configure() {
        // The lookup is only a guard: with no AAC encoder on the device, codec stays null and
        // nothing is started.
        MediaCodecInfo codecInfo = findEncoderFor(MediaFormat.MIMETYPE_AUDIO_AAC);
        if (codecInfo == null) {
            return;
        }
        // Asks for 44100 Hz stereo AAC-LC at 192000 bit/s, with input buffers sized for up to
        // 102400 bytes per queued chunk.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, 12);
        format.setInteger("bitrate", 192000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, 2);
        }
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        int inputSize = 102400;
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, inputSize);
        try {
            this.codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Configure and start must run in this order, and both must finish before the first
        // enqueueRawData call dequeues an input buffer.
        this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.codec.start();
    }

    /**
     * Scans every codec on the device. Because break leaves only the inner loop, the result is the
     * last encoder in list order that names the MIME type, ignoring case, or null if none does.
     */
    private MediaCodecInfo findEncoderFor(String mimeType) {
        MediaCodecInfo result = null;
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (String str : types) {
                    if (str.equalsIgnoreCase(mimeType)) {
                        result = codecInfo;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when the bytes were queued. It returns false after signalStop, or when no
     * input buffer frees up within 10000 µs, in which case the frame is logged as dropped.
     */
    public boolean enqueueRawData(byte[] audio, int length, long presentationTimeUs) {
        if (this.warmupCount > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        int read2 = read;
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read2);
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
        int i = this.warmupCount;
        this.warmupCount = i - 1;
        if (this.warmupCount > 5) {
            this.warmupCount = 5;
        }
        if (!isInputAvailable()) {
            return false;
        }
        int index = this.codec.dequeueInputBuffer(10000L);
        if (index >= 0) {
            ByteBuffer buffer2 = this.codec.getInputBuffers()[index];
            // The whole array is copied into the buffer, but the codec is told it holds length
            // bytes starting at offset 0. A null array copies nothing, and length is still queued.
            buffer2.clear();
            if (audio != null) {
                buffer2.put(audio);
            }
            this.codec.queueInputBuffer(index, 0, length, presentationTimeUs, 0);
            // Wakes the encode loop waiting on dataLock so it drains whatever the codec has output
            // so far.
            notifyDataReady();
            return true;
        }
        Log.e(getClass().getSimpleName(), "enqueueRawData: frame dropping " + presentationTimeUs);
        return false;
    }
}
