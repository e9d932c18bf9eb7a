/*
 * Full-screen debug dialog whose text views and click handlers are wired by
 * DebugDialog_ViewBinding using layout IDs. Every handler that has a body only calls dismiss, so
 * tapping any of those controls closes the dialog. The text-view fields stay null until the
 * binding runs and are nulled again when it unbinds, so code that reads them must run in between.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnolix.perfectme.dialog.question.FullScreenDialog;

public class DebugDialog extends FullScreenDialog {

    /**
     * Fields are package-private, not private, so the binding class in the same package can assign
     * them directly.
     */
    @BindView(2131363442)
    TextView tvDebugServer;
    @BindView(2131363450)
    TextView tvDevice;
    @BindView(2131363598)
    TextView mTvWorld1;
    @BindView(2131363599)
    TextView mTvWorld3;
    @BindView(2131363424)
    TextView mTvChina;
    @BindView(2131363543)
    TextView mTvRateDialog;
    @BindView(2131363494)
    TextView mTvMainDialog;
    @BindView(2131363540)
    TextView mTvQuestionnaire;
    @BindView(2131363429)
    TextView mTvConsume;
    @BindView(2131363546)
    TextView tvReshapeMode;
    /**
     * Shares its ID with clickMainTest, so this label is also the main-test button and the binding
     * finds it with one lookup.
     */
    @BindView(2131363495)
    TextView tvMainUiTest;
    /**
     * Shares its ID with clickDebugPurchase, so tapping this label runs that handler.
     */
    @BindView(2131363441)
    TextView tvDebugPurchase;
    /**
     * Shares its ID with clickDebugProType, the same pairing as tvDebugPurchase.
     */
    @BindView(2131363440)
    TextView tvDebugProType;

    @OnClick(2131362705)
    public void clickCancel() {
        dismiss();
    }

    @OnClick(2131363495)
    public void clickMainTest() {
        dismiss();
    }

    @OnClick(2131362716)
    public void clickPurchaseFailed() {
        dismiss();
    }

    @OnClick(2131362717)
    public void clickPurchaseSucceed() {
        dismiss();
    }

    @OnClick(2131362720)
    public void clickRate() {
        dismiss();
    }

    @OnClick(2131362721)
    public void clickRate2() {
        dismiss();
    }

    @OnClick(2131362718)
    public void clickQuestion() {
        dismiss();
    }

    @OnClick(2131362719)
    public void clickQuestionnaire() {
        dismiss();
    }

    @OnClick(2131362729)
    public void clickRTDialog1() {
        dismiss();
    }

    @OnClick(2131362730)
    public void clickRTDialog2() {
        dismiss();
    }

    @OnClick(2131362731)
    public void clickRTDialog3() {
        dismiss();
    }

    @OnClick(2131362740)
    public void clickWorld1Pro() {
        dismiss();
    }

    @OnClick(2131362741)
    public void clickWorld3Pro() {
        dismiss();
    }

    @OnClick(2131362682)
    public void clickDebugServer() {
        dismiss();
    }

    @OnClick(2131362676)
    public void clickChinaPro() {
        dismiss();
    }

    @OnClick(2131362679)
    public void clickConsume() {
    }

    @OnClick(2131362722)
    public void clickRateDialog() {
    }

    @OnClick(2131363010)
    public void clickMain() {
    }

    @OnClick(2131362675)
    public void clickChangeCountry() {
        dismiss();
    }

    @OnClick(2131363441)
    public void clickDebugPurchase() {
        dismiss();
    }

    @OnClick(2131363440)
    public void clickDebugProType() {
        dismiss();
    }

    @OnClick(2131362725)
    public void clickReshapeMode() {
        dismiss();
    }

    /**
     * Passes the context and theme 0 to the parent constructor.
     */
    public DebugDialog(Context context) {
        super(context, 0);
    }
}
