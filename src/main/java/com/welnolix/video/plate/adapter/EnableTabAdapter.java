package com.welnolix.video.plate.adapter;

import androidx.annotation.NonNull;

import com.welnolix.video.bean.TabBean;

import java.util.HashSet;
import java.util.Set;

/**
 * Tab strip whose tabs can be switched off by id, e.g. a body part that was not detected.
 * Tabs that are off are drawn faded; callers check isEnable before acting on a click.
 */
public class EnableTabAdapter extends TabAdapter {

    private final Set<Integer> disabledIds = new HashSet<>();

    public void setEnable(int id, boolean enable) {
        // add and remove return false when nothing changed, so a repeated call skips the refresh.
        if (enable ? disabledIds.remove(id) : disabledIds.add(id)) {
            notifyDataSetChanged();
        }
    }

    public boolean isEnable(int id) {
        return !disabledIds.contains(id);
    }

    @Override
    public void onBindViewHolder(@NonNull BasicsViewHolder<TabBean> holder, int position) {
        super.onBindViewHolder(holder, position);
        // Alpha is set on every bind; otherwise a recycled holder would keep a faded look.
        holder.itemView.setAlpha(isEnable(items.get(position).id) ? 1f : 0.4f);
    }
}
