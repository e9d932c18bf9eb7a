/*
 * Helpers that classify URI strings and resolve a content URI to a file path through the content
 * resolver.
 */
package app.util6;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public abstract class UriUtils {
    /**
     * Null or empty input returns false. The prefix test is case sensitive and needs no slashes,
     * so "file:x" passes and "FILE:x" fails.
     */
    public static boolean isContentOrFileUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        return uri.startsWith("content:") || uri.startsWith("file:");
    }

    // Reads the file path from the "_data" column; returns null when it cannot be resolved.
    public static String getFilePathFromUri(Context context, Uri uri) {
        Cursor cursor = null;

        try {
            String column = "_data";
            // Queries only the _data column. A null cursor, an empty result or a missing column
            // all end in null; the missing column throws and is caught. The finally block closes
            // the cursor even after the early return.
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return null;
    }

    /**
     * Parses the string with Uri.parse and returns getFilePathFromUri's result.
     */
    public static String getFilePathFromUriString(Context context, String uri) {
        return getFilePathFromUri(context, Uri.parse(uri));
    }
}
