/*
 * Copies media from content URIs or file paths into chosen destinations and skips the work when
 * the destination already exists. Content URIs are read through the ContentResolver and streamed
 * to disk in 8 KB chunks, while plain paths go through FileUtils.copyFile. refreshFile adds a
 * temp-file step so that a failed copy is discarded rather than left at the destination. It also
 * finds the newest image through MediaStore and offers small checks for the SDK level and the
 * content scheme.
 */
package app.util7;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.util6.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MediaCopyUtil {

    public static void copyUriIfAbsent(Context context, String filePath, String copyToPath) {
        // A null source or an existing destination means there is nothing to do; copyToPath must
        // be non-null, since File rejects a null path.
        if (filePath == null || new File(copyToPath).exists()) {
            return;
        }
        // A plain file path parses to a URI with no authority, so copyUriToFile copies nothing for
        // it.
        copyUriToPath(context, Uri.parse(filePath), copyToPath);
    }

    public static void downloadIfAbsent(String filePath, String copyToPath) {
        if (!new File(copyToPath).exists()) {
            FileUtils.copyFile(filePath, copyToPath);
        }
    }

    /**
     * Replaces file with the stream's bytes and creates its parent directories first. With a null
     * stream nothing is written, and the same file is returned.
     */
    private static File writeStreamToFile(InputStream inputStream, File file) throws IOException {
        if (inputStream != null) {
            byte[] buffer = new byte[8192];
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            file.createNewFile();
            OutputStream fileOutputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            // Errors while reading or writing propagate to the caller; only a failure on close is
            // caught here.
            fileOutputStream.flush();
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Does nothing when destPath already exists. The copy goes to destPath + "temp" first and is
     * renamed onto destPath only if it was produced.
     */
    public static void refreshFile(Context application, String sourcePath, String destPath) {
        // Example: destPath "/x/a.mp4" is copied to "/x/a.mp4temp" and then renamed onto
        // "/x/a.mp4".
        if (sourcePath != null && !new File(destPath).exists()) {
            FileUtils.prepareFile(new File(destPath));
            String tempPath = destPath + "temp";
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            boolean copied = true;
            // A content URI counts as copied when copyUriToPath returns a path; a file path uses
            // the boolean from copyFile.
            if (isContentUri(sourcePath)) {
                copied = copyUriToPath(application, Uri.parse(sourcePath), tempPath) != null;
            } else {
                copied = FileUtils.copyFile(sourcePath, tempPath);
            }
            File destFile = new File(destPath);
            // Clears destPath before the temp file is moved onto it.
            if (destFile.exists()) {
                destFile.delete();
            }
            // The temp file is moved only when the copy reported success; otherwise any partial
            // temp file is deleted.
            if (tempFile.exists()) {
                if (copied) {
                    tempFile.renameTo(destFile);
                } else {
                    tempFile.delete();
                }
            }
        }
    }

    /**
     * Returns the written file's path, or null when the URI has no authority or when opening or
     * writing throws. An opened input stream is closed on every path.
     */
    public static String copyUriToFile(Context context, Uri uri, File file) {
        String path = null;
        if (uri.getAuthority() != null) {
            InputStream openInputStream = null;
            try {
                openInputStream = context.getContentResolver().openInputStream(uri);
                path = writeStreamToFile(openInputStream, file).getPath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (openInputStream != null) {
                    try {
                        openInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return path;
    }

    public static String copyUriToPath(Context context, Uri uri, String path) {
        return copyUriToFile(context, uri, new File(path));
    }

    /**
     * Reads external images sorted newest first by modification date and returns the _data path of
     * the first row. It returns null when there is no row, no such column, or the query throws,
     * and the cursor is closed in finally.
     */
    public static String queryLatestImagePath(Context context) {
        Cursor query = null;
        try {
            query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "date_modified"}, null, null, "date_modified DESC");
            if (query != null && query.moveToFirst()) {
                int columnIndex = query.getColumnIndex("_data");
                if (columnIndex >= 0) {
                    return query.getString(columnIndex);
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (query != null && !query.isClosed()) {
                query.close();
            }
        }
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isContentUri(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("content://");
    }
}
