/*
 * Base for chat message row holders: it keeps the bound message for subclasses and hides the time
 * label.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

import com.prilaren.feedback.message.Message;

public abstract class MessageHolder extends RecyclerView.ViewHolder {
    private TextView timeLabel;
    protected Message message;


    public MessageHolder(View itemView) {
        super(itemView);
        this.timeLabel = itemView.findViewById(ViewIds.time_label);
    }


    public void resetWithData(Message msg) {
        this.message = msg;

        // Some row layouts may not contain a time label, so it is looked up as nullable. When
        // present, it is always hidden on bind.
        if (timeLabel != null) {
            timeLabel.setVisibility(View.GONE);
        }

    }
}
