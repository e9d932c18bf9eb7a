/*
 * A framed album thumbnail: a 31dp dark-grey image with a 5dp rounded outline, centred in a frame
 * layout under a full-size frame drawable. Callers set the image from a Drawable or a Uri and can
 * read the image's on-screen position and size.
 */
package com.welnolix.perfectme.camera.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;

import app.util7.DensityUtil;
import app.util6.RecyclerViewUtils;

public class CameraAlbumView extends FrameLayout {
    public CameraAlbumView(Context context, @Nullable AttributeSet attrs) {
        // Builds the children during construction, so iconView is set before any getter can run.
        super(context, attrs, 0);
        initViews();
    }

    private ImageView iconView;
    private ImageView frameView;

    private void initViews() {
        iconView = new ImageView(getContext());
        iconView.setBackgroundColor(0xff3e3e3e);
        RecyclerViewUtils.setRoundedOutline(iconView, DensityUtil.dp2px(5));
        LayoutParams lp = new LayoutParams(DensityUtil.dp2px(31), DensityUtil.dp2px(31));
        lp.gravity = Gravity.CENTER;
        addView(iconView, lp);
        frameView = new ImageView(getContext());
        frameView.setImageResource(R.drawable.shape_camera_album_frame);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added second, so the frame is drawn over the thumbnail.
        addView(frameView, lp);
    }

    public ImageView getIconIv() {
        return iconView;
    }

    /**
     * Screen x and y of the icon's top-left corner, filled by getLocationOnScreen. It reads zeros
     * before the view is attached and laid out.
     */
    public int[] getIconLocation() {
        int[] l = new int[2];
        iconView.getLocationOnScreen(l);
        return l;
    }

    public int[] getIconSize() {
        // Both values are 0 until the icon has been laid out.
        return new int[]{iconView.getWidth(), iconView.getHeight()};
    }

    public void setDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setImage(Uri uri) {
        iconView.setImageURI(uri);
    }
}
