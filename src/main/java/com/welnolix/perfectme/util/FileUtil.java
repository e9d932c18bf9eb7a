/*
 * Reads and writes the app's files: bitmaps and text come from the APK's assets or from the
 * private files directory, and bitmaps, strings and raw bytes are written back to that directory
 * or to a given path. getBitmapFromPrivate and isBitmapFromPrivate try assets first under the
 * given name, then filesDir under the name from PathUtil.getFileNameFromUrl, while
 * getStringFromPrivate tries filesDir first and falls back to assets. The read and write methods
 * catch their failures, print them and return null, an empty string, false or nothing; readParse
 * instead throws. getSdImages lists a folder's png and jpg files sorted by a reduced timestamp,
 * and readParse and getJasonString fetch text over HTTP on the calling thread.
 */
package com.welnolix.perfectme.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.welnolix.perfectme.bean.TimeComparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import androidx.core.util.Consumer;

/**
 * 读文件的工具类
 */

public class FileUtil {

    //先从Asset读取Bitmap，读不到再从filesDir中读取
    public static Bitmap getBitmapFromPrivate(Context context, String fileName) {
        Bitmap image = getBitmapFromAsset(context, fileName);
        if (image == null) {
            // The filesDir lookup uses the reduced name, which is the same reduction
            // NetworkUtil.downloadFile applies when it passes a name to FileRequest.
            fileName = PathUtil.getFileNameFromUrl(fileName);
            try {
                InputStream is = context.openFileInput(fileName);
                // decodeStream returns null when the bytes are not a decodable image, so a present
                // but damaged file also gives null.
                image = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                image = null;
            }
        }
        return image;
    }

    //判断Asset或filesDir中是否含有Bitmap
    public static boolean isBitmapFromPrivate(Context context, String fileName) {
        // Starts true so that a decodable asset counts as present; each lookup decodes the whole
        // image only to test it.
        boolean image = true;
        if (getBitmapFromAsset(context, fileName) == null) {
            fileName = PathUtil.getFileNameFromUrl(fileName);
            try {
                InputStream is = context.openFileInput(fileName);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // A file that opens but does not decode still counts as absent.
                image = bitmap == null ? false : true;
            } catch (Exception e) {
                e.printStackTrace();
                image = false;
            }
        }
        return image;
    }

    //从filesDir中读取string，失败时从Asset中读取
    public static String getStringFromPrivate(Context context, String fileName) {
        String stickerJson = null;
        try {
            // Unlike the bitmap readers, filesDir is tried first, so a saved copy under the same
            // name overrides the bundled asset.
            InputStream is = context.openFileInput(fileName);
            //获取文件的字节数
            int lenght = is.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            is.read(buffer);
            //将byte数组转换成字符串
            stickerJson = new String(buffer);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback gives an empty string when the asset is missing too, so this method
            // does not return null and callers such as NetworkUtil.updateFile can call length() on
            // the result.
            stickerJson = getStringFromAsset(context, fileName);
        }
        return stickerJson;
    }

    //先从Asset读取文件流，失败时从filesDir中读取
    public static InputStream getStreamFromPrivate(Context context, String fileName) {
        // The caller owns the returned stream and must close it; null means neither assets nor
        // filesDir could open the name, and both lookups use the same unreduced name.
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                is = context.openFileInput(fileName);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return is;
    }

    //存储字符串数据
    public static void saveStringToPrivate(Context context, String text, String path) {
        try {
            // MODE_PRIVATE without MODE_APPEND replaces any earlier content; getBytes uses the
            // platform default charset, the same one new String(buffer) uses in the readers.
            FileOutputStream fout = context.openFileOutput(path, Context.MODE_PRIVATE);
            byte[] bytes = text.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //存储字节数据
    public static void saveByteToPrivate(Context context, byte[] text, String path) {
        try {
            // Writes the bytes as given, replacing any earlier content of the file.
            FileOutputStream fout = context.openFileOutput(path, Context.MODE_PRIVATE);
            fout.write(text);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //从Asset中读取string数据
    public static String getStringFromAsset(Context context, String fileName) {
        // Starts as an empty string so a missing or unreadable asset returns "" rather than null.
        String stickerJson = "";
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(fileName);
            //获取文件的字节数
            int lenght = is.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            is.read(buffer);
            //将byte数组转换成字符串
            stickerJson = new String(buffer);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stickerJson;
    }

    //从Asset中读取图片
    public static Bitmap getBitmapFromAsset(Context context, String fileName) {
        // Returns null when the asset is missing or not a decodable image; the two private-bitmap
        // methods use this as their first lookup.
        AssetManager am = context.getAssets();
        Bitmap image = null;
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    //压缩读取图片
    public static Bitmap getBitmapFromAsset(Context context, String fileName, float compress) {
        AssetManager am = context.getAssets();
        Bitmap image = null;
        try {
            InputStream is = am.open(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size is 1 / compress truncated: 0.25 gives 4, so a 1000x800 asset decodes
            // at 250x200; 0.3 gives 3, which the decoder rounds down to 2; above 1 gives 0,
            // treated like 1; 0 gives Integer.MAX_VALUE.
            int sampleSize = (int) (1 / compress);
            options.inSampleSize = sampleSize;
            // The Rect only receives the image's padding and is discarded.
            image = BitmapFactory.decodeStream(is, new Rect(), options);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    //读取指定路径下的所有图片并按时间排序
    public static List<String> getSdImages(String fileAbsolutePath) {
        // Only direct children are listed and subfolders are skipped; a missing or unreadable
        // folder (listFiles returns null) or an empty one gives an empty list.
        List<File> fileList = new ArrayList<File>();
        List<String> params = new ArrayList<>();
        File file = new File(fileAbsolutePath);
        File[] subFile = file.listFiles();

        if (subFile != null && subFile.length > 0) {
            for (int i = 0; i < subFile.length; i++) {
                // 判断是否为文件夹
                if (!subFile[i].isDirectory()) {
                    // Only names ending in lower-case .png or .jpg are kept, since endsWith is
                    // case-sensitive.
                    String filename = subFile[i].getName();
                    // 判断是否为指定的格式的文件
                    if (filename.endsWith(".png") || filename.endsWith(".jpg")) {
                        fileList.add(subFile[i]);
                    }
                }
            }

            List<TimeComparator> comparatorList = new ArrayList<>();
            for (File f : fileList) {
                TimeComparator compare = new TimeComparator();
                compare.setFile(f);
                // Times of more than five digits drop their first digit and last three: 123456789
                // becomes "23456", i.e. 23456; shorter or non-positive values are used unchanged.
                if (f.lastModified() > 0 && String.valueOf(f.lastModified()).length() > 5) {
                    //去掉修改时间的首位和末三位后重新解析数字
                    String time = String.valueOf(f.lastModified());
                    long longTime = Long.parseLong(time.substring(1, time.length() - 3));
                    compare.setTime(longTime);
                } else {
                    compare.setTime(f.lastModified());
                }
                comparatorList.add(compare);
            }
            //排序
            Collections.sort(comparatorList, new Comparator<TimeComparator>() {
                public int compare(TimeComparator left, TimeComparator right) {
                    // Right minus left puts the largest reduced time first; the difference is cast
                    // to int as the comparator result.
                    return (int) (right.getTime() - left.getTime());
                }
            });
            for (TimeComparator f : comparatorList) {
                // Paths are rebuilt from the folder path plus "/" and the name, so a trailing
                // slash in fileAbsolutePath gives a double slash.
                params.add(fileAbsolutePath + "/" + f.getFile().getName());
            }
        }
        return params;
    }

    //读取网络的配置文件
    public static String readParse(String urlPath) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(); // 用于存储请求的数据, 在后面将这些数据转为String
        byte[] data = new byte[1024];
        int len = 0;
        // Blocks the calling thread until the whole body is read; a malformed URL, a failed
        // connection or an HTTP error status reaches the caller as an exception.
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.connect();
        InputStream inStream = conn.getInputStream();
        // Copies in 1024-byte chunks until read returns -1 at end of stream; the body is then
        // decoded with the platform default charset.
        while ((len = inStream.read(data)) != -1) {
            outStream.write(data, 0, len);
        }
        inStream.close();
        outStream.flush();
        return new String(outStream.toByteArray());
    }

    /**
     * Fetches the text at url on the calling thread and hands it to callback. A failed request is
     * only logged, so callback is not called.
     */
    public static void getJasonString(String url, Consumer<String> callback) {
        String result;
        try {
            result = readParse(url);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The callback runs outside the try, so an exception it throws propagates instead of being
        // printed and swallowed.
        callback.accept(result);
    }

    /**
     * Writes data to the app's private files directory under fileName, where
     * getStringFromPrivate reads it first.
     */
    public static void writeBytesToInternal(Context context, byte[] data, String fileName) {
        // try-with-resources closes the stream even if write throws; MODE_PRIVATE replaces earlier
        // content.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //从bitmap,到文件
    public static void writeBitmapToFile(Bitmap image, String path) {
        FileOutputStream fos = null;
        try {
            // path is a full file path, not a filesDir name; if its folder does not exist,
            // FileNotFoundException is printed and nothing is written.
            fos = new FileOutputStream(path);
            // PNG is lossless, so the quality value 90 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when compress or flush fails.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //从bitmap,到文件
    public static void writeBitmapToFileJpg(Bitmap image, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // JPEG at quality 90 keeps no transparency from the bitmap.
            image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Removes the cartoon results kept in the app's private files folder ("cartoon"). */
    public static void deleteCartoonFiles(Context context) {
        // The folder is removed together with its contents; when it does not exist, nothing
        // changes.
        deleteRecursively(new File(context.getFilesDir(), "cartoon"));
    }

    /**
     * Deletes depth first because File.delete cannot remove a folder that still has entries;
     * listFiles gives null for a plain file, which is then deleted directly, and failed deletions
     * are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
