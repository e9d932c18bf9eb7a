/*
 * ButterKnife binding for CountDownDialog. The constructor finds the two price labels and the
 * hour, minute and second labels in the inflated root, and routes clicks on the close and unlock
 * buttons to CountDownDialog.onClick. unbind is reached through the base fragment's onDestroyView;
 * it nulls every field it set and removes both click listeners. Each binding can be unbound only
 * once.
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

public class CountDownDialog_ViewBinding implements Unbinder {
    private CountDownDialog target;

    private View crossView;
    private View unlockView;

    @UiThread
    public CountDownDialog_ViewBinding(final CountDownDialog target, View source) {
        this.target = target;

        View view;
        target.yearDiscountPrice = Utils.findRequiredViewAsType(source, R.id.year_price, "field 'yearDiscountPrice'", TextView.class);
        target.yearOriginPrice = Utils.findRequiredViewAsType(source, R.id.year_price2, "field 'yearOriginPrice'", TextView.class);
        // The three countdown labels must exist in the layout; a missing id or a view that is not
        // a TextView throws here, and the message names the field.
        target.hrsTime = Utils.findRequiredViewAsType(source, R.id.hour, "field 'hrsTime'", TextView.class);
        target.minsTime = Utils.findRequiredViewAsType(source, R.id.min, "field 'minsTime'", TextView.class);
        target.secsTime = Utils.findRequiredViewAsType(source, R.id.second, "field 'secsTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.cross, "method 'onClick'");
        crossView = view;
        // The debouncing listener keeps a quick double tap from calling onClick twice, for example
        // starting two purchases.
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
        CountDownDialog target = this.target;
        // The guard makes a repeated unbind fail loudly instead of nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.yearDiscountPrice = null;
        target.yearOriginPrice = null;
        // The dialog's timer ticks write to these labels; CountDownDialog.onDestroyView cancels
        // that timer right after this unbind runs, on the same thread.
        target.hrsTime = null;
        target.minsTime = null;
        target.secsTime = null;

        // Removing the listeners drops the buttons' references to the dialog after its view is
        // destroyed.
        crossView.setOnClickListener(null);
        crossView = null;
        unlockView.setOnClickListener(null);
        unlockView = null;
    }
}
