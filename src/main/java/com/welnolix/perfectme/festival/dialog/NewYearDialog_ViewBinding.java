/*
 * ButterKnife binding for NewYearDialog. The constructor finds the two price TextViews and the
 * close and unlock buttons in the inflated root, and routes both buttons' clicks to
 * NewYearDialog.onClick. unbind is reached through the base fragment's onDestroyView and clears
 * those fields and listeners. Each binding can be unbound only once.
 */
package com.welnolix.perfectme.festival.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;

public class NewYearDialog_ViewBinding implements Unbinder {
    private NewYearDialog target;

    private View crossView;
    private View unlockView;

    @UiThread
    public NewYearDialog_ViewBinding(final NewYearDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view is not a TextView; the
        // quoted text names the field in that error.
        target.yearDiscountPrice = Utils.findRequiredViewAsType(source, R.id.year_price, "field 'yearDiscountPrice'", TextView.class);
        target.yearOriginPrice = Utils.findRequiredViewAsType(source, R.id.year_price2, "field 'yearOriginPrice'", TextView.class);
        view = Utils.findRequiredView(source, R.id.cross, "method 'onClick'");
        crossView = view;
        // The debouncing listener keeps a quick double tap from reaching onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.unlock, "method 'onClick'");
        unlockView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NewYearDialog target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.yearDiscountPrice = null;
        target.yearOriginPrice = null;

        // Removing the listeners drops the views' references to the dialog once its view is
        // destroyed.
        crossView.setOnClickListener(null);
        crossView = null;
        unlockView.setOnClickListener(null);
        unlockView = null;
    }
}
