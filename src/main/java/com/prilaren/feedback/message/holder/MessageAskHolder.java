/*
 * Binds a yes/no prompt message and forwards the user's answer to an AskClickListener. The yes
 * button sends true and the no button sends false.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import app.res.ViewIds;

import com.prilaren.feedback.message.Message;

public class MessageAskHolder extends MessageHolder {
    private TextView yesBtn;
    private TextView noBtn;
    private AskClickListener listener;

    public MessageAskHolder(View itemView) {
        super(itemView);

        yesBtn = itemView.findViewById(ViewIds.tv_yes);
        noBtn = itemView.findViewById(ViewIds.tv_no);


    }

    @Override
    public void resetWithData(Message msg) {
        super.resetWithData(msg);

        // The click handlers read the listener field when the click happens. So setAskListenr can
        // be called before or after this bind, and a click with no listener set is dropped.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(true);
                }
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(false);
                }
            }
        });
    }

    public void setAskListenr(AskClickListener listener) {
        this.listener = listener;
    }

    public interface AskClickListener {
        void onClick(boolean succ);
    }
}
