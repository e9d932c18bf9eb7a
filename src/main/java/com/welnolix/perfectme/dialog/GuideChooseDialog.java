/*
 * Offers two ways into the same url, from a template or from a photo. Each choice logs its own
 * analytics event, asks the hosting MainActivity to open the url with true for the template or
 * false for the photo, and then sets a static marker before closing.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.MainActivity;
import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.googleanalysis.GaManager;

public class GuideChooseDialog extends BaseDialog<GuideChooseDialog> {
    /**
     * Must be a MainActivity, since both handlers cast it to call openUrl.
     */
    private Context context;
    private String url;

    private View btnTemplate;
    private View btnPhoto;

    public GuideChooseDialog(Context context, String url) {
        super(context);
        this.context = context;
        this.url = url;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_guide_choose, mLlControlHeight, false);
        return view;
    }

    @Override
    public void setUiBeforShow() {

        btnTemplate = findViewById(R.id.btn_model);
        btnTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaManager.sendEvent("homepage", "guide_model");
                ((MainActivity) context).openUrl(url, true);
                // A static flag on MainActivity, so it outlives this dialog and is shared by every
                // MainActivity instance. It is set only after openUrl returns.
                MainActivity.isGuideEnter = true;
                dismiss();
            }
        });


        btnPhoto = findViewById(R.id.btn_photo);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaManager.sendEvent("homepage", "guide_photo");
                ((MainActivity) context).openUrl(url, false);
                MainActivity.isGuideEnter = true;
                dismiss();
            }
        });

    }
}
