/*
 * Announces that a gift unlocked a category and offers to try it at once. Showing it logs an
 * analytics event and fills a localized message with the category name and type. Try writes the
 * chosen category into fields of the hosting MainActivity and then asks it to pick a photo.
 * GiftGetDialog is opened by GiftOpeningDialog after an ad closes, and its context must be a
 * MainActivity.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.data.Category;
import com.welnolix.perfectme.data.DataManager;
import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.googleanalysis.GaManager;

public class GiftGetDialog extends BaseDialog<SelectPictureDialog> {
    private Context context;
    private Category category;


    public GiftGetDialog(Context context, Category category) {
        super(context);
        this.context = context;
        this.category = category;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_gitf_get, mLlControlHeight, false);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Name and type are joined with no separator between them.
        GaManager.sendEvent("home_page", "adunlocked_" + category.name + category.type);
        TextView tips = (TextView) findViewById(R.id.txt_tips);
        // The string resource is a format that takes two arguments in order: the name, then the
        // type as returned by DataManager.
        tips.setText(String.format(context.getString(R.string.tips_unlock_done), category.name, DataManager.getInstance().getInternationalType(category.type)));

        // All four fields are set before choosePhoto runs. selectedId is category.id times 1000,
        // so category 3 gives 3000.
        View btnTry = findViewById(R.id.btn_try);
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).selectedType = category.id;
                ((MainActivity) context).selectedId = category.id * 1000;
                ((MainActivity) context).operateMode = category.typeId;
                ((MainActivity) context).useDefaultPic = false;
                ((MainActivity) context).choosePhoto();
                dismiss();
            }
        });

        View btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
