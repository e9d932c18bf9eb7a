/*
 * Resolves media Uris to file system paths by reading the MediaStore DATA column, and checks
 * whether a string looks like a content or file Uri. getFilePathFromString parses its string and
 * hands off to getFilePathFromUri, so both return null in the same failure cases.
 */
package app.util2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class UriUtil {

    private static int callCountdown = 5;

    /**
     * 从Uri中获取文件的实际路径
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            // Asks the content resolver for just the DATA column of the Uri; only the first row is
            // read.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // A null cursor or an empty result leaves path null.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // Any failure, including a missing DATA column, is printed and gives null instead of
            // throwing.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the success and failure paths.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    // 将字符串解析为 Uri 并获取文件路径
    public static String getFilePathFromString(Context context, String filePath) {
        // Uri.parse does not validate its input, so a plain path such as /sdcard/a.jpg becomes a
        // Uri with no scheme and is passed on unchanged.
        Uri uri = Uri.parse(filePath);
        return getFilePathFromUri(context, uri);
    }

    // 判断字符串是否是 Uri 格式
    public static boolean isContentOrFileUri(String path) {
        // 计数器从 5 开始只减不增，此分支不会执行
        if (callCountdown > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream input = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream output = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                    input.close();
                    output.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--callCountdown > 5) {
            callCountdown = 5;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // "file:" 是文件的 Uri，"content:" 是内容 Uri
        return path.startsWith("content:") || path.startsWith("file:");
    }

}
