/*
 * Keeps the chat messages in one list and renders each through a holder chosen in getItemViewType
 * and built in onCreateViewHolder. Ask prompts and user texts get view types of their own, while
 * every other row uses its message type's value. The list is shared: getMessages hands it out, and
 * setData copies only a list that is a different object. Adding notifies just the inserted range,
 * while removals refresh everything, and option and ask holders pick up their listeners at each
 * bind.
 */
package com.prilaren.feedback.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageType;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.feedback.message.holder.MessageHolder;
import com.prilaren.feedback.message.holder.MessageImageHolder;
import com.prilaren.feedback.message.holder.MessageOptionHolder;
import com.prilaren.feedback.message.holder.MessageTextHolder;
import com.prilaren.feedback.message.holder.MessageTipHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The feedback chat list: one row per message, its holder chosen by the message type (the user's
 * own texts on the sending side).
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

    /**
     * Marks user-sent text rows; since onCreateViewHolder tests this value first, any MessageType
     * whose typeValue were also 1 would get the sending text layout.
     */
    private static final int TYPE_USER_TEXT = 1;

    private List<Message> messages = new ArrayList<>();
    private OptionAdapter.OnOptionSelectedListener optionSelectedListener;
    private MessageAskHolder.AskClickListener askClickListener;

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        // Checked before the text test, so any message counting as ask type gets the ask row,
        // whatever its stored type or sender.
        if (message.isAskType()) {
            return MessageType.ASK.typeValue;
        }
        if (message.getType() == MessageType.TEXT && message.isUserMessage()) {
            return TYPE_USER_TEXT;
        }
        // Received texts and every other type fall back to the type's own value.
        return message.getType().typeValue;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_USER_TEXT) {
            return new MessageTextHolder(inflater.inflate(LayoutIds.item_chat_text_send, parent, false));
        } else if (viewType == MessageType.IMAGE.typeValue) {
            return new MessageImageHolder(inflater.inflate(LayoutIds.item_chat_image, parent, false));
        } else if (viewType == MessageType.TIP.typeValue) {
            return new MessageTipHolder(inflater.inflate(LayoutIds.item_chat_tip, parent, false));
        } else if (viewType == MessageType.OPTION.typeValue) {
            return new MessageOptionHolder(inflater.inflate(LayoutIds.item_chat_option, parent, false));
        } else if (viewType == MessageType.ASK.typeValue) {
            return new MessageAskHolder(inflater.inflate(LayoutIds.item_chat_ask, parent, false));
        }
        // Fallback for received texts and for any view type none of the branches above matched.
        return new MessageTextHolder(inflater.inflate(LayoutIds.item_chat_text_receive, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        // Listeners are attached on every bind so a recycled holder takes the current one; a
        // listener changed later reaches only rows bound after the change.
        if (holder instanceof MessageOptionHolder) {
            ((MessageOptionHolder) holder).setClickOptionListener(optionSelectedListener);
        } else if (holder instanceof MessageAskHolder) {
            ((MessageAskHolder) holder).setAskListenr(askClickListener);
        }
        holder.resetWithData(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public int getMessageCount() {
        return messages.size();
    }

    /**
     * Gives -1 when the list is empty.
     */
    public int getLastPosition() {
        return messages.size() - 1;
    }

    /**
     * The adapter's own list; callers may edit it and then pass it to setData.
     */
    public List<Message> getMessages() {
        return messages;
    }

    public void setData(List<Message> list) {
        // Passing the adapter's own list, as returned by getMessages, keeps it without copying;
        // any other list is copied, so later edits to the caller's list do not reach the adapter.
        if (list != messages) {
            messages = new ArrayList<>(list);
        }
        notifyDataSetChanged();
    }

    public void addMessage(Message message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    public void addMessages(List<Message> list) {
        // Only the appended range is notified: 5 shown plus 3 new inserts positions 5 to 7.
        int start = messages.size();
        messages.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Older messages go before the ones shown.
     */
    public void addHistoryMessages(List<Message> list) {
        // Prepending shifts every shown position up by list.size(), so positions held from before
        // now point at other rows.
        messages.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
    }

    /**
     * The id of the oldest message with an id, 0 when there is none.
     */
    public long getEarliestMsgId() {
        // Scans from the front, skipping messages whose id is 0 or below: ids [0, 0, 57, 60] give
        // 57.
        for (Message message : messages) {
            if (message.getMsgId() > 0) {
                return message.getMsgId();
            }
        }
        return 0;
    }

    public void setOptionSelectedListener(OptionAdapter.OnOptionSelectedListener listener) {
        this.optionSelectedListener = listener;
    }

    public void setAskClickListener(MessageAskHolder.AskClickListener listener) {
        this.askClickListener = listener;
    }

    public void removeOptions() {
        removeType(MessageType.OPTION);
    }

    /**
     * Shows the question as an option again.
     */
    public void addQuestion(AppQuestion question) {
        addMessage(Message.createOptionMessage(Collections.singletonList(question)));
    }

    /**
     * The id of the message the ask prompt follows, -1 when no prompt is shown.
     */
    public long getAskMsgId() {
        // Starts at 1 because the answer is the id of the message before the prompt; an ask row at
        // position 0 is never found, and only the first ask row counts, so ids [10, 11] followed
        // by an ask row give 11.
        for (int i = 1; i < messages.size(); i++) {
            if (messages.get(i).isAskType()) {
                return messages.get(i - 1).getMsgId();
            }
        }
        return -1;
    }

    public void removeAskMessage() {
        removeType(MessageType.ASK);
    }

    private void removeType(MessageType type) {
        for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext(); ) {
            Message message = iterator.next();
            // ASK is matched through isAskType, the same test getItemViewType uses, rather than
            // the stored type; every other type is matched on getType.
            if (type == MessageType.ASK ? message.isAskType() : message.getType() == type) {
                iterator.remove();
            }
        }
        // A full refresh runs after every removal, even when nothing matched.
        notifyDataSetChanged();
    }
}
