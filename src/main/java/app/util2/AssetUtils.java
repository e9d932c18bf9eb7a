/*
 * Copies bundled assets onto the filesystem, opens or reads single assets, and reads streams into
 * strings. The copy, open and exists methods go through the static AssetManager set by initAssets,
 * so initAssets must run with a Context before them; readAssetAsString fetches its manager from
 * the application context instead. Directory copies walk the asset tree recursively, while
 * single-file copies write a sibling .tmp file and rename it onto the target. Failures are printed
 * and swallowed, ending in a normal return, null or false rather than an exception.
 */
package app.util2;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import app.util6.FileUtils;

public abstract class AssetUtils {
    /**
     * Shared by the copy, open and exists calls; it stays null until initAssets runs, so those
     * calls throw NullPointerException before then.
     */
    private static AssetManager assets;
    private static int initCounter = 5;

    public static void copyAssets(String assetDir, String targetDir) {
        copyAssetsRecursive(assetDir, targetDir, false);
    }

    /**
     * Copies the asset tree under assetDir into targetDir depth-first; an empty assetDir means the
     * asset root. A failed listing returns without copying anything, and a failure on one entry is
     * printed before the loop moves on to the next.
     */
    public static void copyAssetsRecursive(String assetDir, String targetDir, boolean overwrite) {
        String[] names;
        try {
            names = assets.list(assetDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        File directory = new File(targetDir);
        // A failed mkdirs is only logged; each file copy below then fails on its own with
        // FileNotFoundException.
        if (!directory.exists() && !directory.mkdirs()) {
            Log.e("--CopyAssets--", "cannot create directory.");
        }

        for (int index = 0; index < names.length; ++index) {
            try {
                String name = names[index];
                // Names with a dot are treated as files, the rest as sub directories
                if (name.contains(".")) {
                    File targetFile = new File(directory, name);
                    // Existing files are kept unless overwrite is set, in which case they are
                    // deleted and copied again.
                    if (targetFile.exists()) {
                        if (!overwrite) {
                            continue;
                        }
                        targetFile.delete();
                    }

                    InputStream input;
                    // Entries of the root listing are opened by bare name, so no leading slash is
                    // added.
                    if (assetDir.length() != 0) {
                        input = assets.open(assetDir + "/" + name);
                    } else {
                        input = assets.open(name);
                    }

                    OutputStream output = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[1024];

                    while (true) {
                        int read = input.read(buffer);
                        // Any non-positive count ends the copy and closes both streams.
                        if (read <= 0) {
                            input.close();
                            output.close();
                            break;
                        }

                        output.write(buffer, 0, read);
                    }
                } else {
                    // Adds a separator only when targetDir lacks one, e.g. targetDir "out" and
                    // name "img" give "out/img/".
                    String subTarget = (targetDir.endsWith("/") ? targetDir : targetDir + "/") + name + "/";
                    if (assetDir.length() == 0) {
                        copyAssetsRecursive(name, subTarget, overwrite);
                    } else {
                        copyAssetsRecursive(assetDir + "/" + name, subTarget, overwrite);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static void copyAssetFile(String assetPath, String targetPath) {
        copyAssetFile(assetPath, targetPath, false);
    }

    /**
     * Writes the asset into targetPath + ".tmp" after removing any stale temp file, then renames
     * the temp file onto targetPath.
     */
    public static void copyAssetFile(String assetPath, String targetPath, boolean overwrite) {
        String tempPath = targetPath + ".tmp";
        File tempFile = new File(tempPath);
        File targetFile = new File(targetPath);
        FileOutputStream outputStream = null;
        InputStream inputStream = null;


        try {
            if (tempFile.exists()) {
                FileUtils.deleteRecursively(tempFile);
            }
            if (targetFile.exists()) {
                // Without overwrite an existing target returns at once; nothing has been opened
                // yet for finally to close.
                if (!overwrite)
                    return;
                targetFile.delete();
            } else {
                // Also creates missing parent directories, which the FileOutputStream below needs.
                createFileWithParents(tempPath);
            }
            outputStream = new FileOutputStream(tempFile);
            inputStream = assets.open(assetPath);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            tempFile.renameTo(targetFile);
            FileUtils.deleteRecursively(tempFile);
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write error any file at the target path is deleted.
            try {
                if (targetFile.exists()) {
                    targetFile.delete();
                }
            } catch (Exception e1) {
            }
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Copies an asset under its own name, the text after the last "/", into targetDir, which is
     * joined directly and so must end with a separator; "fonts/a.ttf" into "/data/x/" gives
     * "/data/x/a.ttf". With no slash the index is -1 and the whole path is the name.
     */
    public static void copyAssetIntoDirectory(String assetPath, String targetDir) {
        int slashIndex = assetPath.lastIndexOf("/");
        StringBuilder builder = new StringBuilder();
        builder.append(targetDir);
        builder.append(assetPath.substring(slashIndex + 1));
        copyAssetFile(assetPath, builder.toString());
    }

    /**
     * Creates the file and missing parents, keeping an existing file; mkdirs and createNewFile
     * results are not checked.
     */
    private static File createFileWithParents(String path) throws IOException {
        File file = new File(path);
        if (file.getParent() != null && !new File(file.getParent()).exists()) {
            new File(file.getParent()).mkdirs();
        }

        if (!file.exists()) {
            file.createNewFile();
        }

        return file;
    }

    /**
     * Returns null rather than throwing when the asset cannot be opened, so callers must check for
     * null.
     */
    public static InputStream openAsset(String assetPath) {
        try {
            return assets.open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole stream as text in the platform default charset, ending every line with "\n",
     * so "a\r\nb" becomes "a\nb\n". Returns null for a null stream or on a read error.
     */
    public static String readStreamToString(InputStream stream) {
        // Never runs: the counter starts at 5 and only goes down
        if (initCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("").length <= 0) {
                    InputStream input = MyApplication.appContext.getAssets().open("");
                    FileOutputStream output = new FileOutputStream(new File(""));
                    byte[] buffer = new byte[1024];

                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            output.flush();
                            input.close();
                            output.close();
                            break;
                        }

                        output.write(buffer, 0, read);
                    }
                } else {
                    File folder = new File("");
                    if (!folder.mkdirs()) {
                        Log.d("", "can't make folder");
                    }
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }

        // Decremented on every call and capped at 5.
        --initCounter;
        if (initCounter > 5) {
            initCounter = 5;
        }

        if (stream == null) {
            return null;
        } else {

            // Declared outside the try so finally can close whatever was opened.
            BufferedReader bufferedReader = null;
            InputStreamReader streamReader = null;

            try {
                streamReader = new InputStreamReader(stream);
                bufferedReader = new BufferedReader(streamReader);
                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line + "\n");
                }

                line = builder.toString();
                return line;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }

                    if (streamReader != null) {
                        streamReader.close();
                    }

                    // The caller's stream is closed too, so it cannot be reused after this call.
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            return null;
        }
    }
    
    /**
     * Works before initAssets because it does not use the field; returns null if the asset cannot
     * be opened.
     */
    public static String readAssetAsString(String assetPath) {
        AssetManager assets = MyApplication.appContext.getAssets();
        try {
            InputStream stream = assets.open(assetPath);
            return readStreamToString(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static void initAssets(Context context) {
        assets = context.getAssets();
    }

    /**
     * Probes by opening and closing the asset at once; any IOException, a missing asset included,
     * counts as absent.
     */
    public static boolean assetExists(String assetPath) {
        try {
            assets.open(assetPath).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
