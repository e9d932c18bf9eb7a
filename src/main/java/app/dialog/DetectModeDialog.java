/*
 * Dialog that shows an icon for the chosen face detection mode, with cancel and confirm buttons
 * that dismiss it and then report false or true to a callback. The view binding is created in
 * onCreate, so setMode called before then only stores the mode, and initView applies it.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.databinding.DialogDetectModeBinding;

public class DetectModeDialog extends BaseDialog {
    private DialogDetectModeBinding binding;
    private Consumer<Boolean> callback;
    /**
     * 1 selects the multiple-face icon, 2 the selected-face icon, and any other value, the default
     * 0 included, the single-face icon.
     */
    private int mode = 0;

    public DetectModeDialog(Context context) {
        super(context);
    }

    private void initView() {
        setCancelable(false);
        this.binding.btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DetectModeDialog.this.dismiss();
                if (DetectModeDialog.this.callback != null) {
                    DetectModeDialog.this.callback.accept(false);
                }
            }
        });
        this.binding.btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DetectModeDialog.this.dismiss();
                if (DetectModeDialog.this.callback != null) {
                    DetectModeDialog.this.callback.accept(true);
                }
            }
        });
        updateIcon();
    }

    public void setCallback(Consumer<Boolean> consumer) {
        this.callback = consumer;
    }

    /**
     * After creation the icon changes at once; before it the binding is null, so the stored mode
     * waits for initView.
     */
    public void setMode(int i) {
        this.mode = i;
        DialogDetectModeBinding dialogDetectModeBinding = this.binding;
        if (dialogDetectModeBinding != null) {
            updateIcon();
        }
    }

    /**
     * Dereferences binding, so it must only be called after onCreate has inflated it.
     */
    public void updateIcon() {
        int i = this.mode;
        if (i == 1) {
            this.binding.ivMode.setImageResource(R.mipmap.icon_detect_multiple_face);
        } else if (i != 2) {
            this.binding.ivMode.setImageResource(R.mipmap.icon_detect_single_face);
        } else {
            this.binding.ivMode.setImageResource(R.mipmap.icon_detect_selected_face);
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.binding = DialogDetectModeBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        initView();
    }
}
