/*
 * Offers the camera or the album as the photo source and passes the choice to the hosting
 * ChoosePictureActivity as a permission request. The camera sends code 1 with the camera
 * permission, and the album sends code 0 with the storage read and write permissions. The dialog
 * closes right after asking, so any follow-up happens in the activity.
 */
package com.welnolix.perfectme.dialog;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.ChoosePictureActivity;
import com.flyco.dialog.widget.base.BaseDialog;

public class SelectPictureDialog extends BaseDialog<SelectPictureDialog> {
    private Context context;

    private View btnCamera;
    private View btnAlbum;


    public SelectPictureDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Forwards isPopupStyle unchanged to the library's BaseDialog constructor.
     */
    public SelectPictureDialog(Context context, boolean isPopupStyle) {
        super(context, isPopupStyle);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_pic, mLlControlHeight, false);


        return view;
    }

    @Override
    public void setUiBeforShow() {
        btnCamera = findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChoosePictureActivity) context).checkAndRequestPermissions(1, new String[]{Manifest.permission.CAMERA});
                dismiss();
            }
        });


        btnAlbum = findViewById(R.id.btn_album);
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChoosePictureActivity) context).checkAndRequestPermissions(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                dismiss();
            }
        });
    }
}
