/*
 * Acts as the entry screen: it initializes AppContext, hands the incoming intent to
 * SharedImageHolder, then routes. If no privacy prompt is needed, it tries importing a shared
 * photo and opens MainActivity only when nothing was imported. Otherwise it waits for the shared
 * image to load before launching the splash video. Any exception, including the
 * missing-application check, shows a TipDialog whose callback finishes this screen.
 */
package com.welnolix.perfectme.activity

import android.os.Bundle
import app.splash.SplashVideoLauncher
import app.util7.AppContext
import com.welnolix.perfectme.R
import com.welnolix.perfectme.dialog.TipDialog
import com.welnolix.perfectme.manager.PrivacyPolicyManager
import com.welnolix.perfectme.share.SharedImageHolder
import com.welnolix.video.activity.BasicsActivity

class IntentActivity : BasicsActivity() {

    /**
     * A true result means the shared photo took over routing, so MainActivity is not opened.
     */
    private fun isHandledByShare(): Boolean = SharedImageHolder.importSharedPhoto(this)

    // Closes this screen when it was started on top of an existing task.
    private fun finishIfNotTaskRoot(): Boolean {
        if (!isTaskRoot) {
            finish()
            // True tells callers to stop routing, because this screen is already finishing.
            return true
        }
        return false
    }

    private fun goToMainIfRoot() {
        if (finishIfNotTaskRoot()) return
        openMainActivity()
    }

    private fun routeWhenUnhandled() {
        if (!isHandledByShare()) {
            goToMainIfRoot()
        }
    }

    private fun openMainActivity() {
        MainActivity.start(this)
        finish()
    }

    private fun init() {
        try {
            val app = application
            AppContext.initialize(app)
            if (app == null) {
                throw RuntimeException("Application 为空")
            }
            val intent = intent
            // Captured before any routing so that importSharedPhoto and runWhenLoaded can see the
            // intent.
            SharedImageHolder.captureSharedIntent(intent)
            if (!PrivacyPolicyManager.shouldShowPrivacy(this)) {
                routeWhenUnhandled()
                return
            }
            // Started on top of an existing task, this screen closes without showing the splash
            // video.
            if (finishIfNotTaskRoot()) return
            SharedImageHolder.runWhenLoaded(this) {
                SplashVideoLauncher.launch(this)
                finish()
            }
        } catch (e: Throwable) {
            TipDialog(this) { finish() }
                .setTitleText(getString(R.string.oops))
                .setMessageText(getString(R.string.not_support))
                .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intent)
        init()
    }
}
