/*
 * Holds direct references to the views of the dialog_developing_pro_off layout, so callers read
 * fields instead of searching the view tree. An instance comes either from inflate, which builds
 * the layout and hands its root to bind, or from calling bind on a view that is already inflated.
 * bind resolves all eleven child views before calling the private constructor, which only stores
 * them. As a result, every public field is non-null once an instance exists.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.loading.LoadingTextView;

public final class DialogDevelopingProOffBinding implements ViewBinding {
    /**
     * The layout's root, handed back by getRoot; bind fills it by casting the view it was given to
     * FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView bannerImage;

    @NonNull
    public final ImageView closeImage;

    @NonNull
    public final TextView descText;

    /**
     * The three price fields use the app's LoadingTextView type, so the views behind tv_off_price,
     * tv_ori_price and tv_price_per_month must be of that type or the lookup assignment fails with
     * ClassCastException.
     */
    @NonNull
    public final LoadingTextView offPriceText;

    @NonNull
    public final TextView offPriceHeadText;

    @NonNull
    public final LoadingTextView oriPriceText;

    @NonNull
    public final TextView priceOffText;

    @NonNull
    public final LoadingTextView pricePerMonthText;

    @NonNull
    public final TextView subscriptionInfoText;

    @NonNull
    public final View buttonView;

    @NonNull
    public final View deleteLineView;

    private DialogDevelopingProOffBinding(@NonNull FrameLayout rootView, @NonNull ImageView bannerImage,
        @NonNull ImageView closeImage, @NonNull TextView descText, @NonNull LoadingTextView offPriceText,
        @NonNull TextView offPriceHeadText, @NonNull LoadingTextView oriPriceText, @NonNull TextView priceOffText,
        @NonNull LoadingTextView pricePerMonthText, @NonNull TextView subscriptionInfoText, @NonNull View buttonView,
        @NonNull View deleteLineView) {
        this.rootView = rootView;
        this.bannerImage = bannerImage;
        this.closeImage = closeImage;
        this.descText = descText;
        this.offPriceText = offPriceText;
        this.offPriceHeadText = offPriceHeadText;
        this.oriPriceText = oriPriceText;
        this.priceOffText = priceOffText;
        this.pricePerMonthText = pricePerMonthText;
        this.subscriptionInfoText = subscriptionInfoText;
        this.buttonView = buttonView;
        this.deleteLineView = deleteLineView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogDevelopingProOffBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the root takes no layout params from a container and is
        // attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogDevelopingProOffBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so parent only supplies layout params here;
        // attaching, if requested, is done separately just below.
        View root = inflater.inflate(R.layout.dialog_developing_pro_off, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind throws if any required child view is absent from the inflated tree.
        return bind(root);
    }

    @NonNull
    public static DialogDevelopingProOffBinding bind(@NonNull View rootView) {
        // Views are looked up in order; the first missing one is reported by name.
        String missingId;
        // Each failed lookup breaks out of this labeled block while missingId still holds that
        // view's name. For example, if R.id.iv_close is absent, missingId is "ivClose" and the
        // message reads "Missing required view with ID: ivClose".
        missingId: {
            missingId = "ivBanner";
            ImageView bannerImage = rootView.findViewById(R.id.iv_banner);
            if (bannerImage == null) {
                break missingId;
            }

            missingId = "ivClose";
            ImageView closeImage = rootView.findViewById(R.id.iv_close);
            if (closeImage == null) {
                break missingId;
            }

            missingId = "tvDesc";
            TextView descText = rootView.findViewById(R.id.tv_desc);
            if (descText == null) {
                break missingId;
            }

            missingId = "tvOffPrice";
            LoadingTextView offPriceText = rootView.findViewById(R.id.tv_off_price);
            if (offPriceText == null) {
                break missingId;
            }

            missingId = "tvOffPriceHead";
            TextView offPriceHeadText = rootView.findViewById(R.id.tv_off_price_head);
            if (offPriceHeadText == null) {
                break missingId;
            }

            missingId = "tvOriPrice";
            LoadingTextView oriPriceText = rootView.findViewById(R.id.tv_ori_price);
            if (oriPriceText == null) {
                break missingId;
            }

            missingId = "tvPriceOff";
            TextView priceOffText = rootView.findViewById(R.id.tv_price_off);
            if (priceOffText == null) {
                break missingId;
            }

            missingId = "tvPricePerMonth";
            LoadingTextView pricePerMonthText = rootView.findViewById(R.id.tv_price_per_month);
            if (pricePerMonthText == null) {
                break missingId;
            }

            missingId = "tvSubscriptionInfo";
            TextView subscriptionInfoText = rootView.findViewById(R.id.tv_subscription_info);
            if (subscriptionInfoText == null) {
                break missingId;
            }

            missingId = "viewBtn";
            View buttonView = rootView.findViewById(R.id.view_btn);
            if (buttonView == null) {
                break missingId;
            }

            missingId = "viewDeleteLine";
            View deleteLineView = rootView.findViewById(R.id.view_delete_line);
            if (deleteLineView == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeeded; the cast requires the layout root to
            // be a FrameLayout, otherwise ClassCastException is thrown.
            return new DialogDevelopingProOffBinding((FrameLayout) rootView, bannerImage, closeImage, descText,
                offPriceText, offPriceHeadText, oriPriceText, priceOffText, pricePerMonthText, subscriptionInfoText,
                buttonView, deleteLineView);
        }
        // Only reachable through a break above, so missingId names the first view in lookup order
        // that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
