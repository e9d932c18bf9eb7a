/*
 * Declares one call that takes a SavePasswordRequest and returns a Task.
 */
package app.signin;

import com.google.android.gms.auth.api.identity.SavePasswordRequest;
import com.google.android.gms.tasks.Task;

public interface SavePasswordClient {
    Task savePassword(SavePasswordRequest savePasswordRequest);
}
