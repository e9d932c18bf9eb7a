/*
 * Informational dialog whose close icon and OK text both just dismiss it; the message text is set
 * smaller for Portuguese.
 */
package app.dialog;

import app.util2.LocaleUtil;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnolix.perfectme.R;

public class InfoDialog extends BaseDialog {
    public InfoDialog(Context context) {
        super(context);
    }

    /**
     * The message uses size 15 for a Portuguese locale and 17 otherwise, in setTextSize's default
     * scaled-pixel unit. Both controls go through BaseDialog.dismiss, so a dismiss listener fires.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_message)).setTextSize(LocaleUtil.isPortuguese() ? 15.0f : 17.0f);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InfoDialog.this.dismiss();
            }
        });
        ((TextView) findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InfoDialog.this.dismiss();
            }
        });
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_info);
        initView();
    }
}
