/*
 * Shows a dialog with a close icon that dismisses it. Touching outside the content also dismisses
 * it, because cancel-on-outside-touch is turned on in the constructor.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.R;

public class CloseableDialog extends ScreenCompatDialog {

    private Context hostContext;

    public CloseableDialog(Context context) {
        super(context);
        this.hostContext = context;
        // clickable touch event on background
        setCanceledOnTouchOutside(true);
    }

    @NonNull
    @Override
    public View createContentView() {
        // Uses the context field held by the base class, not hostContext.
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_closeable, contentContainer, false);
    }

    @Override
    public void initViews() {
        // iv_close must be present in the dialog_closeable layout once that layout is the dialog's
        // content; otherwise findViewById returns null and this call throws.
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
