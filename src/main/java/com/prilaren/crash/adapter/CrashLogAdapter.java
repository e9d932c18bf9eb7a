/*
 * Shows a list of CrashRecord entries in a RecyclerView, one row per record. setData swaps in the
 * list and redraws every row, and bind fills a row with the time, the sequence number, the
 * reported state, and either event or exception text. Row clicks and checkbox clicks go to an
 * optional LogActionListener. A checkbox click flips the record's reported flag in place before
 * telling the listener.
 */
package com.prilaren.crash.adapter;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;

import app.crash.model.CrashRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CrashLogAdapter extends RecyclerView.Adapter<CrashLogAdapter.CrashLogViewHolder> {

    /**
     * Held by reference as passed to setData. It may be null until setData runs, and getItemCount
     * reports that as zero rows.
     */
    private List<CrashRecord> items;
    private LogActionListener listener;

    /**
     * Formats timestamps as month-day and 24-hour hour:minute, with no year or seconds.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound with
     * no per-item diff.
     */
    public void setData(List<CrashRecord> logs) {
        items = logs;
        notifyDataSetChanged();
    }

    public void setListener(LogActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CrashLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.item_crash_log, parent, false);
        return new CrashLogViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CrashLogViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    class CrashLogViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView countView;
        private CheckBox resolveCheckBox;
        private TextView nameView;
        private TextView traceView;
        private LinearLayout contentContainer;

        public CrashLogViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(ViewIds.tv_time);
            countView = itemView.findViewById(ViewIds.tv_count);
            resolveCheckBox = itemView.findViewById(ViewIds.cb_resolve);
            nameView = itemView.findViewById(ViewIds.tv_exception_name);
            traceView = itemView.findViewById(ViewIds.tv_exception_trace);
            contentContainer = itemView.findViewById(ViewIds.ll_exception_content);
        }

        @SuppressLint("SetTextI18n")
        public void bind(final int position, final CrashRecord info) {
            // The timestamp is passed to Date, so it is read as milliseconds since the epoch.
            timeView.setText(timeFormat.format(new Date(info.timestamp)));
            countView.setText(info.sequence + "");
            resolveCheckBox.setChecked(info.reported);

            // A type of 0 takes its text from eventInfo, and any other type takes it from
            // exceptionInfo. A null info object sets both text views to empty, so a recycled row
            // keeps no earlier text.
            if (info.type == 0) {
                nameView.setText(info.eventInfo != null ? info.eventInfo.name : "");
                if (info.eventInfo != null) {
                    traceView.setText(info.eventInfo.getName());
                } else {
                    traceView.setText("");
                }
            } else {
                nameView.setText(info.exceptionInfo != null ? info.exceptionInfo.message : "");
                if (info.exceptionInfo != null) {
                    traceView.setText(info.exceptionInfo.getMessage());
                } else {
                    traceView.setText("");
                }
            }

            // Reported records are struck through. The flags are set to 0 otherwise, so a recycled
            // row loses an earlier strike-through.
            nameView.setPaintFlags(info.reported ? Paint.STRIKE_THRU_TEXT_FLAG : 0);
            traceView.setPaintFlags(info.reported ? Paint.STRIKE_THRU_TEXT_FLAG : 0);
            // One listener is shared by the time view, the name view and the content container, so
            // a click on any of them reports the same position and record.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(position, info);
                    }
                }
            };
            timeView.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);
            contentContainer.setOnClickListener(clickListener);

            resolveCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before the listener is called, so the listener sees the
                    // new value. The row's strike-through changes only when the row is bound
                    // again.
                    info.reported = !info.reported;
                    if (listener != null) {
                        listener.onResolveChanged(position, info);
                    }
                }
            });
        }
    }

    /**
     * Receives row actions with the adapter position captured at bind time and the bound record.
     */
    public interface LogActionListener {
        void onResolveChanged(int position, CrashRecord info);

        void onItemClicked(int position, CrashRecord info);
    }
}
