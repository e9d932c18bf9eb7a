/*
 * Lists folder names with a check mark on the one held in selectedFolder, where an empty string
 * means none is chosen. Tapping a row selects it and reports onFolderChosen. Tapping the check
 * mark toggles the selection, redraws every row and reports onFolderToggled.
 */
package com.welnolix.perfectme.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<String> folders = new ArrayList<>();
    public String selectedFolder = "";
    private FolderListener listener;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default, so all rows share one view type.
        return super.getItemViewType(position);
    }

    public void setSelectedFolder(String selected) {
        this.selectedFolder = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder holder1 = (Holder) holder;
        String name = folders.get(position);
        // With an empty selection no row is checked.
        holder1.checkView.setSelected(!TextUtils.isEmpty(selectedFolder) && selectedFolder.equals(name));
        // A row tap sets the selection without redrawing, so the check marks change only at the
        // next bind.
        holder1.itemLayout.setOnClickListener(v -> {
            selectedFolder = name;
            listener.onFolderChosen(name);
        });
        holder1.nameView.setText(name);

        holder1.checkView.setOnClickListener(v -> {
            // Tapping the checked folder clears it and reports false. E.g. with "A" selected, A's
            // check gives "" and false, while B's check gives "B" and true.
            if (selectedFolder.equals(name)) {
                selectedFolder = "";
                listener.onFolderToggled(false);
                notifyDataSetChanged();
            } else {
                selectedFolder = name;
                listener.onFolderToggled(true);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A null parent drops the XML root's layout params.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_folder, null));
    }

    public FolderAdapter(Activity activity, FolderListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(List<String> folders) {
        // Replaces the list but keeps selectedFolder, which may no longer be in it.
        this.folders = folders;
        notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private final ImageView checkView;
        private final TextView nameView;
        private final RelativeLayout itemLayout;

        public Holder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_folder_name);
            checkView = itemView.findViewById(R.id.item_folder_check);
            itemLayout = itemView.findViewById(R.id.item_folder_layout);
        }
    }
    public boolean hasSelectedFolder(){
        // False once setData has dropped the selected name, even though selectedFolder still holds
        // it.
        return !TextUtils.isEmpty(selectedFolder) && folders.contains(selectedFolder);
    }

    public interface FolderListener {
        void onFolderChosen(String name);
        void onFolderToggled(boolean enabled);
    }
}
