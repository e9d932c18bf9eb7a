/*
 * Binds a tip row by showing the message content as plain text.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import app.res.ViewIds;

import com.prilaren.feedback.message.Message;

public class MessageTipHolder extends MessageHolder {
    private TextView tv;

    public MessageTipHolder(View itemView) {
        super(itemView);

        tv = itemView.findViewById(ViewIds.text_view);
    }

    @Override
    public void resetWithData(Message msg) {
        super.resetWithData(msg);
        tv.setText(msg.getContent());
    }
}
