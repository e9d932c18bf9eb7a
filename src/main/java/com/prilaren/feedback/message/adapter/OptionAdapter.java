/*
 * Shows a message's answer options as a checkbox list and lets the user pick exactly one of them.
 * setData stores the list and any earlier pick, and refreshItems then redraws it. A tap on a row
 * or its checkbox records the pick in selectedQuestion. It then tells the listener and reduces the
 * list to that single option. After that, every later tap is ignored, because both handlers return
 * early once selectedQuestion is set.
 */
package com.prilaren.feedback.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.prilaren.feedback.http.response.AppQuestion;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter {


    private List<AppQuestion> questions;

    private AppQuestion selectedQuestion = null;

    @Override
    public int getItemCount() {
        // Before setData has been given a non-null list, the adapter shows zero rows.
        return questions != null ? questions.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        OptionViewHolder holder = (OptionViewHolder) viewHolder;
        holder.bind(position, questions.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.item_option_question, viewGroup, false);
        return new OptionViewHolder(view);
    }

    public void setData(List<AppQuestion> items, AppQuestion selectQuestion) {

        // A null list is ignored, so the previous list and selection stay in place.
        if (items == null) return;

        questions = items;

        selectedQuestion = selectQuestion;

        refreshItems();
    }

    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    private OnOptionSelectedListener listener;

    // Once an option is chosen, only that option is kept in the list
    private void refreshItems() {
        // The list that was handed to setData is cleared in place, not copied, so whoever else
        // holds that list sees it shrink to the single chosen option.
        if (questions != null && selectedQuestion != null) {
            questions.clear();
            questions.add(selectedQuestion);
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }


    class OptionViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;
        private CheckBox selectBox;

        public OptionViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(ViewIds.tv_content);
            selectBox = itemView.findViewById(ViewIds.cb_select);
        }

        public void bind(int position, final AppQuestion question) {
            // This holder may be recycled, so the old listener is detached first; otherwise the
            // setChecked calls below would fire it and count as a selection.
            selectBox.setOnCheckedChangeListener(null);
            // The chosen option is shown checked and disabled so it can't be unticked. Every other
            // row is shown unchecked and enabled.
            if (selectedQuestion != null && selectedQuestion.qid == question.qid) {
                selectBox.setChecked(true);
                selectBox.setEnabled(false);

            } else {
                selectBox.setChecked(false);
                selectBox.setEnabled(true);
            }
            contentText.setText(question.getContent());

            selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only the first pick counts. For example, after option A is chosen, a tap on
                    // B returns here without changing anything.
                    if (selectedQuestion != null) return;
                    selectedQuestion = question;
                    if (listener != null) {
                        listener.onOptionSelected(question);
                    }
                    refreshItems();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This uses the same single-pick guard as the checkbox handler, so a tap
                    // anywhere on the row also selects the option.
                    if (selectedQuestion != null) return;
                    selectedQuestion = question;
                    if (listener != null) {
                        listener.onOptionSelected(question);
                    }
                    refreshItems();
                    notifyDataSetChanged();
                }
            });
        }
    }


    public interface OnOptionSelectedListener {
        void onOptionSelected(AppQuestion appQuestion);
    }
}
