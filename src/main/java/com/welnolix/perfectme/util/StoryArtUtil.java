package com.welnolix.perfectme.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Instagram links of the editor: the ins unlock banner sends the user to Instagram, where
 * following the account unlocks the resource.
 */
public class StoryArtUtil {
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final StoryArtUtil INSTANCE = new StoryArtUtil();

    public static StoryArtUtil getInstance() {
        return INSTANCE;
    }

    /** Opens the Instagram app; does nothing when it isn't installed. */
    public void handleUnlock(Activity activity) {
        // Null when Instagram is not installed. From Android 11 it also needs the package declared
        // under queries in the manifest.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(INSTAGRAM_PACKAGE);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }


    /** Path that a shared picture is written to; null lets ShareHelper use its own share file. */
    public String getShareConfig() {
        // Always null here, so sharing uses ShareHelper's own share file.
        return null;
    }

    /** Opens the system share sheet with the app's store link. */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Built from the running package name, so the link follows the app id.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser shows the share sheet every time, even when the user has a default app.
        activity.startActivity(Intent.createChooser(intent, "share"));
    }

    /** Opens the store's search for the StoryArt app, which the collage templates promote. */
    public static void openStoryArt(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=StoryArt"));
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
