/*
 * Manages Google sign-in through the Credential Manager and stores the resulting account id in
 * preferences. requestCredential builds the sign-in option and manager on first use, shows a
 * loading dialog, and asks for a credential on a main-thread coroutine scope.
 * handleCredentialResponse decodes the ID token's payload and hands its "sub" claim to
 * onUserIdReceived, which saves it, clears and refreshes ExperienceManager states, and calls the
 * registered callback. getStoredUserId and isLoggedIn read the same preference key that saveUserId
 * writes. The callback is read only when a result arrives, so it has to be registered before that
 * point.
 */
package com.welnolix.perfectme.helper

import android.app.Activity
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import app.attribute.Flags
import app.util6.PreferenceStore
import app.util6.ToastUtil
import app.util7.mapper
import com.welnolix.perfectme.MyApplication
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.aiprofile.ExperienceManager
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.ktutil.lazyNone
import com.fasterxml.jackson.core.type.TypeReference
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.lang.ref.SoftReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
object AiStateChecker {

    /**
     * Computed once, when the object is first used; loginWithAccountId does nothing unless the two
     * flag values are equal.
     */
    private val enabled = Flags.INTEGER_DEFAULT == Flags.INTEGER_TRUE

    @JvmStatic
    val isEnabled get() = false

    @JvmStatic
    fun getStoredUserId(): String {
        val prefs = PreferenceStore.getPrefs()
        // Returns an empty string when nothing is stored, so isLoggedIn stays false until
        // saveUserId has run.
        return prefs.getString("gp_user_info_id", "") ?: ""
    }


    private val scope by lazyNone {
        // Dispatchers.Main.immediate runs the launched block at once when already on the main
        // thread, so toasts and dialog calls stay on that thread.
        CoroutineScope(Dispatchers.Main.immediate)
    }

    // 您的 Web 客户端 ID。谷歌控制台创建
    private val serverClientId: String = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"

    private var googleSignInOption: GetSignInWithGoogleOption? = null
    private var credentialManager: CredentialManager? = null

    private var signInCallback: ((accountId: String?) -> Unit)? = null
    /**
     * Set by requestCredential and passed unchanged to signInCallback on success, so the callback
     * receives that request's accountId argument (null when called through signIn), not the
     * decoded user id.
     */
    private var pendingAccountId: String? = null

    @JvmStatic
    val isLoggedIn: Boolean
        get() = getStoredUserId().isNotEmpty()

    // Only the callback is kept; activity and onCancel are not used.
    @JvmStatic
    fun setSignInCallback(
        activity: AppCompatActivity,
        onCancel: (() -> Unit)? = null,
        callback: ((accountId: String?) -> Unit)? = null,
    ) {
        signInCallback = callback
    }

    @JvmStatic
    fun signIn(activity: Activity) = requestCredential(activity)

    @JvmStatic
    fun loginTestAccount() {
        loginWithAccountId("TextAccountPrefectmeAndroidA")
    }

    @JvmStatic
    fun loginWithAccountId(accountId: String) {
        if (!enabled) {
            return
        }
        // Same save, clear and refresh sequence as onUserIdReceived, but with no toast and no
        // callback.
        saveUserId(accountId)
        ExperienceManager.clearStates()
        ExperienceManager.refreshStates()
    }

    private fun onUserIdReceived(userId: String?) {
        // Null comes from every failure path, and empty from a token without a "sub" string; both
        // end here with the cancel toast and without calling the callback.
        if (userId.isNullOrEmpty()) {
            ToastUtil.showRes(R.string.prefectme_cancel)
            return
        }

        saveUserId(userId)
        ExperienceManager.clearStates()
        ExperienceManager.refreshStates()
        ToastUtil.showRes(R.string.perfectme_connect_launched)
        signInCallback?.invoke(pendingAccountId)
    }

    private fun initCredentialManager() {
        // Both objects are created once and reused across requests; the manager is built from the
        // application context, not from the calling activity.
        if (googleSignInOption == null) {
            googleSignInOption = GetSignInWithGoogleOption.Builder(serverClientId).build()
        }
        if (credentialManager == null) {
            val context = MyApplication.appContext
            credentialManager = CredentialManager.create(context)
        }
    }

    @JvmStatic
    fun requestCredential(
        activity: Activity,
        accountId: String? = null,
    ) {
        initCredentialManager()
        // Copied into locals so the coroutine below captures non-null values.
        val googleSignInOption = googleSignInOption ?: return
        val credentialManager = credentialManager ?: return

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleSignInOption)
            .build()

        // Stored before launching so onUserIdReceived can pass it on; a later request overwrites
        // it.
        pendingAccountId = accountId

        showLoading(true, activity)
        scope.launch {
            try {
                // getCredential suspends while the system sign-in UI is shown and uses the
                // activity as its context.
                val result = credentialManager.getCredential(
                    context = activity,
                    request = request
                )
                handleCredentialResponse(result)
            } catch (e: GetCredentialException) {
                e.printStackTrace()
                onUserIdReceived(null)
                showLoading(false)
            }
        }
    }

    private fun handleCredentialResponse(response: GetCredentialResponse) {
        val credential = response.credential
        when {
            credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL -> {
                try {
                    val tokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                    // An ID token is a JWT of three dot-separated parts, and index 1 is the
                    // Base64url JSON payload; a token with fewer parts throws and goes to the
                    // catch below.
                    val idTokenParts = tokenCredential.idToken.split(".")
                    val url = Base64.decode(idTokenParts[1], Base64.URL_SAFE)
                    val jsonInfo = String(url)
                    val userInfo = mapper.readValue(jsonInfo, UserInfoMapType())
                    // The standard "sub" claim identifies the Google account; a missing or
                    // non-string value yields null.
                    val userId = (userInfo["sub"] as? String)
                    onUserIdReceived(userId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    onUserIdReceived(null)
                }
            }

            else -> onUserIdReceived(null)
        }
        // Runs after every branch, including failures, so the dialog opened in requestCredential
        // is closed.
        showLoading(false)
    }

    /**
     * A soft reference lets the dialog be collected; if it has been, dismissing does nothing.
     */
    private var loadingDialogRef: SoftReference<LoadingDialog>? = null

    fun showLoading(show: Boolean, activity: Activity? = null) {
        if (show) {
            // requestCredential is the only caller that passes true, and it supplies the activity;
            // the new dialog replaces any stored reference.
            val loadingDialog = LoadingDialog(activity)
            loadingDialog.show()
            loadingDialogRef = SoftReference(loadingDialog)
        } else {
            loadingDialogRef?.get()?.dismiss()
            loadingDialogRef = null
        }
    }

    private fun saveUserId(userId: String) {
        PreferenceStore.edit2().putString("gp_user_info_id", userId).apply()
    }

    /**
     * Subclassing TypeReference keeps the generic Map type at runtime, so Jackson parses the
     * payload into a map of claim names to values.
     */
    class UserInfoMapType : TypeReference<Map<String, Any?>>()
}
