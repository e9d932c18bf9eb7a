/*
 * Shows a dialog that touches outside cannot close, built from an inflated layout with two
 * clickable views. The hint view dismisses and then calls the optional confirm listener. The
 * underlined confirm text only dismisses.
 */
package app.dialog2;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.dialog.ScreenCompatDialog;

public class LinkDialog extends ScreenCompatDialog {
    /**
     * May be null; the click handler checks it before calling.
     */
    private ConfirmListener listener;

    public LinkDialog(Context context, ConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View createContentView() {
        setCanceledOnTouchOutside(false);
        return LayoutInflater.from(getContext()).inflate(R.layout.demo_dialog_out_pro, contentContainer, false);
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.iv_hint)).setOnClickListener(ignored -> {
            // Because dismiss runs first, the dialog is already closed when the listener runs.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });

        SpannableString spannableString = new SpannableString(getContext().getString(2131886868));
        // Underlines the whole string, from index 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView viewById = findViewById(R.id.tv_confirm);
        viewById.setText(spannableString);
        // This view only dismisses and never calls the listener.
        viewById.setOnClickListener(ignored -> {
            dismiss();
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
