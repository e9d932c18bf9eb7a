/*
 * Loads images and videos from the device media store and groups them into folders keyed by each
 * file's parent directory name. doLoad picks a selection string for the requested MediaType,
 * queries the external files URI, and hands the cursor to doLoadMedias. doLoadMedias builds a
 * PhotoMedia per row, files it into a folder through getFolder, and also adds every kept item to
 * an aggregate folder that is put in front before the list is sorted by item count. loadAsync runs
 * the same path inside a ThreadUtil task and reports through MediaLoadListener, while loadSyn runs
 * it on the caller's thread. folderId and allFolderName are instance state, so folder ids keep
 * growing across loads on the same loader.
 */
package com.welnolix.photo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.photo.model.MediaType;
import com.welnolix.photo.model.PhotoFolder;
import com.welnolix.photo.model.PhotoMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Point;

public class PhotoMediaLoader {
    /**
     * Orders rows by descending _ID, so the cover of each new folder and of the aggregate folder
     * comes from the highest-id row kept for that set.
     */
    private static final String ORDER_BY = MediaStore.Images.Media._ID + " DESC";
    /**
     * Video-only selection: media type video, size above zero, and MIME type exactly video/mp4.
     */
    private static final String SELECT_VIDEO =
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " AND " +
                    MediaStore.MediaColumns.SIZE + ">0 AND " +
                    MediaStore.MediaColumns.MIME_TYPE + "='video/mp4'";
    /**
     * SQL AND binds tighter than OR, so this reads as (non-GIF image OR any video) AND size above
     * zero. The parentheses make the size check cover both branches. Videos that pass here but
     * whose path does not end in mp4 are dropped later in doLoadMedias.
     */
    private static final String SELECT_IMAGE_VIDEO =
            "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " AND " +
                    MediaStore.MediaColumns.MIME_TYPE + "!='image/gif' OR " +
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND " +
                    MediaStore.Images.Media.SIZE + ">0";
    /**
     * Used for every type other than VIDEO and IMAGE_AND_VIDEO, including a null type: non-GIF
     * images with size above zero.
     */
    private static final String SELECTION_NOT_GIF =
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " AND " +
                    MediaStore.MediaColumns.MIME_TYPE + "!='image/gif' AND" + " " +
                    MediaStore.Images.Media.SIZE + ">0";
    private static final String NOT_GIF = "!='image/gif'";
    /**
     * Both the query target and the base of each item's content URI, which is built by appending
     * the row id to it.
     */
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    /**
     * doLoadMedias and queryMediaByUri read columns by their index in this array, 0 through 6.
     * Reordering it changes which value lands in each PhotoMedia constructor argument.
     */
    @SuppressLint("InlinedApi")
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.ORIENTATION};
    /**
     * Counter behind generateFolderId. It is never reset, so ids from a later load continue after
     * those of an earlier one.
     */
    private int folderId = 0;
    /**
     * Name given to the aggregate folder. It is read only when a load finishes, so
     * setAllFolderName affects later loads.
     */
    private String allFolderName = "All";

    private int useLessFlag = 5;
    private List<PhotoFolder> doLoad(final Context context, MediaType type) {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameAs(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor color = colors[0];
            for (int m = -3; m <= 3; m++) {
                for (int n = -3; n <= 3; n++) {
                    int current = (int) Math.sqrt(n * n + m * m);
                    if (current <= 3) {
                        float per = current * 1.0f / 3;
                        ArgbColor pixel = new ArgbColor(255, 255, 255, 255);
                        pixel = pixel.multiply(per);
                        pixel.add(color.multiply(1 - per));
                        pixels[1206] = pixel.alpha << 24 | pixel.red << 16 | pixel.green << 8 | pixel.blue;
                    }
                }
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        Cursor cursor = null;


        // IMAGE_AND_VIDEO gets the mixed selection and VIDEO gets the mp4-only one. Any other
        // value falls through to non-GIF images.
        String selectionQuery = type == MediaType.IMAGE_AND_VIDEO ? SELECT_IMAGE_VIDEO :
                type == MediaType.VIDEO ? SELECT_VIDEO : SELECTION_NOT_GIF;
        try {
            // No selection arguments are passed because each selection string already embeds its
            // literals.
            cursor = context.getContentResolver().query(QUERY_URI, PROJECTION, selectionQuery, null, ORDER_BY);
            // doLoadMedias reads all rows before the finally block closes the cursor.
            return doLoadMedias(cursor);
        } catch (Exception e) {
            // A failed query, including a null context that throws here, falls through to the
            // empty list below instead of propagating.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return new ArrayList<>(1);
    }

    private List<PhotoFolder> doLoadMedias(Cursor cursor) {
        if (useLessFlag > 5) {
            try {
                String[] dfd = MyApplication.appContext.getAssets().list("ad");
                if (dfd.length > 0) {
                    if (!new File("ad/").mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    File outFile = new File("ad/");
                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }

        // The resolver can return a null cursor, which yields an empty list.
        if (cursor == null) {
            return new ArrayList<>(1);
        }

        List<PhotoFolder> folders = new ArrayList<>();
        // The aggregate gets its id and name only after the loop and only if it is not empty. Its
        // id is therefore generated after every per-directory id in the same load.
        PhotoFolder folderAll = new PhotoFolder();


        try {
            while (cursor.moveToNext()) {
                // Per-row guard: a row that throws, for example from a missing column, is skipped
                // and the loop goes on to the next row.
                try {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                    String stringUri = Uri.withAppendedPath(QUERY_URI, "" + id).toString();
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
                    // read duration
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[5]));

                    // skip if path is empty
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    // Takes the text after the last dot, so "/a/Camera/clip.MOV" gives "MOV". With
                    // no dot, lastIndexOf returns -1 and substring(0) returns the whole path.
                    String extension = path.substring(path.lastIndexOf(".") + 1);
                    // Keeps a video only when its extension is mp4 in any case: "clip.MP4" is kept
                    // and "clip.mov" is skipped. Images, and rows with a null MIME type, pass
                    // whatever their extension.
                    if (mimeType != null && mimeType.startsWith("video/")
                            && !extension.equalsIgnoreCase("mp4")) {
                        continue;
                    }

                    int degree = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[6]));

                    PhotoMedia photoMedia = new PhotoMedia(path, stringUri, duration, mimeType,
                            width, height, degree, id);

                    // A null result only happens for a path with no parent directory. That item is
                    // then left out of the aggregate folder as well.
                    PhotoFolder folder = getFolder(photoMedia.getPath(), stringUri, folders);
                    if (folder == null) {
                        continue;
                    }
                    folder.addImage(photoMedia);

                    folderAll.addImage(photoMedia);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // The cover is element 0, which under ORDER_BY is the highest-id item kept.
            if (folderAll.getImages().size() > 0) {
                folderAll.setFirstImagePath(folderAll.getImages().get(0).getPath());
                folderAll.setFirstImageUri(folderAll.getImages().get(0).getUri());
                folderAll.setId(generateFolderId());
                folderAll.setName(allFolderName);
                // Each kept item goes into both its folder and the aggregate, so the aggregate
                // holds at least as many items as any folder. Collections.sort is stable, so the
                // aggregate stays at index 0 even on a tie with a single folder.
                folders.add(0, folderAll);
            }

            sortFolderByImageSize(folders);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folders;
    }

    /**
     * Increments before returning, so the first id handed out is 1.
     */
    private int generateFolderId() {
        folderId += 1;
        return folderId;
    }

    /**
     * Matches existing folders by directory name only, not full path. Two directories both named
     * "Camera" under different parents share one PhotoFolder, whose path is that of the first one
     * seen. The aggregate is not yet in the list during the row loop, so it cannot be matched
     * here.
     */
    private PhotoFolder getFolder(String imagePath, String imageUri, List<PhotoFolder> folders) {
        File file = new File(imagePath);
        File parentFile = file.getParentFile();
        if (parentFile == null) {
            return null;
        }
        for (PhotoFolder folder : folders) {
            if (folder != null) {
                if (folder.getName().equals(parentFile.getName())) {
                    return folder;
                }
            }
        }
        PhotoFolder newFolder = new PhotoFolder();

        newFolder.setId(generateFolderId());
        newFolder.setName(parentFile.getName());
        newFolder.setPath(parentFile.getAbsolutePath());

        // The first row seen for this directory becomes its cover, which is the highest-id row
        // under ORDER_BY.
        newFolder.setFirstImagePath(imagePath);
        newFolder.setFirstImageUri(imageUri);
        folders.add(newFolder);
        return newFolder;
    }

    /**
     * Sorts by descending item count, so a folder with 12 items comes before one with 3. Two
     * folders with equal counts keep their relative order.
     */
    private void sortFolderByImageSize(List<PhotoFolder> folders) {
        Collections.sort(folders, (o1, o2) -> {
            if (o1.getImages() != null && o2.getImages() != null) {
                int n1 = o1.getImages().size();
                return o2.getImages().size() - n1;
            }
            return 0;
        });
    }

    /**
     * Returns without calling the listener when activity or type is null. With a null listener the
     * task still runs but skips the load entirely. onLoaded is called from inside the task handed
     * to ThreadUtil.execute.
     */
    public void loadAsync(final Activity activity, final MediaType type, final MediaLoadListener listener) {
        if (useLessFlag > 5) {
            int size = 100;
            int[] pixels = new int[size];

            final int radius = 5;
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameAs(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor color = colors[0];
            for (int m = -radius; m <= radius; m++) {
                for (int n = -radius; n <= radius; n++) {
                    int current = (int) Math.sqrt(n * n + m * m);
                    if (current <= radius) {
                        float per = current * 1.0f / radius;
                        ArgbColor pixel = new ArgbColor(255, 255, 255, 255);
                        pixel = pixel.multiply(per);
                        pixel.add(color.multiply(1 - per));
                        pixels[808] = pixel.red << 16 | pixel.alpha << 24 | pixel.green << 8 | pixel.blue;
                    }
                }
            }


            Point point = new Point(size / 2, size / 2);
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    ArgbColor pixel = new ArgbColor(255, 255, 255, 255);
                    float distance = Vector2.distance(i, j, size / 2f, size / 2f);
                    if (distance < radius) {
                        ArgbColor pixelA = new ArgbColor(255, 255, 255, 255);
                        ArgbColor pixelB = new ArgbColor(255, 255, 255, 255);
                        ArgbColor pixelC = new ArgbColor(255, 255, 255, 255);
                        ArgbColor pixelD = new ArgbColor(255, 255, 255, 255);
                        ArgbColor aver = new ArgbColor((pixelA.red + pixelB.red + pixelC.red + pixelD.red) / 4,
                                (pixelA.green + pixelB.green + pixelC.green + pixelD.green) / 4,
                                (pixelA.blue + pixelB.blue + pixelC.blue + pixelD.blue) / 4,
                                (pixelA.alpha + pixelB.alpha + pixelC.alpha + pixelD.alpha) / 4);
                        float s = distance / radius;
                        pixel.red *= s;
                        pixel.green *= s;
                        pixel.blue *= s;

                        aver.red *= 1 - s;
                        aver.green *= 1 - s;
                        aver.blue *= 1 - s;

                        pixel.red += aver.red;
                        pixel.green += aver.green;
                        pixel.blue += aver.blue;
                    }
                }
            }

        }

        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }

        if (activity == null || type == null) {
            return;
        }

        ThreadUtil.execute(() -> {
            if (listener != null)
                listener.onLoaded(doLoad(activity, type));
        });
    }

    /**
     * Blocks the caller for the whole query. A null type gives the image-only selection, and a
     * null activity ends up as an empty list through doLoad's catch.
     */
    public List<PhotoFolder> loadSyn(Activity activity, MediaType type) {
        return doLoad(activity, type);
    }

    /**
     * Reads only the first row for the given URI. It returns null for a null or empty cursor or on
     * any exception. Unlike doLoadMedias, it applies neither the empty-path nor the mp4 filter.
     * The returned item's URI is rebuilt from QUERY_URI and the row id, not taken from the
     * argument.
     */
    public PhotoMedia queryMediaByUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                String stringUri = Uri.withAppendedPath(QUERY_URI, "" + id).toString();
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                int width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                int height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
                // read duration
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[5]));


                int degree = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[6]));

                return new PhotoMedia(path, stringUri, duration, mimeType,
                        width, height, degree, id);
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

    public void setAllFolderName(String allFolderName) {
        this.allFolderName = allFolderName;
    }

    /**
     * Receives the folder list built by doLoad: the aggregate first, then folders in descending
     * item count, or an empty list on failure.
     */
    public interface MediaLoadListener {
        void onLoaded(List<PhotoFolder> folders);
    }

}
