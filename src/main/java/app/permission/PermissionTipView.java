/*
 * Inflates a permission tip layout into this LinearLayout and sets its title and message text. The
 * setters return the view so calls can be chained.
 */
package app.permission;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.databinding.ViewPermissionTipBinding;

public class PermissionTipView extends LinearLayout {
    private ViewPermissionTipBinding binding;

    public PermissionTipView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = ViewPermissionTipBinding.inflate(inflater, this, true);
    }

    public PermissionTipView setTitle(String title) {
        binding.titleText.setText(title);
        return this;
    }

    public PermissionTipView setMessage(String txt) {
        binding.messageText.setText(txt);
        return this;
    }
}
