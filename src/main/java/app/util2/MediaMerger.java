/*
 * Concatenates MP4 files with the mp4parser library: each input path is parsed into a Movie, sound
 * and video tracks are gathered in input order, and each group is joined into one appended track.
 * The combined movie is written through the content resolver for content and file URIs, or to a
 * plain path otherwise. Also opens read-only descriptors for URIs and finds the first video track
 * of a MediaExtractor.
 */
package app.util2;

import android.content.Context;
import android.media.MediaExtractor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class MediaMerger {
    /**
     * A null descriptor from the resolver becomes IllegalArgumentException; a missing file
     * surfaces as FileNotFoundException.
     */
    public static ParcelFileDescriptor openUriDescriptor(Context context, Uri uri) throws FileNotFoundException {
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        if (descriptor == null) {
            throw new IllegalArgumentException("Uri is invalid");
        } else {
            return descriptor;
        }
    }

    /**
     * Each element of the raw inputPaths list is cast to String. Returns true only after the
     * container is written; any exception, an unparsable input included, is printed and gives
     * false.
     */
    public static boolean mergeMovies(Context context, String outputPath, List inputPaths) {
        FileChannel channel = null;
        FileOutputStream stream = null;
        ParcelFileDescriptor descriptor = null;

        try {
            int count = inputPaths.size();
            Movie[] movies = new Movie[count];
            Iterator pathIterator = inputPaths.iterator();
            int index = 0;

            while (pathIterator.hasNext()) {
                String path = (String) pathIterator.next();
                movies[index] = MovieCreator.build(path);
                ++index;
            }

            List videoTracks = new LinkedList();
            List audioTracks = new LinkedList();

            for (int movieIndex = 0; movieIndex < count; ++movieIndex) {
                Iterator trackIterator = movies[movieIndex].getTracks().iterator();

                while (trackIterator.hasNext()) {
                    Track track = (Track) trackIterator.next();
                    // Tracks whose handler is neither "soun" nor "vide" are dropped.
                    if (track.getHandler().equals("soun")) {
                        audioTracks.add(track);
                    }

                    if (track.getHandler().equals("vide")) {
                        videoTracks.add(track);
                    }
                }
            }

            Movie result = new Movie();
            // AppendTrack plays tracks back to back in list order, so inputs A then B give A's
            // audio followed by B's. A kind no input has is left out rather than added empty.
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack((Track[]) audioTracks.toArray(new Track[0])));
            }

            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack((Track[]) videoTracks.toArray(new Track[0])));
            }

            Container container = (new DefaultMp4Builder()).build(result);
            // Content and file URIs go through the content resolver, anything else is a plain path
            if (outputPath.startsWith("content:") || outputPath.startsWith("file:")) {
                // Stream and descriptor are kept in the outer variables so finally closes them
                // along with the channel.
                descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(outputPath), "w");
                stream = new FileOutputStream(descriptor.getFileDescriptor());
                channel = stream.getChannel();
            } else {
                // RandomAccessFile in "rw" mode creates the file if missing.
                channel = (new RandomAccessFile(outputPath, "rw")).getChannel();
            }

            container.writeContainer(channel);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the index of the first track whose "mime" starts with "video/", e.g.
     * [audio/mp4a-latm, video/avc] gives 1, or -1 when none does.
     */
    public static int findVideoTrack(MediaExtractor extractor) {
        int trackCount = extractor.getTrackCount();

        for (int i = 0; i < trackCount; ++i) {
            if (extractor.getTrackFormat(i).getString("mime").startsWith("video/")) {
                return i;
            }
        }

        return -1;
    }
}
