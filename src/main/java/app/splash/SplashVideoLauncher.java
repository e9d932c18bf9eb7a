/*
 * Starts the splash video activity with an explicit intent. launchWithConfig lets the caller
 * modify the intent, for example by adding extras or flags, before startActivity runs, and launch
 * makes no changes.
 */
package app.splash;

import android.content.Context;
import android.content.Intent;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.activity.splash.SplashVideoActivity;

public abstract class SplashVideoLauncher {
    public static void launch(Context context) {
        launchWithConfig(context, null);
    }

    public static void launchWithConfig(Context context, Consumer<Intent> configConsumer) {
        Intent intent = new Intent(context, SplashVideoActivity.class);

        if (configConsumer != null) {
            configConsumer.accept(intent);
        }

        context.startActivity(intent);
    }
}
