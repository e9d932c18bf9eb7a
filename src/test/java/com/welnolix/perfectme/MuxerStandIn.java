package com.welnolix.perfectme;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

/**
 * Stand-in for the device's MediaMuxer (a host part; Robolectric's writes the samples' bytes one after another, with no
 * MP4 boxes), registered for every run in robolectric.properties: each track keeps its samples, and stop writes them
 * as an MP4 file through isoparser (a "vide" track of avc1 samples or a "soun" one of mp4a samples, each sample lasting
 * until the next one's time), so mp4parser's MovieCreator reads it back. {@link #frames} gives a file's video samples.
 */
@Implements(MediaMuxer.class)
public class MuxerStandIn extends ShadowMediaMuxer {
    /**
     * Both maps are keyed by the muxer handle and hold an entry from nativeSetup until nativeStop
     * removes it.
     */
    private static final Map<Long, FileDescriptor> files = new ConcurrentHashMap<>();
    private static final Map<Long, List<Samples>> tracks = new ConcurrentHashMap<>();

    @Implementation
    protected static long nativeSetup(FileDescriptor fd, int format) throws IOException {
        // The base setup keeps its own handle and file state, so its stop can still close the
        // file.
        long muxer = ShadowMediaMuxer.nativeSetup(fd, format);
        files.put(muxer, fd);
        tracks.put(muxer, new ArrayList<>());
        return muxer;
    }

    @Implementation
    protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
        List<String> names = Arrays.asList(keys);
        // Video formats must carry width and height. Any other format is taken as audio and must
        // carry a channel count and a sample rate.
        Samples track = new Samples((String) values[names.indexOf(MediaFormat.KEY_MIME)]);
        if (track.getHandler().equals("vide")) {
            VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);   // avc1
            entry.setWidth((Integer) values[names.indexOf(MediaFormat.KEY_WIDTH)]);
            entry.setHeight((Integer) values[names.indexOf(MediaFormat.KEY_HEIGHT)]);
            // These are fixed values: 24-bit depth, one frame per sample, 72 dpi.
            entry.setDepth(24);
            entry.setFrameCount(1);
            entry.setHorizresolution(72);
            entry.setVertresolution(72);
            // The size is copied into the track metadata as well.
            track.meta.setWidth(entry.getWidth());
            track.meta.setHeight(entry.getHeight());
            track.stsd.addBox(entry);
        } else {
            AudioSampleEntry entry = new AudioSampleEntry(AudioSampleEntry.TYPE3);   // mp4a
            entry.setChannelCount((Integer) values[names.indexOf(MediaFormat.KEY_CHANNEL_COUNT)]);
            entry.setSampleRate((Integer) values[names.indexOf(MediaFormat.KEY_SAMPLE_RATE)]);
            // Audio samples are declared 16 bits wide.
            entry.setSampleSize(16);
            track.stsd.addBox(entry);
        }
        List<Samples> all = tracks.get(muxer);
        all.add(track);
        // A track's index is its position in this muxer's list, counting from 0.
        return all.size() - 1;
    }

    @Implementation
    protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buf, int offset, int size, long timeUs, int flags) {
        ByteBuffer sample = ByteBuffer.allocate(size);
        // The bytes from offset to offset + size are copied through a duplicate, so the caller's
        // position and limit stay put and later changes to its buffer never reach the kept sample.
        sample.put((ByteBuffer) buf.duplicate().limit(offset + size).position(offset)).flip();
        Samples t = tracks.get(muxer).get(track);
        t.samples.add(new SampleImpl(sample));
        t.times.add(timeUs);
    }

    @Implementation
    protected static void nativeStop(long muxer) {
        Movie movie = new Movie();
        for (Samples t : tracks.remove(muxer)) movie.addTrack(t);
        try {
            // The file is written before the base stop closes the descriptor, and both map entries
            // for this muxer are removed.
            new DefaultMp4Builder().build(movie).writeContainer(new FileOutputStream(files.remove(muxer)).getChannel());
        } catch (IOException e) {
            throw new RuntimeException("Unable to write the MP4 file.", e);
        }
        ShadowMediaMuxer.nativeStop(muxer);   // closes the file
    }

    /** The video samples of an MP4 file, one after another, as MovieCreator reads them back. */
    public static byte[] frames(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Track t : MovieCreator.build(path).getTracks()) {
            // Only "vide" tracks add bytes; audio samples are skipped.
            for (int i = 0; t.getHandler().equals("vide") && i < t.getSamples().size(); i++) t.getSamples().get(i).writeTo(Channels.newChannel(out));
        }
        return out.toByteArray();
    }

    /** A track's format and samples, as mp4parser builds a file of them. */
    private static class Samples extends AbstractTrack {
        final SampleDescriptionBox stsd = new SampleDescriptionBox();
        final TrackMetaData meta = new TrackMetaData();
        final List<Sample> samples = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        private final String handler;

        Samples(String mime) {
            super(mime);
            // Any MIME type that does not start with video/ is treated as sound.
            handler = mime.startsWith("video/") ? "vide" : "soun";
            meta.setTimescale(1_000_000);   // the samples' times are in microseconds
        }

        @Override
        public long[] getSampleDurations() {
            long[] d = new long[times.size()];
            // Each sample lasts until the next one's time, never below 0: times 0, 33333, 66666
            // give 33333, 33333 and, copied for the last, 33333. A lone sample lasts 0.
            for (int i = 0; i + 1 < d.length; i++) d[i] = Math.max(0, times.get(i + 1) - times.get(i));
            if (d.length > 1) d[d.length - 1] = d[d.length - 2];   // the last lasts as long as the one before
            return d;
        }

        @Override public SampleDescriptionBox getSampleDescriptionBox() { return stsd; }
        @Override public TrackMetaData getTrackMetaData() { return meta; }
        @Override public String getHandler() { return handler; }
        @Override public List<Sample> getSamples() { return samples; }
        @Override public void close() { }
    }
}
