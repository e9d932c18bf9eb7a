/*
 * Lists file records, one row per record, showing its name and a clock time. The time comes from
 * the record's size field read as milliseconds since the epoch. setData replaces the list and
 * redraws all rows, and rows have no click handling.
 */
package com.prilaren.googleanalysis.debug.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.selection.model.FileRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventRecordAdapter extends RecyclerView.Adapter<EventRecordAdapter.EventRecordViewHolder> {
    /**
     * The pattern ends in a space, so every formatted time carries a trailing space; formatting
     * uses the default locale and time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss ");
    private List<FileRecord> records;

    @Override
    public int getItemCount() {
        // A null list yields zero rows until setData is called.
        return records != null ? records.size() : 0;
    }

    public void setData(List<FileRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EventRecordViewHolder eventRecordViewHolder, int position) {
        eventRecordViewHolder.bind(position, records.get(position));
    }

    @Override
    public EventRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_event_record, parent, false);
        return new EventRecordViewHolder(itemView);
    }

    class EventRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView messageView;
        private TextView timeView;

        public EventRecordViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(ViewIds.tv_event);
            timeView = itemView.findViewById(ViewIds.tv_time);
        }

        public void bind(int position, FileRecord record) {
            String message = record.name;
            messageView.setText(message);
            // The size value is treated as epoch milliseconds, e.g. 3600000 shows as "01:00:00 "
            // when the time zone is UTC.
            String time = timeFormat.format(new Date(record.size));
            timeView.setText(time);
        }
    }
}
