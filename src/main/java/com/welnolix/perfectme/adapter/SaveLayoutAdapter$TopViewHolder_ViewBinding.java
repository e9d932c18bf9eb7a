/*
 * Wires the top holder of the save page: it assigns five view fields and attaches debounced click
 * listeners to eleven views, each of which calls one of the holder's click methods. The
 * constructor runs from the holder's own constructor, so every id listed here must be in the top
 * layout. Some views (back, home, next, filter, share, share app, feedback, preview) are kept only
 * in this binding so their listeners can be removed later. unbind reverses both parts: it nulls
 * the holder fields and then detaches and drops each listener view. It throws if called a second
 * time.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.sprylab.android.widget.TextureVideoView;

public class SaveLayoutAdapter$TopViewHolder_ViewBinding implements Unbinder {
    private SaveLayoutAdapter.TopViewHolder target;

    /**
     * These references exist only so that unbind can clear the listeners. Three of them (collage,
     * ins, vip banner) are the same views that are also stored on the holder.
     */
    private View collageView;
    private View insView;
    private View vipBannerView;
    private View backView;
    private View homeView;
    private View nextView;
    private View filterView;
    private View shareView;
    private View shareAppView;
    private View feedbackView;
    private View previewView;

    @UiThread
    public SaveLayoutAdapter$TopViewHolder_ViewBinding(SaveLayoutAdapter.TopViewHolder target, View source) {
        this.target = target;

        target.ivShow = Utils.findRequiredViewAsType(source, R.id.iv_show, "field 'ivShow'", ImageView.class);
        target.ivShowVideo = Utils.findRequiredViewAsType(source, R.id.iv_show_video, "field 'ivShowVideo'", TextureVideoView.class);
        // findRequiredView throws if the id is missing. The description string names both the
        // field and the method so the error message points at the right annotation.
        View tvCollage = Utils.findRequiredView(source, R.id.tv_collage, "field 'tvCollage' and method 'clickCollage'");
        target.tvCollage = tvCollage;
        collageView = tvCollage;
        // Butter Knife's debouncing listener ignores a click that arrives before the previous
        // debounced click has finished being handled, and only then calls doClick. The holder's
        // own ClickThrottle check is a second gate on top of this one.
        tvCollage.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCollage();
            }
        });
        View tvIns = Utils.findRequiredView(source, R.id.tv_ins, "field 'tvIns' and method 'clickIns'");
        target.tvIns = tvIns;
        insView = tvIns;
        tvIns.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickIns();
            }
        });
        View clVipBanner = Utils.findRequiredView(source, R.id.cl_vip_banner, "field 'clVipBanner' and method 'clickVip'");
        target.clVipBanner = clVipBanner;
        vipBannerView = clVipBanner;
        clVipBanner.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickVip();
            }
        });
        // From here on, the views are bound only for their click methods. The holder has no field
        // for them, so this binding's own fields are the only place they are kept.
        View ll_back = Utils.findRequiredView(source, R.id.ll_back, "method 'clickBack'");
        backView = ll_back;
        ll_back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBack();
            }
        });
        View iv_home = Utils.findRequiredView(source, R.id.iv_home, "method 'clickHome'");
        homeView = iv_home;
        iv_home.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickHome();
            }
        });
        View iv_next = Utils.findRequiredView(source, R.id.iv_next, "method 'clickNext'");
        nextView = iv_next;
        iv_next.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickNext();
            }
        });
        View ll_filter = Utils.findRequiredView(source, R.id.ll_filter, "method 'clickFilter'");
        filterView = ll_filter;
        ll_filter.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFilter();
            }
        });
        View iv_share = Utils.findRequiredView(source, R.id.iv_share, "method 'clickShare'");
        shareView = iv_share;
        iv_share.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickShare();
            }
        });
        View iv_share_app = Utils.findRequiredView(source, R.id.iv_share_app, "method 'clickShareApp'");
        shareAppView = iv_share_app;
        iv_share_app.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickShareApp();
            }
        });
        View tv_feedback = Utils.findRequiredView(source, R.id.tv_feedback, "method 'clickFeedback'");
        feedbackView = tv_feedback;
        tv_feedback.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFeedback();
            }
        });
        View iv_preview = Utils.findRequiredView(source, R.id.iv_preview, "method 'clickPreview'");
        previewView = iv_preview;
        iv_preview.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickPreview();
            }
        });
    }

    @Override
    public void unbind() {
        SaveLayoutAdapter.TopViewHolder target = this.target;
        // A null target means the bindings were already cleared. Failing here stops the listener
        // views, which are null after the first unbind, from being dereferenced a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivShow = null;
        target.ivShowVideo = null;
        target.tvCollage = null;
        target.tvIns = null;
        target.clVipBanner = null;

        // Removing each listener before dropping the reference stops the views from keeping the
        // detached holder reachable through the anonymous listeners that capture target.
        collageView.setOnClickListener(null);
        collageView = null;
        insView.setOnClickListener(null);
        insView = null;
        vipBannerView.setOnClickListener(null);
        vipBannerView = null;
        backView.setOnClickListener(null);
        backView = null;
        homeView.setOnClickListener(null);
        homeView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        filterView.setOnClickListener(null);
        filterView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        shareAppView.setOnClickListener(null);
        shareAppView = null;
        feedbackView.setOnClickListener(null);
        feedbackView = null;
        previewView.setOnClickListener(null);
        previewView = null;
    }
}
