/*
 * Shows a full-screen dialog that the back key can't close, filled from the InsBean that
 * InsManager currently holds. onCreate sets the layout, binds views with ButterKnife, logs a
 * display event and then calls initContent, which needs the bound views. initContent sets up a
 * three-column grid list, loads the icon and fills the title, tag and both button texts. The
 * follow button logs an event, passes the bean's tag to StoryArtUtil.followIns and dismisses. The
 * later button logs an event and dismisses.
 */
package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.adapter.InsAdapter;
import com.welnolix.perfectme.bean.InsBean;
import com.welnolix.perfectme.data.InsManager;
import com.welnolix.perfectme.dialog.question.FullScreenDialog;
import app.util6.ResourcePaths;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.util.ImageLoadUtil;
import com.welnolix.perfectme.util.StoryArtUtil;
import com.weltetec.moledetect.R;

public class InsDialog extends FullScreenDialog {
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.rv_ins)
    RecyclerView mRvIns;
    @BindView(R.id.iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.tv_tag)
    TextView mTvTag;
    @BindView(R.id.tv_follow)
    TextView mTvFollow;
    @BindView(R.id.tv_later)
    TextView mTvLater;

    /**
     * Kept because followIns takes an Activity rather than the dialog's own context.
     */
    private Activity activity;
    /**
     * Set in initContent and read again by the follow click for its tag, so clicks rely on
     * onCreate having run.
     */
    private InsBean insBean;

    public InsDialog(@NonNull Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must come after setContentView, because it looks the views up in the
        // content that was just set.
        setContentView(2131558570);
        ButterKnife.bind(this);
        // Back and outside touches don't close the dialog, so only the two buttons dismiss it.
        setCancelable(false);
        EventLogger.logResourceUse("ins_pop");
        initContent();
    }

    private void initContent() {
        // The span count of 3 matches the `% 3` column test in SpaceItemDecoration.
        mRvIns.setLayoutManager(new GridLayoutManager(getContext(), 3));
        InsAdapter insAdapter = new InsAdapter(getContext());
        mRvIns.setAdapter(insAdapter);
        mRvIns.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(1.0F)));
        // The bean is used below without a null check, so InsManager must already hold one when
        // the dialog is created.
        insBean = InsManager.getInstance().getInsBean();
        // An icon bundled under "ins/" takes precedence. Otherwise the same file name is loaded
        // from ResourcePaths.insPath.
        if (FileUtil.isAssetExist("ins/" + insBean.getIcon())) {
            ImageLoadUtil.loadAssetImage(getContext(), "ins/" + insBean.getIcon(), mIvIcon);
        } else {
            ImageLoadUtil.loadWithOptions(getContext(), mIvIcon, ResourcePaths.insPath + insBean.getIcon(), false, null);
        }
        // The bean's negative text goes on the later button and its positive text on the follow
        // button.
        mTvLater.setText(insBean.getNegative_text());
        mTvFollow.setText(insBean.getPositive_text());
        mTvTitle.setText(insBean.getTitle());
        mTvTag.setText(insBean.getIns_tag());
    }

    /**
     * Bound to the follow button. It logs the follow event, calls followIns with the bean's tag,
     * then closes the dialog.
     */
    @OnClick(R.id.tv_follow)
    public void clickCancel() {
        EventLogger.logResourceUse("ins_pop_follow");
        StoryArtUtil.getInstance().followIns(activity, insBean.getIns_tag());
        dismiss();
    }

    @OnClick(R.id.tv_later)
    public void clickLater() {
        EventLogger.logResourceUse("ins_pop_later");
        dismiss();
    }

    /**
     * Adds `spacing` pixels to the left and bottom of each grid cell, except that the first column
     * gets no left gap. This keeps the grid flush with the list's left edge.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.bottom = spacing;
            // Checks the adapter layout position modulo the 3 columns. With a spacing of 3px,
            // position 4 gets left 3 and bottom 3, while position 3 gets left 0 and bottom 3.
            if (parent.getChildLayoutPosition(view) % 3 == 0) {
                outRect.left = 0;
            }
        }
    }
}
