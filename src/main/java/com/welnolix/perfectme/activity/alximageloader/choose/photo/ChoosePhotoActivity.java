/*
 * Shows the device's images in a grid with a drop-down album list, lets the user switch albums or
 * take a camera photo, and returns the chosen bitmap to the caller. onCreate binds the views,
 * builds the grid in initView, then runs initContent. initContent asks for storage permission
 * twice: one grant fills GalleryAdapter with folders, the other queries MediaStore for the whole
 * library. GalleryAdapter writes the current album's name, photos and directory path into the
 * AppConfigManager singleton, and this activity reads them back. The static savedPosition and
 * savedOffset keep the grid's scroll point so a reopened picker can return to it.
 */
package com.welnolix.perfectme.activity.alximageloader.choose.photo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.activity.ChoosePictureActivity;
import com.welnolix.perfectme.activity.CollegeSaveActivity;
import com.welnolix.perfectme.activity.alximageloader.ImageFolder;
import com.welnolix.perfectme.activity.alximageloader.MultiThreadTask;
import com.welnolix.perfectme.activity.alximageloader.SelectPhotoEntity;
import com.welnolix.perfectme.activity.alximageloader.StoragePermissionHelper;
import com.welnolix.perfectme.manager.ProjectManager;
import com.welnolix.perfectme.data.FlagStore;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.data.TempPhotoStore;
import com.welnolix.perfectme.dialog.InfoDialog;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.event.BaseEvent;
import com.welnolix.perfectme.util.AppConfigManager;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.util.PathConfig;
import app.util6.PerfectMeSettings;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.StorageUtils;
import com.welnolix.perfectme.util.XGridLayoutManager;
import com.weltetec.moledetect.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ChoosePhotoActivity extends ChoosePictureActivity {
    /**
     * Arrow toggle whose selected state decides whether the album panel is shown; see clickCbb.
     */
    @BindView(R.id.iv_cbb)
    ImageView mIvCbb;
    /**
     * Ad container, hidden in updateAdVisibility once the remove-ads SKU is unlocked.
     */
    @BindView(R.id.rl_ad)
    RelativeLayout mRlAd;
    /**
     * Drop-down panel holding the album list; shown and hidden only through clickCbb.
     */
    @BindView(R.id.rl_gallery)
    RelativeLayout mRlGallery;
    /**
     * Hidden below Android 11; otherwise shown as an underlined link that opens an info dialog.
     */
    @BindView(R.id.tv_can_not_find)
    TextView tvCanNotFind;

    /**
     * Adapter position of the grid's top visible child, recorded when scrolling stops. It is
     * static so it outlives this instance, and initContent resets it to 0 when no album is stored.
     */
    protected static int savedPosition;
    /**
     * Top edge in pixels of that same child, negative when the row is partly scrolled off, so
     * restoring gives the exact pixel position rather than only the row.
     */
    protected static int savedOffset;

    private StoragePermissionHelper permissionHelper;

    private RecyclerView photoRecyclerView;
    private PhotoAdapter photoAdapter;
    private RecyclerView galleryRecyclerView;
    private GalleryAdapter galleryAdapter;

    private LoadingDialog loadingDialog;

    private TextView albumNameView;
    /**
     * Read from the "type" intent extra, defaulting to 0 when the caller sends none.
     */
    public int chooseType;
    /**
     * Lets onResume run initContent only on the first resume.
     */
    private boolean resumedOnce;
    /**
     * Whole-library list from loadGalleryPhotos; buildAlbumList takes its size and fifth entry for
     * the all-photos album row.
     */
    public List<SelectPhotoEntity> photoList;

    /**
     * Columns requested from MediaStore; loadGalleryPhotos reads them by index: 0 id, 1 file path,
     * 3 width, 4 height.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.ORIENTATION,
    };
    /**
     * True when a folder name was already stored on entry; after the albums load, it makes the
     * grid scroll back to the saved point.
     */
    private boolean isAlbumSelected;

    /**
     * True when AppConfigManager holds no folder name, either null or "".
     */
    private boolean isAlbumEmpty() {
        return TextUtils.isEmpty(AppConfigManager.getInstance().getFolder());
    }

    /**
     * -1 is Activity.RESULT_OK, so leaving by the back icon or the back key still reports success.
     */
    private void closeProjectSelector() {
        setResult(-1);
        finish();
    }

    /**
     * Wires the album panel and starts both permission-gated loads. It needs albumNameView,
     * photoAdapter and loadingDialog from initView.
     */
    private void initContent() {
        // No stored album means a fresh start: scroll to the top, and skip the later restore.
        if (isAlbumEmpty()) {
            savedPosition = 0;
            savedOffset = 0;
            isAlbumSelected = false;
        } else {
            isAlbumSelected = true;
        }
        // The localized all-photos label is stored as the folder, so later string comparisons
        // against it match.
        if (isAllPhotos()) {
            albumNameView.setText(getString(R.string.all_photos));
            AppConfigManager.getInstance().setFolder(getString(R.string.all_photos));
        } else {
            albumNameView.setText(AppConfigManager.getInstance().getFolder());
        }
        photoAdapter.notifyDataSetChanged();

        permissionHelper = new StoragePermissionHelper();
        galleryRecyclerView = findViewById(R.id.gallery_list);
        // Filled on the main thread once folder loading returns; buildAlbumList then reorders it.
        List<ImageFolder> folders = new ArrayList<>();
        // Runs after GalleryAdapter has stored the tapped album. It toggles the panel shut, shows
        // the new name, and reloads the grid, passing true only when the stored folder equals the
        // all-photos label.
        galleryAdapter = new GalleryAdapter(this, () -> {
            clickCbb();
            if (AppConfigManager.getInstance().getFolder() != null) {
                albumNameView.setText(AppConfigManager.getInstance().getFolder());
            }
            if (AppConfigManager.getInstance().getFolder() != null && AppConfigManager.getInstance().getFolder().equals(getString(R.string.all_photos))) {
                photoAdapter.setPhotos(AppConfigManager.getInstance().getPhotos(), true);
            } else {
                photoAdapter.setPhotos(AppConfigManager.getInstance().getPhotos(), false);
            }
        });

        // First grant: load the folder list for the album panel.
        permissionHelper.requestStoragePermission(this, new StoragePermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                ImageFolder.loadFolders(MyApplication.appContext, imageFolders -> MainThreadExecutor.execute(() -> {
                    folders.addAll(imageFolders);
                    List<ImageFolder> imageFolders1 = buildAlbumList(folders);
                    MainThreadExecutor.runOnUiThread(() -> {
                        galleryAdapter.setAlbums(imageFolders1);
                        // For a specific album, reselectCurrentAlbum finds the entry whose
                        // directory path equals the stored title and loads its photos again.
                        if (!isAllPhotos()) {
                            galleryAdapter.reselectCurrentAlbum();
                        }
                        if (isAlbumSelected)
                            recoverPhotoListPosition(savedPosition, savedOffset);
                    });
                }));
            }

            @Override
            public void onPermissionDenied() {
                finish();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        galleryRecyclerView.setLayoutManager(linearLayoutManager);
        galleryRecyclerView.setAdapter(galleryAdapter);

        findViewById(R.id.iv_back).setOnClickListener(view -> {
            EventLogger.logResourceUse("Album_back");
            closeProjectSelector();
        });
        // The cancel icon starts the camera flow instead of closing the screen.
        findViewById(R.id.iv_cancel).setOnClickListener(view -> loadCameraPhotos());

        // Second grant: query the whole library while the loading dialog is shown.
        permissionHelper.requestStoragePermission(this, new StoragePermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // 显示加载进度
                loadingDialog.showDelayed();

                // 在后台线程加载图片
                ChoosePhotoActivity.this.loadGalleryPhotos(ChoosePhotoActivity.this, new PhotoLoadListener() {
                    @Override
                    public void onFinish(List<SelectPhotoEntity> list) {
                        // 在主线程更新UI和处理结果
                        ChoosePhotoActivity.this.runOnUiThread(() -> {
                            loadingDialog.hide();
                            // In all-photos mode the result fills the grid. Otherwise it is only
                            // kept in photoList, and the grid keeps showing the selected album.
                            if (isAllPhotos()) {
                                setPhotoList(list);
                            } else {
                                photoList = list;
                            }
                        });
                    }
                });
            }

            @Override
            public void onPermissionDenied() {
                finish();
            }
        });
    }

    /**
     * Builds the one-column photo grid, the loading dialog and the help label; initContent relies
     * on these existing.
     */
    private void initView() {
        // 初始化选择类型和加载对话框
        chooseType = getIntent().getIntExtra("type", 0);
        loadingDialog = new LoadingDialog(this);

        // 初始化相册名称和权限助手
        albumNameView = findViewById(R.id.all_photos);
        permissionHelper = new StoragePermissionHelper();

        // 初始化照片列表 RecyclerView
        photoRecyclerView = findViewById(R.id.photo_list);
        // The scroll listener and recoverPhotoListPosition cast this manager to GridLayoutManager.
        XGridLayoutManager layoutManager = new XGridLayoutManager(this, 1);
        photoRecyclerView.setLayoutManager(layoutManager);
        photoAdapter = new PhotoAdapter(this);
        photoRecyclerView.setAdapter(photoAdapter);

        // 添加照片列表之间的分隔线样式
        photoRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0)
                .size(5)
                .visibilityProvider((position, parent) -> false)
                .build());

        // After a 300 ms post on the panel, the album list is set to half the screen height, for
        // example 1200 px on a 2400 px screen.
        mRlGallery.postDelayed(() -> {
            ViewGroup.LayoutParams layoutParams = galleryRecyclerView.getLayoutParams();
            layoutParams.height = ScreenUtil.INSTANCE.getScreenHeight() / 2;
            galleryRecyclerView.setLayoutParams(layoutParams);
        }, 300);

        // 设置照片列表滚动监听器
        setupScrollListener();

        onClickCanNotFind();
    }

    /**
     * When scrolling settles, records the first attached child's adapter position and top edge.
     * For example, child 12 at top -40 gives a later restore of scrollToPositionWithOffset(12,
     * -40).
     */
    private void setupScrollListener() {
        photoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (photoRecyclerView.getLayoutManager() != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GridLayoutManager layoutManager = (GridLayoutManager) photoRecyclerView.getLayoutManager();
                    View topView = layoutManager.getChildAt(0);
                    if (topView != null) {
                        savedOffset = topView.getTop();
                        savedPosition = layoutManager.getPosition(topView);
                    }
                }
            }
        });
    }

    /**
     * True both when nothing is stored and when the stored folder is the all-photos label.
     */
    private boolean isAllPhotos() {
        return isAlbumEmpty() || getString(R.string.all_photos).equals(AppConfigManager.getInstance().getFolder());
    }

    /**
     * Called once from initView to set up the label; it does not handle a click itself.
     */
    private void onClickCanNotFind() {
        if (StorageUtils.isBelowAndroid11()) {
            tvCanNotFind.setVisibility(View.GONE);
        } else {
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.text_can_not_find));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvCanNotFind.setText(spannableString);
            tvCanNotFind.setOnClickListener(v -> new app.dialog.InfoDialog(this).show());
        }
    }

    /**
     * Posted so it runs after the pending layout pass; it does nothing if the activity is closing
     * or has no layout manager.
     */
    private void recoverPhotoListPosition(int position, int offset) {
        photoRecyclerView.post(() -> {
            if (isDestroyed() || isFinishing()) {
                return;
            }

            GridLayoutManager layoutManager = (GridLayoutManager) photoRecyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            layoutManager.scrollToPositionWithOffset(position, offset);
        });
    }

    /**
     * The broad button, the center area and the arrow all toggle the same panel.
     */
    @OnClick(R.id.ib_broad)
    public void clickBroad() {
        clickCbb();
    }

    @OnClick(R.id.iv_cbb)
    public void clickCbb() {
        mIvCbb.setSelected(!mIvCbb.isSelected());
        mRlGallery.setVisibility(mIvCbb.isSelected() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.center)
    public void clickCenter() {
        clickCbb();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);
        ButterKnife.bind(this);
        initView();
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeProjectSelector();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull java.lang.String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!resumedOnce) {
            initContent();
        }
        resumedOnce = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && TempPhotoStore.getInstance().getChanged()) {
            TempPhotoStore.getInstance().setChanged(false);
            new InfoDialog(this, " ", getString(R.string.photo_change_error_tip)).show();
        }
        updateAdVisibility(hasFocus);
    }

    /**
     * Moves well-known albums ahead of the rest, compared case-insensitively, and keeps input
     * order within each group. For example, [Downloads, camera, Screenshots] becomes [camera,
     * Screenshots, Downloads]. With more than four library photos, an all-photos entry is put
     * first, using photo index 4 as its cover and the full list size as its count.
     */
    private List<ImageFolder> buildAlbumList(List<ImageFolder> folders) {
        Set<String> priorityAlbums = new HashSet<>();
        priorityAlbums.add("Camera".toUpperCase());
        priorityAlbums.add("DCIM".toUpperCase());
        priorityAlbums.add("Screenshots".toUpperCase());
        priorityAlbums.add("facebook".toUpperCase());
        priorityAlbums.add("messenger".toUpperCase());
        priorityAlbums.add("Instagram".toUpperCase());
        priorityAlbums.add("snapchat".toUpperCase());

        List<ImageFolder> priorityFolders = new ArrayList<>();
        List<ImageFolder> otherFolders = new ArrayList<>();

        for (ImageFolder folder : folders) {
            if (priorityAlbums.contains(folder.folderName.toUpperCase())) {
                priorityFolders.add(folder);
            } else {
                otherFolders.add(folder);
            }
        }

        priorityFolders.addAll(otherFolders);

        if (photoList != null && photoList.size() > 4) {
            priorityFolders.add(0, new ImageFolder(photoList.get(4), getString(R.string.all_photos), photoList.size()));
        }

        return priorityFolders;
    }

    private void updateAdVisibility(boolean hasFocus) {
        if (hasFocus) {
            mRlAd.setVisibility(ProPriceManager.getInstance().isSkuUnlocked("com.welnolix.perfectme.removeads") ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Asks for camera permission with request code 1 through the inherited
     * checkAndRequestPermissions.
     */
    public void loadCameraPhotos() {
        EventLogger.logResourceUse("Album_camera");
        checkAndRequestPermissions(1, new String[]{Manifest.permission.CAMERA});
    }

    /**
     * A null list is stored, but the grid and the selected album name are left unchanged.
     */
    public void setPhotoList(List<SelectPhotoEntity> list) {
        photoList = list;
        if (photoList != null) {
            photoAdapter.setPhotos(photoList, true);
            galleryAdapter.selectedAlbumName = getString(R.string.all_photos);
        }
    }

    /**
     * Called by GalleryAdapter after each album selection; it does nothing here.
     */
    public void onSelectionChanged(boolean successful) {
    }

    /**
     * Two exits, both with result 10. When FlagStore is enabled, only the camera temp path (cache
     * dir + "camera/temp0") is noted and the flag is cleared. Otherwise the bitmap goes into
     * PageCache, the project is cleared and snapshotted on MainThreadExecutor, and an event with
     * code 5000 after a collage save, else 4000, is posted when HD is enabled.
     */
    @Override
    protected void onImageLoaded(Bitmap bitmap) {
        if (FlagStore.getInstance().isEnabled()) {
            FlagStore.getInstance().noteValue(PathConfig.INSTANCE.getCacheDir() + "camera/temp" + 0);
            setResult(10);
            FlagStore.getInstance().setEnabled(false);
            finish();
            return;
        }
        PageCache.getInstance().updateBitmap(bitmap, true);
        PageCache.getInstance().setMainBitmap(bitmap);
        MainThreadExecutor.execute(() -> {
            ProjectManager.getInstance().clearProject();
            ProjectManager.getInstance().saveOriginalSnapshot();
        });
        setResult(10);
        finish();
        if (PerfectMeSettings.getInstance().isHdEnabled()) {
            EventBus.getDefault().post(new BaseEvent(CollegeSaveActivity.fromCollageSave ? 5000 : 4000));
        }
    }

    /**
     * Queries MediaStore off the main thread for images only, skipping GIFs and zero-size files,
     * newest first by _id. Each row becomes a SelectPhotoEntity with its path, content URI, size
     * and id. Any exception ends the scan and returns the rows read so far; a null result reaches
     * the listener as an empty list.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadGalleryPhotos(final Activity activity, final PhotoLoadListener photoLoadListener) {
        final List<SelectPhotoEntity> photos = new ArrayList<>();
        new MultiThreadTask<Void, Void, ArrayList<SelectPhotoEntity>>() {
            @Override
            protected void onPostExecute(ArrayList<SelectPhotoEntity> list) {
                super.onPostExecute(list);
                if (list == null) {
                    photoLoadListener.onFinish(photos);
                    return;
                }
                for (SelectPhotoEntity photo : list) {
                    photos.add(photo);
                }
                activity.runOnUiThread(() -> photoLoadListener.onFinish(photos));
            }

            @Override
            protected ArrayList<SelectPhotoEntity> doInBackground(Void... voidArr) {
                ArrayList<SelectPhotoEntity> photoUrlFromLibList = new ArrayList<>();
                try {
                    Uri fileUri = MediaStore.Files.getContentUri("external");
                    Cursor cursor = activity.getContentResolver().query(fileUri, PROJECTION,
                            "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " AND " + "mime_type" + "!='image/gif' AND " + MediaStore.Files.FileColumns.SIZE + ">0", null, "_id DESC");
                    if (cursor == null) {
                        return photoUrlFromLibList;
                    }
                    int count = cursor.getCount();
                    if (count == 0) {
                        return photoUrlFromLibList;
                    }
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                        // Builds the item's content URI, for example id 1234 gives the external
                        // files URI followed by "/1234".
                        String uri = Uri.withAppendedPath(fileUri, id + "").toString();
                        int width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                        int height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
                        SelectPhotoEntity selectPhotoEntity = new SelectPhotoEntity();
                        selectPhotoEntity.url = imagePath;
                        selectPhotoEntity.uri = uri;
                        selectPhotoEntity.width = width;
                        selectPhotoEntity.height = height;
                        selectPhotoEntity.id = id;
                        photoUrlFromLibList.add(selectPhotoEntity);
                    }
                    cursor.close();
                } catch (Exception ignored) {
                }
                return photoUrlFromLibList;
            }
        }.runOnPool();
    }

    /**
     * Receives the loaded photo list; loadGalleryPhotos delivers it through runOnUiThread.
     */
    public interface PhotoLoadListener {
        void onFinish(List<SelectPhotoEntity> list);
    }
}
