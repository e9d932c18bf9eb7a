/*
 * Tracks the selected ViewPager2 page and activates its DisplayViewHolder, after first
 * deactivating the holder that was active before. currentPosition holds the adapter position that
 * was last activated, or -1 when none is active. Holders are looked up in the pager's inner
 * RecyclerView.
 */
package com.welnolix.perfectme.view.main;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class DisplayPageChangeListener extends ViewPager2.OnPageChangeCallback {
    private int currentPosition = -1;
    private RecyclerView recyclerView;

    public DisplayPageChangeListener(ViewPager2 pager) {
        // ViewPager2 holds its pages in an inner RecyclerView as child 0.
        this.recyclerView = (RecyclerView) pager.getChildAt(0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        activatePage(position);
    }

    private void deactivatePage() {
        if (currentPosition == -1) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
        if (holder instanceof DisplayViewHolder) {
            ((DisplayViewHolder) holder).onDeactivate();
            // Reset only when the old holder is still found. If it has been recycled,
            // currentPosition keeps the old value until a new page is activated.
            currentPosition = -1;
        }
    }

    private void activatePage(int position) {
        // Selecting the active page again does nothing, so its work is not restarted.
        if (position == currentPosition) {
            return;
        }

        deactivatePage();
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // The lookup returns null when the page is not laid out yet. In that case nothing is
        // activated and currentPosition stays as deactivatePage left it.
        if (holder instanceof DisplayViewHolder) {
            ((DisplayViewHolder) holder).onActivate();
            currentPosition = position;
        }
    }
}
