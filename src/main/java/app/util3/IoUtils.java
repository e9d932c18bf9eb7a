/*
 * Stream helpers that copy one stream into another, read a whole stream into a byte array, or
 * close without throwing.
 */
package app.util3;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class IoUtils {
    /**
     * Ignores null and swallows an IOException from close, so it can run in a finally block after
     * another error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copyStream(in, out, false, 1024);
    }

    /**
     * Reads up to bufferSize bytes per pass until read returns -1 and returns the total written.
     * Streams are closed only when closeStreams is true, and then even if a read or write throws.
     */
    public static long copyStream(InputStream in, OutputStream out, boolean closeStreams, int bufferSize) throws IOException {
        byte[] buffer;
        long total;
        int read;
        buffer = new byte[bufferSize];
        total = 0;
        try {
            while ((read = in.read(buffer, 0, bufferSize)) != -1) {
                total += read;
                out.write(buffer, 0, read);
            }
            return total;
        } finally {
            if (closeStreams) {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    public static byte[] readBytes(InputStream in, boolean closeStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copyStream(in, bytes, closeStream, 1024);
        return bytes.toByteArray();
    }
}
