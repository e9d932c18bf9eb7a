/*
 * Holds an image chat row that sits inside a bubble-shaped mask frame. Binding stores the message
 * through the base class only.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.res.ViewIds;

import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.view.BubbleMaskFrame;

public class MessageImageHolder extends MessageHolder {
    private ImageView contentImageView;
    private BubbleMaskFrame maskFrame;
    private double ratio;
    private String bigUrl;
    private String url;

    public MessageImageHolder(View itemView) {
        super(itemView);

        contentImageView = itemView.findViewById(ViewIds.chat_item_image);

        maskFrame = itemView.findViewById(ViewIds.chat_item_bubble_frame);
        contentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The ratio is given to the mask frame first. Then the frame's bubbleWidth and bubbleHeight
     * are read and copied onto the image's layout params, so the image matches the frame's bubble
     * size.
     */
    private void setMaskSize() {
        maskFrame.setRatio(ratio);
        ViewGroup.LayoutParams layoutParams = contentImageView.getLayoutParams();
        layoutParams.width = maskFrame.bubbleWidth;
        layoutParams.height = maskFrame.bubbleHeight;
        contentImageView.setLayoutParams(layoutParams);
    }

    @Override
    public void resetWithData(Message msg) {
        super.resetWithData(msg);
    }
}
