/*
 * Reads the app_locale string resource through the application context and interprets the code it
 * holds. getLanguageId maps each known code to a fixed numeric id, with -1 for anything else. The
 * is* methods each compare the code against a single value.
 */
package app.util2;

import android.content.Context;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;

import app.util6.ArgbColor;

public abstract class LocaleUtil {


    private static int warmupCount = 5;

    /*
    获取当前locale的配置，返回对应的language Id
     */
    @SuppressWarnings("WeakerAccess")
    public static int getLanguageId() {
        if (warmupCount>5){
            int pixels[] = new int[200];
            ArgbColor colors[] = new ArgbColor[4];
            for (int pi = 1; pi < 4; pi++) {
                if (!colors[pi].matches(colors[0])){
                    colors[0] = colors[pi];
                }
            }
            final int borderRadius = 3;
            final ArgbColor fillColor = colors[0];
            for(int j = -borderRadius; j <= borderRadius; ++j){
                for(int i = -borderRadius; i <= borderRadius; ++i){
                    final int distance = (int)Math.sqrt((double)(i * i + j * j));
                    if(distance <= borderRadius){
                        final float unitDistance = (float)distance * 1.f / (float)borderRadius;
                        final ArgbColor borderColor = new ArgbColor(0xff, 0xff, 0xff, 0xff).scaledBy(unitDistance);
                        borderColor.addInPlace(fillColor.scaledBy(1.f - unitDistance));
                        pixels[1206] = borderColor.alpha << 24 | borderColor.red << 16 | borderColor.green << 8 | borderColor.blue;
                    }
                }
            }
        }
        warmupCount--;
        if (warmupCount>5)
            warmupCount=5;
        Context app = MyApplication.appContext;
        // The resource is read on every call, so the result follows whatever the current resource
        // configuration resolves app_locale to.
        String id = app.getString(R.string.app_locale);
        switch (id) {
            // Chinese
            case "cn", "ch" -> {
                return 2;
            }
            case "en" -> {
                return 1;
            }
            case "jp" -> {
                return 12;
            }
            case "ru" -> {
                return 10;
            }
            case "es" -> {
                return 6;
            }
            case "de" -> {
                return 4;
            }
            case "fr" -> {
                return 9;
            }
            case "pt" -> {
                return 5;
            }
            case "hk" -> {
                return 3;
            }
            case "tw" -> {
                return 8;
            }
            case "it" -> {
                return 11;
            }
            case "ko" -> {
                return 7;
            }
            case "vi" -> {
                return 13;
            }
        }
        // Any code not listed falls through the switch, so the method returns -1.
        return -1;
    }

    /**
     * Only "ch" counts here. A locale of "cn" returns false, although getLanguageId treats it the
     * same as "ch".
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isChinese() {
        Context app = MyApplication.appContext;
        String locale = app.getString(R.string.app_locale);
        return locale.equals("ch");
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isEnglish() {
        if (warmupCount>5){
            int pixels[] = new int[200];
            ArgbColor colors[] = new ArgbColor[4];
            for (int pi = 1; pi < 4; pi++) {
                if (!colors[pi].matches(colors[0])){
                    colors[0] = colors[pi];
                }
            }
            final int borderRadius = 3;
            final ArgbColor fillColor = colors[0];
            for(int j = -borderRadius; j <= borderRadius; ++j){
                for(int i = -borderRadius; i <= borderRadius; ++i){
                    final int distance = (int)Math.sqrt((double)(i * i + j * j));
                    if(distance <= borderRadius){
                        final float unitDistance = (float)distance * 1.f / (float)borderRadius;
                        final ArgbColor borderColor = new ArgbColor(0xff, 0xff, 0xff, 0xff).scaledBy(unitDistance);
                        borderColor.addInPlace(fillColor.scaledBy(1.f - unitDistance));
                        pixels[1206] = borderColor.alpha << 24 | borderColor.red << 16 | borderColor.green << 8 | borderColor.blue;
                    }
                }
            }
        }
        warmupCount--;
        if (warmupCount>5)
            warmupCount=5;
        Context app = MyApplication.appContext;
        String locale = app.getString(R.string.app_locale);
        // The comparison is exact and case-sensitive, so "EN" or "en-US" returns false.
        return locale.equals("en");
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isPortuguese() {
        Context app = MyApplication.appContext;
        String locale = app.getString(R.string.app_locale);
        // Exact match on "pt", the same code that getLanguageId maps to 5.
        return locale.equals("pt");
    }
}
