/*
 * Shows a list of AppQuestion choices in a RecyclerView, one row with a checkbox per question, and
 * lets the user pick exactly one. The first tap on either a row or its box records
 * selectedQuestion, reports it to the listener, and trims the list down to that single question.
 * After that every tap is ignored, and each bind draws the chosen row as checked and disabled. The
 * selection, the question list and the listener are shared between the adapter and its view
 * holders.
 */
package com.prilaren.feedback.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import com.prilaren.feedback.http.response.AppQuestion;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter {

    /**
     * keepSelectedOnly clears and refills this very list, so any other holder of the same
     * reference sees it shrink too.
     */
    private List<AppQuestion> questions;
    private OptionSelectListener listener;
    /**
     * Null until the first pick and never reset in this class, so each adapter allows one
     * selection only.
     */
    private AppQuestion selectedQuestion = null;

    @Override
    public int getItemCount() {
        // A null list shows zero rows rather than failing.
        return questions != null ? questions.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates OptionViewHolder.
        final OptionAdapter.OptionViewHolder viewHolder = (OptionAdapter.OptionViewHolder) holder;
        viewHolder.bind(position, questions.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutIds.item_option_question, parent, false);

        return new OptionViewHolder(view);
    }

    private void keepSelectedOnly() {
        // With nothing to trim, it still refreshes so rows can redraw their checked state.
        if (questions == null || selectedQuestion == null) {
            notifyDataSetChanged();
            return;
        }

        // For example, with three questions and the second one picked, the list becomes just that
        // question and getItemCount returns 1.
        questions.clear();
        questions.add(selectedQuestion);
        notifyDataSetChanged();
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {

        private TextView contentView;
        private CheckBox selectBox;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ViewIds.tv_content);
            selectBox = itemView.findViewById(ViewIds.cb_select);
        }

        public void bind(int position, AppQuestion question) {

            // A recycled holder still carries the listener bound for an earlier question until it
            // is cleared here.
            selectBox.setOnCheckedChangeListener(null);
            // Matched by qid rather than by identity, so an equal question in a refilled list
            // still shows as chosen.
            if (selectedQuestion != null && selectedQuestion.qid == question.qid) {
                selectBox.setChecked(true);
                // Disabled so the chosen box cannot be unchecked.
                selectBox.setEnabled(false);
            } else {
                selectBox.setChecked(false);
                selectBox.setEnabled(true);
            }

            contentView.setText(question.getContent());

            // The checked state is set above while no listener is attached, so only a tap on the
            // box fires this listener. The early return keeps the pick to the first one.
            selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectedQuestion != null) {
                        return;
                    }
                    selectedQuestion = question;

                    if (listener != null) {
                        listener.onQuestionSelected(question);
                    }

                    keepSelectedOnly();
                }
            });

            // A row tap follows the same path as a box tap, and the shared null check lets
            // whichever fires first decide the pick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedQuestion != null) {
                        return;
                    }
                    selectedQuestion = question;

                    if (listener != null) {
                        listener.onQuestionSelected(question);
                    }

                    keepSelectedOnly();
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Called once, with the picked question, before the list is trimmed.
     */
    public interface OptionSelectListener {
        public void onQuestionSelected(AppQuestion question);
    }

}
