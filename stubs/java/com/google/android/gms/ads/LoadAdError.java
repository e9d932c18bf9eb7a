// Stand-in: the newer Play ads API is not in the served play-services-ads-lite 19.0.1. A load
// error: what every load of the stand-in ad classes reports ("no ad").
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
