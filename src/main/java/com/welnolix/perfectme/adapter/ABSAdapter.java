/*
 * Shows a list of sticker resources and applies the tapped one to the selected mesh of a
 * StickerTagTouchView, with editMode deciding the image folder, the unlock key and how the bitmap
 * is applied. onBindViewHolder loads the thumbnail, shows the three selection badges only on
 * selectedPosition, and shows an error icon when the image file is absent. A tap on an
 * already-selected row opens the host activity's editing panel. A tap on a missing file downloads
 * it and then selects it, and any other tap selects at once. applySticker is the shared end point:
 * it updates the mesh, moves selectedPosition/previousPosition, refreshes the affected rows and
 * reports the position to the listener.
 */
package com.welnolix.perfectme.adapter;

import app.util6.FileUtils;
import com.welnolix.perfectme.util.BitmapFileWriter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.edit.BasicsEditActivity;
import com.welnolix.perfectme.activity.edit.MultiStickerActivity;
import com.welnolix.perfectme.activity.edit.StickerActivity;
import com.welnolix.perfectme.bean.StickerBean.ResourceBean;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.data.StickerManager;
import app.util6.ResourcePaths;
import app.util6.ApiClient;
import app.util6.WebpNameUtil;
import com.welnolix.perfectme.util.ImageLoadUtil;
import com.welnolix.perfectme.util.ToastHelper;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.touch.StickerTagTouchView;
import com.weltetec.moledetect.R;

import java.util.List;

public class ABSAdapter extends RecyclerView.Adapter<StickerViewHolder> {
    /**
     * -1 means no row is selected. The row equal to this index shows the badges, and
     * handleItemClick treats a visible top badge as "already selected".
     */
    public int selectedPosition = -1;
    /**
     * Holds the index selected before the latest applySticker call, so that row can be refreshed
     * to drop its badges.
     */
    public int previousPosition = -1;
    public List<ResourceBean> resources;
    public String selectedImageName;
    public int state;

    private OnItemSelectListener listener;

    private int editMode;
    private Activity activity;
    private StickerTagTouchView tagTouchView;

    /**
     * The activity is later cast to StickerActivity, MultiStickerActivity or BasicsEditActivity
     * depending on editMode, so it must be of the matching type. The list starts as
     * StickerManager's full resource list until setData replaces it.
     */
    public ABSAdapter(Activity activity, StickerTagTouchView tagTouchView,int editMode) {
        StickerManager.getDefault().getUsedResources();
        this.editMode = editMode;
        this.resources = StickerManager.getDefault().getAllResources();
        this.activity = activity;
        this.tagTouchView = tagTouchView;
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    public void setData(List<ResourceBean> resourceBeans) {
        this.resources = resourceBeans;
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_adjust, viewGroup, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        ResourceBean resourceBean = resources.get(position);
        holder.categoryLabel.setText(resourceBean.getCategory());

        // Only the thumbnail load is skipped for a finishing or destroyed activity. Badges, icons
        // and the click handler are still bound.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            final String imgUrl;
            // Modes 2, 22 and 27 read thumbnails from the thumbnail folder, and every other mode
            // uses the sticker folder. In both cases the name is converted by WebpNameUtil.
            if(editMode == 2 || editMode == 22 || editMode == 27){
                imgUrl = WebpNameUtil.toWebpName(
                        ResourcePaths.newThumbnailPath + resourceBean.getThumbnail()
                );
            } else {
                imgUrl = WebpNameUtil.toWebpName(
                        ResourcePaths.newStickerPath + resourceBean.getThumbnail()
                );
            }
            ImageLoadUtil.loadWithOptions(activity, holder.image, imgUrl, false, null);
        }
        // The existence check runs at bind time and the lambda captures its result, so a file that
        // appears later counts as present only after the row is rebound.
        boolean is = FileUtils.assetOrFileExists(resourceBean.getImageName());
        //点图片的单个点击事件
        holder.image.setOnClickListener(view -> handleItemClick(holder, is, resourceBean, position, view));
        //pro图标
        String unlockPath;
        // Picks the unlock key for the pro badge: mode 2, 22 and 27 each have their own key, and
        // all other modes fall back to the tattoo key.
        if(editMode == 2){
            unlockPath = "com.welnolix.perfectme.abs";
        }else if(editMode == 22){
            unlockPath = "com.welnolix.perfectme.cleavage";
        }else if(editMode == 27){
            unlockPath = "com.welnolix.perfectme.vippack";
        }else {
            unlockPath = "com.welnolix.perfectme.tattoos";
        }
        int handleViewVisibility = (selectedPosition == position) ? View.VISIBLE : View.INVISIBLE;
        holder.badgeTop.setVisibility(handleViewVisibility);
        holder.badgeMiddle.setVisibility(handleViewVisibility);
        holder.badgeBottom.setVisibility(handleViewVisibility);
        // The pro badge shows on every row while the mode's key is locked, whatever the item.
        holder.proBadge.setVisibility(ProPriceManager.isSkuUnlocked(unlockPath) ? View.INVISIBLE : View.VISIBLE);
        holder.errorIcon.setVisibility(is ? View.INVISIBLE : View.VISIBLE);
        holder.categoryLabel.setText(resourceBean.getCategory());

        // Passes the last index so the holder can size the margins of the first and last rows
        // differently.
        holder.applyMargins(position, resources.size() - 1);
    }

    /**
     * The branch order matters: an already-selected row opens the panel even if `is` is false, a
     * missing file downloads, and only the remaining case selects.
     */
    public void handleItemClick(StickerViewHolder holder, boolean is, ResourceBean resource, int position, View view) {
        if (holder.badgeTop.getVisibility() == View.VISIBLE) {
            // Mode 5 belongs to the multi-sticker screen; every other mode assumes a
            // StickerActivity host.
            if(editMode == 5){
                ((MultiStickerActivity) activity).startEditing();
            }else {
                ((StickerActivity) activity).enterPanel();
            }
        } else if (!is) {
            //下载
            downloadSticker(holder, resource, position);
        } else {
            //选中
            selectSticker(resource, position);
        }
    }

    private void downloadSticker(StickerViewHolder holder, ResourceBean resourceBean, int position) {
        holder.loadingIcon.setVisibility(View.VISIBLE);
        holder.errorIcon.setVisibility(View.GONE);
        // The spinner turns from 0 to -1800 degrees over 5000 ms, which is one counter-clockwise
        // turn per second. It repeats without end until a download callback cancels it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.loadingIcon, "rotation", 0f, -360f * 5);
        animator.setDuration(5000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();

        // Both callbacks switch to the UI thread before touching the holder's views or the
        // adapter.
        ApiClient.getInstance().downloadFile(ResourcePaths.stickerPath, resourceBean.getImageName(), new ApiClient.DownloadListener() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(() -> {
                    animator.cancel();
                    holder.loadingIcon.clearAnimation();
                    holder.loadingIcon.setVisibility(View.GONE);
                    holder.errorIcon.setVisibility(View.GONE);
                    // Selects using the position captured at tap time, not the holder's current
                    // position.
                    selectSticker(resourceBean, position);
                });
            }

            @Override
            public void onFailure() {
                activity.runOnUiThread(() -> {
                    ToastHelper.instance.showText(activity.getString(R.string.network_error));
                    animator.cancel();
                    holder.loadingIcon.setVisibility(View.GONE);
                    // A full refresh rebinds the row, which recomputes file existence and shows
                    // the error icon again.
                    notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * Returns null when nothing is selected, or when setData has shrunk the list below
     * selectedPosition.
     */
    public ResourceBean getSelectedResource() {
        if (selectedPosition >= 0 && selectedPosition < resources.size()) {
            return resources.get(selectedPosition);
        }

        return null;
    }

    public void selectSticker(ResourceBean resource, int position) {
        applySticker(resource, position, true);
    }

    /**
     * With updateUI false, analytics logging and the first-placement call to attachSticker are
     * both skipped, but the mesh, the selection state and the listener are still updated.
     */
    public void applySticker(ResourceBean resource, int position, boolean updateUI) {
        if (updateUI) {
            EventLogger.logResource("resource_counting" + resource.getCategory() + "_" + resource.getImageName());
        }

        Bitmap icon = BitmapFileWriter.loadBitmap(activity, resource.getImageName());
        if (editMode == 5) {
            //纹身icon
            ((MultiStickerActivity) activity).selectResource(resource);
            ((BasicsEditActivity)activity).updateUnlockPath("com.welnolix.perfectme.tattoos");
            if (updateUI) {
                EventLogger.logResourceUse("click", "tattoo", resource.getCategory(), resource.getImageName());
            }
            // Placement happens only when the mesh had no bitmap before this call, so later picks
            // keep the sticker where the user left it. It is posted so it runs after the bitmap
            // change.
            boolean needResize = updateUI && tagTouchView.selectedMesh.hasNoBitmap();
            tagTouchView.selectedMesh.setBitmap(icon);
            tagTouchView.selectedMesh.selectedResource = resource;
            if (needResize) {
                tagTouchView.selectedMesh.post(() -> tagTouchView.attachSticker(tagTouchView.selectedMesh, 0.5f, 0.5f));
            }
            // If the unlock check throws, the pro flag falls back to the resource's own flag
            // alone.
            try {
                tagTouchView.selectedMesh.setPro(resource.isPro() && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.tattoos"));
            } catch (Exception e) {
                tagTouchView.selectedMesh.setPro(resource.isPro());
            }
        } else if (editMode == 2 || editMode == 22 || editMode == 27) {
            ((BasicsEditActivity)activity).updateUnlockPath(isAbsType(editMode) ? "com.welnolix.perfectme.abs" : isCleavageType(editMode) ? "com.welnolix.perfectme.cleavage" : "com.welnolix.perfectme.vippack");
            if (updateUI) {
                EventLogger.logResourceUse("click", isAbsType(editMode) ? "abs" : isCleavageType(editMode) ? "cleavage" : "clavicle", resource.getCategory(), resource.getThumbnail());
            }
            // Same first-placement rule as mode 5, but anchored at 0.5f, 0.6f.
            boolean needResize = updateUI && tagTouchView.selectedMesh.hasNoBitmap();
            tagTouchView.selectedMesh.replaceBitmap(icon);
            tagTouchView.selectedMesh.selectedResource = resource;
            if (needResize) {
                tagTouchView.selectedMesh.post(() -> tagTouchView.attachSticker(tagTouchView.selectedMesh, 0.5f, 0.6f));
            }

            ((StickerActivity) activity).onStickerSelected(resource);

            if (updateUI) {
                if (editMode == 22) {
                    EventLogger.logResource("cleavage_stickers_add");
                }
                if(editMode == 27){
                    EventLogger.logResource("clavicle_stickers_add");
                }
            }
        } else if (editMode == 21) {
            tagTouchView.selectedMesh.setBitmap(icon);
        }
        // Redraws after any mode, including modes that changed nothing on the mesh.
        tagTouchView.invalidate();

        // A negative position forces row 0 to be selected, sets both indexes to 0 and refreshes
        // only row 0. The listener is not called in this case.
        if (position < 0) {
            selectedPosition = 0;
            previousPosition = 0;

            selectedImageName = resource.getImageName();

            notifyItemChanged(selectedPosition);
        } else {
            // Example: with row 3 selected, a tap on row 7 sets previousPosition to 3 and
            // selectedPosition to 7, refreshes rows 7 and 3, and reports 7. The bounds checks skip
            // refreshes for indexes outside the current list.
            previousPosition = selectedPosition;
            selectedPosition = position;
            if (resources.size() > position) {
                notifyItemChanged(position);
            }
            if (previousPosition >= 0 && previousPosition < resources.size()) {
                notifyItemChanged(previousPosition);
            }

            selectedImageName = resource.getImageName();

            if (listener != null) {
                listener.onSelect(position);
            }
        }
    }

    private boolean isAbsType(int editMode){
        return editMode == 2;
    }
    private boolean isCleavageType(int editMode){
        return editMode == 22;
    }

    /**
     * Searches the list passed in, not the adapter's own list. Returns the first match, or -1 for
     * an empty or null name or when nothing matches.
     */
    public int indexOfImageName(String imageName, List<ResourceBean> data) {
        if (!TextUtils.isEmpty(imageName)) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getImageName().equals(imageName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public interface OnItemSelectListener {
        void onSelect(int position);
    }
}
