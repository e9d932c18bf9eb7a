/*
 * Declares a sign-in client: two Task-returning calls that start sign-in, a direct call that reads
 * a SignInCredential from an Intent and may throw, and a Task-returning sign-out.
 */
package app.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.tasks.Task;

public interface SignInClient {
    Task beginSignIn(BeginSignInRequest beginSignInRequest);

    Task getSignInIntent(GetSignInIntentRequest getSignInIntentRequest);

    SignInCredential getSignInCredentialFromIntent(Intent intent) throws com.google.android.gms.common.api.b_2;

    Task signOut();
}
