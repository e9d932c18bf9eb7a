/*
 * Lists makeup parts as thumbnail tiles, keeps one selected part, and downloads a part's resources
 * before it can be selected. The selection lives in both selectedPart and selectedIndex.
 * selectedIndex is set as soon as a download starts, and a download callback selects its part only
 * if selectedIndex still points at it, so a newer tap wins over an older download. Partial redraws
 * use integer payloads: 1 for the selection marks, 2 for the download indicators, and 3 for only
 * the reset and edit icons. Download results are moved to the UI thread before the adapter is
 * touched, and they are dropped unless the listener reports canApplyPart.
 */
package com.welnolix.perfectme.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.video.manager.MakeupResourceManager;
import app.device2.EncryptUtil;
import app.device2.TabUnlocks;
import com.welnolix.video.download.DownloadState2;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.makeup.MakeupPartBean;
import com.welnolix.perfectme.databinding.ItemStickerBinding;
import com.welnolix.perfectme.editplate.adapter.MarginHolder;
import app.util7.DensityUtil;
import app.util6.ThreadUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class MakeupAdapter extends RecyclerView.Adapter<MakeupAdapter.ItemHolder> {
    public final List<MakeupPartBean> parts = new ArrayList<>();
    public Context context;

    public MakeupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return parts.size();
    }

    /**
     * Sets both selection fields, then redraws every row with payload 1 so the old and new tiles
     * both update, and then tells the listener. The index passed is -1 if the part is not in
     * parts.
     */
    private void selectPart(MakeupPartBean part) {
        selectedPart = part;
        selectedIndex = parts.indexOf(part);
        notifyItemRangeChanged(0, getItemCount(), 1);
        if (listener != null)
            listener.onPartSelected(part, parts.indexOf(part));
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ItemHolder(view);
    }

    private MakeupListener listener;

    public void setListener(MakeupListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given parts but leaves selectedPart as it was, so getSelectedIndex returns -1 if
     * the new list lacks that part.
     */
    public void setParts(List<MakeupPartBean> data) {
        parts.clear();
        if (data != null) {
            parts.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * indexOf matches this part by equals, while the tiles compare against it by reference.
     */
    private MakeupPartBean selectedPart;
    /**
     * Index of the part most recently chosen. It is set even before that part's download finishes,
     * and download callbacks compare against it.
     */
    private int selectedIndex;

    /**
     * A part that is not in parts clears the selection and sets the index to -1. The listener is
     * not called here.
     */
    public void setSelectedPart(MakeupPartBean selectedPart) {
        if (parts.indexOf(selectedPart) < 0) {
            this.selectedPart = null;
            selectedIndex = -1;
        } else {
            this.selectedPart = selectedPart;
            selectedIndex = parts.indexOf(selectedPart);
        }

        notifyItemRangeChanged(0, getItemCount(), 1);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(parts.get(position));
        holder.applyMargins(position, parts.size() - 1);
    }

    /**
     * Cancels the spinner animator so a recycled tile does not keep rotating.
     */
    @Override
    public void onViewRecycled(@NonNull ItemHolder holder) {
        super.onViewRecycled(holder);
        holder.stopSpin();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads a full bind runs. Otherwise only the aspect named by each integer
        // payload is redrawn, and positions outside parts are skipped.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    int type = (int) payload;
                    if (position < 0 || position >= parts.size()) continue;
                    if (type == 1) {
                        holder.bindSelection(parts.get(position));
                    } else if (type == 2) {
                        holder.updateDownloadState(parts.get(position));
                    } else if (type == 3) {
                        holder.updateSelectedState(parts.get(position));
                    }
                }
            }
        }
    }

    /**
     * Out-of-range indexes are ignored, and unlike selectPart this does not tell the listener.
     */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < parts.size()) {
            selectedIndex = index;
            selectedPart = parts.get(index);
            notifyItemRangeChanged(0, getItemCount(), 1);
        }
    }

    /**
     * Returns 0 when nothing is selected, which is also the first tile's index. Otherwise it can
     * return -1 if the selected part is no longer in parts.
     */
    public int getSelectedIndex() {
        if (selectedPart == null) return 0;
        return parts.indexOf(selectedPart);
    }

    /**
     * Starts the resource download for part and hands its DownloadState2 updates to consumer.
     * Every caller wraps its handling in runOnUiThread.
     */
    private void prepareDownload(MakeupPartBean part, Consumer<DownloadState2> consumer) {
        MakeupResourceManager.downloadPart(part, consumer);
    }

    public int indexOfPart(MakeupPartBean subItem) {
        return parts.indexOf(subItem);
    }

    /**
     * Selects a part by position and reports the outcome through consumer. It reports true at once
     * for None or already downloaded parts, and true or false when a failed part's retry finishes.
     * An out-of-range position, or a part in any other download state such as ING, returns without
     * calling consumer.
     */
    public void selectAt(int position, Consumer<Boolean> consumer) {
        if (position < 0 || position >= parts.size()) return;
        MakeupPartBean part = parts.get(position);
        // Recorded before the download starts, so choosing another part meanwhile makes this
        // callback skip its selection.
        selectedIndex = parts.indexOf(part);
        if (part.isNone() || part.downloadState == DownloadState2.SUCCESS) {
            selectPart(part);
            consumer.accept(true);
            return;
        }
        if (part.downloadState == DownloadState2.FAIL) {
            prepareDownload(part, state ->
                    {
                        if (state == DownloadState2.SUCCESS) {
                            // position is the value captured when the download began. The row is
                            // redrawn with payload 2 so the indicator shows the result.
                            ThreadUtil.runOnUiThread(() -> {
                                if (listener != null && listener.canApplyPart()) {
                                    notifyItemChanged(position, 2);
                                    if (selectedIndex == parts.indexOf(part)) {
                                        selectPart(part);
                                        consumer.accept(true);
                                    }
                                }
                            });
                        } else if (state == DownloadState2.FAIL) {
                            ThreadUtil.runOnUiThread(() -> {
                                if (listener != null && listener.canApplyPart()) {
                                    notifyItemChanged(position, 2);
                                    // A failed retry reports false only if this part is still the
                                    // pending one, and the selection stays as it was.
                                    if (selectedIndex == parts.indexOf(part)) {
                                        consumer.accept(false);
                                    }
                                }
                            });
                        }
                    }
            );
            // Redraws the row immediately so it reflects the part's current download state.
            notifyItemChanged(position, 2);
        }
    }

    public MakeupPartBean getSelectedPart() {
        return selectedPart;
    }

    public interface MakeupListener {
        boolean canSelectPart(MakeupPartBean part);

        void onPartSelected(MakeupPartBean part, int index);

        boolean canApplyPart();

        void onPartApplied(MakeupPartBean part, int index);

        boolean isPartSelectable(MakeupPartBean part);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_sticker_makeup;
    }

    /**
     * One tile, showing a thumbnail or the None image, the name label, a pro badge, the selection
     * frame and shadow, the reset or edit icon, and the download or loading indicator. It reads
     * the adapter's selection and listener directly.
     */
    public class ItemHolder extends MarginHolder {

        private ItemStickerBinding binding;
        // The reset icon is not part of ItemStickerBinding, so it is looked up by id.
        private final View ivReset;
        private ObjectAnimator spinAnimator;

        public ItemHolder(View itemView) {
            super(itemView);
            binding = ItemStickerBinding.bind(itemView);
            ivReset = itemView.findViewById(R.id.iv_reset);
            setMargins(17, 4, 0, 10);
        }

        /**
         * A None part never shows either indicator. FAIL shows the download icon, and ING shows
         * the spinning loading icon.
         */
        private void updateDownloadState(MakeupPartBean part) {
            binding.download.setVisibility(!part.isNone() && part.downloadState == DownloadState2.FAIL ? View.VISIBLE : View.INVISIBLE);
            binding.loading.setVisibility(!part.isNone() && part.downloadState == DownloadState2.ING ? View.VISIBLE : View.INVISIBLE);
            if (binding.loading.getVisibility() == View.VISIBLE) {
                startSpin(binding.loading);
            } else {
                binding.loading.clearAnimation();
                stopSpin();
            }
        }

        private void stopSpin() {
            if (spinAnimator != null) {
                spinAnimator.cancel();
                spinAnimator = null;
            }
        }


        /**
         * Tapping the already selected tile matters only for a real part whose reset icon is
         * visible, which updateSelectedState allows only for a selected, selectable part of type
         * 0. In that case it reports onPartApplied. Any other tap selects at once when the part is
         * ready, or starts a download and selects on success if no newer tap came in.
         */
        public void onPartClick(MakeupPartBean part) {
            if (!listener.canSelectPart(part)) return;

            if (selectedPart == part) {
                if (!part.isNone()) {
                    if (ivReset.getVisibility() == View.VISIBLE && listener != null) {
                        listener.onPartApplied(part, parts.indexOf(part));
                    }
                }
                return;
            }
            if (part.isNone() || part.downloadState == DownloadState2.SUCCESS) {
                selectPart(part);
            } else {
                // Marks this part as pending, so a download that ends after a tap on another tile
                // does not select it.
                selectedIndex = parts.indexOf(part);
                prepareDownload(part,
                        state -> ThreadUtil
                                .runOnUiThread(() -> {
                                    if (listener != null && listener.canApplyPart()) {
                                        // The index is looked up again on the UI thread because
                                        // parts may have been replaced during the download. A
                                        // result of -1 means the part is gone and no row is
                                        // redrawn.
                                        int index = parts.indexOf(part);
                                        if (index >= 0) notifyItemChanged(index, 2);
                                        if (selectedIndex >= 0
                                                && selectedIndex == parts.indexOf(part)
                                                && state == DownloadState2.SUCCESS) {
                                            selectPart(part);
                                        }
                                    }
                                }));
                // Shows the download or loading indicator right away from the part's
                // downloadState.
                updateDownloadState(part);
            }
        }

        /**
         * The reset and edit icons never show together. Both need a selected, non-None part of
         * type 0, and isPartSelectable decides which one appears.
         */
        public void updateSelectedState(MakeupPartBean item) {
            boolean selected = item == selectedPart;
            boolean selectable = listener.isPartSelectable(item);
            ivReset.setVisibility(item.type == 0
                    && !item.isNone() && selected && selectable ? View.VISIBLE : View.INVISIBLE);
            binding.selectEdit.setVisibility(item.type == 0
                    && !item.isNone() && selected && !selectable ? View.VISIBLE : View.INVISIBLE);
        }


        /**
         * Selection is compared by reference, and the shadow stays hidden for the None tile even
         * when it is selected.
         */
        public void bindSelection(MakeupPartBean item) {
            boolean selected = item == selectedPart;
            binding.getRoot().setSelected(selected);
            binding.selectFrame.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            binding.selectShadow.setVisibility(item.isNone() || !selected ? View.INVISIBLE : View.VISIBLE);

            updateSelectedState(item);
        }

        /**
         * When a listener is set and canApplyPart is false, the whole bind is skipped, so the tile
         * keeps its previous content and click handler. An exception during binding is printed and
         * ends the bind early.
         */
        public void bind(MakeupPartBean item) {
            if (listener != null && !listener.canApplyPart()) return;
            try {
                if (item.isNone()) {
                    binding.noneImage.setVisibility(View.VISIBLE);
                    binding.tag.setText(R.string.none);
                    binding.image.setVisibility(View.INVISIBLE);
                    binding.pro.setVisibility(View.INVISIBLE);

                    // Clears any pending or loaded thumbnail so a reused tile does not show an old
                    // image.
                    Glide.with(context).clear(binding.image);
                } else {
                    binding.noneImage.setVisibility(View.INVISIBLE);
                    binding.image.setVisibility(View.VISIBLE);
                    // The pro badge shows only for pro parts, and only while not everything is
                    // unlocked.
                    if (!TabUnlocks.isAllUnlocked() && item.isProPro()) {
                        binding.pro.setVisibility(View.VISIBLE);
                    } else {
                        binding.pro.setVisibility(View.INVISIBLE);
                    }
                    binding.tag.setText(item.name);
                    fitTextSize(item.name);

                    // The thumbnail URL passes through EncryptUtil.encryptUrl before loading.
                    Glide.with(context)
                            .asBitmap()
                            .load(EncryptUtil.encryptUrl(item.getThumbUrl()))
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                    // Scales the bitmap so its shorter side spans 68dp. A wider
                                    // bitmap is fitted to that height and centred horizontally.
                                    // For example, with width 204px a 400x200 bitmap gives temp
                                    // 408, dx -102 and scale 1.02, so 102px is cut from each side.
                                    // A square or taller bitmap is fitted to the width and aligned
                                    // to the top, so a tall one loses its bottom.
                                    Matrix matrix = binding.image.getImageMatrix();
                                    matrix.reset();

                                    float scale;
                                    int dx = 0;
                                    int width = DensityUtil.dp2px(68.0F);
                                    if (resource.getWidth() > resource.getHeight()) {
                                        int temp = width * resource.getWidth() / resource.getHeight();
                                        dx = (width - temp) / 2;
                                        scale = temp * 1.0f / resource.getWidth();
                                    } else {
                                        scale = width * 1.0f / resource.getWidth();
                                    }
                                    matrix.setScale(scale, scale);
                                    matrix.postTranslate(dx, 0);
                                    binding.image.setImageMatrix(matrix);

                                    // Returning false lets Glide still deliver the bitmap into
                                    // binding.image.
                                    return false;
                                }
                            }).into(binding.image);
                }
                bindSelection(item);
                updateDownloadState(item);
                binding.getRoot().setOnClickListener(v -> {
                    onPartClick(item);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Starts at size 9 and lowers it by 1 until the name measures at most 60dp or the size
         * reaches 1. For example, a name measuring 66dp at 9 measures about 59dp at 8 and stops
         * there.
         */
        private void fitTextSize(String name) {
            binding.tag.setTextSize(9);
            for (int k = 9; binding.tag.getPaint().measureText(name) > DensityUtil.dp2px(60.0F) && k > 1; ) {
                k--;
                binding.tag.setTextSize(k);
            }
        }

        /**
         * getAnimation only sees view animations, not ObjectAnimators, so the running animator is
         * tracked in spinAnimator; clearAnimation elsewhere likewise does not stop it.
         */
        public void startSpin(View view) {
            // Both checks keep a second spinner from starting on the same view.
            if (view.getAnimation() != null) return;
            if (spinAnimator != null && spinAnimator.isRunning()) return;
            // Turns -1800 degrees, five full turns backwards, every 5000 ms, which is one turn per
            // second, repeated without end.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", 0F, -1800F);
            objectAnimator.setDuration(5000);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.start();
            spinAnimator = objectAnimator;
        }
    }

}
