/*
 * Non-cancelable progress dialog with a message, a progress view and a cancel control whose
 * listener decides whether the dialog closes. The views are found in onCreate, which also resets
 * progress to 0, so progress set before then is dropped.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.video.view.progress.ProgressView;

public class ProgressDialog extends BaseDialog {
    private CancelListener cancelListener;
    private TextView cancelTv;
    private String message = "";
    private TextView messageTv;
    private ProgressView progressView;
    private RelativeLayout rootView;
    private boolean showCancel = true;
    private boolean showMessage = true;

    public interface CancelListener {
        /**
         * Return true to let the dialog dismiss, or false to keep it open.
         */
        boolean onCancel();
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setProgress(int progress) {
        if (this.adCounter > 5) {
            copyAdAssets();
        }
        countDown();
        ProgressView view = this.progressView;
        // Before onCreate the progress view is null, so the value is ignored.
        if (view != null) {
            view.setProgress(progress);
        }
    }

    public ProgressDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ProgressDialog(Context context) {
        super(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        this.rootView = findViewById(R.id.root_view);
        this.messageTv = findViewById(R.id.tv_msg);
        this.progressView = findViewById(R.id.progressView);
        this.cancelTv = findViewById(R.id.tv_cancel);
        setCancelable(false);
        setProgress(0);
        // The message is written only here, once, so setMessage after creation does not change the
        // shown text; an empty message leaves the layout's own text.
        if (!TextUtils.isEmpty(this.message)) {
            this.messageTv.setText(this.message);
        }
        this.messageTv.setVisibility(this.showMessage ? View.VISIBLE : View.GONE);
        this.cancelTv.setVisibility(this.showCancel ? View.VISIBLE : View.GONE);
        this.cancelTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no listener set, the cancel control always dismisses.
                boolean shouldDismiss = true;
                if (ProgressDialog.this.cancelListener != null) {
                    shouldDismiss = ProgressDialog.this.cancelListener.onCancel();
                }
                if (shouldDismiss) {
                    ProgressDialog.this.dismiss();
                }
            }
        });
    }
}
