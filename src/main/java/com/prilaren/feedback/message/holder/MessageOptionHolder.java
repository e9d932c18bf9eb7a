/*
 * Shows a message's answer options through a nested vertical list owned by this row. It forwards
 * the selection to an OnOptionSelectedListener.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.adapter.OptionAdapter;

public class MessageOptionHolder extends MessageHolder {


    private RecyclerView optionsRv;
    private OptionAdapter adapter;
    private AppQuestion curAppQuestion;
    private OptionAdapter.OnOptionSelectedListener listener;

    public MessageOptionHolder(View itemView) {
        super(itemView);
        // The nested RecyclerView and its adapter are created once per holder and reused each time
        // the row is rebound.
        initView();
    }

    private void initView() {
        optionsRv = itemView.findViewById(ViewIds.rv_options);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        optionsRv.setLayoutManager(linearLayoutManager);

        adapter = new OptionAdapter();
        optionsRv.setAdapter(adapter);
    }


    @Override
    public void resetWithData(Message msg) {
        super.resetWithData(msg);
        // The current pick is read from curAppQuestion at bind time, so setCurAppQuestion must be
        // called before resetWithData to take effect. If a pick exists, the adapter reduces the
        // option list to that one entry.
        adapter.setData(message.getQuestions(), curAppQuestion);
        // The listener is only used on a tap, so setting it after setData still works for this
        // bind.
        adapter.setListener(listener);
    }

    public void setClickOptionListener(OptionAdapter.OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurAppQuestion(AppQuestion appQuestion) {
        this.curAppQuestion = appQuestion;
    }
}
