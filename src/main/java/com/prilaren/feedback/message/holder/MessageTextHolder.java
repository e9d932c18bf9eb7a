package com.prilaren.feedback.message.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.res.StringIds;
import app.res.ViewIds;

import com.prilaren.feedback.message.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds a text chat row. If a message not sent by the user contains an email address, it shows a
 * button that copies that address to the clipboard.
 */
public class MessageTextHolder extends MessageHolder {

    private RelativeLayout contentRl;
    private TextView contentTv;
    private LinearLayout copyEmailLl;

    public MessageTextHolder(View itemView) {
        super(itemView);

        this.contentRl = itemView.findViewById(ViewIds.chat_item_layout_content);
        this.contentTv = itemView.findViewById(ViewIds.chat_item_content_text);
        this.copyEmailLl = itemView.findViewById(ViewIds.ll_copy);

    }

    public static String findEmail(String tempo) {
        if (tempo == null) return null;
        Pattern pattern = Pattern.compile("\\w+@\\w+\\.(com\\.cn)|\\w+@\\w+\\.(com|cn)");
        Matcher matcher = pattern.matcher(tempo);
        while (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    @Override
    public void resetWithData(Message msg) {
        super.resetWithData(msg);
        contentTv.setText(message.getContent());
        final String email = findEmail(message.getContent());
        // The copy row appears only when an address was found and the message is not the user's
        // own.
        if ((!TextUtils.isEmpty(email)) && !message.isUserMessage()) {
            copyEmailLl.setVisibility(View.VISIBLE);
        } else {
            copyEmailLl.setVisibility(View.GONE);
        }
        // The handler is attached even when the row is hidden. A view set to GONE can't be
        // clicked, so the email it copies is always non-empty.
        copyEmailLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager)
                        itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", email);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(itemView.getContext(), itemView.getContext().getString(StringIds.copy_tip), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
