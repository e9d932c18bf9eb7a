/*
 * Connects a DebugDialog to its layout for ButterKnife. The constructor first assigns the plain
 * text-view fields. Then, for every click target, it finds the view, stores it in a field of its
 * own and attaches a debounced listener that calls the dialog handler. Three of those targets also
 * fill a text-view field from the same lookup. unbind reverses all of it once: it nulls the
 * dialog's fields, removes each listener and drops the stored views. Construct it only on the UI
 * thread, with a source view that contains every required ID, or construction throws.
 */
package com.welnolix.perfectme.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DebugDialog_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run; the null check there uses it to reject a second call.
     */
    private DebugDialog target;

    /**
     * Each click-target field holds the view its listener was attached to, so unbind can detach
     * exactly that listener. The fields are declared in a different order from the lookups below,
     * which has no effect.
     */
    private View mainTestView;
    private View debugPurchaseView;
    private View debugProTypeView;
    private View debugServerView;
    private View rate2View;
    private View rateView;
    private View questionView;
    private View world1ProView;
    private View mainView;
    private View world3ProView;
    private View chinaProView;
    private View rateDialogView;
    private View questionnaireView;
    private View cancelView;
    private View consumeView;
    private View purchaseSucceedView;
    private View purchaseFailedView;
    private View rtDialog1View;
    private View rtDialog2View;
    private View rtDialog3View;
    private View changeCountryView;
    private View reshapeModeView;

    @UiThread
    public DebugDialog_ViewBinding(DebugDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if source has no view with the ID or that view is not a
        // TextView; the quoted text only appears in that error message.
        target.tvDebugServer = Utils.findRequiredViewAsType(source, 2131363442, "field 'tvDebugServer'", TextView.class);
        target.tvDevice = Utils.findRequiredViewAsType(source, 2131363450, "field 'tvDevice'", TextView.class);
        target.mTvWorld1 = Utils.findRequiredViewAsType(source, 2131363598, "field 'mTvWorld1'", TextView.class);
        target.mTvWorld3 = Utils.findRequiredViewAsType(source, 2131363599, "field 'mTvWorld3'", TextView.class);
        target.mTvChina = Utils.findRequiredViewAsType(source, 2131363424, "field 'mTvChina'", TextView.class);
        target.mTvRateDialog = Utils.findRequiredViewAsType(source, 2131363543, "field 'mTvRateDialog'", TextView.class);
        target.mTvMainDialog = Utils.findRequiredViewAsType(source, 2131363494, "field 'mTvMainDialog'", TextView.class);
        target.mTvQuestionnaire = Utils.findRequiredViewAsType(source, 2131363540, "field 'mTvQuestionnaire'", TextView.class);
        target.mTvConsume = Utils.findRequiredViewAsType(source, 2131363429, "field 'mTvConsume'", TextView.class);
        target.tvReshapeMode = Utils.findRequiredViewAsType(source, 2131363546, "field 'tvReshapeMode'", TextView.class);
        // Shared local for the lookups below; each view is copied into its own field before the
        // next lookup overwrites it.
        View view;
        // tvMainUiTest and clickMainTest share an ID, so one lookup feeds both: castView checks
        // the type, and the same view then gets the listener.
        view = Utils.findRequiredView(source, 2131363495, "field 'tvMainUiTest' and method 'clickMainTest'");
        target.tvMainUiTest = Utils.castView(view, 2131363495, "field 'tvMainUiTest'", TextView.class);
        mainTestView = view;
        // A DebouncingOnClickListener ignores further clicks on any debounced view until the main
        // thread runs the re-enable it posts, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Calls through the constructor parameter rather than the field, so the listener
                // keeps the dialog reachable until unbind removes it.
                target.clickMainTest();
            }
        });
        // Same combined field-and-click pattern as above, for tvDebugPurchase and
        // clickDebugPurchase.
        view = Utils.findRequiredView(source, 2131363441, "field 'tvDebugPurchase' and method 'clickDebugPurchase'");
        target.tvDebugPurchase = Utils.castView(view, 2131363441, "field 'tvDebugPurchase'", TextView.class);
        debugPurchaseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDebugPurchase();
            }
        });
        // Third and last combined lookup, for tvDebugProType and clickDebugProType.
        view = Utils.findRequiredView(source, 2131363440, "field 'tvDebugProType' and method 'clickDebugProType'");
        target.tvDebugProType = Utils.castView(view, 2131363440, "field 'tvDebugProType'", TextView.class);
        debugProTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDebugProType();
            }
        });
        // From here every view is only a click target and is assigned to no dialog field. Even
        // this debug-server view is not the tvDebugServer label, whose ID differs.
        view = Utils.findRequiredView(source, 2131362682, "method 'clickDebugServer'");
        debugServerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDebugServer();
            }
        });
        // Order matters only for errors: the first missing ID is the one reported, since
        // findRequiredView throws at once.
        view = Utils.findRequiredView(source, 2131362721, "method 'clickRate2'");
        rate2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRate2();
            }
        });
        view = Utils.findRequiredView(source, 2131362720, "method 'clickRate'");
        rateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRate();
            }
        });
        view = Utils.findRequiredView(source, 2131362718, "method 'clickQuestion'");
        questionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickQuestion();
            }
        });
        // The world1 and world3 click targets are separate from the mTvWorld1 and mTvWorld3
        // labels, which were bound by their own IDs above.
        view = Utils.findRequiredView(source, 2131362740, "method 'clickWorld1Pro'");
        world1ProView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWorld1Pro();
            }
        });
        // clickMain's ID differs from the mTvMainDialog field's, so this view and that label are
        // distinct too.
        view = Utils.findRequiredView(source, 2131363010, "method 'clickMain'");
        mainView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMain();
            }
        });
        view = Utils.findRequiredView(source, 2131362741, "method 'clickWorld3Pro'");
        world3ProView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWorld3Pro();
            }
        });
        // Likewise separate from the mTvChina label.
        view = Utils.findRequiredView(source, 2131362676, "method 'clickChinaPro'");
        chinaProView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickChinaPro();
            }
        });
        // A different ID from the mTvRateDialog field, so this click target and that label are
        // separate views.
        view = Utils.findRequiredView(source, 2131362722, "method 'clickRateDialog'");
        rateDialogView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRateDialog();
            }
        });
        // Questionnaire click target; the mTvQuestionnaire label has its own ID and lookup.
        view = Utils.findRequiredView(source, 2131362719, "method 'clickQuestionnaire'");
        questionnaireView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickQuestionnaire();
            }
        });
        // Tapping this view runs clickCancel, which dismisses the dialog.
        view = Utils.findRequiredView(source, 2131362705, "method 'clickCancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel();
            }
        });
        // Separate from the mTvConsume label bound above.
        view = Utils.findRequiredView(source, 2131362679, "method 'clickConsume'");
        consumeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickConsume();
            }
        });
        // Success and failure get separate views, but both handlers only dismiss the dialog.
        view = Utils.findRequiredView(source, 2131362717, "method 'clickPurchaseSucceed'");
        purchaseSucceedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPurchaseSucceed();
            }
        });
        view = Utils.findRequiredView(source, 2131362716, "method 'clickPurchaseFailed'");
        purchaseFailedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPurchaseFailed();
            }
        });
        view = Utils.findRequiredView(source, 2131362729, "method 'clickRTDialog1'");
        rtDialog1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRTDialog1();
            }
        });
        view = Utils.findRequiredView(source, 2131362730, "method 'clickRTDialog2'");
        rtDialog2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRTDialog2();
            }
        });
        view = Utils.findRequiredView(source, 2131362731, "method 'clickRTDialog3'");
        rtDialog3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRTDialog3();
            }
        });
        view = Utils.findRequiredView(source, 2131362675, "method 'clickChangeCountry'");
        changeCountryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickChangeCountry();
            }
        });
        // Reshape-mode click target, separate from the tvReshapeMode label.
        view = Utils.findRequiredView(source, 2131362725, "method 'clickReshapeMode'");
        reshapeModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickReshapeMode();
            }
        });
    }

    /**
     * Runs at most once, after a complete construction. It nulls the dialog's view fields, then
     * detaches and drops every stored click view.
     */
    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets this.target be cleared first, so a repeat call throws while the
        // fields below stay reachable.
        DebugDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the dialog's view fields are null, so code in the dialog that reads them must
        // not run after unbind.
        target.tvDebugServer = null;
        target.tvDevice = null;
        target.mTvWorld1 = null;
        target.mTvWorld3 = null;
        target.mTvChina = null;
        target.mTvRateDialog = null;
        target.mTvMainDialog = null;
        target.mTvQuestionnaire = null;
        target.mTvConsume = null;
        target.tvReshapeMode = null;
        target.tvMainUiTest = null;
        target.tvDebugPurchase = null;
        target.tvDebugProType = null;

        // Each listener holds the dialog through the captured parameter, so it has to be removed
        // from its view; nulling the field then drops this binding's own reference.
        mainTestView.setOnClickListener(null);
        mainTestView = null;
        debugPurchaseView.setOnClickListener(null);
        debugPurchaseView = null;
        debugProTypeView.setOnClickListener(null);
        debugProTypeView = null;
        debugServerView.setOnClickListener(null);
        debugServerView = null;
        rate2View.setOnClickListener(null);
        rate2View = null;
        rateView.setOnClickListener(null);
        rateView = null;
        questionView.setOnClickListener(null);
        questionView = null;
        world1ProView.setOnClickListener(null);
        world1ProView = null;
        mainView.setOnClickListener(null);
        mainView = null;
        world3ProView.setOnClickListener(null);
        world3ProView = null;
        chinaProView.setOnClickListener(null);
        chinaProView = null;
        rateDialogView.setOnClickListener(null);
        rateDialogView = null;
        questionnaireView.setOnClickListener(null);
        questionnaireView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        consumeView.setOnClickListener(null);
        consumeView = null;
        purchaseSucceedView.setOnClickListener(null);
        purchaseSucceedView = null;
        purchaseFailedView.setOnClickListener(null);
        purchaseFailedView = null;
        rtDialog1View.setOnClickListener(null);
        rtDialog1View = null;
        rtDialog2View.setOnClickListener(null);
        rtDialog2View = null;
        rtDialog3View.setOnClickListener(null);
        rtDialog3View = null;
        changeCountryView.setOnClickListener(null);
        changeCountryView = null;
        reshapeModeView.setOnClickListener(null);
        reshapeModeView = null;
    }
}
