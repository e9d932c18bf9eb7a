package com.prilaren.feedback.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** A refund form's picture thumbnail: shows the image file at the given path. */
public class RefundImgCardView extends ImageView {

    private String imgPath;

    public RefundImgCardView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
        // A path that can't be decoded gives null, which leaves the view without an image.
        setImageBitmap(BitmapFactory.decodeFile(imgPath));
    }
}
