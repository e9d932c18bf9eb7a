/*
 * Shows a promo dialog only while a shared switch is enabled. showIfEnabled checks the switch, and
 * show turns it off before displaying. Later calls therefore stay silent until something sets the
 * switch true again.
 */
package app.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.dialog.ScreenCompatDialog;
import com.welnolix.perfectme.manager.SwitchState;

public class PromoDialog extends ScreenCompatDialog {
    public PromoDialog(Context context) {
        super(context);
    }

    public static void showIfEnabled(Context context) {
        if (SwitchState.getInstance().isEnabled()) new PromoDialog(context).show();
    }

    @Override
    public View createContentView() {
        // Touching outside does not close it; only the tapped view dismisses.
        setCanceledOnTouchOutside(false);
        return LayoutInflater.from(getContext()).inflate(R.layout.demo_dialog_promo, contentContainer, false);
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(2131363953)).setOnClickListener(ignored -> dismiss());
    }

    @Override
    public void show() {
        SwitchState.getInstance().setEnabled(false);
        super.show();
    }
}
