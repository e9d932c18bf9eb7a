/*
 * Runs a one-time consent flow and keeps its results in two singleton fields. gatherConsent stores
 * consentInfo and sends a request with two callbacks. On success, a status value of 2 leads to
 * loading a form. The loaded form is stored in consentForm and shown at once only for a
 * MainActivity whose canShowConsentForm is true. showPrivacyForm can show the stored form later.
 * Every error callback ends in logConsentError.
 */
package app.consent

import E7.ConsentForm
import E7.ConsentInformation
import E7.ConsentRequestParameters
import E7.FormError
import E7.UserMessagingPlatform
import android.app.Activity
import app.util6.Logger
import com.welnolix.perfectme.activity.MainActivity
import com.welnolix.perfectme.data.ProManager

object ConsentManager {
    /**
     * Set in gatherConsent and never cleared, so once set it also stops any later gathering.
     */
    private var consentInfo: ConsentInformation? = null
    /**
     * Stays null until a form loads, and each later load replaces it.
     */
    private var consentForm: ConsentForm? = null

    private val testDeviceHashes = arrayOf(
        "796B4D8818FFE19E8D8EEC341441AB75",
        "CC0075747156A907CA97F4B641176CD4",
        "E43B957B65A8553B886596657BDE60C9",
        "305479A00B64C911220A187C900FB2D9",
        "3111C4673B91B9F66F9D62EC78ED0E15",
        "12502E8196F6A4A00853C1902EC1FDF8",
        "C87001AAE46BF11DA196E52ACFC7D52D",
        "D9D99911A4094E255693FA8AC6CD5245",
        "7FCF2B837E750C7314A6E3FA64F3E972",
        "2A3A6B14DE3E8E685099B334F20523FD",
        "E42519641F74B5325E42E4DD99C481F7",
        "128E8992FCFC4B71ACA92A0A22CF4E80"
    )

    private fun onConsentInfoUpdated(consentInfo: ConsentInformation, activity: Activity) {
        // Only the value 2 starts a form load; any other value ends the flow here.
        if (consentInfo.a() == 2) {
            requestConsentForm(activity)
        }
    }

    private fun onConsentInfoError(error: FormError?) {
        logConsentError(error)
    }

    private fun isAdsRemoved(): Boolean {
        return ProManager.canUseFeature("com.welnolix.perfectme.removeads")
    }

    private fun requestConsentForm(activity: Activity) {
        UserMessagingPlatform.b(activity,
            { form -> onConsentFormLoaded(activity, form) },
            { error -> onConsentFormError(error) }
        )
    }

    private fun onConsentFormLoaded(activity: Activity, form: ConsentForm) {
        consentForm = form
        // The form is stored even when it is not shown, so showPrivacyForm can use it later.
        if (activity is MainActivity && activity.canShowConsentForm) {
            showPrivacyForm(activity)
        }
    }

    private fun onConsentFormError(error: FormError?) {
        logConsentError(error)
    }

    private fun logConsentError(error: FormError?) {
        // Logger.logWithLevel returns at once while its DEBUG flag is false, so these errors are
        // dropped.
        Logger.logWithLevel(
            "UserConsentManager", // String tag
            "${error?.a()}: ",    // String content
            2                     // int logLevel
        )
    }

    private fun onPrivacyOptionsError(error: FormError?) {
        logConsentError(error)
    }

    private fun onFormDismissError(error: FormError?) {
        logConsentError(error)
    }

    fun gatherConsent(context: Activity) {
        // Nothing is requested when ads are removed or a request was already made; reset() does
        // not clear consentInfo, so it does not allow a new run.
        if (isAdsRemoved() || consentInfo != null) return

        val params = ConsentRequestParameters.Builder()
            .b(false)
            .a()

        val info = UserMessagingPlatform.a(context)
        // Stored before the request is sent, so a second call made while the request is in flight
        // returns early.
        consentInfo = info

        info.c(context, params,
            { onConsentInfoUpdated(info, context) },
            { error -> onConsentInfoError(error) }
        )
    }

    fun isPrivacyOptionsRequired(): Boolean {
        // Returns false when gatherConsent was skipped or never called.
        return consentInfo?.b() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    fun reset() {
        consentInfo?.reset()
    }

    fun showPrivacyOptions(context: Activity) {
        UserMessagingPlatform.c(context) { error ->
            onPrivacyOptionsError(error)
        }
    }

    fun showPrivacyForm(activity: Activity) {
        if (isAdsRemoved()) return

        // Does nothing until a form has loaded.
        consentForm?.a(activity) { error ->
            onFormDismissError(error)
        }
    }
}
