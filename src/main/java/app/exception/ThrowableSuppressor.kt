/*
 * Attaches a suppressed exception via Throwable.addSuppressed on SDK 19 and above or off Android,
 * and otherwise defers to the base class.
 */
package app.exception

abstract class ThrowableSuppressor : core.exception.ThrowableSuppressor() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (SdkVersion.isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private object SdkVersion {
        /**
         * Read once. A failed lookup or a non-positive value leaves null, which isSdkAtLeast
         * treats as new enough.
         */
        private val sdkInt: Int? = runCatching {
            // 通过反射读取 Build.VERSION.SDK_INT，非 Android 环境下为 null
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null)
                .let { it as? Int }
        }.getOrNull().takeIf { it != null && it > 0 }
            ?: null

        fun isSdkAtLeast(sdk: Int) = sdkInt == null || sdkInt >= sdk
    }
}
