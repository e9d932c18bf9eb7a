/*
 * Defines a check on a named condition with string arguments that returns true, false or null,
 * where null means no answer. OrChecker uses that null to fall through to its second checker.
 * DEFAULT maps each known key to a device, version, region, language, pro or theme test. A null or
 * empty key gives true and an unknown key gives false. DEFAULT never returns null, so when it is
 * the first checker of an OrChecker, the second checker is never asked.
 */
package app.util6

import android.text.TextUtils
import app.feature.FeatureSupport
import app.util2.DeviceTier
import com.welnolix.perfectme.MyApplication
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.aifunc.AiFuncStateStore
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.helper.ThemeCheckHelper
import com.welnolix.perfectme.manager.AreaManager
import com.welnolix.perfectme.manager.DeviceLevelManager
import java.util.Locale
import version.AppVersionHelper
import version.VersionTable

fun interface ConditionChecker {
    fun check(key: String?, args: Array<String>?): Boolean?

    companion object {
        @JvmField
        val DEFAULT: ConditionChecker = DefaultChecker
    }

    private object DefaultChecker : ConditionChecker {
        override fun check(key: String?, args: Array<String>?): Boolean {
            // A missing key counts as satisfied, matching ConditionParser, which treats an empty
            // expression as true.
            key ?: return true
            if (key.isEmpty()) return true
            return when (key) {
                "higherThan21" -> checkHigherThan21()
                "minRam" -> checkMinRam(args)
                "lowCPU" -> checkLowCpu()
                "highCPU" -> checkHighCpu()
                "cameraHighFunc" -> checkCameraHighFunc()
                "camera" -> checkCamera()
                "version" -> checkVersion(args)
                "maxVersion" -> checkMaxVersion(args)
                "appVersion" -> checkAppVersion(args)
                "maxAppVersion" -> checkMaxAppVersion(args)
                "funcOpen" -> checkFuncOpen(args)
                "area" -> checkArea(args)
                "language" -> checkLanguage(args)
                "p" -> checkProVersion()
                "true" -> true
                "checkRes" -> checkRes(args)
                else -> false
            }
        }

        /**
         * Always true, whatever the device.
         */
        private fun checkHigherThan21(): Boolean = true

        /**
         * minRam(x) parses its first argument as a float and compares the total RAM against it; a
         * missing or unparsable argument gives false.
         */
        private fun checkMinRam(args: Array<String>?): Boolean {
            if (args.isNullOrEmpty()) return false
            val threshold = try {
                args[0].toFloat()
            } catch (_: Exception) {
                return false
            }
            return DeviceInfo.readTotalRam(MyApplication.appContext) >= threshold
        }

        /**
         * The key lowCPU maps to isVideoAvailable and the key highCPU maps to isVideoSupported.
         */
        private fun checkLowCpu(): Boolean = DeviceLevelManager.isVideoAvailable()
        private fun checkHighCpu(): Boolean = DeviceLevelManager.isVideoSupported()
        /**
         * Both the 4 GB and the 6 GB RAM tests must pass.
         */
        private fun checkCameraHighFunc(): Boolean =
            checkCamera() && DeviceTier.hasAtLeast6GbRam()
        private fun checkCamera(): Boolean = DeviceTier.hasAtLeast4GbRam()

        /**
         * With one argument, version(120) is true when the installed versionCode is 120 or higher
         * (125 passes). With a second argument, both go to FeatureSupport.isFeatureAvailable
         * instead. Any further arguments are ignored.
         */
        private fun checkVersion(args: Array<String>?): Boolean {
            if (args.isNullOrEmpty()) return false
            val versionCode = try {
                args[0].toInt()
            } catch (_: Exception) {
                return false
            }
            return if (args.size == 1) {
                AppVersionHelper.getInstance().versionCode >= versionCode
            } else {
                FeatureSupport.isFeatureAvailable(args[1], versionCode)
            }
        }

        /**
         * The bound is strict, so maxVersion(120) is false when versionCode is exactly 120. With
         * two arguments the result comes from FeatureSupport.isFeatureSupported.
         */
        private fun checkMaxVersion(args: Array<String>?): Boolean {
            if (args.isNullOrEmpty()) return false
            val versionCode = try {
                args[0].toInt()
            } catch (_: Exception) {
                return false
            }
            return if (args.size == 1) {
                AppVersionHelper.getInstance().versionCode < versionCode
            } else {
                FeatureSupport.isFeatureSupported(args[1], versionCode)
            }
        }

        /**
         * The argument is first mapped through VersionTable.getChannelVersion. Only a call with
         * exactly one argument can pass; two arguments give false.
         */
        private fun checkAppVersion(args: Array<String>?): Boolean {
            if (args.isNullOrEmpty()) return false
            val appVersion = try {
                args[0].toInt()
            } catch (_: Exception) {
                return false
            }
            if (args.size != 1) return false
            return AppVersionHelper.getInstance().versionCode >= VersionTable.getChannelVersion(appVersion)
        }

        private fun checkMaxAppVersion(args: Array<String>?): Boolean {
            if (args.isNullOrEmpty()) return false
            val appVersion = try {
                args[0].toInt()
            } catch (_: Exception) {
                return false
            }
            if (args.size != 1) return false
            return AppVersionHelper.getInstance().versionCode < VersionTable.getChannelVersion(appVersion)
        }

        private fun checkFuncOpen(args: Array<String>?): Boolean {
            return AiFuncStateStore.isFuncEnabled(args!![0])
        }

        /**
         * The region code is lowercased, but the arguments are compared as written. An argument
         * also matches when AreaManager.isCountry accepts it, so area(us,ca) passes for either
         * region.
         */
        private fun checkArea(args: Array<String>?): Boolean {
            if (args.isNullOrEmpty()) return false
            val region = RegionChecker.getRegionCode().lowercase(Locale.ROOT)
            for (area in args) {
                if (TextUtils.equals(region, area) || AreaManager.getInstance().isCountry(area)) {
                    return true
                }
            }
            return false
        }

        /**
         * Only the resource string is lowercased before the comparison, so an argument written in
         * upper case can never match.
         */
        private fun checkLanguage(args: Array<String>?): Boolean {
            if (args.isNullOrEmpty()) return false
            val language = MyApplication.appContext.getString(R.string.check_language)
            for (targetLanguage in args) {
                if (TextUtils.equals(language.lowercase(Locale.ROOT), targetLanguage)) {
                    return true
                }
            }
            return false
        }

        private fun checkProVersion(): Boolean = ProManager.isPro()

        /**
         * Fewer than two arguments give false; any arguments past the second are ignored.
         */
        private fun checkRes(args: Array<String>?): Boolean {
            if (args == null || args.size < 2) return false
            return ThemeCheckHelper.hasThemeValue(args[0], args[1])
        }
    }
}
