/*
 * Source of asynchronous Task results: one for a token, requested with a boolean, and one for an
 * id.
 */
package tasks;

import com.google.android.gms.tasks.Task;

public interface TokenTaskSource {
    Task requestToken(boolean arg);
    Task getId();
}
