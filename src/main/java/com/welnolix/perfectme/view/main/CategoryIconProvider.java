/*
 * Returns the icon drawable for a category id, resolved through an application context read once
 * when the class is loaded. Any id outside the five listed cases gets the same icon as "916".
 */
package com.welnolix.perfectme.view.main;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;

public class CategoryIconProvider {
    private static Context appContext;

    static {
        // Runs only once, at class initialization, so MyApplication.appContext must already be set
        // before the first call to getCategoryDrawable.
        appContext = MyApplication.appContext;
    }

    public static Drawable getCategoryDrawable(String id) {
        // A switch on a String throws NullPointerException when id is null, so callers must pass a
        // non-null id.
        switch (id) {
            case "featured" -> {
                return ContextCompat.getDrawable(appContext, R.drawable.category_icon_featured);
            }
            case "effect" -> {
                return ContextCompat.getDrawable(appContext, R.drawable.category_icon_effect);
            }
            case "11" -> {
                return ContextCompat.getDrawable(appContext, R.drawable.category_icon_11);
            }
            case "34" -> {
                return ContextCompat.getDrawable(appContext, R.drawable.category_icon_34);
            }
            case "916" -> {
                return ContextCompat.getDrawable(appContext, R.drawable.category_icon_916);
            }
        }
        return ContextCompat.getDrawable(appContext, R.drawable.category_icon_916);
    }
}
