/*
 * Persists one small integer per media item in a private SharedPreferences file, under a key
 * derived from the PhotoMedia or, when that is null, from a fallback string the caller passes.
 */
package com.welnolix.video.discover.assist.body;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.photo.model.PhotoMedia;

public abstract class BodyDetectStore {
    /**
     * A preset item is keyed by its preset image. Any other item is keyed by its id plus its
     * modified date when one is present, so a changed file gets a fresh key.
     */
    private static String buildKey(PhotoMedia media) {
        if (media.isPreset()) {
            return "model_" + media.presetImg;
        }
        String key = "custom_" + media.getId();
        if (!TextUtils.isEmpty(media.modifiedDate)) {
            key += "_" + media.modifiedDate;
        }
        return key;
    }

    private static String resolveKey(PhotoMedia media, String fallback) {
        return media == null ? fallback : buildKey(media);
    }

    private static SharedPreferences.Editor editor() {
        return prefs().edit();
    }

    public static int getCount(PhotoMedia media, String fallback) {
        String key = resolveKey(media, fallback);
        // An absent key reads as 0, which the caller treats as no stored choice.
        return prefs().getInt(key, 0);
    }

    private static SharedPreferences prefs() {
        return MyApplication.appContext.getSharedPreferences("bodyDetectSp", Context.MODE_PRIVATE);
    }

    public static void saveCount(PhotoMedia media, String fallback, int count) {
        String key = resolveKey(media, fallback);
        // apply queues the write asynchronously instead of waiting for it.
        editor().putInt(key, count).apply();
    }
}
