// Stand-in: the newer Play ads API is not in the served play-services-ads-lite 19.0.1. Ads are a
// service that is not rebuilt; this class only carries an error code and message.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
