/*
 * Home-screen badge that shows the holiday countdown and opens ThanksgivingDialog on tap. It
 * subscribes to countdown 4 at construction, and each tick shows a fixed label before the start,
 * hours:minutes:seconds while counting, and on finish runs the caller's timeout action and hides
 * the badge. Its visibility at creation comes from PromoManager, and it also hides after the
 * dialog closes if a paid plan exists. Callers should set the source page with setFromPage before
 * a tap, since openDialog copies it into the dialog's static field.
 */
package com.welnolix.perfectme.festival.icon;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.question.FullScreenDialog;
import com.welnolix.perfectme.festival.dialog.ThanksgivingDialog;
import com.welnolix.perfectme.promo.PromoCountdown;
import com.welnolix.perfectme.promo.PromoManager;

public class ThanksgivingIcon extends FrameLayout {
    private TextView label;

    private PromoCountdown.CountdownListener listener = new PromoCountdown.CountdownListener() {
        @Override
        public void onTimeChanged(PromoCountdown.TimeState info) {
            if (info.isNotStarted()) {
                label.setText(R.string.festival_anis_downloaded);
            } else if (info.isCounting()) {
                showInfo(info);
            } else if (info.isFinished()) {
                // The optional callback runs before the badge hides, so the caller can react to
                // the end of the promo.
                if (timeoutAction != null) {
                    timeoutAction.run();
                }
                hide();

            }
        }

    };

    private FullScreenDialog dialog;

    public ThanksgivingIcon(@NonNull Context context) {
        this(context, null);
    }

    public ThanksgivingIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private PromoCountdown manager;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_thanksgiving_icon_home, this);
        label = findViewById(R.id.label);
        this.setOnClickListener(v -> {
            openDialog();
        });
        manager = PromoManager.getCountdown(4);
        if (manager != null) {
            manager.addListener(listener);
            manager.start4();
        }
        // Sets only the initial visibility; later ticks or a dismissal can still hide the badge.
        if (!PromoManager.shouldShowThanksgivingDialog()) {
            hide();
        } else {
            setVisibility(View.VISIBLE);
        }

    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void showInfo(PromoCountdown.TimeState info) {
        label.setText(info.hours + ":" + info.minutes + ":" + info.seconds);

    }

    private boolean isDialogShowing() {
        return ThanksgivingDialog.isDialogShowing();
    }

    private void openDialog() {
        ThanksgivingDialog.fromPage = fromPage;
        // Null when a dialog is already showing; in that case no dismiss listener is attached.
        dialog = ThanksgivingDialog.showDialog(getContext());
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Hides only when the user now has a paid plan, for example after buying in
                    // the dialog. Otherwise the badge stays visible for another tap.
                    if (ProPriceManager.hasAnyPaidPlan()) {
                        ThanksgivingIcon.this.hide();
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Subscribes when focus is gained and unsubscribes when it is lost, except while the
        // dialog is showing, so the badge keeps ticking behind it.
        if (manager != null) {
            if (hasWindowFocus) {
                manager.addListener(listener);
            } else if (!isDialogShowing()) {
                manager.removeListener(listener);
            }
        }

    }

    private int fromPage;

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    private Runnable timeoutAction;

    public void setOutTimeRun(Runnable timeoutAction) {
        this.timeoutAction = timeoutAction;
    }
}
