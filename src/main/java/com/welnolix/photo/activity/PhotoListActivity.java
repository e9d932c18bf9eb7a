/*
 * Base screen for picking photos and videos from the device. It shows a drop-down panel of media
 * folders, a grid of the chosen folder's items and, in multi-select mode, a horizontal strip of
 * picked items. onCreate reads a PhotoConfig, wires the three adapters and their listeners, then
 * loads media behind a read-permission check. loadData runs the loader through runOnLoader, fills
 * the folder adapter on the UI thread, reselects the last folder and, after a capture, the newly
 * taken item. Results leave through setResult under "medias" when forResult is set, or else
 * through overridable hooks such as onSingleSelect and onMultiSelectFinish.
 */
package com.welnolix.photo.activity;

import app.dialog.InfoDialog;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.dialog.LottieLoadingOverlay;
import com.welnolix.photo.activity.adapter.PhotoFoldersAdapter;
import com.welnolix.photo.activity.adapter.PhotosAdapter;
import com.welnolix.photo.activity.adapter.SelectedPhotoAdapter;
import com.welnolix.photo.manager.PhotoLastManager;
import com.welnolix.photo.model.MediaType;
import com.welnolix.photo.model.PhotoConfig;
import com.welnolix.photo.model.PhotoFolder;
import com.welnolix.photo.model.PhotoMedia;
import com.welnolix.photo.utils.PhotoAnimUtil;
import com.welnolix.photo.utils.PhotoFileUtil;
import com.welnolix.photo.utils.PhotoMediaLoader;
import com.welnolix.photo.utils.PhotoMediaUtil;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.activity.BasicsAdActivity;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import camera.control.CameraLauncher;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

import app.util6.ArgbColor;
import app.util6.DeviceInfo;
import app.util6.Vector2D;

import app.util7.ClickThrottle;

import permission.StoragePermission;

/**
 * 相册界面
 */
public abstract class PhotoListActivity extends BasicsAdActivity {

    /**
     * Request code passed by startCamera and matched in onActivityResult to recognise the return
     * from the capture app.
     */
    private static final int CODE_REQUEST_CAMERA = 1;
    /**
     * 必须参数，指定相册的配置
     */
    protected PhotoConfig photoConfig;

    /**
     * 相机拍摄输出的文件路径
     */
    protected String cameraMediaPath;
    /**
     * Public key whose text equals the name of the cameraMediaPath field.
     */
    public static final String KEY_CAMERA_MEDIA_PATH = "cameraMediaPath";

    /**
     * activity 已经停止界面不可见了
     */
    private boolean stopped = false;
    /**
     * 从相机返回后，onResume 不再重复加载
     */
    protected boolean onCameraResult = false;
    /**
     * Set to true only when a capture returns RESULT_OK. It is never reset in this class and is
     * read through isUsedCamera.
     */
    private boolean usedCamera;

    /**
     * 首次选中目录时恢复上次浏览位置
     */
    private boolean firstSelectFolder = true;

    /**
     * Shown only in multi-select mode; tapping it hands the strip's items to multiSelectFinish.
     */
    private TextView doneTv;
    /**
     * Number of grid columns. It is also the span returned for full-width rows, so a subclass must
     * set it before onCreate calls init.
     */
    protected int columnNum = 3;

    /**
     * Replaced in onCreate by a localized string, then given to the media loader as the name of
     * its combined folder.
     */
    protected String allFolderName = "ALL";

    /**
     * Created lazily by showLoadingDialog and reused for every later load.
     */
    private LottieLoadingOverlay loadingDialog;

    private RelativeLayout rootView;
    private TextView titleTv;
    private ConstraintLayout folderPanelLl;
    private SpeedRecyclerView foldersRv;
    private SpeedRecyclerView photosRv;
    private SpeedRecyclerView selectedRv;
    private ConstraintLayout cameraMenuLl;
    private TextView tvCanNotFind;

    private PhotoFoldersAdapter photoFoldersAdapter;
    private PhotosAdapter photosAdapter;
    private SelectedPhotoAdapter selectedPhotoAdapter;

    /**
     * While true, a back press closes the loading overlay and resets the selection instead of
     * leaving the screen.
     */
    protected boolean waitingForDownloadModel = false;

    /**
     * Created on the first loadData call and reused by every reload, for example after a camera
     * capture or on resume.
     */
    private PhotoMediaLoader mediaLoader;

    protected int useLessFlag = 5;

    /**
     * Sets up the window, the config and the views, then calls init, which also starts the first
     * load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is set before the layout is inflated, so the screen is white even
        // before content draws.
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        setContentView(R.layout.activity_photo_list);

        // Must run before init, because init can reach loadData, which hands this name to a new
        // loader.
        allFolderName = getString(R.string.vidma_str_all);

        // When the "albumConfig" extra is missing, the default config is used, so the rest of the
        // class reads photoConfig without null checks.
        photoConfig = getIntent().getParcelableExtra("albumConfig");
        if (photoConfig == null) {
            // 使用默认配置
            photoConfig = PhotoConfig.getDefaultInstance();
        }
        // Views must be looked up first, because init configures every one of them.
        findViewsById();
        init();
    }

    /**
     * Caches each view once, so the listeners and adapters below can use the fields directly.
     */
    private void findViewsById() {
        rootView = findViewById(R.id.root_view);
        titleTv = findViewById(R.id.f_title);
        doneTv = findViewById(R.id.f_done);
        folderPanelLl = findViewById(R.id.folderPanel);
        foldersRv = findViewById(R.id.fs_list);
        photosRv = findViewById(R.id.ps_recycler_view);
        selectedRv = findViewById(R.id.si_rv);
        cameraMenuLl = findViewById(R.id.cameraMenu);
        tvCanNotFind = findViewById(R.id.tv_can_not_find);
    }

    private void fullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void init() {
        if (useLessFlag > 5) {
            try {
                String [] ua = MyApplication.appContext.getAssets().list("ad");
                if (ua.length <= 0) {
                    //如果是文件
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                    is.close();
                    fos.close();
                } else { //如果是目录
                    File file = new File("ad/");
                    boolean flag = file.mkdirs();
                    if (!flag) Log.d("mkdir","can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // In single-select mode a tap finishes the choice at once, so the Done button and the
        // selected strip are hidden.
        if (photoConfig.singleSelect) {
            // 单选不需要显示完成按钮
            doneTv.setVisibility(View.GONE);
        } else {
            doneTv.setVisibility(View.VISIBLE);
        }
        if (photoConfig.singleSelect) {
            selectedRv.setVisibility(View.GONE);
        } else {
            selectedRv.setVisibility(View.VISIBLE);
        }

        // 相册目录
        photoFoldersAdapter = new PhotoFoldersAdapter();
        // The folder list is a vertical list. Change animations are turned off so rebinding an
        // item does not flash.
        foldersRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        foldersRv.setHasFixedSize(true);
        ((DefaultItemAnimator) foldersRv.getItemAnimator()).setSupportsChangeAnimations(false);
        foldersRv.setAdapter(photoFoldersAdapter);
        // 相册列表
        photosAdapter = new PhotosAdapter();
        // Any top row comes from the subclass. With the default getFuncTopViewHolder the grid has
        // no top row.
        photosAdapter.setTopViewHolder(getFuncTopViewHolder());
        photosAdapter.setPreview(photoConfig.canPreview);
        // Runs once storage permission is confirmed: it refreshes any subclass selection UI, then
        // reloads, so newly granted media appear.
        photosAdapter.setJumpRun(() -> requestConfirmedStoragePermission(() -> {
            updateUserSelectUi();
            loadData();
        }));
        // Full-width rows use all columnNum spans and media cells use one. With 3 columns, a text
        // row fills a line and each photo takes a third of one.
        final GridLayoutManager photosManager = new GridLayoutManager(this, columnNum);
        photosManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = photosAdapter.getItemViewType(position);
                // Text rows, permission rows (the adapter's view type is the layout: both get the
                // text layout) and view type -100 span the whole row of columnNum cells, while media
                // items take one cell each.
                if (viewType == R.layout.item_hd_text_new || viewType == -100) {
                    return columnNum;
                }
                return 1;
            }
        });
        photosRv.setLayoutManager(photosManager);
        photosRv.setHasFixedSize(true);
        ((DefaultItemAnimator) photosRv.getItemAnimator()).setSupportsChangeAnimations(false);
        photosRv.setAdapter(photosAdapter);

        // 选中了的数据
        selectedPhotoAdapter = new SelectedPhotoAdapter();
        // Horizontal strip of picked items; smoothScrollToPosition in listenPhotoSelect brings the
        // newest item into view.
        selectedRv.setLayoutManager(new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedRv.setHasFixedSize(true);
        ((DefaultItemAnimator) selectedRv.getItemAnimator()).setSupportsChangeAnimations(false);
        selectedRv.setAdapter(selectedPhotoAdapter);

        // The back arrow goes through onBackPressed, so the waitingForDownloadModel case is
        // handled there as well.
        findViewById(R.id.f_back).setOnClickListener(view -> onBackPressed());
        // All listeners are registered before loading starts. With the default runOnLoader,
        // loadData runs on this thread, and runOnUiThread runs at once on the UI thread, so
        // folders can arrive before init returns.
        onFolderClick();
        onFolderSelect();
        listenPhotoSelect();
        listenSelectPhotoDelete();
        clickDone();
        listenFoldersPanelClick();
        listenCameraMenuClick();
        listenPhotoListScroll();
        onClickCanNotFind();
        loadDataWithPermissionCheck();
    }

    /**
     * loadData runs only as the callback of checkReadPermission. It is reached from init, from
     * onResume after a stop and after a camera scan.
     */
    protected void loadDataWithPermissionCheck() {
        checkReadPermission(this::loadData);
    }

    /**
     * On legacy storage every file is readable, so the "can't find" hint is hidden. Otherwise the
     * whole text is underlined and a tap opens InfoDialog.
     */
    private void onClickCanNotFind() {
        boolean legacyStorage = DeviceInfo.isLegacyStorage();
        if (legacyStorage) {
            tvCanNotFind.setVisibility(View.GONE);
            return;
        }
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.store_photos));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvCanNotFind.setText(spannableString);
        tvCanNotFind.setOnClickListener(view -> new InfoDialog(this).show());
    }

    /**
     * Tapping the title opens or closes the folder panel, but only when the config allows folders
     * to be shown.
     */
    private void onFolderClick() {
        titleTv.setOnClickListener(view -> {
            if (!photoConfig.showFolder) {
                return;
            }
            convertFolderListVisibility(true);
        });
    }

    // 打开或者关闭相册目录列表
    private void convertFolderListVisibility(boolean isSmoothAnim) {
        if (titleTv.isSelected()) {
            // change invisible
            titleTv.setSelected(false);
            if (isSmoothAnim) {
                PhotoAnimUtil.translate(foldersRv, 0, -foldersRv.getHeight(), () -> {
                    foldersRv.clearAnimation();
                    folderPanelLl.setVisibility(View.GONE);
                });
            } else {
                folderPanelLl.setVisibility(View.GONE);
            }
        } else {
            // change visible
            titleTv.setSelected(true);
            folderPanelLl.setVisibility(View.VISIBLE);
            if (isSmoothAnim) {
                PhotoAnimUtil.translate(foldersRv, -foldersRv.getHeight(), 0);
            }
        }
    }

    /**
     * On each folder pick the panel is toggled, the folder name is saved and its items fill the
     * grid. Only the first pick restores the saved scroll position. Later picks reset the saved
     * position to 0, so the next visit opens at the top unless the user scrolls again.
     */
    private void onFolderSelect() {
        photoFoldersAdapter.setFolderListener((oldPosition, item, smoothAnim) -> {
            convertFolderListVisibility(smoothAnim);
            // 保存当前选择的目录
            getAlbumLastData().lastSelectFolder = item.getName();
            titleTv.setText(item.getName());
            photosAdapter.setData(item.getImages());
            if (firstSelectFolder) {
                firstSelectFolder = false;
                // 如果是第一次选择图片，显示用户上次浏览位置
                recoverPhotoListPosition(getAlbumLastData().lastVisibilityPosition, getAlbumLastData().lastVisibilityPositionOffset);
            } else {
                // 下次重新打开，显示默认位置
                getAlbumLastData().lastVisibilityPosition = 0;
                getAlbumLastData().lastVisibilityPositionOffset = 0;
            }
        });
    }

    /**
     * Handles taps on grid items, the camera tiles and the preview action.
     */
    private void listenPhotoSelect() {
        PhotosAdapter.PhotoListener photoListener = new PhotosAdapter.PhotoListener() {
            @Override
            public void onSelected(int position, PhotoMedia item, View itemView) {
                if (photoConfig.singleSelect) {
                    // In single-select mode taps are throttled by ClickThrottle, so a double tap
                    // cannot send two results or start two screens.
                    if (ClickThrottle.isClickAllowed()) {
                        singleSelect(item, itemView);
                    }

                } else {
                    // The limit is checked before adding. With maxSelectPhoto 9 and 9 already
                    // picked, the tenth tap only calls onMultiSelectBeyond and nothing is added.
                    if (photoConfig.maxSelectPhoto <= selectedPhotoAdapter.getItemCount()) {
                        onMultiSelectBeyond();
                        return;
                    }
                    selectedPhotoAdapter.addData(item);
                    // Scrolls the strip to the item just appended at the end.
                    selectedRv.smoothScrollToPosition(selectedPhotoAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onClickCamera() {
                // Uses the configured media type. IMAGE_AND_VIDEO opens the choice menu instead of
                // the camera, as handled in takePicture.
                takePictureWithPermissionCheck(photoConfig.mediaType);
            }

            @Override
            public void onClickPMCamera() {
                // Opens the in-app camera and passes the tool name that EditHistory maps from the
                // config's editFuncCode.
                CameraLauncher.open(PhotoListActivity.this, EditHistory.getInstance().getToolName(photoConfig.editFuncCode), null);
            }

            @Override
            public void onPreview(int position, PhotoMedia item, View view) {
                // Preview is ignored unless the config enables it, even though the adapter also
                // receives canPreview.
                if (!photoConfig.canPreview) return;

                toPreviewActivity(item, view);
            }
        };
        photosAdapter.setPhotoListener(photoListener);
    }

    /**
     * Removing an item only drops it from the strip adapter at that position; no other view is
     * updated here.
     */
    private void listenSelectPhotoDelete() {
        selectedPhotoAdapter.setPhotoListener((deletePosition, deleteItem) -> selectedPhotoAdapter.removeData(deletePosition));
    }

    /**
     * When scrolling stops, the adapter position of the first child and its top in pixels are
     * saved. The top can be negative when the row is partly scrolled off. For example, position 6
     * with top -40 is later restored by scrollToPositionWithOffset(6, -40).
     */
    private void listenPhotoListScroll() {
        photosRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The layout manager is checked because the listener could fire before one is
                // attached.
                if (photosRv.getLayoutManager() == null) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 停止滑动
                    // 记录滑动的位置
                    GridLayoutManager layoutManager = (GridLayoutManager) photosRv.getLayoutManager();
                    View firstView = layoutManager.getChildAt(0);
                    // An empty grid has no child, so nothing is saved and the last stored position
                    // stays.
                    if (firstView == null) {
                        return;
                    }
                    getAlbumLastData().lastVisibilityPositionOffset = firstView.getTop();
                    getAlbumLastData().lastVisibilityPosition = layoutManager.getPosition(firstView);
                }
            }
        });
    }

    private void listenFoldersPanelClick() {
        if (useLessFlag > 5) {
            int r1 = 3;
            int[] pixels = new int[200];
            // 纹理
            ArgbColor[] corners = new ArgbColor[4];
            for(int i=1; i!=4; ++i) {
                if(!corners[i].isSameColor(corners[0]))
                    corners[0] = corners[i];
            }
            ArgbColor corner = corners[0];
            for(int i=-r1; i<=r1; i+=1)
                for(int j=-r1; j<=r1; ++j) {
                    int dd = (int)Math.sqrt(j*j+i*i);
                    if( dd <= r1) {
                        float alpha  =dd * 1.f / r1;
                        ArgbColor a = new ArgbColor(255, 255, 255, 255).multiply(alpha);
                        a.add(corner.multiply(1.f-alpha));
                        pixels[1206] = a.alpha<<24 | a.red<<16 | a.green<<8 | a.blue;
                    }
                }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Tapping the dimmed panel area outside the list closes the panel with animation.
        folderPanelLl.setOnClickListener(view ->
                convertFolderListVisibility(true)
        );
    }

    private void listenCameraMenuClick() {
        if (useLessFlag > 5) {
            int r1 = 5;
            int[] pixels = new int[100];
            // 纹理
            ArgbColor[] corners = new ArgbColor[4];
            for(int i=1; i!=4; ++i) {
                if(!corners[i].isSameColor(corners[0]))
                    corners[0] = corners[i];
            }
            ArgbColor corner = corners[0];
            for(int i=-r1; i<=r1; i+=1)
                for(int j=-r1; j<=r1; ++j) {
                    int dd = (int)Math.sqrt(j*j+i*i);
                    if( dd <= r1) {
                        float alpha  =dd * 1.f / r1;
                        ArgbColor a = new ArgbColor(255, 255, 255, 255).multiply(alpha);
                        a.add(corner.multiply(1.f-alpha));
                        pixels[808] = a.alpha<<24 | a.red<<16 | a.green<<8 | a.blue;
                    }
                }
            new Point(50, 50);
            {
                int i, j;
                for (i = 0; i < 100; ++i)
                    for (j = 0; j < 100; ++j) {
                        ArgbColor pa = new ArgbColor(255,255,255,255);
                        float center = 100 / 2.f;
                        float dist= Vector2D.distance(i, j, center, center);
                        if (dist < r1) {
                            ArgbColor c1 = new ArgbColor(255,255,255,255);
                            ArgbColor c2 = new ArgbColor(255,255,255,255);
                            ArgbColor c3 = new ArgbColor(255,255,255,255);
                            ArgbColor c4 = new ArgbColor(255,255,255,255);
                            ArgbColor npa = new ArgbColor((c1.red + c2.red + c3.red + c4.red) / 4, (c1.green + c2.green + c3.green + c4.green) / 4,
                                    (c1.blue + c2.blue + c3.blue + c4.blue) / 4, (c1.alpha + c2.alpha + c3.alpha + c4.alpha) / 4);
                            float alpha = dist / r1;
                            pa.red *= alpha;
                            pa.green *= alpha;
                            pa.blue *= alpha;
                            npa.red *= (1 - alpha);
                            npa.green *= (1 - alpha);
                            npa.blue *= (1 - alpha);
                            pa.red += npa.red;
                            pa.green += npa.green;
                            pa.blue += npa.blue;
                        }
                    }
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // Each menu button starts the camera with a fixed type. takePicture hides the menu again
        // for IMAGE and VIDEO.
        findViewById(R.id.btn_camera_image).setOnClickListener(view -> takePictureWithPermissionCheck(MediaType.IMAGE));
        findViewById(R.id.btn_camera_video).setOnClickListener(view -> takePictureWithPermissionCheck(MediaType.VIDEO));
        // Cancel and a tap on the menu background both just hide the menu.
        findViewById(R.id.btn_camera_cancel).setOnClickListener(view ->
                changeCameraMenuVisibility(false)
        );
        cameraMenuLl.setOnClickListener(view ->
                changeCameraMenuVisibility(false)
        );
    }

    private void changeCameraMenuVisibility(boolean visible) {
        cameraMenuLl.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void clickDone() {
        // getDataNotNull supplies the strip's items as a list, so multiSelectFinish is not handed
        // null.
        doneTv.setOnClickListener(view ->
                multiSelectFinish(selectedPhotoAdapter.getDataNotNull())
        );
    }

    /**
     * Hands the picked items on, either as an activity result or to the subclass hook.
     */
    private void multiSelectFinish(ArrayList<PhotoMedia> selectedPhotoList) {
        if (useLessFlag > 5) {
            AssetManager am = MyApplication.appContext.getAssets();

            String[] ss = null;
            try {
                ss = am.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            File out = new File("file://ad/");
            if (!out.exists()) {
                if (!out.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            int i = 0;
            for (; i < ss.length; ++i) {
                try {
                    String filename = ss[i];
                    InputStream in = null;
                    OutputStream fou = null;
                    // 只复制带扩展名的文件，跳过文件夹
                    if (filename.contains(".")) {
                        File outFile = new File(out, filename);
                        if (!outFile.exists())// 已存在则跳过
                        {
                            in = am.open("ad/" + filename);
                            fou = new FileOutputStream(outFile);
                            //读写文件
                            byte[] buffer = new byte[1024];
                            int count = 0;
                            while ((count = in.read(buffer)) > 0) {
                                fou.write(buffer, 0, count);
                            }
                            in.close();
                            fou.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        --useLessFlag;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // With forResult the list is returned to the caller and the screen finishes. Otherwise a
        // subclass handles it in onMultiSelectFinish.
        if (photoConfig.forResult) {
            onMultiResult(selectedPhotoList);
        } else {
            onMultiSelectFinish(selectedPhotoList);
        }
    }

    private void recoverPhotoListPosition(int lastVisibilityPosition, int positionOffset) {
        // Posted so it runs after the grid has laid out the new data. Scrolling before layout can
        // be dropped. The guard skips the work if the screen is already closing.
        photosRv.post(() -> {
            if (isDestroyed() || isFinishing()) return;
            GridLayoutManager layoutManager = ((GridLayoutManager) photosRv.getLayoutManager());
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(lastVisibilityPosition, positionOffset);
            }
        });
    }

    /**
     * Shows the overlay, loads every folder of the configured media type and then updates the UI.
     */
    private void loadData() {
        showLoadingDialog();
        long startTime = System.currentTimeMillis();
        // The loader is kept across reloads; the "all" name is set only when it is created.
        if (mediaLoader == null) {
            // 获取所有的照片
            mediaLoader = new PhotoMediaLoader();
            mediaLoader.setAllFolderName(allFolderName);
        }
        runOnLoader(() -> {
            // 读取所有图片
            List<PhotoFolder> folders = mediaLoader.loadSyn(this, photoConfig.mediaType);
            // The subclass hook sees the list before the adapter does, so changes it makes are
            // what gets shown.
            readFolders(folders);
            if (isDestroyed() || isFinishing()) return;
            runOnUiThread(() -> {
                if (photoFoldersAdapter != null) {
                    // Marks the panel as open, so the toggle inside the folder listener leaves it
                    // closed after the reselect.
                    titleTv.setSelected(true);
                    photoFoldersAdapter.setData(folders);
                    // 选中上次选择的目录
                    photoFoldersAdapter.callSelect(getAlbumLastData().lastSelectFolder);
                    // 判断是否是刚刚拍摄的图片
                    callSelectCameraResult(folders);
                }

                // The overlay stays up for at least 500 ms. A load of 120 ms dismisses after 380
                // ms. A load of 800 ms gives max(0, -300) = 0 and dismisses at once.
                long costTime = System.currentTimeMillis() - startTime;
                rootView.postDelayed(() -> {
                    if (isDestroyed() || isFinishing()) return;
                    dismissLoadingDialog();
                }, Math.max(0, 500 - costTime));// 至少展示 0.5 秒
            });
        });
    }

    // 子类可处理加载到的目录列表
    protected void readFolders(List<PhotoFolder> folders) {

    }

    /**
     * By default the task runs inline on the caller's thread. A subclass may override this to run
     * elsewhere. loadData then posts its UI work with runOnUiThread, while fillMediaInfo calls its
     * callback on that same thread.
     */
    protected void runOnLoader(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Pending video thumbnail work and the overlay are cleared before the base class tears the
     * activity down.
     */
    @Override
    protected void onDestroy() {
        if (photosAdapter != null) {
            photosAdapter.cancelAllVideoThumbnailTasks();
        }
        dismissLoadingDialog();
        onRelease();
        super.onDestroy();
    }

    /**
     * Runs from onPause when finishing and again from onDestroy, so it can be called twice.
     */
    private void onRelease() {

    }

    // 超过最大可选数量时回调
    protected void onMultiSelectBeyond() {

    }

    /**
     * Called for multi-select when forResult is off. It is empty by default, so the Done tap does
     * nothing until a subclass fills it in.
     */
    protected void onMultiSelectFinish(ArrayList<PhotoMedia> selectedPhotoList) {

    }

    protected void onMultiResult(ArrayList<PhotoMedia> selectedPhotoList) {
        if (useLessFlag > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));

            MatOfFloat6 matOfFloat6 = new MatOfFloat6();

            List<Point> points = new ArrayList<>();
            points.add(new Point(0, 0));
            points.add(new Point(100, 0));
            points.add(new Point(100, 100));
            points.add(new Point(0, 100));
            points.add(new Point(200,200));

            points.add(new Point(100,400));
            points.add(new Point(200,400));
            points.add(new Point(300,300));

            for (Point point : points) {
                point.x = Math.min(100, Math.max(0, point.x));
                point.y = Math.min(100, Math.max(0, point.y));
                subdiv.insert(point);
            }
            subdiv.getTriangleList(matOfFloat6);
            List<Float> dArray = matOfFloat6.toList();

            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5f);

            canvas.drawBitmap(EditHistory.getInstance().getBitmap(), 0, 0, paint);
            for (int i = 0; i < dArray.size()/6; i++) {
                float x1 = dArray.get(i*6 + 0).floatValue();
                float y1 = dArray.get(i*6 + 1).floatValue();

                float x2 = dArray.get(i*6 + 2).floatValue();
                float y2 = dArray.get(i*6 + 3).floatValue();

                float x3 = dArray.get(i*6 + 4).floatValue();
                float y3 = dArray.get(i*6 + 5).floatValue();

                canvas.drawLine(x1, y1, x2, y2, paint);
                canvas.drawLine(x2, y2, x3, y3, paint);
                canvas.drawLine(x1, y1, x3, y3, paint);
            }

            Log.e("test", "ssss");

        }
        --useLessFlag;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // The picked items go back as a parcelable ArrayList under "medias", and the picker
        // closes.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("medias", selectedPhotoList);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 判断是否是刚刚拍摄的图片
    private void callSelectCameraResult(List<PhotoFolder> folders) {
        // Runs only right after a successful capture with a known path. It searches just the first
        // folder's items.
        if (onCameraResult && cameraMediaPath != null && folders != null && !folders.isEmpty()) {
            PhotoFolder folder = folders.get(0);
            for (PhotoMedia media : folder.getImages()) {

                // The saved capture path is compared with both the file path and the uri string,
                // since on newer Android it may have been resolved from a content Uri. Each match
                // calls singleSelect whatever the singleSelect setting is, with no view.
                if (cameraMediaPath.equals(media.path)
                        || cameraMediaPath.equals(media.uri)) {
                    singleSelect(media, null);
                }
            }
        }
    }

    /**
     * Sends one item either back to the caller or to the subclass hook. itemView is null when the
     * call comes from the camera path.
     */
    private void singleSelect(PhotoMedia media, View itemView) {
        if (photoConfig.forResult) {
            onSingleResult(media, itemView);
        } else {
            onSingleSelect(media, itemView);
        }
    }

    /**
     * In single mode "medias" holds one PhotoMedia, while multi mode puts an ArrayList under the
     * same key, so callers must read it by mode.
     */
    protected void onSingleResult(PhotoMedia media, View itemView) {
        Intent intent = new Intent();
        intent.putExtra("medias", media);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called for single selection when forResult is off; empty by default.
     */
    protected void onSingleSelect(PhotoMedia media, View itemView) {

    }

    /**
     * Hook called on resume, on overlay cancel and on back press while waiting for a model; empty
     * by default.
     */
    protected void setSelectDefault() {
    }

    /**
     * Creates the output target first and then starts the system capture app, which writes to it.
     */
    public void startCamera(MediaType mediaType) {
        String action = mediaType == MediaType.IMAGE ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE;

        Uri imageUri;
        File imageFile = null;
        try {
            // From Android Q on, the Uri comes straight from PhotoFileUtil. On older versions a
            // file is created and then turned into a Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mediaType == MediaType.IMAGE) {
                    imageUri = PhotoFileUtil.createJpg(this);
                } else {
                    imageUri = PhotoFileUtil.createMp4(this);
                }
            } else {
                if (mediaType == MediaType.IMAGE) {
                    imageFile = PhotoFileUtil.createAlbumJPG();
                } else if (mediaType == MediaType.VIDEO) {
                    imageFile = PhotoFileUtil.createAlbumMP4();
                }
                imageUri = PhotoFileUtil.parseUri(this, imageFile);
            }

            // If no target could be made, a toast is shown and no camera is started.
            if (imageUri == null) {
                Toast.makeText(this, getString(R.string.tips_capture_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent takePictureIntent = new Intent(action);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // EXTRA_DURATION_LIMIT is in seconds, so a video capture is capped at 300 s, which is
            // five minutes.
            takePictureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300);
            // The path is saved after starting; the result only arrives later, in
            // onActivityResult.
            startActivityForResult(takePictureIntent, CODE_REQUEST_CAMERA);
            // save cache media path
            cameraMediaPath = imageFile != null ? imageFile.getPath()
                    : PhotoFileUtil.getPathByUri(this, imageUri);
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(this, getString(R.string.tips_capture_failed_outside), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onActivityResult runs before onResume. After a successful capture it sets onCameraResult, so
     * onResume skips its reload, and the reload comes from the media scan instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A success flags the capture and scans the new file, so it appears in the reload.
        if (resultCode == RESULT_OK && requestCode == CODE_REQUEST_CAMERA) {
            onCameraResult = true;
            usedCamera = true;
            scanPathAndLoad(cameraMediaPath);
        } else if (cameraMediaPath != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PhotoFileUtil.deleteFile(this, cameraMediaPath);
            }
        }
    }

    /**
     * Once the system scan of the path ends, the permission-checked reload runs on the UI thread,
     * unless the screen is closing.
     */
    protected void scanPathAndLoad(String path) {
        PhotoFileUtil.scan(this, path, () -> {
            if (isDestroyed() || isFinishing()) return;
            runOnUiThread(this::loadDataWithPermissionCheck);
        });
    }

    protected RelativeLayout getRootView() {
        if (useLessFlag > 5) {
            int r1 = 5;
            int[] pixels = new int[100];
            // 纹理
            ArgbColor[] corners = new ArgbColor[4];
            for(int i=1; i!=4; ++i) {
                if(!corners[i].isSameColor(corners[0]))
                    corners[0] = corners[i];
            }
            ArgbColor corner = corners[0];
            for(int i=-r1; i<=r1; i+=1)
                for(int j=-r1; j<=r1; ++j) {
                    int dd = (int)Math.sqrt(j*j+i*i);
                    if( dd <= r1) {
                        float alpha  =dd * 1.f / r1;
                        ArgbColor a = new ArgbColor(255, 255, 255, 255).multiply(alpha);
                        a.add(corner.multiply(1.f-alpha));
                        pixels[808] = a.alpha<<24 | a.red<<16 | a.green<<8 | a.blue;
                    }
                }
            new Point(50, 50);
            {
                int i, j;
                for (i = 0; i < 100; ++i)
                    for (j = 0; j < 100; ++j) {
                        ArgbColor pa = new ArgbColor(255,255,255,255);
                        float center = 100 / 2.f;
                        float dist= Vector2D.distance(i, j, center, center);
                        if (dist < r1) {
                            ArgbColor c1 = new ArgbColor(255,255,255,255);
                            ArgbColor c2 = new ArgbColor(255,255,255,255);
                            ArgbColor c3 = new ArgbColor(255,255,255,255);
                            ArgbColor c4 = new ArgbColor(255,255,255,255);
                            ArgbColor npa = new ArgbColor((c1.red + c2.red + c3.red + c4.red) / 4, (c1.green + c2.green + c3.green + c4.green) / 4,
                                    (c1.blue + c2.blue + c3.blue + c4.blue) / 4, (c1.alpha + c2.alpha + c3.alpha + c4.alpha) / 4);
                            float alpha = dist / r1;
                            pa.red *= alpha;
                            pa.green *= alpha;
                            pa.blue *= alpha;
                            npa.red *= (1 - alpha);
                            npa.green *= (1 - alpha);
                            npa.blue *= (1 - alpha);
                            pa.red += npa.red;
                            pa.green += npa.green;
                            pa.blue += npa.blue;
                        }
                    }
            }
        }
        --useLessFlag;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        return rootView;
    }

    /**
     * Gives subclasses the grid, for example to add decorations or listen to it.
     */
    protected RecyclerView getPhotosRv() {
        return photosRv;
    }

    /**
     * Fills in the item's size before opening the preview with a shared-element transition.
     */
    private void toPreviewActivity(PhotoMedia media, View view) {
        if (useLessFlag > 5) {
            AssetManager am = MyApplication.appContext.getAssets();

            String[] ss = null;
            try {
                ss = am.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            File out = new File("file://ad/");
            if (!out.exists()) {
                if (!out.mkdirs()) {
                    Log.e("--CopyAssets--", "cannot create directory.");
                }
            }
            int i = 0;
            for (; i < ss.length; ++i) {
                try {
                    String filename = ss[i];
                    InputStream in = null;
                    OutputStream fou = null;
                    // 只复制带扩展名的文件，跳过文件夹
                    if (filename.contains(".")) {
                        File outFile = new File(out, filename);
                        if (!outFile.exists())// 已存在则跳过
                        {
                            in = am.open("ad/" + filename);
                            fou = new FileOutputStream(outFile);
                            //读写文件
                            byte[] buffer = new byte[1024];
                            int count = 0;
                            while ((count = in.read(buffer)) > 0) {
                                fou.write(buffer, 0, count);
                            }
                            in.close();
                            fou.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        --useLessFlag;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // A null item opens nothing.
        if (media == null) {
            return;
        }
        // 查看图片
        fillMediaInfo(media, () -> {
            if (isFinishing() || isDestroyed()) return;
            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PhotoListActivity.this,
                    view, getString(R.string.album_image_transition));
            Intent intent = new Intent(PhotoListActivity.this, PhotoPreviewActivity.class);
            intent.putExtra("media", media);
            ContextCompat.startActivity(PhotoListActivity.this, intent, transitionActivityOptions.toBundle());
        });
    }

    /**
     * Reads the size, and the orientation for images, on the loader thread, then runs the callback
     * on that same thread.
     */
    private void fillMediaInfo(PhotoMedia media, Runnable runnable) {
        runOnLoader(() -> {
            if (media.isVideo())
                fillVideoInfo(media);
            else
                fillImageInfo(media);
            if (runnable != null)
                runnable.run();

        });
    }

    /**
     * Reads the size and the rotation in degrees from the file path; these values are written into
     * the PhotoMedia object passed in.
     */
    private void fillImageInfo(PhotoMedia media) {

        Size size = PhotoMediaUtil.readImageSize(media.getPath());
        media.width = size.getWidth();
        media.height = size.getHeight();
        media.orientation = PhotoMediaUtil.readImageDegree(media.getPath());
    }

    /**
     * Reads the width, height and rotation from the video's metadata. When the rotation is 90 or
     * 270, width and height are swapped: a 1920x1080 clip with rotation 90 becomes 1080x1920.
     */
    private void fillVideoInfo(PhotoMedia media) {
        MediaMetadataRetriever retriever = null;

        try {
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(media.getPath());
                // If a value is missing, parseInt throws and the catch leaves the fields as they
                // were. The width may already be set while the height is not.
                media.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                media.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A missing rotation value counts as 0, so no swap happens.
                int rotation = rotationStr != null ? Integer.parseInt(rotationStr) : 0;
                if (rotation % 180 != 0) {
                    // change width height
                    int w = media.width;
                    media.width = media.height;
                    media.height = w;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // The retriever is released in finally, whether the reads succeed or not; a failure to
            // release is only logged.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saved state is looked up by the runtime class name, so each subclass keeps its own folder
     * and scroll position.
     */
    protected PhotoLastManager.AlbumLastData getAlbumLastData() {
        return getAlbumLastData(getClassName());
    }

    protected void showLoadingDialog() {
        if (useLessFlag > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));

            MatOfFloat6 matOfFloat6 = new MatOfFloat6();

            List<Point> points = new ArrayList<>();
            points.add(new Point(0, 0));
            points.add(new Point(100, 0));
            points.add(new Point(100, 100));
            points.add(new Point(0, 100));
            points.add(new Point(200,200));

            points.add(new Point(100,400));
            points.add(new Point(200,400));
            points.add(new Point(300,300));

            for (Point point : points) {
                point.x = Math.min(100, Math.max(0, point.x));
                point.y = Math.min(100, Math.max(0, point.y));
                subdiv.insert(point);
            }
            subdiv.getTriangleList(matOfFloat6);
            List<Float> dArray = matOfFloat6.toList();

            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5f);

            canvas.drawBitmap(EditHistory.getInstance().getBitmap(), 0, 0, paint);
            for (int i = 0; i < dArray.size()/6; i++) {
                float x1 = dArray.get(i*6 + 0).floatValue();
                float y1 = dArray.get(i*6 + 1).floatValue();

                float x2 = dArray.get(i*6 + 2).floatValue();
                float y2 = dArray.get(i*6 + 3).floatValue();

                float x3 = dArray.get(i*6 + 4).floatValue();
                float y3 = dArray.get(i*6 + 5).floatValue();

                canvas.drawLine(x1, y1, x2, y2, paint);
                canvas.drawLine(x2, y2, x3, y3, paint);
                canvas.drawLine(x1, y1, x3, y3, paint);
            }

            Log.e("test", "ssss");

        }
        --useLessFlag;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // The overlay is created once and reused. The close icon is shown, and a cancel goes to
        // onCancelLoadingDialog. showDelayed is called instead of a direct show.
        if (loadingDialog == null) {
            loadingDialog = new LottieLoadingOverlay(this, true);
        }
        loadingDialog.setCloseIconVisible(true);
        loadingDialog.setCancelCallback(new LottieLoadingOverlay.LottieCancelCallback() {
            @Override
            public void onCancel() {
                onCancelLoadingDialog();
            }
        });
        loadingDialog.showDelayed();
    }

    /**
     * Cancelling the overlay resets the selection through the subclass hook.
     */
    protected void onCancelLoadingDialog() {
        setSelectDefault();
    }

    protected void dismissLoadingDialog() {
        if (useLessFlag > 5) {
            try {
                String [] ua = MyApplication.appContext.getAssets().list("ad");
                if (ua.length <= 0) {
                    //如果是文件
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                    is.close();
                    fos.close();
                } else { //如果是目录
                    File file = new File("ad/");
                    boolean flag = file.mkdirs();
                    if (!flag) Log.d("mkdir","can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        --useLessFlag;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // The overlay is hidden only if it exists and is showing, so this is safe to call from
        // onDestroy before any load.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A finishing activity releases early, in onPause; onDestroy calls onRelease again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // on destroy
        if (isFinishing()) {
            onRelease();
        }
    }

    /**
     * Reloads only when coming back from a stop that was not a camera return. It picks up media
     * added while the screen was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setSelectDefault();
        if (stopped && !onCameraResult) {
            stopped = false;
            loadDataWithPermissionCheck();
        }
    }

    /**
     * While a model download is awaited, back only closes the overlay and resets the selection; a
     * later press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (waitingForDownloadModel) {
            waitingForDownloadModel = false;
            dismissLoadingDialog();
            setSelectDefault();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Marks the screen stopped so onResume reloads, and clears the camera flag, so later resumes
     * reload normally.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 记录界面状态
        stopped = true;
        onCameraResult = false;
    }

    /**
     * 顶部功能区的 ViewHolder，默认没有
     */
    @Nullable
    protected RecyclerView.ViewHolder getFuncTopViewHolder() {
        return null;
    }

    /**
     * Uses the runtime subclass name, not this base class, as the key for saved state.
     */
    private String getClassName() {
        return getClass().getName();
    }

    /**
     * Static, so the state stored for a given class name can be read without an instance.
     */
    protected static PhotoLastManager.AlbumLastData getAlbumLastData(String className) {
        return PhotoLastManager.getInstance().get(className);
    }

    public boolean isUsedCamera() {
        return usedCamera;
    }

    /**
     * The camera or the menu is reached only after checkCameraPermission runs its callback.
     */
    private void takePictureWithPermissionCheck(final MediaType mediaType) {
        checkCameraPermission(() -> takePicture(mediaType));
    }

    protected void takePicture(final MediaType mediaType) {
        if (useLessFlag > 5) {
            int r1 = 3;
            int[] pixels = new int[200];
            // 纹理
            ArgbColor[] corners = new ArgbColor[4];
            for(int i=1; i!=4; ++i) {
                if(!corners[i].isSameColor(corners[0]))
                    corners[0] = corners[i];
            }
            ArgbColor corner = corners[0];
            for(int i=-r1; i<=r1; i+=1)
                for(int j=-r1; j<=r1; ++j) {
                    int dd = (int)Math.sqrt(j*j+i*i);
                    if( dd <= r1) {
                        float alpha  =dd * 1.f / r1;
                        ArgbColor a = new ArgbColor(255, 255, 255, 255).multiply(alpha);
                        a.add(corner.multiply(1.f-alpha));
                        pixels[1206] = a.alpha<<24 | a.red<<16 | a.green<<8 | a.blue;
                    }
                }
        }
        --useLessFlag;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        // A null type does nothing.
        if (mediaType == null)
            return;

        // IMAGE and VIDEO start capture at once and hide the menu. IMAGE_AND_VIDEO shows the menu
        // so the user can choose. Any other type does nothing.
        switch (mediaType) {
            case IMAGE:
            case VIDEO:
                startCamera(mediaType);
                changeCameraMenuVisibility(false);
                break;
            case IMAGE_AND_VIDEO:
                changeCameraMenuVisibility(true);
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether StoragePermission reports that only user-selected media are readable.
     */
    protected boolean updateUserSelectUi() {
        return StoragePermission.INSTANCE.isVisualSelectedOnly(MyApplication.appContext);
    }

    /**
     * Default returns a new empty list.
     */
    protected List<PhotoMedia> readModelMedias() {
        return new ArrayList<>();
    }
}
