package com.welnolix.perfectme.adapter;

import android.content.Intent;
import android.view.View;

import com.welnolix.perfectme.activity.edit.AIDoodleActivity;
import com.welnolix.perfectme.data.AIDataManager;

/**
 * A menu item: 0 the brush, which opens the AI doodle screen (its results 2000 edited / 3000
 * cancelled come back to the AI face screen's onActivityResult); 1 brows, 2 lips, 3 hair: it
 * becomes the selected one and its stickers are listed.
 */
class MenuClickListener implements View.OnClickListener {
    private final AIMenuAdapter adapter;
    private final int position;

    MenuClickListener(AIMenuAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The brush never becomes the selected item, so the current sticker type stays listed.
        if (position == 0) {
            // The flag is set before the doodle screen opens, even if that screen is then
            // cancelled.
            AIDataManager.getInstance().setBrushUsed(true);
            adapter.activity.startActivityForResult(new Intent(adapter.activity, AIDoodleActivity.class), 10);
            return;
        }
        // Tapping the selected item again does not reload its stickers.
        if (position == adapter.selectedPosition) {
            return;
        }
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
        // Menu items 1 to 3 map to sticker types 0 to 2.
        adapter.activity.loadStickersForType(position - 1);
    }
}
