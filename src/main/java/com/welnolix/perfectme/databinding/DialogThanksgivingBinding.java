/*
 * Turns the dialog_thanksgiving layout into one object that holds a final, typed reference to each
 * child view, so callers never call findViewById themselves. The inflate overloads build the view
 * tree from the layout resource, add it to a parent if asked, and then pass the tree to bind. bind
 * looks up every child by resource ID. At the first lookup that returns null it throws
 * NullPointerException naming that ID; if all lookups succeed it hands the views to the private
 * constructor. Each field is assigned once in the constructor and never changes, and getRoot
 * returns the root already typed as RelativeLayout.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.view.loading.LoadingTextView;
import com.weltetec.moledetect.R;

public final class DialogThanksgivingBinding implements ViewBinding {

    /**
     * Kept private, so callers reach the root only through getRoot, which returns it with its
     * RelativeLayout type.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Declared first among the public fields, but filled from the viewBg lookup, which bind
     * performs last of all.
     */
    @NonNull
    public final View backgroundView;

    @NonNull
    public final FrameLayout mainFrame;

    @NonNull
    public final FrameLayout vipFrame;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout priceContentLayout;

    @NonNull
    public final RelativeLayout dialogLayout;

    @NonNull
    public final RelativeLayout hrsLayout;

    @NonNull
    public final RelativeLayout minsLayout;

    @NonNull
    public final RelativeLayout oriPriceLayout;

    @NonNull
    public final TextView hrsText;

    @NonNull
    public final TextView hrsTimeText;

    @NonNull
    public final TextView lastChanceText;

    @NonNull
    public final TextView limitedText;

    @NonNull
    public final TextView minsText;

    @NonNull
    public final TextView minsTimeText;

    /**
     * Typed as LoadingTextView, so bind casts the view it finds with the ID tvOffPrice to that
     * class, and does the same for tvOriPrice.
     */
    @NonNull
    public final LoadingTextView offPriceText;

    @NonNull
    public final LoadingTextView oriPriceText;

    @NonNull
    public final TextView priceContentText;

    @NonNull
    public final TextView secsText;

    @NonNull
    public final TextView secsTimeText;

    @NonNull
    public final TextView titleText;

    /**
     * The parameter order does not follow the field order: backgroundView comes last, matching the
     * order in which bind looks views up. Since every argument is passed by position and several
     * share a type, reordering parameters here or in bind's call can silently swap views.
     */
    private DialogThanksgivingBinding(
        @NonNull RelativeLayout rootView,
        @NonNull FrameLayout mainFrame,
        @NonNull FrameLayout vipFrame,
        @NonNull ImageView closeIcon,
        @NonNull ImageView icon,
        @NonNull LinearLayout priceContentLayout,
        @NonNull RelativeLayout dialogLayout,
        @NonNull RelativeLayout hrsLayout,
        @NonNull RelativeLayout minsLayout,
        @NonNull RelativeLayout oriPriceLayout,
        @NonNull TextView hrsText,
        @NonNull TextView hrsTimeText,
        @NonNull TextView lastChanceText,
        @NonNull TextView limitedText,
        @NonNull TextView minsText,
        @NonNull TextView minsTimeText,
        @NonNull LoadingTextView offPriceText,
        @NonNull LoadingTextView oriPriceText,
        @NonNull TextView priceContentText,
        @NonNull TextView secsText,
        @NonNull TextView secsTimeText,
        @NonNull TextView titleText,
        @NonNull View backgroundView
    ) {
        this.rootView = rootView;
        this.backgroundView = backgroundView;
        this.mainFrame = mainFrame;
        this.vipFrame = vipFrame;
        this.closeIcon = closeIcon;
        this.icon = icon;
        this.priceContentLayout = priceContentLayout;
        this.dialogLayout = dialogLayout;
        this.hrsLayout = hrsLayout;
        this.minsLayout = minsLayout;
        this.oriPriceLayout = oriPriceLayout;
        this.hrsText = hrsText;
        this.hrsTimeText = hrsTimeText;
        this.lastChanceText = lastChanceText;
        this.limitedText = limitedText;
        this.minsText = minsText;
        this.minsTimeText = minsTimeText;
        this.offPriceText = offPriceText;
        this.oriPriceText = oriPriceText;
        this.priceContentText = priceContentText;
        this.secsText = secsText;
        this.secsTimeText = secsTimeText;
        this.titleText = titleText;
    }

    /**
     * Passes a null parent and attachToParent false, so the root is created without parent
     * LayoutParams and is not added to any view group.
     */
    @NonNull
    public static DialogThanksgivingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must not be null; otherwise parent.addView throws
     * NullPointerException.
     */
    @NonNull
    public static DialogThanksgivingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false as attachToRoot makes inflate return the layout's own root rather than the
        // parent, so bind receives the RelativeLayout it expects, while parent is still used to
        // build LayoutParams.
        View root = inflater.inflate(R.layout.dialog_thanksgiving, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Overrides ViewBinding.getRoot with the narrower return type RelativeLayout, so callers need
     * no cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Precondition: rootView must be a RelativeLayout, or the cast in the final constructor call
     * throws ClassCastException. findViewById searches rootView and all of its descendants.
     */
    @NonNull
    public static DialogThanksgivingBinding bind(@NonNull View rootView) {
        // Every child view is required; the first one missing is reported by its ID name.
        String missingId;
        // Each failed lookup breaks out of this labeled block straight to the throw, with
        // missingId already set; falling through to the return means no lookup failed.
        missing_id: {
            View viewBg;
            int id;
            id = R.id.flMain;
            // findViewById is generic, so the result is cast to the declared type on assignment; a
            // view with this ID but a different class throws ClassCastException before the null
            // check runs.
            FrameLayout mainFrame = rootView.findViewById(id);
            if (mainFrame == null) {
                missingId = "flMain";
                break missing_id;
            }

            id = R.id.flVip;
            FrameLayout vipFrame = rootView.findViewById(id);
            if (vipFrame == null) {
                missingId = "flVip";
                break missing_id;
            }

            id = R.id.ivClose;
            ImageView closeIcon = rootView.findViewById(id);
            if (closeIcon == null) {
                missingId = "ivClose";
                break missing_id;
            }

            id = R.id.ivIcon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                missingId = "ivIcon";
                break missing_id;
            }

            id = R.id.llPriceContent;
            LinearLayout priceContentLayout = rootView.findViewById(id);
            if (priceContentLayout == null) {
                missingId = "llPriceContent";
                break missing_id;
            }

            id = R.id.rlDialog;
            RelativeLayout dialogLayout = rootView.findViewById(id);
            if (dialogLayout == null) {
                missingId = "rlDialog";
                break missing_id;
            }

            id = R.id.rlHrs;
            RelativeLayout hrsLayout = rootView.findViewById(id);
            if (hrsLayout == null) {
                missingId = "rlHrs";
                break missing_id;
            }

            id = R.id.rlMins;
            RelativeLayout minsLayout = rootView.findViewById(id);
            if (minsLayout == null) {
                missingId = "rlMins";
                break missing_id;
            }

            id = R.id.rlOriPrice;
            RelativeLayout oriPriceLayout = rootView.findViewById(id);
            if (oriPriceLayout == null) {
                missingId = "rlOriPrice";
                break missing_id;
            }

            id = R.id.tvHrs;
            TextView hrsText = rootView.findViewById(id);
            if (hrsText == null) {
                missingId = "tvHrs";
                break missing_id;
            }

            id = R.id.tvHrsTime;
            TextView hrsTimeText = rootView.findViewById(id);
            if (hrsTimeText == null) {
                missingId = "tvHrsTime";
                break missing_id;
            }

            id = R.id.tvLastChance;
            TextView lastChanceText = rootView.findViewById(id);
            if (lastChanceText == null) {
                missingId = "tvLastChance";
                break missing_id;
            }

            id = R.id.tvLimited;
            TextView limitedText = rootView.findViewById(id);
            if (limitedText == null) {
                missingId = "tvLimited";
                break missing_id;
            }

            id = R.id.tvMins;
            TextView minsText = rootView.findViewById(id);
            if (minsText == null) {
                missingId = "tvMins";
                break missing_id;
            }

            id = R.id.tvMinsTime;
            TextView minsTimeText = rootView.findViewById(id);
            if (minsTimeText == null) {
                missingId = "tvMinsTime";
                break missing_id;
            }

            id = R.id.tvOffPrice;
            LoadingTextView offPriceText = rootView.findViewById(id);
            if (offPriceText == null) {
                missingId = "tvOffPrice";
                break missing_id;
            }

            id = R.id.tvOriPrice;
            LoadingTextView oriPriceText = rootView.findViewById(id);
            if (oriPriceText == null) {
                missingId = "tvOriPrice";
                break missing_id;
            }

            id = R.id.tvPriceContent;
            TextView priceContentText = rootView.findViewById(id);
            if (priceContentText == null) {
                missingId = "tvPriceContent";
                break missing_id;
            }

            id = R.id.tvSecs;
            TextView secsText = rootView.findViewById(id);
            if (secsText == null) {
                missingId = "tvSecs";
                break missing_id;
            }

            id = R.id.tvSecsTime;
            TextView secsTimeText = rootView.findViewById(id);
            if (secsTimeText == null) {
                missingId = "tvSecsTime";
                break missing_id;
            }

            id = R.id.tv_title;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                missingId = "tvTitle";
                break missing_id;
            }

            // Looked up directly by R.id.viewBg rather than through id, and passed to the
            // constructor as the last argument, which becomes backgroundView.
            viewBg = rootView.findViewById(R.id.viewBg);
            if (viewBg == null) {
                missingId = "viewBg";
                break missing_id;
            }

            // Reached only after all twenty-two child lookups returned non-null views.
            return new DialogThanksgivingBinding((RelativeLayout) rootView, mainFrame, vipFrame,
                closeIcon, icon, priceContentLayout, dialogLayout, hrsLayout, minsLayout,
                oriPriceLayout, hrsText, hrsTimeText, lastChanceText, limitedText, minsText,
                minsTimeText, offPriceText, oriPriceText, priceContentText, secsText, secsTimeText,
                titleText, viewBg);
        }
        // Reachable only through a break, so missingId is always assigned here; for example, a
        // layout without tvSecs produces "Missing required view with ID: tvSecs".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
