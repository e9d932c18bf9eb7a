/*
 * Streams a local file into a content uri in 8 KB chunks and reports success as a boolean.
 */
package files;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCopier {

    /** Copies the file at srcPath into the content uri; false when anything fails. */
    public static boolean copyToUri(Context context, String srcPath, Uri uri) {
        if (uri == null) {
            return false;
        }
        // Both streams close on every exit, including the early return when the resolver gives no
        // stream.
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
