/*
 * Completion dialog that QuestionDialog shows when the questionnaire check passes. It has a
 * highlighted key phrase and two ways to close. onCreate sets the layout, binds the views through
 * ButterKnife, then fills and styles the texts. The OK button and the close icon both dismiss it.
 */
package com.welnolix.perfectme.dialog.question;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.R;

import java.util.Locale;

public class QuestionDoneDialog extends FullScreenDialog {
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
    @BindView(R.id.tab_content)
    LinearLayout tabContent;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    private Activity activity;

    public QuestionDoneDialog(Activity activity) {
        super(activity, R.style.DialogNotFull);
        // Back presses and outside touches do not close it; its own OK button and close icon do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.activity = activity;
    }

    private void setupTexts() {
        String formatTips1 = activity.getString(R.string.question_done_tips1);
        String key = activity.getString(R.string.question_done_key);
        // The format string gets key once, formatted under Locale.ROOT so the device locale does
        // not change it.
        String tips1 = String.format(Locale.ROOT, formatTips1, key);
        try {
            SpannableString spanString = new SpannableString(tips1);
            // If the formatted text does not contain key, indexOf gives -1, setSpan throws, and
            // the catch shows the plain text.
            int k = tips1.indexOf(key);
            spanString.setSpan(new ForegroundColorSpan(0xFFFF647C), k, k + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new StyleSpan(Typeface.BOLD), k, k + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTips1.setText(spanString);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            tvTips1.setText(tips1);
        }

        tvTips2.setText(activity.getString(R.string.question_done_tips2));

        ivClose.setOnClickListener(v -> {
            dismiss();
        });
    }

    @OnClick({R.id.btn_ok})
    void onClick(View v) {
        // The binding sends only btn_ok here, so every click that arrives dismisses the dialog.
        switch (v.getId()) {
            case R.id.btn_ok:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_question_done);
        // Binding has to come after setContentView, since it looks up views in the layout just
        // set, and before setupTexts, which uses those views.
        ButterKnife.bind(this);
        setupTexts();
    }
}
