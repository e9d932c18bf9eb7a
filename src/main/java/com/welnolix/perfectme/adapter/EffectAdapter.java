/*
 * Lists effects as sticker cells, each showing a cover loaded with Glide, a localized name, a
 * marker shown when the effect cannot be used, and the download state. A null entry in the list is
 * drawn as the "none" option. Selection is one index: selectPosition rebinds the old and new cells
 * and calls the listener. Taps and long taps only forward the bound effect to the listener.
 * refreshById and refreshByResource rebind the cells that match.
 */
package com.welnolix.perfectme.adapter;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.manager.EffectConfigManager;

import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.databinding.ItemStickerBinding;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import com.weltetec.moledetect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 : 效果
 */
public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy, replaced by setEffects. Null entries are allowed and stand for
     * "none".
     */
    private final List<EffectBean> effects = new ArrayList<>();
    private final Context context;
    /**
     * Defaults to 0, so the first cell is drawn selected until selectPosition is called.
     */
    private int selectedIndex;
    private EffectListener listener;

    public EffectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type. It is the layout id itself, which onCreateViewHolder inflates
        // directly.
        return R.layout.item_sticker;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StickerHolder) {
            StickerHolder stickerHolder = (StickerHolder) holder;
            stickerHolder.bindItem(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new StickerHolder(view);
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds only the first non-null entry whose id matches. A null argument does nothing.
     */
    public void refreshById(EffectBean effect) {
        if (effect == null) {
            return;
        }
        for (int i = 0; i < effects.size(); i++) {
            EffectBean bean = effects.get(i);
            if (bean == null) {
                continue;
            }
            if (TextUtils.equals(bean.id, effect.id)) {
                // The payload is not handled specially; with onBindViewHolder(holder, position,
                // payloads) not overridden, RecyclerView runs the full bind.
                notifyItemChanged(i, -1);
                return;
            }
        }
    }

    public void setEffects(List<EffectBean> effects) {
        this.effects.clear();
        if (effects != null) {
            this.effects.addAll(effects);
        }
        notifyDataSetChanged();
    }

    /**
     * With an empty or null id, every null entry is selected in turn, and the listener fires for
     * each; the last one stays selected. With a real id, only the first match is selected. Without
     * a match, nothing changes.
     */
    public void selectById(String id, boolean triggerByUser) {
        for (int i = 0; i < effects.size(); i++) {
            if (TextUtils.isEmpty(id)) {
                if (effects.get(i) == null) {
                    selectPosition(i, triggerByUser);
                }
                continue;
            }
            if (effects.get(i) == null) {
                continue;
            }
            if (TextUtils.equals(effects.get(i).id, id)) {
                selectPosition(i, triggerByUser);
                return;
            }
        }
    }

    public boolean isSelectedPosition(int index) {
        return index == selectedIndex;
    }

    /**
     * Returns the internal list itself; changes made through it are not reported to RecyclerView.
     */
    public List<EffectBean> getEffects() {
        return effects;
    }

    /**
     * There is no range check and no check against the current index. Selecting the selected cell
     * again still rebinds it and calls the listener.
     */
    public void selectPosition(int position, boolean triggerByUser) {
        int oldSelected = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(position, -1);
        notifyItemChanged(oldSelected, -1);
        if (listener != null)
            listener.onEffectSelected(position, triggerByUser);
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    /**
     * Unlike refreshById, this rebinds every entry that shares the resource, not just the first.
     */
    public void refreshByResource(EffectBean effect) {
        if (effect == null) {
            return;
        }
        for (int i = 0; i < effects.size(); i++) {
            EffectBean bean = effects.get(i);
            if (bean == null) {
                continue;
            }
            if (TextUtils.equals(effect.resource, bean.resource)) {
                notifyItemChanged(i, -1);
            }
        }
    }

    public void startRotation(View view) {
        // An animation that is already running is not restarted. The rotation below is the view's
        // Animation, so this check sees it and clearAnimation() stops it.
        if (view.getAnimation() != null) {
            return; // 已经开始，就不重新开始
        }
        // 旋转5圈
        RotateAnimation rotationAnimator = new RotateAnimation(0f, 360f * -5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Five turns every 5000 ms is one turn a second. The negative angle turns
        // counter-clockwise, and the animation repeats until clearAnimation.
        rotationAnimator.setDuration(5000);
        rotationAnimator.setRepeatCount(Animation.INFINITE);
        view.startAnimation(rotationAnimator);
    }

    public interface EffectListener {
        void onEffectSelected(int position, boolean triggerByUser);

        /**
         * Also receives null when the "none" cell is tapped.
         */
        void onEffectClick(EffectBean effect);

        /**
         * Returns false by default, so long taps are not consumed unless overridden.
         */
        default boolean onEffectLongClick(EffectBean effect) {
            return false;
        }
    }

    private class StickerHolder extends MarginHolder {
        ItemStickerBinding binding;
        /**
         * Effect from the last bind. The click handlers read this field, so they report whatever
         * the cell showed when it was tapped.
         */
        private EffectBean effect;

        public StickerHolder(View itemView) {
            super(itemView);
            binding = ItemStickerBinding.bind(itemView);
            binding.getRoot().setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEffectClick(effect);
                }
            });
            binding.getRoot().setOnLongClickListener(v -> listener != null && listener.onEffectLongClick(effect));
            setMargins(12, 4, 0, 10);
        }

        public void bindItem(int pos) {
            // Ignores a position beyond the list, for example one bound before setEffects shrank
            // the list.
            if (pos >= effects.size()) {
                return;
            }
            applyMargins(pos, effects.size() - 1);
            // 绘制数据
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Stops before Glide.with is given an activity that is destroyed or finishing,
                // which Glide rejects.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    // 如果activity已经销毁，不做绘制
                    return;
                }
            }

            if (isSelectedPosition(pos)) {
                binding.getRoot().setSelected(true);
                binding.selectFrame.setVisibility(View.VISIBLE);
                binding.selectShadow.setVisibility(View.VISIBLE);
                binding.selectEdit.setVisibility(View.VISIBLE);
            } else {
                binding.getRoot().setSelected(false);
                binding.selectFrame.setVisibility(View.INVISIBLE);
                binding.selectShadow.setVisibility(View.INVISIBLE);
                binding.selectEdit.setVisibility(View.INVISIBLE);
            }

            effect = effects.get(pos);
            // The "none" cell hides the shadow and the edit mark even when selected; only the
            // frame stays visible.
            if (effect == null) {
                binding.pro.setVisibility(View.INVISIBLE);
                binding.image.setVisibility(View.INVISIBLE);
                binding.tag.setText(R.string.opt_none);
                binding.noneImage.setVisibility(View.VISIBLE);
                binding.download.setVisibility(View.INVISIBLE);
                binding.loading.setVisibility(View.INVISIBLE);
                binding.selectShadow.setVisibility(View.INVISIBLE);
                binding.selectEdit.setVisibility(View.INVISIBLE);
                return;
            }

            // 不可调节时隐藏选中阴影
            if (!effect.canAdjust()) {
                binding.selectShadow.setVisibility(View.INVISIBLE);
            }

            // 封面
            binding.image.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(context).load(EffectConfigManager.getCoverPath(effect.cover)).into(binding.image);

            String name = effect.getNameByLanguage();
            binding.tag.setText(name);
            // The marker is shown exactly when canUse is false.
            binding.pro.setVisibility(effect.canUse() ? View.INVISIBLE : View.VISIBLE);
            binding.noneImage.setVisibility(View.INVISIBLE);
            updateDownloadState(effect);
        }

        /**
         * SUCCESS hides both the download icon and the spinner. ING shows the spinner and starts
         * it turning. Any other state shows the download icon and stops the spinner.
         */
        public void updateDownloadState(EffectBean effect) {
            DownloadState2 state = EffectConfigManager.getDownloadState(effect);
            if (state == DownloadState2.SUCCESS) {
                binding.download.setVisibility(View.INVISIBLE);
                binding.loading.setVisibility(View.INVISIBLE);
                binding.loading.clearAnimation();
            } else if (state == DownloadState2.ING) {
                binding.download.setVisibility(View.INVISIBLE);
                binding.loading.setVisibility(View.VISIBLE);
                startRotation(binding.loading);
            } else {
                binding.download.setVisibility(View.VISIBLE);
                binding.loading.setVisibility(View.INVISIBLE);
                binding.loading.clearAnimation();
            }
        }
    }
}
