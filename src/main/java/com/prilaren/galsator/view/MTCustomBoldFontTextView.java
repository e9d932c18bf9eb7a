/*
 * Text view that always draws its text in the bold Jost font, whichever of the three chained
 * constructors creates it.
 */
package com.prilaren.galsator.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.prilaren.utils.AppHolder;

public class MTCustomBoldFontTextView extends androidx.appcompat.widget.AppCompatTextView {
    public MTCustomBoldFontTextView(Context context) {
        this(context, null);
    }

    public MTCustomBoldFontTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTCustomBoldFontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The font is read through the shared AppHolder context rather than the constructor's
        // context, and a new Typeface is loaded for every instance.
        setTypeface(Typeface.createFromAsset(AppHolder.context.getAssets(), "referral_traffic/font/Jost-Bold.ttf"));
    }
}
