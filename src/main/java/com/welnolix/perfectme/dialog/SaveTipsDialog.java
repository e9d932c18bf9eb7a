/*
 * Shows a full-screen tip that gives the current save path, with a toggleable image the user can
 * select to stop the tip from appearing again. Confirming closes the dialog. Only when the image
 * is selected does it also log an event and write false under show_save_tip in the perfectMeData
 * preferences. The class extends FrameLayout, but each call builds a separate platform Dialog
 * instead of drawing itself.
 */
package com.welnolix.perfectme.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.PathUtil;
import com.welnolix.perfectme.data.SavePathManager;
import com.welnolix.perfectme.util.ScreenUtil;
import com.prilaren.googleanalysis.GaManager;

public class SaveTipsDialog extends FrameLayout {

    private Activity activity;
    private boolean isShowing;
    private ImageView mIvGesture;
    private Dialog dialog;

    public SaveTipsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void showSaveTipsDialog(final Activity activity) {
        // A new Dialog is made on each call, and this field is the one the OK handler dismisses.
        dialog = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_save_tip, null);
        // Sizes the view to the full screen in pixels from ScreenUtil's display metrics. The
        // transparent window background set below lets the layout's own background show instead of
        // the dialog frame.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtil.instance.getDisplayMetrics().widthPixels, ScreenUtil.instance.getDisplayMetrics().heightPixels);
        view.setLayoutParams(layoutParams);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView mIvTip = view.findViewById(R.id.iv_select);
        TextView mTvOk = view.findViewById(R.id.tv_ok);
        TextView mTvPath = view.findViewById(R.id.tv_path);
        mTvPath.setText(SavePathManager.getInstance().getSavePath());

        // Starts unselected every time, so the opt-out must be chosen again on each showing.
        mIvTip.setSelected(false);

        dialog.show();

        mIvTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIvTip.isSelected()) {
                    mIvTip.setSelected(false);

                } else {
                    mIvTip.setSelected(true);

                }
            }
        });

        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mIvTip.isSelected()) {
                    GaManager.sendEvent("savepage", "save_prompt_never");
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("show_save_tip", false);
                    // apply writes in the background, so closing the tip does not wait for the
                    // disk.
                    editor.apply();
                }
            }
        });

    }


}
