/*
 * Shows main-page function entries as cells, each with a title and an image that EncryptShaderUtil
 * reads from the app's assets. A tap on a cell passes its entry to the Callback. Each holder
 * remembers the entry last bound to it, so the one click listener set when the holder is created
 * reports whatever entry the cell shows now.
 */
package com.welnolix.perfectme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.FunctionBean;
import com.welnolix.perfectme.databinding.ItemMainModeBinding;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of main-page function entries on the top view; a tap reports the entry to the callback.
 */
public class MainFuncAdapter extends RecyclerView.Adapter<MainFuncAdapter.FuncHolder> {

    private final Context context;
    private final List<FunctionBean> functions = new ArrayList<>();
    /**
     * Optional; while it is null, taps are ignored.
     */
    private Callback callback;

    public MainFuncAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    @NonNull
    @Override
    public FuncHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FuncHolder(LayoutInflater.from(context).inflate(R.layout.item_main_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FuncHolder holder, int position) {
        holder.bind(functions.get(position));
    }

    class FuncHolder extends RecyclerView.ViewHolder {
        private final ItemMainModeBinding binding;
        /**
         * Entry last bound to this holder; it is null until the first bind, and a tap before then
         * is ignored.
         */
        private FunctionBean bean;

        FuncHolder(View view) {
            super(view);
            binding = ItemMainModeBinding.bind(view);
            // Set once per holder, not per bind; it reads bean at tap time, so a recycled holder
            // reports its new entry.
            view.setOnClickListener(v -> {
                if (callback != null && bean != null) {
                    callback.onFunctionClick(bean);
                }
            });
        }

        void bind(FunctionBean bean) {
            this.bean = bean;
            binding.text.setText(bean.getTitle());
            // The entry's image URL is used as an asset path; EncryptShaderUtil returns the bitmap
            // to show.
            binding.img.setImageBitmap(EncryptShaderUtil.instance.getImageFromAsset(bean.getImageURL()));
        }
    }

    public interface Callback {
        void onFunctionClick(FunctionBean bean);
    }
}
