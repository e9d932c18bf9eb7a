/*
 * Process-wide slot for the application Context, read statically by other utilities; it is null
 * until assigned.
 */
package app.util7;

import android.content.Context;

public abstract class AppContextHolder {

    public static Context appContext;
}
