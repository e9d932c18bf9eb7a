/*
 * Static factory for the sign-in and save-password clients; each call passes its argument through
 * Checks.checkNotNull and builds a new implementation with a fresh options object.
 */
package app.signin;

import android.app.Activity;
import android.content.Context;

import common.Checks;

import identity.SavePasswordClientImpl;
import identity.SignInClientImpl;

public abstract class SignInClients {
    public static SavePasswordClient getSavePasswordClient(Activity activity) {
        // The save-password client gets NullOptions, while both sign-in factories use
        // EmptyOptions.
        return new SavePasswordClientImpl((Activity) Checks.checkNotNull(activity), new NullOptions());
    }

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClientImpl((Activity) Checks.checkNotNull(activity), new EmptyOptions());
    }

    public static SignInClient getSignInClient(Context context) {
        return new SignInClientImpl((Context) Checks.checkNotNull(context), new EmptyOptions());
    }
}
