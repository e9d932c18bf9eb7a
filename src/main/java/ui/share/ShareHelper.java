/*
 * Launches Android share choosers for images and videos from a held activity. Methods given a Uri
 * send it as it is. Methods given a file path turn it into a FileProvider content Uri on Android N
 * and later, with the package name plus ".fileprovider" as authority, and into a file Uri on older
 * versions. Each method builds an ACTION_SEND intent with a MIME type and EXTRA_STREAM, then
 * starts it wrapped in a chooser titled by chooserTitle.
 */
package ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import app.util7.AppContextHolder;
import app.util6.FileUtils;
import app.util7.PathManager;

import app.res.Strings;

public class ShareHelper
{
    final Activity activity;
    String shareText;
    /**
     * Holds the last Uri handed to a share method, video Uris included.
     */
    Uri imageUri;
    String chooserTitle = "share";
    /**
     * Used only by shareBitmap; the other methods set their own type.
     */
    String mimeType = "image/*";

    public static boolean isContentUri(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return false;
        }

        if (path.startsWith("content:") || path.startsWith("file:"))
        {
            return true;
        }

        return false;
    }

    public ShareHelper(Activity activity)
    {

        this.activity = activity;
        try
        {
            String packageName = activity.getPackageName();
            String appName = activity.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.loadLabel(activity.getPackageManager()).toString();
            // Joins a string resource with a store link built from the package name. If the
            // package lookup throws, shareText stays null.
            shareText = String.format("%1$s. https://play.google.com/store/apps/details?id=%2$s", activity.getResources().getString(Strings.share_message), packageName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public void shareBitmap(final Bitmap bitmap,String path, final Activity activity, final ShareCallback callback)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;

        if(path==null || path.equals("")){
            // A null or empty path falls back to share.png in a PathManager subdirectory.
            path = PathManager.instance.getSubDir("perfectMe") + "share.png";
        }

        // The bitmap is written only for plain paths; a content: or file: path is shared as it is
        // and the bitmap is ignored. The PNG write runs on the caller's thread.
        if (isContentUri(path))
        {
            uri = Uri.parse(path);
        }
        else
        {
            FileUtils.savePngFile(bitmap, path);
            File file = new File(path);
            // Android N and later need a FileProvider Uri here. This uses the activity argument,
            // which shadows the field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            }
            else
            {
                uri = Uri.fromFile(file);

            }
        }


        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Only the callback and the chooser launch move to the UI thread, so the callback runs
        // after the file is saved.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callback!=null){
                    callback.onBeforeShare();
                }
                activity.startActivity(Intent.createChooser(intent, chooserTitle));
            }
        });
    }

    public void shareImage(Uri imageUri)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        this.imageUri = imageUri;
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public void shareImageFile(String file)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // Uses the application context rather than the activity. Unlike shareVideoFile, this
            // method does not catch a failure from getUriForFile.
            imageUri = FileProvider.getUriForFile(AppContextHolder.appContext, AppContextHolder.appContext.getPackageName() + ".fileprovider", new File(file));
        }
        else
        {
            imageUri = Uri.fromFile(new File(file));
        }


        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public void shareVideo(Uri videoUri)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("video/*");
        this.imageUri = videoUri;
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public void shareVideoFile(String file)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("video/*");
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                imageUri = FileProvider.getUriForFile(AppContextHolder.appContext, AppContextHolder.appContext.getPackageName() + ".fileprovider", new File(file));
            }
            else
            {
                imageUri = Uri.fromFile(new File(file));
            }
        }
        catch (Exception e)
        {
            // A path that FileProvider cannot map ends the call without opening a chooser.
            e.printStackTrace();
            return;
        }

        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Called on the UI thread just before the chooser starts.
     */
    public interface ShareCallback{
        void onBeforeShare();
    }


}
