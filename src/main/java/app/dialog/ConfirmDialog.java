/*
 * Confirmation dialog with a message, one action button and a close icon, which reports the choice
 * as a boolean to a ConfirmListener. Text is set through chained setters and written into the
 * views in onStart, so values set before any show appear on that show. Back press and outside
 * touch cannot cancel it.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnolix.perfectme.R;

public class ConfirmDialog extends BaseDialog {
    private String btn;
    private TextView btnTv;
    private ConfirmListener listener;
    private String msg;
    private TextView msgTv;

    public interface ConfirmListener {
        void onClick(boolean confirmed);
    }

    public ConfirmDialog(Context context) {
        super(context);
        this.msg = "";
        this.btn = "";
    }

    private void initView() {
        this.msgTv = findViewById(R.id.tv_msg);
        this.btnTv = findViewById(R.id.tv_btn);
        // Not cancelable, so the close icon and the button are the only ways to close it.
        setCancelable(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is dismissed before the listener hears of the choice: the close icon
                // reports false and the button reports true.
                ConfirmDialog.this.dismiss();
                if (ConfirmDialog.this.listener != null) {
                    ConfirmDialog.this.listener.onClick(false);
                }
            }
        });
        this.btnTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConfirmDialog.this.dismiss();
                if (ConfirmDialog.this.listener != null) {
                    ConfirmDialog.this.listener.onClick(true);
                }
            }
        });
    }

    private void setData() {
        this.msgTv.setText(this.msg);
        this.btnTv.setText(this.btn);
    }

    public ConfirmDialog setButtonText(String text) {
        this.btn = text;
        return this;
    }

    public ConfirmDialog setListener(ConfirmListener confirmListener) {
        this.listener = confirmListener;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.msg = message;
        return this;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        initView();
    }

    /**
     * super.onStart fires any show listener before setData runs, so that listener sees the views
     * before the new text is written.
     */
    protected void onStart() {
        if (this.adCounter > 5) {
            copyAdAssets();
        }
        countDown();
        super.onStart();
        setData();
    }
}
