package config

import android.content.pm.ApplicationInfo
import app.util7.AppContext

/**
 * Build flavour of the running app: DEBUG when the installed package is debuggable.
 */
enum class BuildEnv {
    DEBUG, RELEASE;

    companion object {
        /**
         * Computed once on first use; AppContext.context must be set by then.
         */
        val current: BuildEnv by lazy {
            if (AppContext.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) DEBUG else RELEASE
        }
    }
}
