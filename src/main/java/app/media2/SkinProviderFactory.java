/*
 * Maps a skin name to a GenderInfo provider: only "male" yields one, a private subclass whose
 * createEffect builds a MaleEffect, while any other name, including null or empty, gives null.
 */
package app.media2;

import effect.Effect;
import effect.MaleEffect;

import gender.GenderInfo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public abstract class SkinProviderFactory {
    public static GenderInfo createProvider(String skinName) {
        if (TextUtils.isEmpty(skinName)) {
            return null;
        }
        if ("male".equals(skinName)) {
            return new MaleSkinProvider();
        }
        return null;
    }

    private static class MaleSkinProvider extends GenderInfo {

        public MaleSkinProvider() {
            super("male");
        }

        @NonNull
        @Override
        public Effect createEffect() {
            return new MaleEffect();
        }
    }
}
