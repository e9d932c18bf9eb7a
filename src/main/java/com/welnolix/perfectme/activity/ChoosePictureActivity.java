/*
 * Base activity that gets a photo from either the camera or the system picker and passes the
 * decoded Bitmap to subclasses through onImageLoaded. Request code 0 means gallery and 1 means
 * camera, both for permission requests and for activity results. The camera writes to a
 * timestamped JPEG in a cache subdirectory whose path is kept in cameraFilePath. A gallery result
 * is either resolved to a file path through MediaStore or decoded straight from its URI. Before a
 * file path is decoded, face-detection state is reset and the path is recorded as the model path.
 */
package com.welnolix.perfectme.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welnolix.video.manager.MediaFileUtils;

import com.welnolix.perfectme.bean.FaceInfoBean;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.util.AlbumUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.PathConfig;
import com.welnolix.video.activity.BasicsAdActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class ChoosePictureActivity extends BasicsAdActivity {

    /**
     * Target URI for the camera output, or the placeholder file URI set by openGallery;
     * handleResultIntent falls back to it.
     */
    private Uri photoUri;
    /**
     * File path that loadPickedImage decodes, set either by startCamera or from the MediaStore
     * query for a gallery document.
     */
    private String cameraFilePath;

    /**
     * Returns the DATA column of the first row. It returns null when the provider gives no cursor
     * or no rows, and it closes the cursor whenever one is returned.
     */
    @SuppressLint("Range")
    private String queryFilePath(Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        //查询数据库
        Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Reads cameraFilePath, so callers must set it first. Face detection is turned off, the
     * current face and face list are cleared, and a pending state is set before the bitmap is
     * handed on.
     */
    private void loadPickedImage() {
        MediaFileUtils.scanMediaFile(this, cameraFilePath);
        FaceDetectState.getInstance().setDetectEnabled(false);
        FaceDetectState.getInstance().setCurrentFace((FaceInfoBean) null);
        FaceDetectState.getInstance().setFaces((List) null);
        FaceDetectState.getInstance().setPending(true);
        AlbumUtil.setModelPath(cameraFilePath);
        onImageLoaded(BitmapUtils.decodeFileWithDensity(ChoosePictureActivity.this, cameraFilePath));
    }

    /**
     * Produces a file such as cache/camera/1234567890123.jpeg. mkdir creates only the last
     * directory level. Any exception returns quietly with no camera launched.
     */
    private void startCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String cacheDirPath = PathConfig.INSTANCE.getCacheDir() + "camera";
            File cacheDir = new File(cacheDirPath);
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            cameraFilePath = cacheDirPath + "/" + System.currentTimeMillis() + ".jpeg";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(this, "com.welnolix.perfectme.fileprovider", new File(cameraFilePath));
                // The read and write grants let the camera app write into this app's FileProvider
                // URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                photoUri = Uri.fromFile(new File(cameraFilePath));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 打开系统相册选图，结果由{@link #handleDocumentResult(Intent)}或{@link #handleResultIntent(Intent)}处理
     */
    protected void openGallery() {
        // A placeholder file at the external storage root is deleted and recreated empty on each
        // call. Its file URI is kept in photoUri as the fallback when a result carries no data.
        File file = new File(Environment.getExternalStorageDirectory(), "outputImage.jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {

        }
        photoUri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    loadPickedImage();
                }
                break;
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // The branch is chosen by OS version: KitKat and later go through the
                    // document-URI handling, older versions through handleResultIntent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleDocumentResult(data);
                    } else {
                        handleResultIntent(data);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0 || requestCode == 1) {
            boolean result = true;
            // The result stays true only if every entry is granted; an empty grantResults array
            // leaves it true.
            for (int r : grantResults) {
                result = result && r == PackageManager.PERMISSION_GRANTED;
            }
            if (result) {
                if (requestCode == 0) {
                    openGallery();
                } else {
                    startCamera();
                }
            } else {
                Toast.makeText(this, "No permission to take photo", Toast.LENGTH_LONG).show();
                // After one second, opens this app's settings page and finishes the activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 对应{@link #openGallery()}，KitKat 以下时处理返回结果，没有 data 时使用 photoUri
     */
    private void handleResultIntent(Intent data) {
        if (data == null) return;

        Uri uri = data.getData();
        if (uri == null) {
            // With no URI in the result, it decodes from photoUri, the placeholder that
            // openGallery created.
            handleImageUri(photoUri);
        } else {
            handleImageUri(uri);
        }
    }

    private void handleImageUri(Uri resultUri) {
        try {
            // For a content URI, getPath is the URI's path component, not a filesystem path. Any
            // failure is printed and onImageLoaded is not called.
            AlbumUtil.setModelPath(resultUri.getPath());
            onImageLoaded(BitmapUtils.decodeUriBitmap(ChoosePictureActivity.this, resultUri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对应{@link #openGallery()}，KitKat 及以上时处理返回结果
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void handleDocumentResult(Intent data) {
        if (data == null) return;

        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document 类型的 Uri,则通过id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // 解析出数字格式的id
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                cameraFilePath = queryFilePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, new String[]{id});
                loadPickedImage();
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = null;
                try {
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Download documents are decoded from the original document URI.
                handleImageUri(uri);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是 content 类型的 Uri，则另一种方法处理
            handleImageUri(uri);

        }

    }

    /**
     * Checks every permission. If any is missing, API 23 and later request them with the same
     * code, and the answer arrives in onRequestPermissionsResult; older versions show a toast and
     * then the settings page. When all are granted, code 0 opens the gallery and any other code
     * starts the camera.
     */
    public void checkAndRequestPermissions(int requestCode, String[] permissionsArray) {
        boolean result = true;
        for (String permission : permissionsArray) {
            result = result && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (!result) {
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(this, permissionsArray, requestCode);
            } else {
                Toast.makeText(this, "No permission to take photo", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            }
        } else {
            if (requestCode == 0) {
                openGallery();
            } else {
                startCamera();
            }
        }
    }


    /**
     * Receives the decoded bitmap from both camera and gallery flows, and is called on whatever
     * thread delivered the result.
     */
    protected abstract void onImageLoaded(Bitmap bitmap);

}
