/*
 * Dialog with a dismiss text control that goes through BaseDialog.cancel, so any cancel listener
 * fires before the dialog closes; revealView makes that control visible.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnolix.perfectme.R;

public class HintDialog extends BaseDialog {
    private TextView tvCancel;

    public HintDialog(Context context) {
        super(context);
    }

    private void initView() {
        this.tvCancel = findViewById(R.id.tv_cancel);
        this.tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HintDialog.this.cancel();
            }
        });
    }

    public void revealView() {
        if (this.adCounter > 5) {
            copyAdAssets();
        }
        countDown();
        TextView textView = this.tvCancel;
        // Before onCreate the view does not exist yet, so the call does nothing beyond countDown.
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_hint);
        initView();
    }
}
