/*
 * Builds a like or dislike popup in code on each show call and centres it over the anchor's
 * window. show lays out a white horizontal row and wraps it in a focusable PopupWindow. It adds
 * three icon buttons through addButton, and each button closes the window and then calls one
 * CallBack method.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Asks whether the user likes the app: a small popup with a like, a dislike and a close button,
 * each closing the popup and telling the callback.
 */
public class LikePopupWindow {

    public interface CallBack {
        void like();

        void close();

        void dislike();
    }

    public void show(View anchor, CallBack callBack) {
        Context context = anchor.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.WHITE);
        // Converts 16 dp to pixels, e.g. 32 at density 2.0. The same value pads the row and the
        // sides of each icon.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);

        // No dismiss listener is set, so closing the window any way other than the three buttons
        // calls none of the callbacks.
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Icons are added left to right: like, dislike, close.
        addButton(content, android.R.drawable.btn_star_big_on, pad, () -> {
            window.dismiss();
            callBack.like();
        });
        addButton(content, android.R.drawable.btn_star_big_off, pad, () -> {
            window.dismiss();
            callBack.dislike();
        });
        addButton(content, android.R.drawable.ic_menu_close_clear_cancel, pad, () -> {
            window.dismiss();
            callBack.close();
        });
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private static void addButton(LinearLayout parent, int icon, int pad, Runnable onClick) {
        ImageView button = new ImageView(parent.getContext());
        button.setImageResource(icon);
        button.setPadding(pad, 0, pad, 0);
        // Icons get only horizontal padding, so the row's own padding sets the popup's height
        // margin.
        button.setOnClickListener(v -> onClick.run());
        parent.addView(button);
    }
}
