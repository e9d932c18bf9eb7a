/*
 * Shows the main-screen functions listed in an asset JSON file as a horizontal strip of cards,
 * each with a title and an image. The constructor loads the list, replaces the titles for a few
 * language codes, and posts the result to the UI thread, where the adapter's own list is filled
 * and refreshed. Each bind picks the card margins from its position and the image from whichever
 * A/B variant is active. A tap hands the bound bean to the listener.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import com.welnolix.perfectme.bean.FunctionBean;
import com.welnolix.perfectme.databinding.ItemMainModeBinding;
import com.welnolix.perfectme.helper.MainPageAbTest;
import app.util7.DensityUtil;
import app.util6.FileUtils;
import app.util6.ThreadUtil;
import com.weltetec.moledetect.R;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.List;

public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ModeHolder> {

    private final Context context;
    private final List<FunctionBean> functions = new ArrayList<>();
    private OnModeSelectListener listener;
    private static final int edgeMargin = DensityUtil.dp2px(4.5f);
    private static final int itemMargin = DensityUtil.dp2px(16f);

    public ModeAdapter(Context context) {
        this.context = context;
        loadFunctions();
    }

    /**
     * Copies into the adapter's own list, so later changes to the parsed list are not seen; a null
     * list just empties the adapter.
     */
    private void setData(List<FunctionBean> list) {
        functions.clear();
        if (list != null) {
            functions.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ModeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_mode, parent, false);
        return new ModeHolder(view);
    }

    @Override
    public void onBindViewHolder(ModeHolder holder, int position) {
        holder.bind(position);
    }

    protected class ModeHolder extends RecyclerView.ViewHolder {
        private FunctionBean bean;
        private final ItemMainModeBinding binding;

        private ModeHolder(View view) {
            super(view);
            binding = ItemMainModeBinding.bind(view);
            // Reads the bean field at tap time, so it reports whatever bind last stored; before
            // the first bind that is null.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onModeSelected(bean);
                }
            });
        }

        public void bind(int position) {
            // Both margins are reset first because a recycled holder may have been an edge card.
            // With three items, position 0 gets itemMargin at the start, position 2 gets it at the
            // end, and position 1 gets edgeMargin on both sides. With a single item only the start
            // is widened, because the else-if skips the end.
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.setMarginEnd(edgeMargin);
            lp.setMarginStart(edgeMargin);
            if (position == 0) {
                lp.setMarginStart(itemMargin);
            } else if (position == functions.size() - 1) {
                lp.setMarginEnd(itemMargin);
            }
            bean = functions.get(position);
            binding.text.setText(bean.getTitle());
            // If no variant check holds, the image view keeps whatever it showed before.
            if (MainPageAbTest.isVariantA()) {
                binding.img.setImageBitmap(EncryptShaderUtil.instance.getImageFromAsset(bean.getImageURLA()));
            } else if (MainPageAbTest.isVariantB()) {
                binding.img.setImageBitmap(EncryptShaderUtil.instance.getImageFromAsset(bean.getImageURLB()));
            } else if (MainPageAbTest.isVariantDefault()) {
                binding.img.setImageBitmap(EncryptShaderUtil.instance.getImageFromAsset(bean.getImageURL()));
            }
        }

    }

    public interface OnModeSelectListener {

        void onModeSelected(FunctionBean bean);

    }

    public void loadFunctions() {
        List<FunctionBean> functions = JSON.parseArray(FileUtils.readAssetText(context, "resource/main_functions.json"), FunctionBean.class);
        // The lanCode string resource selects the title; any code other than the four below keeps
        // the title read from the JSON.
        String language = context.getString(R.string.lanCode);
        for (FunctionBean item : functions) {
            switch (language) {
                case "es":
                    item.setTitle(item.getEs());
                    break;
                case "pt":
                    item.setTitle(item.getPt());
                    break;
                case "ch":
                    item.setTitle(item.getCh());
                    break;
                case "hk":
                    item.setTitle(item.getHk());
                    break;
                default:
                    break;
            }
        }
        // setData runs on the UI thread because it calls notifyDataSetChanged. loadFunctions is
        // public, and calling it again replaces the whole list.
        ThreadUtil.runOnUiThread(() -> setData(functions));
    }

}
