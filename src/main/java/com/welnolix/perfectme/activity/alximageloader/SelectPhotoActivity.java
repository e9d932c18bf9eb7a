/*
 * Lets the user pick photos from a three-column grid of device images, showing either the
 * recent-photos set or one album chosen from a fading drop-down list, and keeps the picks in a
 * horizontal strip with a running count. onCreate binds views, reads the per-call limit from the
 * func_param extra, then builds the grid. Storage permission gates the asynchronous loading of
 * photos and albums, and a denial finishes the activity. The chosen album path and the grid scroll
 * position live in static fields, so a later instance of the activity reopens on the same album
 * and row. On done, the selection becomes a list of file paths or content URIs, which is handed to
 * ActionManager together with func_param.
 */
package com.welnolix.perfectme.activity.alximageloader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.InfoDialog;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.ChoosePictureActivity;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.config.ActionManager;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.AlbumUtil;
import app.util6.DeviceInfo;
import app.util6.ToastUtil;
import com.welnolix.perfectme.util.UriPathUtils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoActivity extends ChoosePictureActivity implements SelectPhotoAdapter.OnSelectionChangedListener, View.OnClickListener {

    private RecyclerView photoRecycler;
    private View headerView;
    private TextView hintText;
    private TextView countText;
    private TextView cannotFindText;

    private ListView albumListView;
    private RelativeLayout albumLayout;
    private ImageView arrowImage;
    private TextView albumNameText;
    private RecyclerView selectedRecycler;
    private View doneButton;

    /**
     * Static so it outlives this instance. It holds the directory path of the last album picked,
     * or its folder name when the album has no directory, and restoreAlbumSelection matches it
     * once albums load; empty or null means the recent-photos grid is shown.
     */
    protected static String selectedAlbumPath;

    private SelectPhotoAdapter photoAdapter = null;
    private SelectedPhotosAdapter selectedAdapter;
    private FolderAdapter2 albumAdapter;

    private String intentUrl;
    /**
     * Raw func_param extra, forwarded unchanged to ActionManager on done.
     */
    private String funcParam;
    /**
     * Required selection count, taken from the first character of func_param. It stays 0 when the
     * extra is missing or starts with a non-digit, and the adapter then applies a limit of 9.
     */
    private int maxCount;

    private StoragePermissionHelper permissionHelper = new StoragePermissionHelper();
    /**
     * Backing list of albumAdapter. The recent-photos entry is inserted at index 0 and folder
     * results are appended, in whichever order the two loaders finish.
     */
    private List<ImageFolder> albums = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photo_activity);

        bindViews();

        // Must run before setupPhotoList, which reads maxCount for the adapter limit and the hint
        // text.
        readFuncParam();

        setupPhotoList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActionManager.getInstance().detach(SelectPhotoActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attached on every resume; the matching detach happens only in onDestroy.
        ActionManager.getInstance().attach(SelectPhotoActivity.this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The album button toggles the drop-down: loadPickedImage fades it out and startCamera
        // fades it in. A tap on the album layout itself also closes it.
        if (viewId == R.id.album_button) {
            if (albumShown) {
                loadPickedImage();
            } else {
                startCamera();
            }
        } else if (viewId == R.id.layout_album) {
            loadPickedImage();
        } else if (viewId == R.id.iv_return) {
            finish();
        } else if (viewId == R.id.tv_done) {
            clickDone();
        }
    }

    private void clickDone() {
        // Each pick contributes its file path on legacy storage, or when its uri is not a content
        // or file URI, and its uri string otherwise. A photo preselected from the url extra has
        // only url set.
        ArrayList<String> paths = new ArrayList<>();
        for (SelectPhotoEntity photo : photoAdapter.selectedPhotos) {
            // 满足条件时使用uri，否则使用url
            if (DeviceInfo.isLegacyStorage() || !UriPathUtils.isContentOrFileUri(photo.uri)) {
                paths.add(photo.url);
            } else {
                paths.add(photo.uri);
            }
        }

        // Rejects an empty selection or fewer picks than maxCount; with maxCount 3 and two picks,
        // the toast asks for at least 3. With maxCount 0, any non-empty selection passes.
        if (paths.size() == 0 || paths.size() < maxCount) {
            if (maxCount >= 0) {
                ToastUtil.showToast(getString(R.string.atLeast, "" + maxCount));
            }
            return;
        }

        // The first path becomes the model path before the whole list goes to ActionManager.
        MainActivity.forceReload = false;
        AlbumUtil.setModelPath(paths.get(0));

        ActionManager.getInstance().handleSelectedPaths(paths, funcParam);

    }

    private boolean hasSelectedAlbum() {
        return !TextUtils.isEmpty(selectedAlbumPath);
    }

    private void restoreAlbumSelection() {
        for (int i = 0; i < albums.size(); i++) {
            ImageFolder album = albums.get(i);
            // An album matches by absolute directory path or by folder name, mirroring how
            // switchAlbum stores selectedAlbumPath. The first match wins.
            if ((album.directory != null && selectedAlbumPath.equals(album.directory.getAbsolutePath())) || selectedAlbumPath.equals(album.folderName)) {
                switchAlbum(i, true);
                break;
            }
        }
    }

    /**
     * Below Android 11 the "cannot find photos" link is hidden. Otherwise its whole text is
     * underlined and tapping it opens an InfoDialog.
     */
    private void onClickCanNotFind() {
        if (DeviceInfo.isLegacyStorage()) {
            cannotFindText.setVisibility(View.GONE);
            return;
        }

        String text = getResources().getString(R.string.cannot_find_photos);
        SpannableString spannableString = new SpannableString(text);
        UnderlineSpan underlineSpan = new UnderlineSpan(); // 创建下划线样式
        // setSpan参数，第一个：样式SPAN对象; 第2个：开始位置; 第3个：结束位置
        // 第4个：Flag标识。在Android中定义了4个常量：
        // Spannable.SPAN_EXCLUSIVE_EXCLUSIVE(前后都不包括)，
        // Spannable.SPAN_EXCLUSIVE_INCLUSIVE(前面排除后面包括)，
        // Spannable.SPAN_INCLUSIVE_EXCLUSIVE(前面包括后面排除)， Spannable.SPAN_INCLUSIVE_INCLUSIVE(前后都包括)。
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        cannotFindText.setText(spannableString);
        cannotFindText.setOnClickListener(v -> new InfoDialog(SelectPhotoActivity.this).show());
    }

    private void recoverPhotoListPosition(int position, int offset) {
        // Posted so the scroll runs after the layout that follows notifyDataSetChanged. The check
        // covers the activity closing before the queued runnable runs.
        photoRecycler.post(() -> {
            if (isDestroyed() || isFinishing()) {
                return;
            }

            GridLayoutManager layoutManager =  (GridLayoutManager) photoRecycler.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            layoutManager.scrollToPositionWithOffset(position, offset);
        });
    }

    private void bindViews() {
        photoRecycler = findViewById(R.id.recyclerview);
        headerView = findViewById(R.id.pickHead);
        hintText = findViewById(R.id.tv_hint);
        countText = findViewById(R.id.tv_select_count);
        cannotFindText = findViewById(R.id.tv_can_not_find);
        albumListView = findViewById(R.id.picklv);
        albumLayout = findViewById(R.id.layout_album);
        arrowImage = findViewById(R.id.iv_arrow);
        albumNameText = findViewById(R.id.tv_album);
        selectedRecycler = findViewById(R.id.rv_selected);
        doneButton = findViewById(R.id.tv_done);
    }

    private void setupPhotoList() {
        // A maxCount of 0 or less from func_param becomes a limit of 9 picks.
        photoAdapter = new SelectPhotoAdapter(this, new ArrayList<>(), maxCount <= 0 ? 9 : maxCount);
        // With a limit of 1, the adapter calls clickDone as soon as the first photo is picked, so
        // no done tap is needed.
        photoAdapter.setSingleSelectListener(this::clickDone);
        photoRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        photoRecycler.setAdapter(photoAdapter);
        findViewById(R.id.album_button).setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        findViewById(R.id.layout_album).setOnClickListener(this);
        findViewById(R.id.iv_return).setOnClickListener(this);

        // Transparent 5-pixel divider under every cell to space the grid rows; the provider never
        // hides one.
        RecyclerView.ItemDecoration divider = new HorizontalDividerItemDecoration.Builder(this).color(0).size(5).visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
            @Override
            public boolean shouldHideDivider(int position, RecyclerView recyclerView) {
                return false;
            }
        }).build();

        photoRecycler.addItemDecoration(divider);

        permissionHelper.requestStoragePermission(this, new StoragePermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // Photos and folders load in parallel. Whichever callback runs second must still
                // leave the recent entry first in albums and trigger the album restore once
                // albumAdapter exists.
                SelectPhotoAdapter.loadPhotos(SelectPhotoActivity.this, new SelectPhotoAdapter.PhotosLoadedListener() {
                    @Override
                    public void onPhotosLoaded(ArrayList<SelectPhotoEntity> photos) {
                        if (photos == null || photos.size() == 0) {
                            return;
                        }

                        // With no saved album, the recent photos fill the grid and the saved
                        // scroll is reapplied. Otherwise the grid waits for restoreAlbumSelection
                        // to load the saved album.
                        if (!hasSelectedAlbum()) {
                            photoAdapter.photos.clear();
                            photoAdapter.photos.addAll(photos);
                            photoAdapter.notifyDataSetChanged();

                            recoverPhotoListPosition(scrollPosition, scrollOffset);
                        }

                        // Synthetic recent-photos album covering every loaded photo. Its directory
                        // is the external storage root and its cover is the first, highest-id
                        // photo.
                        ImageFolder imageFolder = new ImageFolder();

                        imageFolder.directory = Environment.getExternalStorageDirectory();
                        imageFolder.coverPhoto = photos.get(0);
                        imageFolder.imageCount = photos.size();
                        imageFolder.folderName = getString(R.string.recent_photos);
                        albums.add(0, imageFolder);

                        // If the folders loaded first, the adapter already exists and must show
                        // the new entry and restore the saved album; otherwise the folders
                        // callback does both.
                        if(albumAdapter != null) {
                            albumAdapter.notifyDataSetChanged();
                            if (hasSelectedAlbum()) {
                                restoreAlbumSelection();
                            }
                        }
                    }
                });

                ImageFolder.loadFolders(MyApplication.appContext, new ImageFolder.OnFoldersLoadedListener() {
                    @Override
                    public void onFoldersLoaded(ArrayList<ImageFolder> folders) {
                        albums.addAll(folders);
                        // The adapter is created only here, over the shared albums list, so a
                        // recent entry added earlier is already included.
                        albumAdapter = new FolderAdapter2(SelectPhotoActivity.this, albums);
                        albumListView.setAdapter(albumAdapter);

                        if (hasSelectedAlbum()) {
                            restoreAlbumSelection();
                        }
                    }
                });

                albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A pick by the user does not reapply the saved scroll offset.
                        switchAlbum(position, false);
                    }
                });
            }

            @Override
            public void onPermissionDenied() {
                finish();
            }
        });

        // 设置已选择的照片列表
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new SelectedPhotosAdapter(this, photoAdapter);
        selectedRecycler.setAdapter(selectedAdapter);

        // The optional url extra is preselected before any photo loads. Because equality goes by
        // url, the matching grid cell later shows as checked, and tapping it deselects this entry.
        intentUrl = getIntent().getStringExtra("url");
        if (intentUrl != null) {
            SelectPhotoEntity photoEntity = new SelectPhotoEntity();
            photoEntity.url = intentUrl;
            photoAdapter.selectedPhotos.add(photoEntity);
            photoAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
            onSelectionChanged();
        }
        // The hint shows the exact count, or the range 1-9 when no count was given.
        hintText.setText(getString(R.string.select_photo_hint, maxCount > 0 ? "" + maxCount : "1-9"));
        listenPhotoScroll();

        onClickCanNotFind();
    }

    private void readFuncParam() {
        funcParam = getIntent().getStringExtra("func_param");
        if (TextUtils.isEmpty(funcParam)) {
            return;
        }

        try {
            // Only the first character counts, so "3..." gives 3 and the range is 0 to 9. A
            // non-digit throws, the exception is ignored, and maxCount stays 0.
            maxCount = Integer.parseInt(String.valueOf(funcParam.charAt(0)));
        } catch (Exception e) {

        }
    }

    private void listenPhotoScroll() {

        photoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                if (photoRecycler.getLayoutManager() == null) {
                    return;
                }

                // Only the resting position is saved: the first child's adapter position and its
                // top edge. The top is negative when the row is partly scrolled off; for example,
                // -120 makes scrollToPositionWithOffset put the row back 120 px above the top.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    GridLayoutManager layoutManager = (GridLayoutManager) photoRecycler.getLayoutManager();
                    View firstVisibleChildView = layoutManager.getChildAt(0);
                    if (firstVisibleChildView == null) {
                        return;
                    }
                    scrollOffset = firstVisibleChildView.getTop();
                    scrollPosition = layoutManager.getPosition(firstVisibleChildView);
                }
            }
        });

    }

    /**
     * Static like selectedAlbumPath, so a new instance can reopen at the same row.
     */
    protected static int scrollPosition; // item position
    protected static int scrollOffset; // item offset


    /**
     * True while the album drop-down is showing. It changes at once, not at the end of the fade.
     */
    boolean albumShown;

    /**
     * 隐藏相册列表
     */
    void loadPickedImage() {
        // Fades the album layout out over 300 ms and sets it GONE only when the fade ends, so it
        // still takes taps during the fade. The listener is added right after start and still
        // receives the end event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(albumLayout, "alpha", 1.0f, 0.0f);
            arrowImage.setImageResource(R.drawable.ico_arrow_send_normal);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(300).playTogether(animator);
            set.start();
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    albumLayout.setVisibility(View.GONE);
                }
            });
        } else {
            albumLayout.setVisibility(View.GONE);
        }
        albumShown = false;
    }

    /**
     * 显示相册列表
     */
    void startCamera() {
        // The layout is made visible first so the alpha animation from 0 to 1 can be seen; the
        // album rows are then refreshed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            albumLayout.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(albumLayout, "alpha", 0.0f, 1.0f);
            arrowImage.setImageResource(R.drawable.ico_arrow_send_selected);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(300).playTogether(animator);
            set.start();

        } else {
            albumLayout.setVisibility(View.VISIBLE);
        }

        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }

        albumShown = true;
    }

    /**
     * Called for a user pick (forSaveAblumPath false) and from restoreAlbumSelection (true), and
     * needs albumAdapter to exist. It updates the title, the adapter's selected row and
     * selectedAlbumPath, closes the drop-down, then replaces the grid content once the album's
     * photos load. Only the restore path reapplies the saved scroll.
     */
    private void switchAlbum(int index, boolean forSaveAblumPath) {
        if (albums != null && index < albums.size() && albums.get(index) != null) {
            albumNameText.setText(albums.get(index).folderName);
            albumAdapter.selectedPosition = index;
            selectedAlbumPath = albums.get(index).directory != null ? albums.get(index).directory.getAbsolutePath() : albums.get(index).folderName;
        }
        albumShown = false;
        loadPickedImage();

        ImageFolder.loadFolderPhotos(MyApplication.appContext, albums.get(index), new ImageFolder.OnImagesLoadedListener() {
            @Override
            public void onImagesLoaded(ArrayList<SelectPhotoEntity> photos) {
                photoAdapter.photos.clear();
                photoAdapter.photos.addAll(photos);
                photoAdapter.notifyDataSetChanged();

                if (forSaveAblumPath) {
                    recoverPhotoListPosition(scrollPosition, scrollOffset);
                }
            }
        });
    }

    @Override
    public void onSelectionChanged() {
        // Runs after any change to photoAdapter.selectedPhotos, keeping the strip and the count
        // text in step with it.
        selectedAdapter.notifyDataSetChanged();
        countText.setText(String.valueOf(photoAdapter.selectedPhotos.size()));
    }

    @Override
    protected void onImageLoaded(Bitmap bitmap) {
        // Override of the ChoosePictureActivity hook: the bitmap replaces the page-cache bitmap,
        // and the activity finishes with result code 20.
        PageCache.getInstance().replaceBitmap(bitmap);
        setResult(20);
        finish();
    }
}
