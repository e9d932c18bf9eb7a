/*
 * Full-screen prompt that invites the user to open a questionnaire link and, when they come back,
 * shows a completion dialog. onCreate sets the layout, binds the views through ButterKnife and
 * styles the title and tip texts. Tapping OK saves a write time with QuestionnaireManager and
 * opens the questionnaire URL through a chooser; if that fails, it copies the URL to the
 * clipboard. When the window gets focus again after that tap, showDoneDialogIfReady checks whether
 * more than a minute has passed. If it has, this dialog closes, QuestionDoneDialog appears and the
 * reward is granted.
 */
package com.welnolix.perfectme.dialog.question;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import app.util6.ToastUtil;

import java.util.Locale;

public class QuestionDialog extends FullScreenDialog {
    /**
     * These fields are package-private so the binding class can assign them. They stay null until
     * ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.tv_tips1)
    TextView tvTips1;
    @BindView(R.id.btn_ok)
    TextView btnOk;
    @BindView(R.id.tv_tips2)
    TextView tvTips2;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_debug)
    TextView tvDebug;
    @BindView(R.id.tab_content)
    LinearLayout tabContent;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;

    private Activity activity;

    public QuestionDialog(Activity activity) {
        super(activity, R.style.DialogNotFull);
        // Back presses and outside touches do not close it; the close icon and the done flow
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.activity = activity;
    }

    private void setupContent() {
        tvDebug.setVisibility(View.GONE);
        ivClose.setOnClickListener(v -> {
            EventLogger.logEvent("Research_Popup_close");
            dismiss();
        });

        // Both stops use the same color, so the gradient paints the title in one solid color. Its
        // width is the text size times the character count, which approximates the width of the
        // drawn text.
        int colors[] = {Color.parseColor("#FF647C"), Color.parseColor("#FF647C")};
        float positions[] = {0, 1.0f};
        LinearGradient linearGradient = new LinearGradient(0, 0, tvTitle.getPaint().getTextSize() * tvTitle.getText().length(), 0, colors, positions, Shader.TileMode.CLAMP);
        tvTitle.getPaint().setShader(linearGradient);
        tvTitle.invalidate();

        String formatTips1 = activity.getString(R.string.question_tips1_text);
        String key1 = activity.getString(R.string.question_tips1_key1);
        String key2 = activity.getString(R.string.question_tips1_key2);
        // Locale.ROOT keeps the formatting independent of the device locale. The format string
        // takes key1 and key2 as its arguments.
        String tips1 = String.format(Locale.ROOT, formatTips1, key1, key2);
        try {
            SpannableString spanString = new SpannableString(tips1);
            // indexOf finds the first place each key appears. If a key is missing it returns -1,
            // setSpan throws, and the catch shows the text without styling.
            int s1 = tips1.indexOf(key1);
            int s2 = tips1.indexOf(key2);
            spanString.setSpan(new ForegroundColorSpan(0xFFFF647C), s1, s1 + key1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // key1 is colored and made bold; key2 is only colored.
            spanString.setSpan(new StyleSpan(Typeface.BOLD), s1, s1 + key1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(0xFFFF647C), s2, s2 + key2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTips1.setText(spanString);
        } catch (Throwable throwable) {
            tvTips1.setText(tips1);
            throwable.printStackTrace();
        }

        String formatTips2 = activity.getString(R.string.question_tips2_text);
        String key3 = activity.getString(R.string.question_tips2_key1);
        String tips2 = String.format(Locale.ROOT, formatTips2, key3);
        try {
            SpannableString spanString = new SpannableString(tips2);
            int s1 = tips2.indexOf(key3);
            spanString.setSpan(new ForegroundColorSpan(0xFFFF647C), s1, s1 + key3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTips2.setText(spanString);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            tvTips2.setText(tips2);
        }
    }

    /**
     * Set when OK is tapped. From then on, each time the window regains focus the done check is
     * posted.
     */
    boolean hasFilled = false;

    private void showDoneDialogIfReady() {
        // The dialog can outlive its Activity while the browser is in front, so a gone Activity
        // ends the check.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // True only when more than a minute has passed since the saved write time. A true result
        // also clears that time, so later checks return false until OK is tapped again.
        boolean b = QuestionnaireManager.INSTANCE.shouldShowQuestionnaire();
        if (!b) {
            EventLogger.logEvent("Research_Popup_nofinish");
            return;
        }

        // This dialog closes before the done dialog is shown, and the reward is granted once for
        // each true result.
        dismiss();
        QuestionDoneDialog doneDialog = new QuestionDoneDialog(activity);
        doneDialog.show();
        QuestionnaireManager.INSTANCE.grantReward();
    }

    @OnClick({R.id.btn_ok})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                EventLogger.logEvent("Research_Popup_fill");
                hasFilled = true;
                // Saved before the link opens, so the one-minute count starts at the tap.
                QuestionnaireManager.INSTANCE.saveWriteTime();
                String url = QuestionnaireManager.INSTANCE.getQuestionnaireDetail().url;
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    // Opening the chooser takes focus from this window; returning gives it back,
                    // and that triggers the done check.
                    activity.startActivity(Intent.createChooser(intent, "Choose Browser"));
                } catch (Throwable th) {
                    // If the URL cannot be parsed or nothing can open it, the link goes to the
                    // clipboard and a toast is shown.
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", url);
                    cm.setPrimaryClip(mClipData);
                    ToastUtil.showResToast(com.weltetec.moledetect.R.string.copy_tip);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_question_result);
        ButterKnife.bind(this);
        setupContent();
        EventLogger.logEvent("Research_Popup_Show");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFilled && !hasFocus) {
            return;
        }

        if (hasFilled && hasFocus) {
            // Posted to the root view's queue, so the check runs after the focus callback has
            // returned and not inside it.
            rlRoot.post(this::showDoneDialogIfReady);
        }
    }
}
