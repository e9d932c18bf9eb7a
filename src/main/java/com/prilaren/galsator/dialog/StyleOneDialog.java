/*
 * Shows a sponsored promotion popup with a title, a tip list, a banner image loaded by Glide, a
 * try button that opens the store page, and a close button that appears two seconds after show.
 * setPopDetail must be called before the first show, because Dialog runs onCreate on the first
 * show and onCreate reads popDetail to fill the views. Show, download and close events are
 * reported through GalsaTorManager.
 */
package com.prilaren.galsator.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.lib.common.AppHelper;
import app.lib.referral.PopupBanners;
import app.galsator.GalsaTorManager;
import app.lib.referral.ValueMap;
import app.util.MainHandler;

import com.bumptech.glide.Glide;
import com.prilaren.galsator.databinding.RtDialogStyle1Binding;
import com.prilaren.galsator.model.RTPopDetailModel;

public class StyleOneDialog extends SafeDialog {
    RtDialogStyle1Binding binding;
    private RTPopDetailModel popDetail;

    public StyleOneDialog(Context context) {
        super(context, ValueMap.RTDialog);
    }

    private void populateViews() {
        // Every visible string, from popDetail and from the shared config, is resolved with this
        // one language tag.
        String language = GalsaTorManager.getInstance().getSystemLanguageTag();
        binding.titleText.setText(popDetail.title.getShowText(language));
        binding.sponsoredText.setText(GalsaTorManager.getInstance().getConfig().sponsored.getShowText(language));
        binding.tryButton.setText(GalsaTorManager.getInstance().getConfig().tryItNow.getShowText(language));
        initTipList();
        // Hidden here and revealed by the delayed task that show posts, so the popup cannot be
        // closed with the button during its first two seconds.
        binding.closeButton.setVisibility(View.INVISIBLE);
        // The image path is popDetail.imageName under referral_traffic/, so banner.png becomes
        // referral_traffic/banner.png.
        String imgUrl = AppHelper.getHelper().getResourceUrl(false, "referral_traffic/" + popDetail.imageName);
        Glide.with(binding.bannerImage).load(imgUrl).a(PopupBanners.popup_banner_free).into(binding.bannerImage);
        binding.tryButton.setOnClickListener(v -> {
            // The dialog is dismissed before the download event is reported and the store page is
            // opened.
            dismiss();
            GalsaTorManager.getInstance().sendReport(GalsaTorManager.getInstance().getDownloadEventName());
            GalsaTorManager.getInstance().openStorePage();
        });
        binding.closeButton.setOnClickListener(v -> {
            dismiss();
            GalsaTorManager.getInstance().sendReport(GalsaTorManager.getInstance().getCloseEventName());
        });
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog and reports a close event only once the close button is visible,
        // or when the views were never built; during the first two seconds it is consumed.
        if (binding == null || binding.closeButton.getVisibility() == View.VISIBLE) {
            GalsaTorManager.getInstance().sendReport(GalsaTorManager.getInstance().getCloseEventName());
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = RtDialogStyle1Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        populateViews();
        GalsaTorManager.getInstance().sendReport(GalsaTorManager.getInstance().getShowEventName());
    }


    @Override
    public void show() {
        super.show();
        MainHandler.postDelayed(() -> {
            // the dialog may not have been created if showing was skipped
            if (binding != null) {
                binding.closeButton.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    public void setPopDetail(RTPopDetailModel popDetail) {
        this.popDetail = popDetail;
    }

    private void initTipList() {
        RTTipListAdapter adapter = new RTTipListAdapter(getContext());
        binding.previewList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.previewList.setAdapter(adapter);
        adapter.setData(popDetail.contentList);
    }
}
