/*
 * Logs AI selfie exposure events under the "save_page" key, each message prefixed by trackEvent.
 * The user-count event is guarded by a stored preference flag, while the banner-show event uses an
 * in-memory flag that lasts only for the process.
 */
package com.welnolix.perfectme.ai.selfie

import analytics.events.EventLogger
import app.util6.PreferenceStore

object AiSelfieTracker {

    private var bannerShown: Boolean = false

    fun trackUserCountOnce() {
        if (PreferenceStore.prefs.getBoolean("aigc_can_use_ai_selfie_event", false)) {
            return
        }
        // The flag is stored before logging, so the event is sent at most once while the
        // preference stays set.
        PreferenceStore.edit2().putBoolean("aigc_can_use_ai_selfie_event", true).apply()
        trackEvent("曝光_用户数")
    }

    fun trackBannerClick() {
        trackEvent("曝光_banner_点击")
    }

    fun trackBannerShowOnce() {
        if (bannerShown) {
            return
        }
        bannerShown = true
        trackEvent("曝光_banner")
    }

    fun trackEvent(msg: String) {
        EventLogger.logEventPair("save_page", "AI艺术摄影_$msg")
    }

}
