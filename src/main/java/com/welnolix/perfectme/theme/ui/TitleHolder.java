/*
 * Binds a theme group's header row in a staggered grid. The constructor binds the row view and
 * hands that binding to a separate title binder. bind() then shows the one-based position and the
 * group's localized title; for example, position 0 displays "1".
 */
package com.welnolix.perfectme.theme.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.welnolix.perfectme.bean.theme.ThemeGroup;
import com.welnolix.perfectme.databinding.ItemThemeTitleBinding;

public class TitleHolder extends RecyclerView.ViewHolder {
    private ItemThemeTitleBinding binding;

    public TitleHolder(View itemView, app.theme.layout.TitleHolder titleBinder) {
        super(itemView);
        binding = ItemThemeTitleBinding.bind(itemView);
        titleBinder.bind(binding);
    }

    public void bind(int position, ThemeGroup item) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        // Full span stretches the header across every column. The cast requires the parent to use
        // a StaggeredGridLayoutManager, and requestLayout makes the changed params take effect.
        layoutParams.setFullSpan(true);
        itemView.requestLayout();
        binding.title.setText(String.valueOf(position + 1));
        binding.tips.setText(item.title.localize());
    }
}
