/*
 * Builds the photo-picker grid for ChoosePhotoActivity and turns a tap on a photo into either a
 * paywall screen or an editor hand-off. setPhotos adds placeholder entries to the gallery list and
 * splits it into rows of three. Row 0 becomes a header of face shortcuts, which download a preset
 * image before processing it; the other rows show thumbnails. Taps go through processPhoto, which
 * gates Pro features on the UI thread, then on a background executor picks one of several result
 * paths. returnResult then posts the matching EventBus events and sets the activity result. The
 * shared loadingDialog field is shown by processPhoto or startDownload and hidden by whichever
 * step ends the flow.
 */
package com.welnolix.perfectme.activity.alximageloader.choose.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;
import app.util7.ClickThrottle;
import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.CollegeSaveActivity;
import com.welnolix.perfectme.activity.alximageloader.SelectPhotoEntity;
import com.welnolix.perfectme.activity.pro.ProVideoActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.bean.CollegeBean;
import com.welnolix.perfectme.data.ColorPalette;
import com.welnolix.perfectme.data.FlagStore;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.TempPhotoStore;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.event.BaseEvent;
import app.beauty2.TutorialType;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.perfectme.config.PathUtil;
import com.welnolix.perfectme.preset.PresetPathUtil;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.AlbumUtil;
import com.welnolix.perfectme.util.AppConfigManager;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.StringHelper;
import app.util6.PerfectMeSettings;
import app.util6.DeviceInfo;
import com.welnolix.perfectme.util.ImageLoadUtil;
import com.welnolix.perfectme.util.ImageRequest;
import app.util6.ThreadUtil;
import app.util6.ExecutorHolder;
import app.util6.ToastUtil;
import com.welnolix.perfectme.util.UriPathUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Position 0 is always the header view type (-100); every other position is a row holding up to
 * three SelectPhotoEntity items.
 */
public class PhotoAdapter extends RecyclerView.Adapter {
    private ChoosePhotoActivity activity;
    /**
     * One LayoutParams instance is reused for every thumbnail ImageView; it is built once in the
     * constructor from the screen width.
     */
    private final RelativeLayout.LayoutParams layoutParams;

    public LoadingDialog loadingDialog;
    /**
     * Rows of at most three entries, produced by convertToAdapter; row 0 is the one rendered as
     * the header.
     */
    private List<List<SelectPhotoEntity>> photos;

    //face
    private List<String> pics = Arrays.asList("face1.jpg", "face2.jpg", "reshape1.jpg");
    /**
     * Identity token for the most recent face-shortcut tap; download callbacks compare against it
     * so only the latest tap proceeds, and it is cleared to null once handled.
     */
    private Runnable lastTodo;
    /**
     * Decides whether the header row is shown or collapsed to zero size; setPhotos recomputes it
     * on every call.
     */
    private boolean hasFTU = true;

    public PhotoAdapter(ChoosePhotoActivity activity) {
        this.activity = activity;
        photos = new ArrayList<>();
        // The integer division happens before scaling, so on a 1080px-wide screen 1080 / 3 = 360,
        // and 360 * 0.9 gives a 324px square thumbnail.
        layoutParams = new RelativeLayout.LayoutParams((int) (ScreenUtil.getDisplayMetrics().widthPixels / 3 * 0.9), (int) (ScreenUtil.getDisplayMetrics().widthPixels / 3 * 0.9));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // With the same 1080px width the left margin is 360 * 0.05 = 18px, centring the 324px
        // square in its 360px third.
        layoutParams.leftMargin = (int) (ScreenUtil.getDisplayMetrics().widthPixels / 3 * 0.05);

        new RelativeLayout.LayoutParams(ScreenUtil.getDisplayMetrics().widthPixels / 3, ScreenUtil.getDisplayMetrics().widthPixels / 3);
        new RelativeLayout.LayoutParams(ScreenUtil.getDisplayMetrics().widthPixels / 3, ScreenUtil.getDisplayMetrics().widthPixels / 3 + DensityUtil.dpToPx(80));
    }

    /**
     * Chunks a flat list into rows of three, in order. The row count is size / 3 + 1: 7 items give
     * rows [0,1,2], [3,4,5], [6], while 6 items give two full rows plus an empty third row, which
     * onBindViewHolder renders with all slots hidden.
     */
    private List<List<SelectPhotoEntity>> convertToAdapter(List<SelectPhotoEntity> list) {
        List<List<SelectPhotoEntity>> result = new ArrayList<>();
        for (int i = 0; i < list.size() / 3 + 1; i++) {
            List<SelectPhotoEntity> row = new ArrayList<>();
            for (int i1 = 0; i1 < 3; i1++) {
                if (list.size() > i * 3 + i1)
                    row.add(list.get(i * 3 + i1));
            }
            result.add(row);
        }
        return result;
    }


    /**
     * Handles a face-shortcut tap. If the preset file already exists locally it is processed at
     * once; otherwise it is downloaded with a loading dialog shown, and processing is deferred to
     * the download callback.
     */
    private void startDownload(String url) {
        String path = PathUtil.presetPath(url);
        // Assigning the runnable to both the local and the field lets callbacks detect
        // supersession: a later tap replaces lastTodo, so an earlier download's identity check
        // fails.
        Runnable todo = lastTodo = () -> {
            processPhoto(path);
        };
        if (!new File(path).exists()) {
            File modelFile = new File(path);
            // The download address is derived from the local file's name, so presetPath and
            // funcIdOf must agree on naming.
            String downloadUrl = PathUtil.funcIdOf(modelFile.getName());
            (loadingDialog = new LoadingDialog(activity)).show();
            DownloadManager.getInstance().download(path, downloadUrl, modelFile, (path1, downSofarBytes, downTotalBytes, downloadState) -> {
                // results of a download superseded by a later tap are ignored
                if (downloadState == DownloadState2.SUCCESS) {
                    ThreadUtil.runOnUiThread(() -> {
                        // Also bails out when the activity is gone, so processPhoto never runs
                        // against a destroyed activity.
                        if (activity.isDestroyed() || lastTodo != todo) return;
                        loadingDialog.hide();
                        lastTodo.run();
                        lastTodo = null;
                    });
                } else if (downloadState == DownloadState2.FAIL) {
                    ThreadUtil.runOnUiThread(() -> {
                        // A failure of a superseded download is silently dropped, and so is a
                        // failure after lastTodo was cleared; only the current tap gets the toast.
                        if (todo != lastTodo) return;
                        lastTodo = null;
                        ToastUtil.showToast(activity.getString(R.string.failed_data));
                        loadingDialog.hide();
                    });
                }
            });
        } else {
            lastTodo.run();
            lastTodo = null;
        }

    }

    /**
     * Used when FlagStore is enabled: the chosen url is just recorded for another screen instead
     * of being loaded into the editor.
     */
    private void selectAlbumPhoto(String url) {
        FlagStore.getInstance().noteValue(url);
    }

    /**
     * Stores the url as the temporary photo and then closes the picker on the UI thread, because
     * processPhoto calls it from a background thread.
     */
    private void finishWithTempPhoto(String url) {
        TempPhotoStore.getInstance().setTempPhoto(url);
        activity.runOnUiThread(activity::finish);
    }

    /**
     * Loads the chosen image into the editor state. The two branches differ only in decoding:
     * content or file URIs go through decodeUriBitmap, plain paths through decodeFileWithDensity.
     */
    private void applyPhotoInEditor(String url) {
        if (UriPathUtils.isContentOrFileUri(url)) {
            AlbumUtil.addToAlbum(url);
            PerfectMeSettings.getInstance().saveGalleryPath(activity, AppConfigManager.getInstance().getGalleryPath());
            PerfectMeSettings.getInstance().saveGalleryName(activity, AppConfigManager.getInstance().getGalleryName());
            Bitmap decodeUriBitmap = BitmapUtils.decodeUriBitmap(activity, Uri.parse(url));
            // The cache is reset after decoding and before the new bitmap is stored, and
            // face-detection results are cleared and marked pending so later screens do not reuse
            // data from the previous photo.
            PageCache.getInstance().reset();
            PerfectMeSettings.getInstance().setGalleryFolder(url);
            FaceDetectState.getInstance().setDetectEnabled(false);
            FaceDetectState.getInstance().setCurrentFace(null);
            FaceDetectState.getInstance().setFaces(null);
            FaceDetectState.getInstance().setPending(true);
            ColorPalette.getInstance().setEnabled(false);
            PageCache.getInstance().replaceBitmap(decodeUriBitmap);
        } else {
            AlbumUtil.addToAlbum(url);
            PerfectMeSettings.getInstance().saveGalleryPath(activity, AppConfigManager.getInstance().getGalleryPath());
            PerfectMeSettings.getInstance().saveGalleryName(activity, AppConfigManager.getInstance().getGalleryName());
            Bitmap decodeFileWithDensity = BitmapUtils.decodeFileWithDensity(activity, url);
            PageCache.getInstance().reset();
            PerfectMeSettings.getInstance().setGalleryFolder(url);
            FaceDetectState.getInstance().setDetectEnabled(false);
            FaceDetectState.getInstance().setCurrentFace(null);
            FaceDetectState.getInstance().setFaces(null);
            FaceDetectState.getInstance().setPending(true);
            ColorPalette.getInstance().setEnabled(false);
            PageCache.getInstance().replaceBitmap(decodeFileWithDensity);
        }
    }

    /**
     * Logs an extra analytics event only when the url contains one of the three model path
     * fragments; other urls are not logged here.
     */
    private void trackModelAlbum(String url) {
        if (url.contains("model/model1")) {
            EventLogger.logResourceUse("Album_model1");
        } else if (url.contains("model/model2")) {
            EventLogger.logResourceUse("Album_model2");
        } else if (url.contains("model/model3")) {
            EventLogger.logResourceUse("Album_model3");
        }
    }

    /**
     * Runs on the UI thread from a tap. The paywall checks run first and synchronously; if either
     * launches ProVideoActivity the dialog is hidden and nothing else happens. Otherwise the work
     * moves to the shared executor.
     */
    public void processPhoto(String url) {
        loadingDialog = new LoadingDialog(activity);
        if (!activity.isDestroyed() && !activity.isFinishing())
            loadingDialog.show();

        // In HD mode coming from the collage-save screen, the tutorial type of the collage item
        // selected in CollegeActivity is checked as well as the current action's type. This is the
        // only path that can reach the SKIN branch of checkProAccess, since currentTutorialType
        // never returns SKIN.
        if (PerfectMeSettings.getInstance().isHdEnabled() && CollegeSaveActivity.fromCollageSave) {
            CollegeBean.ItemBean selectedItem = CollegeActivity.selectedItem;
            if (selectedItem != null && checkProAccess(selectedItem.getTutorialType(), url)) {
                loadingDialog.hide();
                return;
            }
        }
        if (checkProAccess(currentTutorialType(), url)) {
            loadingDialog.hide();
            return;
        }
        ExecutorHolder.getInstance().getExecutor().submit(() -> {
            EventLogger.logResourceUse("Album_photo");
            trackModelAlbum(url);
            // The branches are checked in a fixed priority: HD, then watermark, then FlagStore,
            // then a pending temp photo, then the default editor load. The first match returns, so
            // the order decides which flow wins when several flags are set.
            if (PerfectMeSettings.getInstance().isHdEnabled()) {
                applyPhotoInEditor(url);
                returnResult(url);
                activity.runOnUiThread(activity::finish);
                return;
            }

            if (PerfectMeSettings.getInstance().isWatermarkEnabled()) {
                applyPhotoInEditor(url);
                returnResult(url);
                activity.runOnUiThread(activity::finish);
                return;
            }

            if (FlagStore.getInstance().isEnabled()) {
                selectAlbumPhoto(url);
                returnResult(url);
                activity.runOnUiThread(activity::finish);
                return;
            }

            // returnResult is queued before finishWithTempPhoto, so the result and events are
            // posted on the UI thread before the finish request.
            if (TempPhotoStore.getInstance().hasTempPhoto()) {
                returnResult(url);
                finishWithTempPhoto(url);
                return;
            }
            // The default path does not finish the activity; returnResult posts event 2000 in
            // exactly this case, leaving the next step to its subscriber.
            applyPhotoInEditor(url);
            returnResult(url);
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-header position falls back to the default view type, so all photo rows share one
        // holder layout.
        return position == 0 ? -100 : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder viewHolder = (Holder) holder;
        List<SelectPhotoEntity> data = photos.get(position);
        try {
            // The header row carries no photos to bind. When hidden it is set to GONE with 0x0
            // params so the grid starts directly with the photo rows.
            if (position == 0) {
                if (hasFTU) {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (AppConfigManager.getInstance().getGalleryName() != null)
                        viewHolder.mCategoryName.setText(AppConfigManager.getInstance().getGalleryName());
                } else {
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                }
                return;
            }
            // Slots beyond the row's size are hidden, which covers a short last row and the empty
            // trailing row from convertToAdapter.
            for (int i1 = 0; i1 < viewHolder.imageViews.size(); i1++) {
                viewHolder.imageViews.get(i1).setVisibility(data.size() > i1 ? View.VISIBLE : View.GONE);
            }
            for (int i1 = 0; i1 < data.size(); i1++) {

                ImageView imageView = viewHolder.imageViews.get(i1);
                if (layoutParams != null)
                    imageView.setLayoutParams(layoutParams);
                // The "Camera" placeholder shows a drawable icon, so it is centred unscaled
                // instead of cropped like real photos.
                imageView.setScaleType(data.get(i1).url.equals("Camera") ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
                // On legacy storage the entity's url string is loaded directly. Otherwise real
                // photos load through the entity's built content Uri with Glide, and placeholders
                // still use ImageRequest. Memory and disk caching are off in every branch.
                if (DeviceInfo.isLegacyStorage()) {
                    ImageRequest request = ImageRequest.from(data.get(i1).url.equals("Camera") ? (Object) R.drawable.ic_icon_camera : (Object) data.get(i1).url);
                    request.apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
                    request.loadInto(imageView);
                } else {
                    if (data.get(i1).url.equals("Camera") || data.get(i1).url.equals("Model")) {
                        ImageRequest request = ImageRequest.from(data.get(i1).url.equals("Camera") ? (Object) R.drawable.ic_icon_camera : (Object) data.get(i1).url);
                        request.apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
                        request.loadInto(imageView);
                    } else {
                        Glide.with(activity).load(data.get(i1).buildUri()).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);
                    }
                }

                // The index is copied to an effectively final local so the click lambda can
                // capture it.
                int finalI = i1;
                imageView.setOnClickListener(v -> {
                    // Taps inside 500 ms of the previous accepted one are ignored, which prevents
                    // double submission of processPhoto.
                    if (!ClickThrottle.isIntervalElapsed(500)) {
                        return;
                    }
                    if (data.get(finalI).url.equals("Camera")) {
                        activity.loadCameraPhotos();
                    } else {
                        if (DeviceInfo.isLegacyStorage()) {
                            // Legacy storage passes the file path; newer storage passes the
                            // entity's uri string. applyPhotoInEditor tells the two apart with
                            // isContentOrFileUri.
                            processPhoto(data.get(finalI).url);
                        } else {
                            processPhoto(data.get(finalI).uri);
                        }
                    }

                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View head = LayoutInflater.from(activity).inflate(R.layout.item_head, null);
        // Only the header type gets the face shortcuts added to its mFaces container; other types
        // inflate the three-slot row layout.
        if (viewType == -100) {
            addFaceShortcuts(head.findViewById(R.id.mFaces));
            return new Holder(head);
        }
        View viewLayout = LayoutInflater.from(activity).inflate(R.layout.item_local_pic_select, null);
        return new Holder(viewLayout);
    }

    /**
     * Mutates the caller's list: placeholders are stripped and re-added, and matching model
     * entries are removed. The header shows only when ftu is requested and no paid plan exists.
     */
    public void setPhotos(List<SelectPhotoEntity> photos, boolean ftu) {
        if (ftu && !ProPriceManager.hasAnyPaidPlan()) {
            hasFTU = true;
        } else {
            hasFTU = false;
        }

        // Removing old "Camera" and "Model" entries first keeps repeated calls from stacking
        // duplicate placeholders.
        Iterator<SelectPhotoEntity> iterator = photos.iterator();
        while (iterator.hasNext()) {
            SelectPhotoEntity next = iterator.next();
            if ("Camera".equals(next.url) || "Model".equals(next.url)) {
                iterator.remove();
            }
        }

        // Each insert goes to index 0, so the list ends up as Model, Model, Model, Camera,
        // followed by the photos. convertToAdapter puts the three Models into row 0, which is
        // bound as the header, so the grid's first visible slot is Camera.
        SelectPhotoEntity camera = new SelectPhotoEntity();
        camera.url = "Camera";
        photos.add(0, camera);
        SelectPhotoEntity model1 = new SelectPhotoEntity();
        model1.url = "Model";
        photos.add(0, model1);
        SelectPhotoEntity model2 = new SelectPhotoEntity();
        model2.url = "Model";
        photos.add(0, model2);
        SelectPhotoEntity model3 = new SelectPhotoEntity();
        model3.url = "Model";
        photos.add(0, model3);

        // For each face shortcut name, removes at most one gallery entry whose url equals the
        // encoded model prefix plus that name; the break also avoids continuing iteration over the
        // modified list.
        for (String item : pics) {
            String url = StringHelper.StringEncoder.encode("model") + item;
            for (SelectPhotoEntity modelEntity : photos) {
                if (modelEntity != null && url.equals(modelEntity.url)) {
                    photos.remove(modelEntity);
                    break;
                }
            }
        }
        this.photos = convertToAdapter(photos);
        notifyDataSetChanged();
    }

    /**
     * Adds one square thumbnail per entry in pics; each click starts the download for that preset
     * name.
     */
    private void addFaceShortcuts(LinearLayout faceLayout) {
        try {
            int screenWidth = ScreenUtil.getScreenWidth();
            // Three items share the width minus 10dp: at 1080px wide with 10dp = 30px, each item
            // is (1080 - 30) / 3 = 350px square.
            int itemWidth = (screenWidth - DensityUtil.dpToPx(10)) / 3;
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            for (int i = 0; i < pics.size(); i++) {
                String url = pics.get(i);
                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(param);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoadUtil.loadAssetImage(imageView.getContext(), PresetPathUtil.getAssetPath(url), imageView);
                faceLayout.addView(imageView);
                imageView.setBackgroundColor(Color.parseColor("#f2f2f2"));

                imageView.setOnClickListener(v -> startDownload(url));
            }
            // chooseType 3 drops the second shortcut. For chooseType 6 the first removal shifts
            // indices, so removing index 1 afterwards drops the original third and leaves only the
            // original second.
            if (activity.chooseType == 3) {
                faceLayout.removeViewAt(1);
            } else if (activity.chooseType == 6) {
                faceLayout.removeViewAt(0);
                faceLayout.removeViewAt(1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps the current action type to a tutorial type: 2 gives ABS, 5 gives TATTOO, 22 gives
     * CLEAVAGE; any other value returns an empty string.
     */
    private String currentTutorialType() {
        String tutorialType = "";
        switch (ActionManager.getInstance().getCurrentType()) {
            case 2:
                tutorialType = TutorialType.ABS.getType();
                break;
            case 5:
                tutorialType = TutorialType.TATTOO.getType();
                break;
            case 22:
                tutorialType = TutorialType.CLEAVAGE.getType();
                break;
            default:
                break;
        }
        return tutorialType;
    }

    /**
     * Returns true after opening the Pro video screen when the tutorial type matches a paid
     * feature, that feature's SKU is not unlocked, and the url is not already in the album. A true
     * result tells processPhoto to stop.
     */
    private boolean checkProAccess(String tutorialType, String url) {
        if (tutorialType.equals(TutorialType.TATTOO.getType()) && (!ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.tattoos")) && !AlbumUtil.isInAlbum(url)) {
            ProVideoActivity.launch(
                    activity,
                    R.raw.tattoo,
                    R.string.tap_elimiate_marks,
                    "纹身",
                    R.string.pro_tattoo_description
            );
            return true;
        } else if (tutorialType.equals(TutorialType.ABS.getType()) && (!ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.abs")) && !AlbumUtil.isInAlbum(url)) {
            ProVideoActivity.launch(
                    activity,
                    R.raw.abs,
                    R.string.sculpt_your_ABS,
                    "马甲线",
                    R.string.pro_abs_description
            );
            return true;
        } else if (tutorialType.equals(TutorialType.CLEAVAGE.getType()) && (!ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.cleavage")) && !AlbumUtil.isInAlbum(url)) {
            ProVideoActivity.launch(
                    activity,
                    R.raw.deep_chest,
                    R.string.stunning_cleavage,
                    "乳沟",
                    R.string.pro_cleavage_description
            );
            return true;
        } else if (tutorialType.equals(TutorialType.SKIN.getType()) && (!ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.skin")) && !AlbumUtil.isInAlbum(url)) {
            ProVideoActivity.launch(
                    activity,
                    R.raw.beauty_pen,
                    R.string.beauty_pen,
                    "美妆笔",
                    R.string.pro_skin_description
            );
            return true;
        }
        return false;
    }

    /**
     * Callable from any thread, since all work is posted to the UI thread. It sets result code 10
     * with the url under "type", whichever path led here.
     */
    public void returnResult(String url) {
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed())
                loadingDialog.hide();
            Intent intent = new Intent().putExtra("type", url);
            activity.setResult(10, intent);
            // Event 2000 is posted only when none of the FlagStore, temp-photo, HD or watermark
            // flags hold, which matches processPhoto's default branch.
            if (!FlagStore.getInstance().isEnabled() && !TempPhotoStore.getInstance().hasTempPhoto()) {
                if (!PerfectMeSettings.getInstance().isHdEnabled() && !PerfectMeSettings.getInstance().isWatermarkEnabled()) {
                    EventBus.getDefault().post(new BaseEvent(2000));
                }
            }
            // The collage flag is cleared as event 5000 is posted, so the collage hand-off fires
            // once; HD mode without it posts 4000 instead.
            if (CollegeSaveActivity.fromCollageSave) {
                CollegeSaveActivity.fromCollageSave = false;
                EventBus.getDefault().post(new BaseEvent(5000));
            } else if (PerfectMeSettings.getInstance().isHdEnabled()) {
                EventBus.getDefault().post(new BaseEvent(4000));
            }
        });
    }

    /**
     * Holds the three photo slots and the category label, looked up by id from whichever layout
     * was inflated.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private final ImageView firstImage;
        private final ImageView secondImage;
        private final ImageView thirdImage;
        private final TextView mCategoryName;
        private List<ImageView> imageViews;

        public Holder(View itemView) {
            super(itemView);
            firstImage = itemView.findViewById(R.id.first);
            secondImage = itemView.findViewById(R.id.second);
            thirdImage = itemView.findViewById(R.id.third);
            mCategoryName = itemView.findViewById(R.id.mCategoryName);
            // The fixed order first, second, third matches the index order of entries within a
            // row.
            imageViews = Arrays.asList(firstImage, secondImage, thirdImage);
        }
    }

}
