/*
 * Wraps a ConstraintLayout-rooted layout of twenty-three required child views. These mix framework
 * widgets such as FrameLayout, RelativeLayout and RecyclerView with custom ones, including
 * TopCardView, LinearGradientProgressBar, AigcLoadingView, two BlendImageView instances and a
 * VideoTextureView. The inflate overloads hand the inflated view to bind, which looks each child
 * up by resource ID, casts it explicitly to its field type, and moves on only while results are
 * non-null. The first null lookup aborts with a NullPointerException naming that ID. Otherwise the
 * private constructor stores every view in a final public field that callers read directly.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.AigcLoadingView;
import com.welnolix.perfectme.view.ai.LinearGradientProgressBar;
import com.welnolix.perfectme.view.ai.TopCardView;
import com.welnolix.perfectme.view.blendimage.BlendImageView;
import com.welnolix.video.view.video.VideoTextureView;

public final class ActivityAiSelfieStyleBinding implements ViewBinding {
    /**
     * The layout's root, handed back by getRoot; it is the bound view itself cast in bind, not a
     * child found by ID.
     */
    private final ConstraintLayout rootView;
    /**
     * Each public field below is assigned once and, because bind checks every lookup for null
     * first, is never null.
     */
    public final TopCardView topCardView;
    public final FrameLayout afterLayout;
    public final TextView afterTv;
    public final Group group;
    public final ImageView closeIv;
    public final AppCompatTextView videoRemove;
    public final ImageView downAi;
    public final ImageView addTwo;
    public final ImageView ivFourth;
    public final LinearGradientProgressBar linearProgress;
    public final AigcLoadingView loadingLayout;
    public final TextView lastText;
    public final BlendImageView blendIv;
    public final ImageView ivFifth;
    public final FrameLayout topFrameLayout;
    public final ImageView ivSixth;
    public final ImageView ivSeventh;
    public final ConstraintLayout footerLayout;
    public final RecyclerView bottomRv;
    public final RelativeLayout relativeLayout;
    public final BlendImageView afterIv;
    public final TextView ReName;
    public final VideoTextureView videoView;

    /**
     * Private so that bind remains the only route, which keeps the non-null guarantee. The
     * twenty-four parameters are positional and many share a type, so bind must pass them in
     * exactly this order.
     */
    private ActivityAiSelfieStyleBinding(ConstraintLayout rootView, TopCardView topCardView, FrameLayout afterLayout, TextView afterTv, Group group, ImageView closeIv, AppCompatTextView videoRemove, ImageView downAi, ImageView addTwo, ImageView ivFourth, LinearGradientProgressBar linearProgress, AigcLoadingView loadingLayout, TextView lastText, BlendImageView blendIv, ImageView ivFifth, FrameLayout topFrameLayout, ImageView ivSixth, ImageView ivSeventh, ConstraintLayout footerLayout, RecyclerView bottomRv, RelativeLayout relativeLayout, BlendImageView afterIv, TextView ReName, VideoTextureView videoView) {
        this.rootView = rootView;
        this.topCardView = topCardView;
        this.afterLayout = afterLayout;
        this.afterTv = afterTv;
        this.group = group;
        this.closeIv = closeIv;
        this.videoRemove = videoRemove;
        this.downAi = downAi;
        this.addTwo = addTwo;
        this.ivFourth = ivFourth;
        this.linearProgress = linearProgress;
        this.loadingLayout = loadingLayout;
        this.lastText = lastText;
        this.blendIv = blendIv;
        this.ivFifth = ivFifth;
        this.topFrameLayout = topFrameLayout;
        this.ivSixth = ivSixth;
        this.ivSeventh = ivSeventh;
        this.footerLayout = footerLayout;
        this.bottomRv = bottomRv;
        this.relativeLayout = relativeLayout;
        this.afterIv = afterIv;
        this.ReName = ReName;
        this.videoView = videoView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityAiSelfieStyleBinding inflate(LayoutInflater layoutInflater) {
        // Inflates with no parent and no attaching; the caller is responsible for placing the
        // returned root.
        return inflate(layoutInflater, null, false);
    }

    public static ActivityAiSelfieStyleBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The third argument is always false: attaching through LayoutInflater would make it
        // return viewGroup instead of the layout's root, which bind needs. viewGroup still lets
        // the inflater build LayoutParams from the root's layout_ attributes.
        View inflate = layoutInflater.inflate(2131558440, viewGroup, false);
        if (z) {
            // When z is true the root is attached here; a null viewGroup at this point throws a
            // NullPointerException.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ActivityAiSelfieStyleBinding bind(View view) {
        // i tracks the ID of the lookup about to run, so after a null result it identifies the
        // missing view for the exception at the end. For example, if the first eight lookups
        // succeed and ivFourth's is null, i is 2131362797 when the chain falls through.
        int i = 2131362211;
        // Each lookup casts explicitly, so a view of the wrong class under an ID throws
        // ClassCastException here instead of being treated as missing.
        TopCardView topCardView = (TopCardView) ViewBindings.findChildViewById(view, 2131362211);
        if (topCardView != null) {
            i = 2131362317;
            FrameLayout afterLayout = (FrameLayout) ViewBindings.findChildViewById(view, 2131362317);
            if (afterLayout != null) {
                i = 2131362559;
                TextView afterTv = (TextView) ViewBindings.findChildViewById(view, 2131362559);
                if (afterTv != null) {
                    i = 2131362560;
                    Group group = (Group) ViewBindings.findChildViewById(view, 2131362560);
                    if (group != null) {
                        i = 2131362622;
                        ImageView closeIv = (ImageView) ViewBindings.findChildViewById(view, 2131362622);
                        if (closeIv != null) {
                            i = 2131362624;
                            // The field type is AppCompatTextView, so a plain TextView under this
                            // ID would fail the cast, even though a TextView field would have
                            // accepted it.
                            AppCompatTextView videoRemove = (AppCompatTextView) ViewBindings.findChildViewById(view, 2131362624);
                            if (videoRemove != null) {
                                i = 2131362667;
                                ImageView downAi = (ImageView) ViewBindings.findChildViewById(view, 2131362667);
                                if (downAi != null) {
                                    i = 2131362670;
                                    ImageView addTwo = (ImageView) ViewBindings.findChildViewById(view, 2131362670);
                                    if (addTwo != null) {
                                        i = 2131362797;
                                        ImageView ivFourth = (ImageView) ViewBindings.findChildViewById(view, 2131362797);
                                        if (ivFourth != null) {
                                            i = 2131362959;
                                            LinearGradientProgressBar linearProgress = (LinearGradientProgressBar) ViewBindings.findChildViewById(view, 2131362959);
                                            if (linearProgress != null) {
                                                i = 2131363076;
                                                // AigcLoadingView is required like every other
                                                // child; a layout variant without it cannot be
                                                // bound, since a null here ends the chain.
                                                AigcLoadingView loadingLayout = (AigcLoadingView) ViewBindings.findChildViewById(view, 2131363076);
                                                if (loadingLayout != null) {
                                                    i = 2131363077;
                                                    TextView lastText = (TextView) ViewBindings.findChildViewById(view, 2131363077);
                                                    if (lastText != null) {
                                                        i = 2131363086;
                                                        // blendIv here and afterIv further down are both
                                                        // BlendImageView fields bound to different IDs, so
                                                        // keeping their constructor positions apart matters
                                                        // as much as the IDs.
                                                        BlendImageView blendIv = (BlendImageView) ViewBindings.findChildViewById(view, 2131363086);
                                                        if (blendIv != null) {
                                                            i = 2131363119;
                                                            ImageView ivFifth = (ImageView) ViewBindings.findChildViewById(view, 2131363119);
                                                            if (ivFifth != null) {
                                                                i = 2131363220;
                                                                FrameLayout topFrameLayout = (FrameLayout) ViewBindings.findChildViewById(view, 2131363220);
                                                                if (topFrameLayout != null) {
                                                                    i = 2131363221;
                                                                    ImageView ivSixth = (ImageView) ViewBindings.findChildViewById(view, 2131363221);
                                                                    if (ivSixth != null) {
                                                                        i = 2131363255;
                                                                        ImageView ivSeventh = (ImageView) ViewBindings.findChildViewById(view, 2131363255);
                                                                        if (ivSeventh != null) {
                                                                            i = 2131363277;
                                                                            ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, 2131363277);
                                                                            if (footerLayout != null) {
                                                                                i = 2131363297;
                                                                                // The RecyclerView is only located here; bind
                                                                                // attaches no adapter or layout manager, so callers
                                                                                // must supply both before it shows items.
                                                                                RecyclerView bottomRv = (RecyclerView) ViewBindings.findChildViewById(view, 2131363297);
                                                                                if (bottomRv != null) {
                                                                                    i = 2131363327;
                                                                                    RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, 2131363327);
                                                                                    if (relativeLayout != null) {
                                                                                        i = 2131363619;
                                                                                        BlendImageView afterIv = (BlendImageView) ViewBindings.findChildViewById(view, 2131363619);
                                                                                        if (afterIv != null) {
                                                                                            i = 2131363971;
                                                                                            TextView ReName = (TextView) ViewBindings.findChildViewById(view, 2131363971);
                                                                                            if (ReName != null) {
                                                                                                i = 2131364122;
                                                                                                // Last lookup; bind builds the binding only when
                                                                                                // videoView is also non-null.
                                                                                                VideoTextureView videoView = (VideoTextureView) ViewBindings.findChildViewById(view, 2131364122);
                                                                                                if (videoView != null) {
                                                                                                    // The cast of view to ConstraintLayout throws
                                                                                                    // ClassCastException for any other root type,
                                                                                                    // independently of the child checks.
                                                                                                    return new ActivityAiSelfieStyleBinding((ConstraintLayout) view, topCardView, afterLayout, afterTv, group, closeIv, videoRemove, downAi, addTwo, ivFourth, linearProgress, loadingLayout, lastText, blendIv, ivFifth, topFrameLayout, ivSixth, ivSeventh, footerLayout, bottomRv, relativeLayout, afterIv, ReName, videoView);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first null lookup; getResourceName converts i to package:type/entry so
        // the message names the missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
