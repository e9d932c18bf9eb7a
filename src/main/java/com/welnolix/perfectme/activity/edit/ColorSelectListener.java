package com.welnolix.perfectme.activity.edit;

import com.welnolix.perfectme.adapter.AIColorAdapter;
import com.welnolix.perfectme.bean.AISelectBean;
import com.welnolix.perfectme.view.mesh.StickerMeshView;

import android.view.View;

/**
 * A colour of the colour bar (position 0 is "none"): stored as the current type's colour index and
 * its stickers are re-rendered in it; with change results showing, the change runs again.
 */
class ColorSelectListener implements AIColorAdapter.OnColorClickListener {
    private final AIEditActivity activity;

    ColorSelectListener(AIEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position, int color) {
        // Menu position 0 is not a type, so selectedPosition - 1 indexes typeCodes.
        AISelectBean bean = activity.selectBeans.get(activity.typeCodes.get(activity.menuAdapter.selectedPosition - 1));
        if (bean == null || bean.getMeshViewList() == null) {
            return;
        }
        // Colour position 0 ("none") is stored as index -1.
        bean.setColorIndex(position - 1);
        for (int j = 0; j < bean.getMeshViewList().size(); j++) {
            StickerMeshView stickerMeshView = bean.getMeshViewList().get(j);
            // The flag is true only for the first sticker of a pair.
            stickerMeshView.bitmap = activity.createStickerBitmap(bean.getAiStickerList().get(j),
                bean.getMeshViewList().size() == 2 && j == 0, activity.getColorForIndex(position - 1));
            stickerMeshView.invalidate();
        }
        // The change runs again only when its results are showing.
        if (activity.mLlReedit.getVisibility() == View.VISIBLE) {
            activity.clickChange();
        }
    }
}
