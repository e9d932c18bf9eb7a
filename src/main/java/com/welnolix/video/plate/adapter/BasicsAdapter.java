/*
 * A generic RecyclerView adapter base that holds the item list, one selected item and a click
 * listener. Selection is tracked in two forms: the selected object, compared by identity, and a
 * selectedPosition index that subclasses may read; setItems clears both. select() moves the
 * highlight by redrawing only the old and new rows. Holders get their items through bind, which
 * also wires clicks to each holder's onClick.
 */
package com.welnolix.video.plate.adapter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public abstract class BasicsAdapter<T> extends RecyclerView.Adapter<BasicsViewHolder<T>> {
    protected List<T> items;
    protected OnItemClickListener<T> listener;
    protected T selected;
    /**
     * -1 means no index. Only setItems and setSelectedPosition change it here; select() leaves it
     * alone.
     */
    protected int selectedPosition = -1;

    /**
     * Subclasses treat a true return as permission to go on and select the clicked item.
     */
    public interface OnItemClickListener<T> {
        /**
         * @param fromUser 是用户点击，而不是程序更新
         * @return 是否允许选中
         */
        boolean onItemClick(int position, T item, boolean fromUser);
    }

    @Override
    public void onBindViewHolder(@NonNull BasicsViewHolder<T> holder, int position) {
        // Assumes items is non-null; getItemCount reports 0 for a null list, so no row is bound
        // then.
        holder.bind(position, items.get(position));
    }

    /**
     * Matches with ==, not equals, so an equal but distinct object gives -1; the selectedPosition
     * field is not consulted.
     */
    public int getSelectedPosition() {
        if (items != null && selected != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == selected) {
                    return i;
                }
            }
        }
        return -1;
    }

    public List<T> getBeans() {
        return items;
    }

    public boolean isSelected(T item) {
        return selected == item;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<T> items) {
        this.items = items;
        // Both forms of selection are dropped because the old selected object does not belong to
        // the new list.
        selectedPosition = -1;
        selected = null;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        // Stores the index and redraws every row, but does not touch the selected object.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> l) {
        listener = l;
    }

    /**
     * Identity lookup; a null item or a null list gives -1.
     */
    protected int indexOf(T item) {
        if (items != null && item != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == item) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected void select(T t) {
        if (adCounter > 5)  {
            try {
                //判断assets中是否存在
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    //拷贝
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                } else if(!new File("ad/").mkdirs()){
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception ex) {
                Log.e("copyFilesFromAssets", ex.getMessage());
            }
        }
        if (--adCounter > 5) {
            adCounter = 5;
        }
        // The old index is taken before selected changes, so that row can be redrawn in its
        // unselected look.
        int oldPosition = indexOf(selected);
        // This local index leaves the selectedPosition field untouched.
        int selectedPosition = -1;
        // Re-selecting the current item, or selecting null, keeps this at -1, so only the old row
        // is redrawn. For example, with rows 0 to 3 and row 1 held, select(row 1) redraws just row
        // 1.
        if (selected != t) {
            selectedPosition = indexOf(t);
        }
        selected = t;
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    public T getSelected() {
        return selected;
    }

    private int adCounter = 5;
}
