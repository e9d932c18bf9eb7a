/*
 * Queries the device media store for images that are not GIFs and are larger than zero bytes, then
 * groups them by their parent directory. loadFolders builds one ImageFolder for each directory,
 * and the first row seen becomes the cover. loadFolderPhotos fetches the photos of a single
 * folder, or of every matching image when the folder's name equals the string R.string.aaw. Both
 * run their query on the MultiThreadTask pool and hand the result to a listener in onPostExecute;
 * when the result is null, nothing is delivered. Each photo carries its file path as url and a
 * content URI built from its row id as uri.
 */
package com.welnolix.perfectme.activity.alximageloader;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.welnolix.perfectme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ImageFolder {
    /**
     * Set only by loadFolders. In loadFolderPhotos, outside the R.string.aaw case, a null
     * directory throws inside the try, and the listener then receives an empty list.
     */
    public File directory;
    /**
     * The first image met for this directory in query order. Rows in loadFolders come sorted by
     * _ID descending, so the cover is the folder's image with the highest id.
     */
    public SelectPhotoEntity coverPhoto;
    public String folderName;
    /**
     * Incremented together with photos.add in loadFolders, so for folders built there it equals
     * photos.size().
     */
    public int imageCount;
    public List<SelectPhotoEntity> photos;

    /**
     * The code below reads these columns by index: 0 is _ID, 1 is DATA (the file path), 3 is width
     * and 4 is height. Reordering the array changes what is read.
     */
    private static final String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.ORIENTATION
    };

    public ImageFolder(SelectPhotoEntity coverPhoto, String folderName, int imageCount) {
        this.coverPhoto = coverPhoto;
        this.folderName = folderName;
        this.imageCount = imageCount;
    }

    public ImageFolder() {
    }

    @Override
    public String toString() {
        return "ImageBean{" +
                "folderName='" + folderName + '\'' +
                ", topImagePath='" + coverPhoto + '\'' +
                ", imageCounts=" + imageCount +
                '}';
    }

    /**
     * Runs the folder scan off the UI thread. The listener is called only with a non-null list.
     * That list is empty when the context is null or when an exception is thrown, because results
     * are filled only after the loop finishes. When the store has no matching images, or a cursor
     * is null, the listener is not called at all.
     */
    public static void loadFolders(final Context context, final OnFoldersLoadedListener listener) {
        new MultiThreadTask<Void, Void, ArrayList<ImageFolder>>() {
            @Override
            protected ArrayList<ImageFolder> doInBackground(Void... params) {
                ArrayList<ImageFolder> results = new ArrayList<>();
                try {
                    Uri contentUri = MediaStore.Files.getContentUri("external");
                    Cursor cursor;
                    if (context == null) return  results;
                    ContentResolver contentResolver = context.getContentResolver();
                    // media_type=1 restricts the Files table to images, the MIME test drops GIFs,
                    // and SIZE>0 drops empty entries. loadFolderPhotos repeats this filter, so its
                    // lists come from the same set of rows.
                    String where =  "media_type=1 AND " +
                            MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif' AND " +
                            MediaStore.Files.FileColumns.SIZE + ">0";

                    cursor = contentResolver.query(
                            contentUri,
                            projection,
                            where,
                            null,
                            null
                    );

                    if (cursor != null) {
                        // This first query only counts the matching rows and is closed straight
                        // away. A count of 0 returns null, so no listener call is made.
                        cursor.moveToLast();
                        int totalCount = cursor.getCount();
                        cursor.close();

                        if (totalCount == 0) {
                            return null;
                        }

                        // Keyed by the absolute path of the parent directory. HashMap keeps no
                        // order, so the returned folders arrive in no set order.
                        HashMap<String, ImageFolder> folderMap = new HashMap<>();
                        int offset = 0;
                        Log.e("doInBackground", totalCount + "");
                        // The limit string is never passed to the query, so each pass reads all
                        // rows and sets offset to the total; the loop therefore runs exactly
                        // once. An empty pass still moves offset, so the loop cannot spin.
                        while (offset < totalCount) {
                            String limit = " limit " + offset + "," + 500;
                            cursor = contentResolver.query(
                                    contentUri,
                                    projection,
                                    where,
                                    null,
                                    MediaStore.Files.FileColumns._ID + " DESC"
                            );
                            if (cursor == null) return null;
                            int count = cursor.getCount();
                            offset = totalCount;
                            if (count == 0) continue;
                            for (int i = 0; i < count; i++) {
                                cursor.moveToPosition(i);
                                String imagePath = cursor.getString(cursor.getColumnIndex(projection[1]));
                                int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(projection[0]));
                                // The row id is appended as a path segment; for example, id 42
                                // gives the external files URI followed by /42.
                                String imageUri = Uri.withAppendedPath(contentUri, imageId + "").toString();
                                int imageWidth = cursor.getInt(cursor.getColumnIndexOrThrow(projection[3]));
                                int imageHeight = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]));
                                SelectPhotoEntity imageItem = new SelectPhotoEntity();
                                imageItem.url = imagePath;
                                imageItem.uri = imageUri;
                                imageItem.width = imageWidth;
                                imageItem.height = imageHeight;
                                imageItem.id = imageId;
                                File imageFile = new File(imagePath);
                                File parentFile = imageFile.getParentFile();
                                String folderPath = parentFile.getAbsolutePath();

                                // A directory already in the map just gains the photo and one more
                                // count. A new directory is created only if it still exists on
                                // disk. Otherwise the image is skipped, and because nothing was
                                // put in the map, the same path is checked again on its next row.
                                if (folderMap.containsKey(folderPath)) {
                                    ImageFolder folder = folderMap.get(folderPath);
                                    if (null == folder) {
                                        continue;
                                    }
                                    folder.photos.add(imageItem);
                                    folder.imageCount++;
                                } else {
                                    File folderDir = new File(folderPath);
                                    if (!folderDir.exists()) continue;
                                    ImageFolder folder = new ImageFolder();
                                    folder.directory = folderDir;
                                    folder.folderName = folderDir.getName();
                                    folder.imageCount = 1;
                                    folder.coverPhoto = imageItem;
                                    folder.photos = new ArrayList<>();
                                    folder.photos.add(imageItem);
                                    folderMap.put(folderPath, folder);
                                }
                            }

                            cursor.close(); // 关闭当前的Cursor
                        }

                        // The map's values become the result list, one entry for each directory
                        // that exists.
                        Set<String> allFolderPaths = folderMap.keySet();
                        for (String folderPath : allFolderPaths) {
                            results.add(folderMap.get(folderPath));
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                }
                return results;
            }

            @Override
            protected void onPostExecute(ArrayList<ImageFolder> result) {
                super.onPostExecute(result);

                if (result == null) return;
                listener.onFoldersLoaded(result);
            }
        }.runOnPool();
    }

    /**
     * Loads one folder's photos off the UI thread, newest _ID first. A null context or folder
     * delivers an empty list, while an empty cursor delivers nothing.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadFolderPhotos(final Context context, final ImageFolder folder, final OnImagesLoadedListener listener) {
        new MultiThreadTask<Void, Void, ArrayList<SelectPhotoEntity>>() {
            @Override
            protected ArrayList<SelectPhotoEntity> doInBackground(Void... params) {
                ArrayList<SelectPhotoEntity> results = new ArrayList<>();
                try {
                    Uri contentUri = MediaStore.Files.getContentUri("external");
                    Cursor cursor = null;
                    if (context == null) return results;
                    if (folder == null) return results;
                    ContentResolver contentResolver = context.getContentResolver();
                    // When the folder's name equals R.string.aaw, the query takes every matching
                    // image with no path filter. Every other folder is narrowed by path below.
                    if (context.getString(R.string.aaw).equals(folder.folderName)) {
                        cursor = contentResolver.query(
                                contentUri,
                                projection,
                                "media_type=1 AND " + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif' AND " + MediaStore.Files.FileColumns.SIZE + ">0",
                                null,
                                MediaStore.Files.FileColumns._ID + " DESC"
                        );
                    } else {
                        // The LIKE prefix with % also matches subfolders and sibling directories
                        // that share the prefix; for example, /sdcard/DCIM matches
                        // /sdcard/DCIM2/a.jpg. The exact parent check below drops those rows.
                        cursor = contentResolver.query(
                                contentUri,
                                projection,
                                "(" + "media_type=1 AND " +
                                        MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif' AND " +
                                        MediaStore.Files.FileColumns.SIZE + ">0" + ") " + "AND " +
                                        MediaStore.Images.Media.DATA + " LIKE ?",
                                new String[]{folder.directory.getAbsolutePath() + "%"},
                                MediaStore.Files.FileColumns._ID + " DESC");
                    }

                    if (cursor != null) {
                        // 查询数据
                        int count = cursor.getCount();
                        // Returns null, so the listener is not called for a folder whose query
                        // finds no rows.
                        if (count == 0) return null;
                        for (int i = 0; i < count; i++) {
                            cursor.moveToPosition(i);
                            String imagePath = cursor.getString(cursor.getColumnIndex(projection[1]));
                            int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(projection[0]));
                            String imageUri = Uri.withAppendedPath(contentUri, imageId + "").toString();
                            int imageWidth = cursor.getInt(cursor.getColumnIndexOrThrow(projection[3]));
                            int imageHeight = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]));
                            SelectPhotoEntity imageItem = new SelectPhotoEntity();
                            imageItem.url = imagePath;
                            imageItem.uri = imageUri;
                            imageItem.width = imageWidth;
                            imageItem.height = imageHeight;
                            imageItem.id = imageId;

                            // Keeps a row only when the folder is the R.string.aaw one, or when
                            // the file's parent directory equals folder.directory exactly.
                            if (context.getString(R.string.aaw).equals(folder.folderName) ||
                                    new File(imagePath).getParentFile().getAbsolutePath().equals(folder.directory.getAbsolutePath())) {
                                results.add(imageItem);
                            }
                        }

                        cursor.close(); // 关闭当前的Cursor
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                }
                return results;
            }

            @Override
            protected void onPostExecute(ArrayList<SelectPhotoEntity> result) {
                super.onPostExecute(result);
                if (result == null) return;
                listener.onImagesLoaded(result);
            }
        }.runOnPool();
    }

    public interface OnImagesLoadedListener {
        void onImagesLoaded(ArrayList<SelectPhotoEntity> photos);
    }

    public interface OnFoldersLoadedListener {
        void onFoldersLoaded(ArrayList<ImageFolder> folders);
    }
}
