/*
 * Loads JSON configs, asset text and asset pictures, and handles file work on disk: writing,
 * copying, moving, deleting, sizing, zipping and unzipping, and saving bitmaps to a path or a
 * content Uri. Configs come from the downloaded copy under the app's files dir when it parses, and
 * from the bundled asset otherwise. Asset reads go through EncryptShaderUtil.instance when it is
 * set and through the plain AssetManager when it is not. The static MAPPER and
 * MyApplication.appContext are the only shared state. Most failures are logged or swallowed and
 * turn into null, "" or false rather than an exception, and many public methods only forward to
 * another one.
 */
package app.util6;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilaren.utils.EncryptShaderUtil;
import com.welnolix.perfectme.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File, asset and JSON config helpers. Config files are read from the downloaded copy under the
 * app's files dir first and from the bundled (possibly encrypted) asset otherwise.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Shared by every parse; with FAIL_ON_UNKNOWN_PROPERTIES off, a config carrying keys the
     * target type lacks still parses and the extra keys are dropped instead of the whole read
     * failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .findAndRegisterModules()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    // ---- JSON configs ----

    /**
     * Parses the downloaded copy at filesDir/localPath, or, when it is missing or doesn't parse,
     * the bundled asset at assetPath. Null when neither gives a value.
     */
    public static <T> T readJsonOrFallback(String localPath, String assetPath, TypeReference<T> type) {
        // An empty or null localPath skips the download check and goes straight to the asset.
        if (!TextUtils.isEmpty(localPath)) {
            File local = new File(MyApplication.appContext.getFilesDir(), localPath);
            if (local.isFile()) {
                // A local file that can't be read or doesn't parse gives null here, so the code
                // falls through to the asset instead of returning null; a corrupt download
                // therefore behaves like a missing one.
                T value = parseJson(readFileText(local.getAbsolutePath()), type);
                if (value != null) {
                    return value;
                }
            }
        }
        return readJson(assetPath, type);
    }

    /** Parses the bundled asset (or, for an absolute path, the file) at path. */
    public static <T> T readJson(String path, TypeReference<T> type) {
        return parseJson(readJson(path), type);
    }

    /** Text of the bundled asset, or of the file for an absolute path that exists. */
    public static String readJson(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Only an absolute path that exists as a file is read from disk; a missing absolute path
        // falls through and is looked up as an asset path.
        if (path.startsWith("/") && new File(path).isFile()) {
            return readFileText(path);
        }
        return loadShaderString(path);
    }

    private static <T> T parseJson(String json, TypeReference<T> type) {
        // This turns the "" that loadShaderString gives for a missing asset into null, so callers
        // of readJson see null rather than an empty object.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any exception, including malformed JSON or a type mismatch, is logged and becomes
            // null.
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            Log.e(TAG, "parseJson: " + e);
            return null;
        }
    }

    // ---- assets ----

    /** Text of a bundled asset through EncryptShaderUtil (decrypted when assets are encrypted); "" if missing. */
    public static String loadShaderString(String assetPath) {
        // When the instance is set it handles every asset read, and its result is returned as it
        // stands.
        if (EncryptShaderUtil.instance != null) {
            return EncryptShaderUtil.instance.getShaderStringFromAsset(assetPath);
        }
        String text = readAssetText(MyApplication.appContext, assetPath);
        // Without the instance, an unreadable asset becomes "" so this method never returns null
        // on that path.
        return text == null ? "" : text;
    }

    public static String readResourceText(String assetPath) {
        return loadShaderString(assetPath);
    }

    /** Plain text of an asset, null when it can't be read. */
    public static String readAssetText(Context context, String assetPath) {
        // Any exception, not just IOException, yields null; the stream is closed by
        // try-with-resources either way.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return new String(readBytes(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean existsInAssets(String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return false;
        }
        // Opening the asset is the existence test; the stream is closed at once and never read.
        try (InputStream in = MyApplication.appContext.getAssets().open(assetPath)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** True when a downloaded copy of name stands in the app's files dir. */
    public static boolean assetOrFileExists(String name) {
        // Only the files dir is checked; the bundled assets are not consulted.
        return new File(MyApplication.appContext.getFilesDir(), name).isFile();
    }

    /**
     * Unlike the other readers this throws instead of returning null, e.g. when the file is
     * missing.
     */
    public static String readInternalFileText(Context context, String name) throws IOException {
        try (InputStream in = context.openFileInput(name)) {
            return new String(readBytes(in), StandardCharsets.UTF_8);
        }
    }

    // ---- files ----

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Text of a file, null when it can't be read. */
    public static String readFileText(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The whole file is read into memory as UTF-8.
        try (InputStream in = new FileInputStream(path)) {
            return new String(readBytes(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeTextFile(String text, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is ignored; if the folder can't be made, the FileOutputStream throws
        // and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // A null text still truncates the file to zero bytes.
            out.write(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeTextFile: " + e);
            return false;
        }
    }

    public static boolean writeText(String text, String path) {
        return writeTextFile(text, path);
    }

    public static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Creates the folder with a .nomedia file so the gallery doesn't list its pictures. */
    public static void ensureNoMediaDir(String path) {
        ensureDir(path);
        File noMedia = new File(path, ".nomedia");
        try {
            if (!noMedia.exists()) {
                // A createNewFile failure is only logged; the folder itself is still created.
                noMedia.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "ensureNoMediaDir: " + e);
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so the loop is skipped; children go first because
        // File.delete removes only empty folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Child results are ignored; the return value is just this delete, which is false when a
        // child could not be removed.
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return deleteRecursively(file);
    }

    public static boolean delete(File file) {
        return deleteRecursively(file);
    }

    public static boolean deletePath(String path) {
        return !TextUtils.isEmpty(path) && deleteRecursively(new File(path));
    }

    /** Empties a folder, keeping the folder itself. */
    public static void clearDirectory(String path) {
        // A missing path or a plain file gives null from listFiles, and nothing happens.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    /** Bytes used by a file or a folder's tree. */
    public static long calculateSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Sums leaf file lengths down the tree; a folder holding a 10-byte file and a
                // subfolder with a 5-byte file gives 15.
                size += calculateSize(child);
            }
        }
        return size;
    }

    /** "a/b/c.png" -> "a/b/c". */
    public static String stripExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // The dot must come after the last slash: "dir.v2/file" has dot 3 and slash 6, so it is
        // returned unchanged; ".nomedia" has dot 0 and slash -1, so it becomes "".
        return dot > slash ? path.substring(0, dot) : path;
    }

    public static String readText(String path) {
        return readFileText(path);
    }

    public static boolean writeString(String text, String path) {
        return writeTextFile(text, path);
    }

    /** Writes bytes to a file of the app's files dir through a temp file, so a reader never sees half a file. */
    public static boolean writeBytesSafely(Context context, byte[] data, String name) {
        File target = new File(context.getFilesDir(), name);
        // The temp file sits next to the target, so the rename stays on the same filesystem.
        File temp = new File(target.getPath() + ".tmp");
        createParentDirs(target);
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "writeBytesSafely: " + e);
            // The partial temp file is removed so a later write starts fresh.
            temp.delete();
            return false;
        }
        // If the first rename fails, the old target is deleted and the rename is tried once more;
        // false when either step fails.
        return temp.renameTo(target) || (target.delete() && temp.renameTo(target));
    }

    /** "a/b/c.png" -> "c.png". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no slash lastIndexOf gives -1, so substring(0) returns the whole string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static void createParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** Creates the file (and its folders) when it doesn't exist yet. */
    public static boolean createFile(File file) throws IOException {
        // Any existing entry, a folder included, counts as success without being checked further.
        if (file.exists()) {
            return true;
        }
        createParentDirs(file);
        // createNewFile returns false when the file appeared between the exists check and this
        // call.
        return file.createNewFile();
    }

    public static boolean prepareFile(File file) {
        try {
            return createFile(file);
        } catch (IOException e) {
            Log.e(TAG, "prepareFile: " + e);
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return deletePath(path);
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        File dst = new File(dstPath);
        createParentDirs(dst);
        // The destination is truncated on open; a missing source fails with an IOException after
        // the parent folders have already been made.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + e);
            return false;
        }
    }

    /** Moves a file to dstPath by renaming it; false when the rename fails. */
    public static boolean move(String srcPath, String dstPath) {
        File dst = new File(dstPath);
        createParentDirs(dst);
        // File.renameTo fails across filesystems, and the source is then left where it was.
        return new File(srcPath).renameTo(dst);
    }

    /** Copies a folder's tree into dstDir. */
    public static boolean copyDirectory(String srcDir, String dstDir) {
        // The listing is taken before dstDir is made; a missing or non-folder source still leaves
        // dstDir created and returns false.
        File[] children = new File(srcDir).listFiles();
        ensureDir(dstDir);
        if (children == null) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            String dst = new File(dstDir, child.getName()).getPath();
            // &= keeps copying after a failure, so every child is tried and the result is false if
            // any copy failed.
            ok &= child.isDirectory() ? copyDirectory(child.getPath(), dst) : copyFile(child.getPath(), dst);
        }
        return ok;
    }

    /**
     * Puts a downloaded file into destDir: a zip archive is unpacked there, any other file is
     * copied there under its own name.
     */
    public static boolean moveFile(String srcPath, String destDir) {
        ensureDir(destDir);
        // Every source is opened as a zip; a non-zip file or an empty archive gives no first entry
        // and is copied instead.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(srcPath))) {
            ZipEntry entry = zip.getNextEntry();
            if (entry == null) {
                File dst = new File(destDir, getFileName(srcPath));
                // When the source already sits at the destination, copying is skipped because
                // opening the output would truncate the very file being read.
                return dst.getPath().equals(new File(srcPath).getPath()) || copyFile(srcPath, dst.getPath());
            }
            // The trailing separator stops a sibling such as "dest2" from matching the prefix
            // "dest".
            String root = new File(destDir).getCanonicalPath() + File.separator;
            for (; entry != null; entry = zip.getNextEntry()) {
                File out = new File(destDir, entry.getName());
                // Entries whose canonical path leaves destDir, e.g. "../x", are skipped silently.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                createParentDirs(out);
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // zip.read returns -1 at the end of the current entry, not of the archive.
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "moveFile: " + e);
            return false;
        }
    }

    /** Packs the given files (by name, flat) into a zip at zipPath. */
    public static boolean zipFiles(String[] paths, String zipPath) {
        createParentDirs(new File(zipPath));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : paths) {
                if (path == null) {
                    continue;
                }
                // Only the file name is kept, so two paths ending in the same name throw a
                // duplicate-entry ZipException, and the method returns false.
                zip.putNextEntry(new ZipEntry(getFileName(path)));
                try (InputStream in = new FileInputStream(path)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "zipFiles: " + e);
            return false;
        }
    }

    // ---- bitmaps ----

    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String path) {
        return saveJpegFile(bitmap, path);
    }

    public static Bitmap loadBitmapFromPath(String path) {
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    /** A bundled asset picture through EncryptShaderUtil, or null. */
    public static Bitmap loadBitmapFromAssetOrAlias(String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return null;
        }
        if (EncryptShaderUtil.instance != null) {
            return EncryptShaderUtil.instance.getImageFromAsset(assetPath);
        }
        try (InputStream in = MyApplication.appContext.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean savePngToUri(Context context, Bitmap bitmap, Uri uri) {
        return saveToUri(context, bitmap, uri, Bitmap.CompressFormat.PNG);
    }

    public static boolean saveJpegFile(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    public static boolean savePngFile(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    private static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // Recycled or null bitmaps and empty paths are rejected before any folder or file is
        // created.
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the JPEG setting; PNG is lossless and ignores it. The result is
            // compress's own success flag.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap: " + e);
            return false;
        }
    }

    public static boolean saveJpegToUri(Context context, Bitmap bitmap, Uri uri) {
        return saveToUri(context, bitmap, uri, Bitmap.CompressFormat.JPEG);
    }

    private static boolean saveToUri(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled() || uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // The resolver may return a null stream for the Uri, which counts as failure.
            return out != null && bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveToUri: " + e);
            return false;
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until end of stream, so the whole input is held in memory before it is returned.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
