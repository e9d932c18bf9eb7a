/*
 * Hands an image or video to other apps through an ACTION_SEND intent shown in the system chooser.
 * The image methods first write the bitmap to a file, using share.png in the perfectMe storage
 * subdirectory when no path is given. They then turn that file into a content URI through
 * FileProvider on Android N and later, or a plain file URI before that. The mimeType and
 * chooserTitle fields supply the intent type and chooser title. The Instagram and video methods
 * leave the last URI they built in fileUri. Both image methods call the optional callback and then
 * open the chooser from the UI thread.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.res.StringIds;

import com.prilaren.utils.AppHolder;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.StorageDirs;

import java.io.File;
import java.util.List;

public class ShareHelper {
    /**
     * Used by both shareVideo overloads; the image methods take their own Activity parameter,
     * which hides this field inside them.
     */
    final Activity activity;
    String mimeType = "image/*";
    String chooserTitle = "share";
    Uri fileUri;
    /**
     * Written only by the runnable posted from shareToInstagram, and reset to false just before
     * each post.
     */
    private boolean instagramFound;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        try {
            PackageManager pm = activity.getPackageManager();
            String packageName = activity.getPackageName();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            info.applicationInfo.loadLabel(pm).toString();
            String.format("%1$s. https://play.google.com/store/apps/details?id=%2$s", activity.getResources().getString(StringIds.share_txt), packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isUri(String s) {
        if (TextUtils.isEmpty(s)) return false;
        return s.startsWith("content:") || s.startsWith("file:");
    }

    public void shareImage(final Bitmap bitmap, String path, final Activity activity, final ShareCallback callback) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        if (path == null || path.equals("")) {
            // The default is a single fixed file name, so each share made without a path
            // overwrites the previous share.png.
            path = StorageDirs.INSTANCE.getSubDir("perfectMe") + "share.png";
        }
        final Uri uri;
        if (isUri(path)) {
            uri = Uri.parse(path);
        } else {
            // The bitmap is saved only for plain paths; when path is already a URI, the bitmap
            // argument is not used at all.
            BitmapUtils.saveBitmap(bitmap, path);
            File f = new File(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the runtime package name plus ".fileprovider". It must match a
                // declared provider, otherwise getUriForFile throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", f);
            } else {
                uri = Uri.fromFile(f);
            }
        }
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback runs before the chooser appears, so it marks that the intent is
                // ready, not that sharing has finished.
                if (callback != null) {
                    callback.onComplete();
                }
                activity.startActivity(Intent.createChooser(intent, chooserTitle));
            }
        });
    }

    public void shareToInstagram(final Bitmap bitmap, String path, final Activity activity, final ShareCallback callback) {
        Intent ii = new Intent(android.content.Intent.ACTION_SEND);
        if (path == null || path.equals("")) {
            path = StorageDirs.INSTANCE.getSubDir("perfectMe") + "share.png";
        }
        BitmapUtils.saveBitmap(bitmap, path);
        ii.setType(mimeType);
        File media = new File(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Unlike shareImage, this branch uses a fixed authority string rather than one built
            // from the package name.
            fileUri = FileProvider.getUriForFile(activity, "com.welnolix.perfectme.fileprovider", media);
        } else {
            fileUri = Uri.fromFile(media);
        }
        ii.putExtra(Intent.EXTRA_STREAM, fileUri);
        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage limits the intent to the Instagram app, so the chooser can only offer that
        // target.
        ii.setPackage("com.instagram.android");

        // The installed-package list is read on the calling thread, and only the scan below runs
        // on the UI thread.
        final List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
        instagramFound = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete();
                }
                // Scans the list case-insensitively. On the first match it opens the chooser and
                // stops; if no package matches, the flag stays false and the toast below is shown.
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);

                    if (packageInfo.packageName.equalsIgnoreCase("com.instagram.android")) {
                        activity.startActivity(Intent.createChooser(ii, chooserTitle));
                        instagramFound = true;
                        break;
                    }
                }
                if (instagramFound == false) {
                    Toast.makeText(activity, "Unable to find application to perform this action", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * If building the URI throws, for example for a path outside the provider's configured roots,
     * the error is printed and no intent is sent.
     */
    public void shareVideo(String path) {
        Intent ii = new Intent(android.content.Intent.ACTION_SEND);
        ii.setType("video/*");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(AppHolder.context, AppHolder.context.getPackageName() + ".fileprovider", new File(path));
            } else {
                fileUri = Uri.fromFile(new File(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ii.putExtra(Intent.EXTRA_STREAM, fileUri);
        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(ii, chooserTitle));
    }

    // 分享视频
    public void shareVideo(Uri uri) {
        // Uses the given URI as it is, with no file or provider conversion, and keeps it in
        // fileUri like the path overload does.
        Intent ii = new Intent(android.content.Intent.ACTION_SEND);
        ii.setType("video/*");
        fileUri = uri;
        ii.putExtra(Intent.EXTRA_STREAM, uri);
        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(ii, chooserTitle));
    }

    /**
     * Implemented by callers to be told just before the chooser opens; it runs on the UI thread.
     */
    public interface ShareCallback {
        void onComplete();
    }
}
