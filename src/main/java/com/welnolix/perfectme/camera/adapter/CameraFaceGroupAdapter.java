/*
 * Shows a row of face-group tabs, each showing a TabBean's name, and marks a tab selected when the
 * attached FaceGroupListener says so. The adapter keeps no selection of its own. It asks the
 * listener at each bind, remembers the last selected row in selectedPosition, and uses that row to
 * redraw the old tab when refreshItem runs. Taps and notifyItemById pass the row position and bean
 * to the listener. setItems must run before notifyItemById or refreshItem, because both iterate
 * items.
 */
package com.welnolix.perfectme.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.databinding.ItemCamFaceGroupBinding;
import com.welnolix.video.bean.TabBean;

import java.util.List;

public class CameraFaceGroupAdapter extends RecyclerView.Adapter<CameraFaceGroupAdapter.ItemHolder> {

    private List items;
    private final Context context;
    private FaceGroupListener listener;

    /**
     * Stays -1 until a bind finds a selected bean; after that it holds the last selected row that
     * was bound.
     */
    private int selectedPosition = -1;

    public CameraFaceGroupAdapter(Context context) {
        this.context = context;
    }

    private boolean isBeanSelected(TabBean bean) {
        if (listener != null) {
            return listener.isSelected(bean);
        }
        return false;
    }

    /**
     * Acts like a tap on the first bean with this id: id 7 at index 2 calls onItemClick(2, bean).
     * An unmatched id, or no listener, does nothing.
     */
    public void notifyItemById(int id) {
        if (listener == null) return;
        for (int i = 0; i < items.size(); i++) {
            TabBean bean = (TabBean) items.get(i);
            if (bean.id == id) {
                listener.onItemClick(i, bean);
                return;
            }
        }
    }

    /**
     * Redraws the row holding value and then the row remembered as selected, so both the new and
     * the former tab refresh. No payload handler exists, so the -1 payload still leads to a full
     * rebind.
     */
    public void refreshItem(TabBean value) {
        for (int i = 0; i < items.size(); i++) {
            TabBean item = (TabBean) items.get(i);
            if (value.id == item.id) {
                notifyItemChanged(i, -1);
                break;
            }
        }
        notifyItemChanged(selectedPosition);
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {

        private final ItemCamFaceGroupBinding binding;
        private TabBean tab;
        private int position;

        public ItemHolder(View itemView) {
            super(itemView);
            binding = ItemCamFaceGroupBinding.bind(itemView);
            // Uses the position and tab stored by this holder's latest bind rather than asking
            // RecyclerView for them.
            itemView.setOnClickListener(v -> {
                if (getOuter().listener != null) {
                    listener.onItemClick(position, tab);
                }
            });
        }

        private CameraFaceGroupAdapter getOuter() {
            return CameraFaceGroupAdapter.this;
        }

        private void bind(int position) {
            tab = (TabBean) items.get(position);
            this.position = position;
            itemView.setSelected(isBeanSelected(tab));
            binding.titleText.setText(tab.name);
            // This value is only set, never cleared here, so it keeps the last selected row seen
            // until another selected row is bound.
            if (isBeanSelected(tab)) {
                selectedPosition = position;
            }
        }
    }

    /**
     * Returning the layout id as the view type lets onCreateViewHolder inflate viewType directly.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_cam_face_group;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CameraFaceGroupAdapter.ItemHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public CameraFaceGroupAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ItemHolder(itemView);
    }

    public void setListener(FaceGroupListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface FaceGroupListener {
        void onItemClick(int position, TabBean tab);

        boolean isSelected(TabBean tab);
    }

}
