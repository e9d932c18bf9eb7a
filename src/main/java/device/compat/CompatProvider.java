package device.compat;

import app.exception.ThrowableSuppressor;

import app.random.SuppressionStrategy;

import random.ThreadLocalRandomSource;

public class CompatProvider extends ThrowableSuppressor {

    @Override
    public SuppressionStrategy create() {
        // Devices at API level 34 or above, and devices whose level is unknown, get
        // ThreadLocalRandomSource. Older ones use the parent's strategy.
        if (isSdkAtLeast(34)) {
            return new ThreadLocalRandomSource();
        } else {
            return super.create();
        }
    }

    private boolean isSdkAtLeast(int sdk) {
        Integer sdkInt = SdkVersionHolder.sdkInt;
        // An unknown version counts as new enough.
        return sdkInt == null || sdkInt >= sdk;
    }

    /**
     * Built on first access, so the reflective lookup runs once.
     */
    private static final class SdkVersionHolder {
        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();

        /** SDK version of the device, null if unknown or not positive */
        public static final Integer sdkInt;

        static {
            Integer sdk;
            try {
                Object value = Class.forName("android.os.Build$VERSION")
                        .getField("SDK_INT").get(null);
                // A non-Integer value is treated as unknown.
                sdk = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable e) {
                // The SDK_INT field may not be available outside Android.
                sdk = null;
            }
            // null in case of any error
            sdkInt = (sdk != null && sdk > 0) ? sdk : null;
        }
    }
}
