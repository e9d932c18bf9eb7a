/*
 * Full-screen dialog that lists restore-purchase tips read from the bundled
 * config/restore_tips.json. onCreate inflates the generated view binding and sets up the vertical
 * list before starting the background load. It binds the cancel click through ButterKnife and logs
 * an analytics event. The JSON is parsed off the UI thread into RestoreTip objects, and the result
 * is posted back through the root view. If parsing fails, the dialog closes with a toast;
 * otherwise the tips go to the adapter.
 */
package com.welnolix.perfectme.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.adapter.RestorePurchaseAdapter;
import com.welnolix.perfectme.adapter.itemdecoration.VerticalDecoration;
import com.welnolix.perfectme.databinding.DialogRestorePurchaseBinding;
import com.welnolix.perfectme.dialog.question.FullScreenDialog;
import com.welnolix.perfectme.util.AppFileManager;
import app.util7.DensityUtil;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import com.weltetec.moledetect.R;
import com.prilaren.utils.JsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.welnolix.perfectme.bean.RestoreTip;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RestorePurchaseDialog extends FullScreenDialog {

    private DialogRestorePurchaseBinding binding;
    private RestorePurchaseAdapter adapter;

    public RestorePurchaseDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogRestorePurchaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        // initRecycler must run before loadRestoreTips, because the posted success block calls
        // adapter.setTips.
        initRecycler();
        loadRestoreTips();
        EventLogger.logPmPurchase("内购页_恢复购买_点击");
    }

    /**
     * Only the file read and the parse run on the ThreadUtil worker. Any view work is posted to
     * the root view's UI thread. Each posted block checks isShowing, so a result that arrives
     * after the user has closed the dialog does nothing.
     */
    private void loadRestoreTips() {
        ThreadUtil.execute(() -> {
            InputStream is = AppFileManager.getInstance().openAsset("config/restore_tips.json");
            List tipResList = null;
            try {
                // An IOException is printed and leaves tipResList null, which sends control to the
                // dismiss-and-toast branch.
                tipResList = JsonUtil.readValue(is, new TypeReference<List<RestoreTip>>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Load failure: the dialog closes and a toast appears, chosen by a literal string
            // resource id.
            if (tipResList == null) {
                binding.getRoot().post(() -> {
                    if (isShowing()) {
                        dismiss();
                        ToastUtil.showResToast(2131886419);
                    }
                });
            } else {
                // Copied into a never-reassigned local because the lambda can only capture
                // effectively final variables, and tipResList is reassigned in the try.
                List finalTipResList = tipResList;
                binding.getRoot().post(() -> {
                    if (isShowing()) {
                        adapter.setTips(finalTipResList);
                    }
                });
            }
        });
    }

    /**
     * The divider spacing values are given in dp and converted to pixels before VerticalDecoration
     * gets them.
     */
    private void initRecycler() {
        adapter = new RestorePurchaseAdapter();
        binding.rvContent.setAdapter(adapter);
        binding.rvContent.addItemDecoration(new VerticalDecoration(
                DensityUtil.dpToPx(30.0F),
                0,
                DensityUtil.dpToPx(20.0F)
        ));
        binding.rvContent.setLayoutManager(new LinearLayoutManager(
                getContext(),
                RecyclerView.VERTICAL,
                false
        ));
    }

    /**
     * Called through RestorePurchaseDialog_ViewBinding's debounced listener. It simply closes the
     * dialog.
     */
    @OnClick(R.id.tv_cancel)
    public void clickCancel() {
        dismiss();
    }
}
