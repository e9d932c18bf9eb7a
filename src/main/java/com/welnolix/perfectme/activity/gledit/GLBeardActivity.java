/*
 * Lets the user place one beard sticker over a detected face, move it, set two per-layer values
 * with seek bars, and erase or restore parts of it. Sticker data loads on a worker thread into a
 * flat list plus per-group end indices, which drive a sticker strip and a group menu kept in step
 * with each other. Choosing a sticker downloads it when no local file exists, then applies it to
 * the single background layer held in stickerManager. Edits are recorded in stickerManager, whose
 * listener loads mask images off the main thread and calls refreshUi to resync adapters, seek
 * bars, pro state and the undo/redo buttons. Face landmarks from showFaces are normalized and kept
 * in maps that buildTransform reads when a new layer is positioned.
 */
package com.welnolix.perfectme.activity.gledit;

import app.blur.FaceDetector2;

import app.util2.ConfigHelper;

import app.layer.Layer;

import app.layer.LayerHistory;

import app.layer.Quad;

import app.bean.copy.CropRegion;

import image.transform.ImageMath;
import image.transform.ViewTransform;

import touch.TouchState;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.bean.BeardBean;
import com.welnolix.perfectme.bean.BeardGroup;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.ActivityBeardBinding;
import com.welnolix.perfectme.sticker.BeardConfig;
import com.welnolix.perfectme.sticker.view.GLStickerTouchView;
import com.welnolix.perfectme.sticker.view.MaskDrawView;
import com.welnolix.perfectme.sticker.view.adapter.BeardAdapter;
import com.welnolix.perfectme.sticker.view.adapter.BeardMenuAdapter;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import app.storage2.DirectoryManager;

import app.util6.FileUtils;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import app.util6.Vector2D;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GLBeardActivity extends GLBasicsFaceActivity {

    ActivityBeardBinding binding;

    /**
     * Flat list of every BeardBean across all groups, in group order; adapter positions index into
     * it.
     */
    private List beardStickers;
    private List beardGroups;
    // Exclusive end index of each group within beardStickers
    private List<Integer> groupEndIndices;

    private BeardAdapter beardAdapter;
    private BeardMenuAdapter menuAdapter;

    LayerHistory stickerManager;

    /**
     * Position of the most recently tapped sticker; a finished download is applied only if it
     * still matches this.
     */
    private int pendingIndex;
    private TouchState touchState;

    /**
     * Face data keyed by face index (0..n-1) after computeFaceData; resetFaceData leaves only key
     * 0 here and clears the rect map.
     */
    private final Map<Integer, float[]> faceLandmarkMap = new HashMap<>();
    private final Map<Integer, RectF> faceRectMap = new HashMap<>();
    /**
     * Holds the id returned by addLayer, stored under the key BaseTextureView.defaultSize.
     */
    private final Map<Integer, Integer> stickerIdMap = new HashMap<>();

    private final GLStickerTouchView.StickerCallback stickerTouchCallback = new GLStickerTouchView.StickerCallback() {

        // One Matrix is reused for every call, so callers receive the same object each time and
        // should not keep it past the call.
        private final Matrix matrix = new Matrix();

        @Override
        public Matrix getTransformMatrix() {
            binding.beardTextureView.copyTransform(matrix);
            return matrix;
        }

        @Override
        public void onEditRequested() {
            showEditor();
            switchToEraser();
        }

        @Override
        public RectF getBounds() {
            return binding.beardTextureView.getTransformedRect();
        }

        @Override
        public void refresh() {
            updateStickerMatrix();
            binding.beardTextureView.postFaceUpdate();
        }

        @Override
        public void setGuideInfo(int[] info) {
            // A null info turns the magnifier off; otherwise the params are set before drawing is
            // enabled so the first magnified frame uses them.
            if (info == null) {
                binding.beardTextureView.setDrawMagnifier(false);
            } else {
                binding.beardTextureView.setMagnifierParams(info);
                binding.beardTextureView.setDrawMagnifier(true);
            }
        }

        @Override
        public float getScale() {
            return binding.beardTextureView.scale;
        }

        @Override
        public void onDelete() {
            // Only the background layer is removed; refreshUi then clears the adapter selection
            // and hides the seek bars, since findBackground will return null.
            Layer bg = stickerManager.findBackground();
            stickerManager.removeLayer(bg, true);
            refreshUi();
            hideEditor();
        }
    };

    private final ViewTransform.MatrixProvider matrixProvider =
            new ViewTransform.MatrixProvider() {
                private final Matrix matrix = new Matrix();
                @Override
                public Matrix getMatrix() {
                    binding.beardTextureView.copyTransform(matrix);
                    return matrix;
                }
            };

    /**
     * Drives layer.posY from bidirectionalSeekBarOne and Two. The layer is edited live during the
     * drag, and the before/after pair is handed to stickerManager once, at touch end.
     */
    private final BidirectionalSeekBar.SeekBarListener scaleSeekListener = new BidirectionalSeekBar.SeekBarListener() {

        Layer original;               // layer being modified
        Layer copy;   // snapshot for undo

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            original = stickerManager.findBackground();
            // copy starts as original so it stays null when there is no layer; onTouchEnd then
            // skips the history call.
            copy = original;
            if (original != null) {
                copy = original.copy();
            }

            binding.glStickerTouchView.beginInteraction();
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            if (copy != null) {
                // Passes the pre-drag snapshot and the edited layer together, once per gesture
                // rather than once per progress change.
                stickerManager.moveLayer(copy, original, true);
            }
            // Clearing both makes any progress callback after the gesture a no-op through the null
            // check in onProgressChanged.
            original = null;
            copy = null;

            binding.glStickerTouchView.endInteraction();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {

            // Programmatic setProgress calls from updateSeekBars arrive with fromUser false and
            // must not write back into the layer.
            if (!fromUser || original == null) {
                return;
            }

            // Progress maps linearly: 50 becomes posY 0.5, 100 becomes 1.0.
            original.posY = progress / 100f;
            binding.beardTextureView.postFaceUpdate();
        }

    };

    /**
     * Same snapshot, live edit and commit pattern as scaleSeekListener, but it writes layer.posX
     * from bidirectionalSeekBarThree.
     */
    private final BidirectionalSeekBar.SeekBarListener opacitySeekListener = new BidirectionalSeekBar.SeekBarListener() {

        Layer original;
        Layer copy;

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            original = stickerManager.findBackground();
            copy = original;
            if (original != null) {
                copy = original.copy();
            }

            binding.glStickerTouchView.beginInteraction();
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            if (copy != null) {
                stickerManager.moveLayer(copy, original, true);
            }
            original = null;
            copy = null;

            binding.glStickerTouchView.endInteraction();
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {

            if (!fromUser || original == null) {
                return;
            }

            original.posX = progress / 100f;
            binding.beardTextureView.postFaceUpdate();
        }

    };

    /**
     * Rebuilds both face maps from the detector results, using the scaled edit bitmap's size as
     * the pixel space of the landmarks.
     */
    private void computeFaceData(List<FaceInfoBean> faceInfos) {
        faceLandmarkMap.clear();
        faceRectMap.clear();

        int width = EditHistory.getInstance().getScaledBitmap().getWidth();
        int height = EditHistory.getInstance().getScaledBitmap().getHeight();

        for (int i = 0; i < faceInfos.size(); i++) {

            RectF rect = new RectF();

            // Copied so that normalizeLandmarks, which works in place, leaves the FaceInfoBean's
            // own array untouched.
            float[] landmarks =
                    Arrays.copyOf(
                            faceInfos.get(i).getLandmark(),
                            faceInfos.get(i).getLandmark().length
                    );

            normalizeLandmarks(landmarks, width, height);

            // rect is passed to normalizeToView and then stored with the returned view points
            // under the same face index.
            float[] viewPoints =
                    ImageMath.normalizeToView(landmarks, rect, width, height);

            faceLandmarkMap.put(i, viewPoints);
            faceRectMap.put(i, rect);
        }
    }

    /**
     * Runs only after loadStickers has filled beardStickers and beardGroups, because
     * setupRecyclerViews hands those lists to the adapters.
     */
    private void initStickerView() {

        binding.glStickerTouchView.setStickersData(stickerManager);
        binding.glStickerTouchView.setCallback(stickerTouchCallback);

        touchState = new TouchState();
        binding.glStickerTouchView.setTouchState(touchState);

        // Each texture view callback redraws the touch overlay so handles follow the rendered
        // sticker.
        binding.beardTextureView.setCallback(binding.glStickerTouchView::invalidate);

        faceIcon.setOnClickListener(v -> {
            binding.glStickerTouchView.setStickerSelected(false);
            hideEditor();
            onFaceSelected(binding.beardTextureView, binding.glStickerTouchView);
        });

        setupRecyclerViews();
        setupSeekBars();
        setupClickListeners();
    }

    /**
     * Single resync point after any layer or history change; the texture view gets the current
     * layer list last.
     */
    final void refreshUi() {
        updateAdapterSelection();

        updateSeekBars();
        updateProState();
        refreshHistoryButtons();

        binding.glStickerTouchView.invalidate();
        binding.beardTextureView.setStickerItemInfos(stickerManager.getLayers());
    }

    /**
     * Seek bar One and Two both show posY and Three shows posX, scaled by 100; with no layer the
     * two containers are hidden and progress is left as is.
     */
    private void updateSeekBars() {
        Layer layer = stickerManager.findBackground();

        if (layer == null) {
            binding.bidirectionalSeekBarOne.setVisibility(View.INVISIBLE);
            binding.linearLayoutTwo.setVisibility(View.INVISIBLE);
            return;
        }

        binding.bidirectionalSeekBarOne.setVisibility(View.VISIBLE);
        binding.linearLayoutTwo.setVisibility(View.VISIBLE);
        binding.bidirectionalSeekBarOne.setProgress((int) (layer.posY * 100));
        binding.bidirectionalSeekBarTwo.setProgress((int) (layer.posY * 100));
        binding.bidirectionalSeekBarThree.setProgress((int) (layer.posX * 100));
    }

    /**
     * Finds the sticker whose name matches the layer's mask name, scanning in list order so the
     * first match wins; -1 clears the selection.
     */
    private void updateAdapterSelection() {
        Layer layer = stickerManager.findBackground();
        if (layer == null) {
            beardAdapter.setSelectedPosition(-1);
            return;
        }

        String name = layer.mask.name;
        int position = -1;

        for (int i = 0; i < beardStickers.size(); i++) {
            if (((BeardBean) beardStickers.get(i)).name.equals(name)) {
                position = i;
                break;
            }
        }

        beardAdapter.setSelectedPosition(position);

        // Scrolls only when a match exists, as -1 is not a valid adapter position.
        if (position >= 0) {
            binding.speedRecyclerView.smoothScrollToPosition(position);
        }
    }

    private void updateProState() {
        boolean hasPro = hasProSticker();
        updateUnlockPathIf(
                hasPro,
                "only.pro"
        );
    }

    /**
     * Resets all mode buttons and panels; the closing updateSeekBars call shows
     * bidirectionalSeekBarOne and linearLayoutTwo again whenever a layer exists.
     */
    private void hideAllControls() {
        binding.relativeLayoutThree.setSelected(false);
        binding.relativeLayoutFour.setSelected(false);
        binding.relativeLayoutFive.setSelected(false);

        binding.linearLayoutOne.setVisibility(View.INVISIBLE);
        binding.bidirectionalSeekBarFour.setVisibility(View.INVISIBLE);
        binding.bidirectionalSeekBarFive.setVisibility(View.INVISIBLE);

        binding.imageViewFifteen.setVisibility(View.INVISIBLE);

        binding.bidirectionalSeekBarTwo.setVisibility(View.INVISIBLE);
        binding.textViewOne.setVisibility(View.INVISIBLE);
        binding.bidirectionalSeekBarThree.setVisibility(View.INVISIBLE);
        binding.textViewTwo.setVisibility(View.INVISIBLE);

        updateSeekBars();
    }

    private void refreshHistoryButtons() {
        setRedoEnabled(stickerManager.canRedo());
        setUndoEnabled(stickerManager.canUndo());
    }

    final void hideEditor() {
        binding.constraintLayoutTwo.setVisibility(View.INVISIBLE);
        touchState.reset();
        binding.glStickerTouchView.invalidate();
    }

    private void showEditor() {
        binding.constraintLayoutTwo.setVisibility(View.VISIBLE);
    }

    /**
     * Treats any layer whose opacity is exactly 1 as needing pro, but only while
     * ProManager.isPro() is false; applyBeard sets opacity from bean.pro.
     */
    private boolean hasProSticker() {
        for (Layer layer : (List<Layer>) stickerManager.getLayers()) {
            if (layer.opacity == 1 && !ProManager.isPro()) {
                return true;
            }
        }
        return false;
    }

    private void scrollToGroup(int groupPosition) {
        // Skipping an already selected group stops the menu from re-scrolling on every onScrolled
        // event while the strip stays inside one group.
        if (groupPosition == menuAdapter.getSelectedIndex()) return;

        binding.recyclerView.smoothScrollToPosition(groupPosition);
        menuAdapter.setSelectedIndex(groupPosition);
    }

    private void startDownload(BeardBean bean, File output, int index) {
        String url = getImageUrl(bean);

        DownloadManager.DownloadListener listener =
                new BeardDownloadListener(bean, index);

        // Marks the item changed right after starting, so the adapter can query getDownloadState
        // and show progress.
        DownloadManager.getInstance().download("", url, output, listener);

        beardAdapter.notifyItemChanged(index);
    }

    /**
     * Receives download updates on whatever thread DownloadManager uses and handles them on the
     * main thread. SUCCESS applies the sticker (if still pending) and refreshes its cell; FAIL
     * only refreshes the cell; other states are ignored.
     */
    private class BeardDownloadListener implements DownloadManager.DownloadListener {

        private final BeardBean bean;
        private final int index;

        public BeardDownloadListener(BeardBean bean, int index) {
            this.bean = bean;
            this.index = index;
        }

        @Override
        public void onProgress(
                String url,
                long downloadedBytes,
                long totalBytes,
                DownloadState2 state
        ) {
            ThreadUtil.runOnMain(() -> {

                if (state == DownloadState2.SUCCESS) {

                    getActivity().onBeardDownloaded(bean, index);
                    getActivity().beardAdapter.notifyItemChanged(index);
                    return;
                }

                if (state == DownloadState2.FAIL) {
                    getActivity().beardAdapter.notifyItemChanged(index);
                }
            });
        }

        private GLBeardActivity getActivity() {
            return GLBeardActivity.this;
        }

    }

    /**
     * Maps a flat sticker position to its group by finding the first end index above it. With
     * group sizes 3, 4 and 2 the ends are [3, 7, 9], so position 5 fails 5<3, passes 5<7 and gives
     * group 1. A position at or past the last end, including -1 from an empty center, keeps the
     * current menu selection.
     */
    private int findGroupIndex(int position) {
        int index = menuAdapter.getSelectedIndex();

        for (int i = 0; i < groupEndIndices.size(); i++) {
            if (position < groupEndIndices.get(i)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Seeds key 0 with ImageMath's default normalized points so a sticker can be placed before any
     * face detection result arrives.
     */
    private void resetFaceData() {
        faceLandmarkMap.clear();
        faceRectMap.clear();

        faceLandmarkMap.put(0, ImageMath.getNormalizedPoints());
    }

    /**
     * Recomputes the layer's mesh from its quad after a touch change; a layer without a quad is
     * left alone.
     */
    private void updateStickerMatrix() {
        Layer layer = stickerManager.findBackground();
        if (layer != null && layer.quad != null) {
            layer.meshPoints = transformLandmarks(layer.quad);
        }
    }

    private float[] transformLandmarks(Quad quad) {
        // The corners are cloned so the quad's own array is never handed to computeHomography.
        float[] src = quad.corners.clone();

        return Vector2D.computeHomography(
                src,
                binding.beardTextureView.viewWidthOverride,
                binding.beardTextureView.viewHeightOverride,
                binding.beardTextureView.contentWidth,
                binding.beardTextureView.contentHeight
        );
    }

    private void setupSeekBars() {

        // Hidden until refreshUi finds a layer; updateSeekBars shows them.
        binding.bidirectionalSeekBarOne.setVisibility(View.INVISIBLE);
        binding.linearLayoutTwo.setVisibility(View.INVISIBLE);

        binding.bidirectionalSeekBarOne.setSeekBarListener(scaleSeekListener);
        binding.bidirectionalSeekBarTwo.setSeekBarListener(scaleSeekListener);

        // The blur and radius bars have no history handling; they only push progress/100 into the
        // erase brush, for example 50 becomes radius 0.5.
        binding.bidirectionalSeekBarFive.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                binding.glStickerTouchView.setEraseBlur(progress / 100f);
            }
        });

        binding.bidirectionalSeekBarFour.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {

            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                binding.glStickerTouchView.setEraseRadius(progress / 100f);
            }
        });

        // Setting initial progress after attaching the listeners pushes blur 0.05 and radius 0.5
        // into the erase view at start-up.
        binding.bidirectionalSeekBarFive.setProgress(5);
        binding.bidirectionalSeekBarFour.setProgress(50);

        binding.bidirectionalSeekBarThree.setBidirectional(true);
        binding.bidirectionalSeekBarThree.setSeekBarListener(opacitySeekListener);
    }

    private void setupClickListeners() {

        binding.imageViewOne.setOnClickListener(v -> hideEditor());

        binding.imageViewEleven.setOnClickListener(v -> switchToScale());
        binding.imageViewTwelve.setOnClickListener(v -> switchToEraser());
        binding.imageViewFourteen.setOnClickListener(v -> switchToRestore());

        binding.imageViewThirteen.setOnClickListener(v -> switchToOpacity());
    }

    private void switchToScale() {
        touchState.setTransformMode();
        binding.glStickerTouchView.invalidate();

        hideAllControls();

        binding.relativeLayoutThree.setSelected(true);
    }

    /**
     * Eraser and restore share the same brush panel; they differ in the touch mode, the selected
     * state of imageViewFifteen and the eraser flag on the texture view.
     */
    private void switchToEraser() {
        touchState.setEraseMode();
        binding.glStickerTouchView.invalidate();

        showStickerControls();

        binding.imageViewFifteen.setSelected(false);

        binding.beardTextureView.setEraserMode(true);
        binding.imageViewFourteen.setSelected(false);
    }

    private void switchToRestore() {
        touchState.setRestoreMode();
        binding.glStickerTouchView.invalidate();

        showStickerControls();

        binding.imageViewFifteen.setSelected(true);

        binding.beardTextureView.setEraserMode(false);
        binding.imageViewTwelve.setSelected(false);
    }

    private void showStickerControls() {
        hideAllControls();

        binding.relativeLayoutFive.setSelected(true);

        binding.imageViewFifteen.setVisibility(View.VISIBLE);
        binding.bidirectionalSeekBarFour.setVisibility(View.VISIBLE);
        binding.bidirectionalSeekBarFive.setVisibility(View.VISIBLE);
        binding.linearLayoutOne.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves erase mode before showing the two value bars, so touches adjust the layer instead of
     * painting the mask.
     */
    private void switchToOpacity() {
        touchState.setAdjustMode();
        touchState.exitEraseMode();
        binding.glStickerTouchView.invalidate();

        hideAllControls();

        binding.relativeLayoutFour.setSelected(true);

        binding.textViewTwo.setVisibility(View.VISIBLE);
        binding.bidirectionalSeekBarThree.setVisibility(View.VISIBLE);
        binding.bidirectionalSeekBarTwo.setVisibility(View.VISIBLE);
        binding.textViewOne.setVisibility(View.VISIBLE);
    }

    private void setupRecyclerViews() {

        beardAdapter = new BeardAdapter(this);
        beardAdapter.setBeards(beardStickers);
        beardAdapter.setListener(new BeardAdapter.BeardListener() {

            @Override
            public void onBeardSelected(BeardBean bean, int index, boolean alreadySelected) {
                GLBeardActivity.this.onBeardSelected(bean, index);
            }

            // A local file counts as SUCCESS without asking DownloadManager, so stickers already
            // on disk never show a download state.
            @Override
            public DownloadState2 getDownloadState(BeardBean item) {
                File file = getBeardFile(item);
                if (file.exists()) {
                    return DownloadState2.SUCCESS;
                }
                return DownloadManager.getInstance()
                        .getDownloadState(GLBeardActivity.this.getImageUrl(item));
            }

            // Tapping the already selected sticker opens the editor in move mode, but only when a
            // layer exists to edit.
            @Override
            public void onSelectedClick() {
                Layer layer = stickerManager.findBackground();
                if (layer != null) {
                    showEditor();
                    switchToScale();
                }
            }
        });

        binding.speedRecyclerView.setAdapter(beardAdapter);

        CenterLinearLayoutManager layoutManager =
                new CenterLinearLayoutManager(
                        this,
                        LinearLayoutManager.HORIZONTAL,
                        false
                );

        binding.speedRecyclerView.setLayoutManager(layoutManager);
        binding.speedRecyclerView.setItemAnimator(null);

        binding.speedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean userScrolling;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    userScrolling = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                // Keeps the group menu in step with whichever sticker sits at the strip's center
                // while it scrolls.
                int centerPosition = binding.speedRecyclerView.findCenterItem();
                int group = findGroupIndex(centerPosition);
                scrollToGroup(group);
            }
        });

        menuAdapter = new BeardMenuAdapter(this);
        menuAdapter.setGroups(beardGroups);

        menuAdapter.setListener(group -> {
            // Jumps the strip to the group's first sticker; requires every group to hold at least
            // one sticker, and indexOf finds it because loadStickers added these same objects to
            // beardStickers.
            int target = beardStickers.indexOf(group.stickers.get(0));

            layoutManager.scrollToPositionWithOffset(target, 0);
        });

        binding.recyclerView.setAdapter(menuAdapter);
        binding.recyclerView.setLayoutManager(
                new CenterLinearLayoutManager(
                        this,
                        LinearLayoutManager.HORIZONTAL,
                        false
                )
        );
        binding.recyclerView.setItemAnimator(null);
    }

    /**
     * Records the position first, so a download started here, or a later tap, decides which
     * finished download is applied.
     */
    private void onBeardSelected(BeardBean bean, int position) {

        pendingIndex = position;

        File file = getBeardFile(bean);

        if (!file.exists()) {

            startDownload(bean, file, position);

            return;
        }

        applyBeard(bean);
    }

    private void onBeardDownloaded(BeardBean bean, int position) {
        // Drops results for stickers the user has since moved away from; only the last tapped
        // position is applied.
        if (position != pendingIndex) return;
        applyBeard(bean);
    }

    /**
     * Reuses the existing background layer when there is one, so at most one beard layer is
     * created by this path.
     */
    private void applyBeard(BeardBean bean) {

        Layer layer = stickerManager.findBackground();

        if (layer != null) {
            updateSticker(layer, bean);
        } else {
            layer = createStickerFromBean(bean);
        }

        // The bean's pro value is stored in opacity, which hasProSticker and updateProState read
        // back during the refreshUi below.
        layer.opacity = bean.pro;

        refreshUi();
    }

    /**
     * Builds the layer from the bean, positions it with buildTransform, computes its mesh, and
     * adds it to stickerManager with the history flag set.
     */
    private Layer createStickerFromBean(BeardBean bean) {

        CropRegion info = toStickerInfo(bean);
        Quad quad = buildTransform(info);

        Layer layer = createStickerItem(info);
        layer.quad = quad;
        layer.meshPoints = transformLandmarks(quad);
        layer.type = BaseTextureView.defaultSize;

        int id = stickerManager.addLayer(layer, true);

        stickerIdMap.put(BaseTextureView.defaultSize, id);

        return layer;
    }

    /**
     * Fits the view to the scaled bitmap around the face rect and sets landmarks, both read under
     * the key BaseTextureView.defaultSize. While faceRectMap is empty after resetFaceData, that
     * lookup yields null.
     */
    private Quad buildTransform(CropRegion sticker) {

        ViewTransform transform =
                new ViewTransform(matrixProvider);

        int width =
                EditHistory.getInstance().getScaledBitmap().getWidth();

        int height =
                EditHistory.getInstance().getScaledBitmap().getHeight();

        transform.fitToView(
                binding.beardTextureView.viewWidthOverride,
                binding.beardTextureView.viewHeightOverride,
                width,
                height,
                faceRectMap.get(BaseTextureView.defaultSize)
        );

        transform.setCropRegion(sticker);

        transform.setSourcePoints(
                faceLandmarkMap.get(BaseTextureView.defaultSize)
        );

        return transform.getState();
    }

    /**
     * Copies the array fields with clone, so later changes to the sticker info do not reach the
     * shared BeardBean.
     */
    private CropRegion toStickerInfo(BeardBean bean) {

        CropRegion sticker = new CropRegion();

        sticker.name = bean.name;
        sticker.path = getBeardFile(bean).getAbsolutePath();

        sticker.blendMode = bean.blendMode;

        sticker.values = bean.imageSize.clone();
        sticker.offsets = bean.originPosition.clone();

        sticker.flags = bean.customType;

        return sticker;
    }

    /**
     * Swaps the image in an existing layer while keeping its placement: the new quad starts from
     * the old one, the snapshot goes to history, and the label is cleared.
     */
    private void updateSticker(Layer prev, BeardBean bean) {

        if (prev == null) {
            return;
        }

        Layer copy = prev.copy();

        CropRegion sticker = toStickerInfo(bean);

        Quad baseQuad = prev.quad;

        ViewTransform transform =
                new ViewTransform(
                        baseQuad,
                        matrixProvider
                );

        transform.setCropRegion(sticker);

        prev.mask = sticker;
        prev.quad = transform.getState();
        prev.label = null;

        stickerManager.moveLayer(copy, prev, true);
        // onLayerAdded forwards the now null label to onLayerRenamed, which skips the file load
        // and hands a null bitmap to the texture view for this layer.
        stickerListener.onLayerAdded(prev);
    }

    private String getImageUrl(BeardBean bean) {
        return ConfigHelper.resolveText(
                BeardBean.getImageRel(bean)
        );
    }

    private File getBeardFile(BeardBean bean) {
        return DirectoryManager.getChildFile(
                BeardBean.getImageRel(bean)
        );
    }

    /**
     * Shows a loading dialog, reads the beard groups on a worker thread and builds the lists on
     * the main thread. A null result shows a toast and finishes the activity before any view
     * setup.
     */
    private void loadStickers() {

        showLoadingDialog();

        ThreadUtil.runOnWorker(() -> {

            List<BeardGroup> groups =
                    BeardConfig.getInstance().getBeards();

            ThreadUtil.runOnMain(() -> {

                hideLoadingDialog();

                if (groups == null) {
                    ToastUtil.showRes(2131886820);
                    finish();
                    return;
                }

                beardStickers = new ArrayList<>();
                groupEndIndices = new ArrayList<>();
                beardGroups = groups;

                for (int i = 0; i < groups.size(); i++) {
                    BeardGroup group = groups.get(i);

                    beardStickers.addAll(group.stickers);

                    // Appends the running size after each group, giving the exclusive end index of
                    // that group in the flat list.
                    groupEndIndices.add(beardStickers.size());
                }

                initStickerView();
            });
        });

        // Runs at once on the calling thread, before the worker finishes, so the default face
        // points are in place from the start.
        resetFaceData();
    }

    private int randomId() {
        return new Random().nextInt();
    }

    private Layer createStickerItem(CropRegion sticker) {

        Layer item =
                new Layer(randomId());

        // New layers start with posY 1 and posX 0, so updateSeekBars shows 100 on bars One and Two
        // and 0 on bar Three.
        item.posY = 1f;
        item.posX = 0f;

        item.mask = sticker;

        return item;
    }

    // Converts pixel coordinates to normalized coordinates (-1..1, y pointing up)
    private void normalizeLandmarks(float[] landmarks, int width, int height) {

        // Works on x,y pairs in place. With width 200 and height 100, (50, 25) becomes
        // (50/200*2-1, -(25/100)*2+1) = (-0.5, 0.5).
        for (int i = 0; i < landmarks.length / 2; i++) {

            landmarks[i * 2] =
                    (landmarks[i * 2] / width) * 2 - 1;

            landmarks[i * 2 + 1] =
                    -(landmarks[i * 2 + 1] / height) * 2 + 1;
        }
    }

    private final LayerHistory.HistoryListener stickerListener = new LayerHistory.HistoryListener() {
        @Override
        public void onLayerAdded(Layer layer) {
            onLayerRenamed(layer, layer.label);
        }

        // Decodes the layer's image file on a worker thread, then hands the bitmap to the texture
        // view and refreshes on the main thread. An empty or null path sends a null bitmap.
        @Override
        public void onLayerRenamed(Layer layer, String path) {

            showLoadingDialog();

            ThreadUtil.runOnWorker(() -> {

                Bitmap stickerBitmap = null;

                if (!TextUtils.isEmpty(path)) {
                    stickerBitmap =
                            BitmapUtil.loadBitmap(path);
                }

                Bitmap finalBitmap = stickerBitmap;

                ThreadUtil.runOnMain(() -> {

                    hideLoadingDialog();

                    binding.beardTextureView.addStickerBitmap(
                            finalBitmap,
                            layer
                    );

                    refreshUi();
                });
            });
        }

        @Override
        public void onUpdate() {

            setRedoEnabled(stickerManager.canRedo());
            setUndoEnabled(stickerManager.canUndo());
        }

        // Hides the editor when undo or redo leaves no background layer, so it never stays open
        // over nothing.
        @Override
        public void onHistoryChanged() {

            if (stickerManager.findBackground() == null) {
                hideEditor();
            }

            refreshUi();
        }
    };

    private final MaskDrawView.DrawListener saveCallback =
            new MaskSaveCallback();

    /**
     * Mask editing flow: each stroke update draws the live bitmap onto the layer, and a stroke end
     * asks the texture view for the finished mask and saves it through SaveConsumer.
     */
    private class MaskSaveCallback implements MaskDrawView.DrawListener {

        final private Consumer saveConsumer = new SaveConsumer();

        /**
         * A millisecond timestamp names each file, so successive saves go to separate PNGs in
         * sticker_cache.
         */
        final String getStickerSavePath() {
            return DirectoryManager
                    .getChildFile("sticker_cache/" + System.currentTimeMillis() + ".png")
                    .getAbsolutePath();
        }

        private void saveStickerToFile() {
            showLoadingDialog();
            binding.beardTextureView.getStickerMask(stickerManager.findBackground(), saveConsumer);
        }

        private void applyStickerBitmap(Bitmap bitmap) {
            binding.beardTextureView.drawStickerBitmap(bitmap, stickerManager.findBackground());
        }

        private class SaveConsumer implements Consumer {

            @Override
            public void accept(Object o) {
                saveBitmap((Bitmap) o);
            }

            public void saveBitmap(Bitmap bitmap) {
                // Writing happens on a worker thread; the bitmap is recycled right after saving
                // and must not be used afterwards.
                ThreadUtil.runOnWorker(() -> {
                    final String path = getStickerSavePath();
                    if (BitmapUtil.isBitmapValid(bitmap)) {
                        FileUtils.savePngFile(bitmap, path);
                        bitmap.recycle();
                    }
                    // The layer name is set on the main thread with the history flag, whether or
                    // not the bitmap passed isBitmapValid.
                    ThreadUtil.runOnMain(() -> {
                        hideLoadingDialog();

                        stickerManager.setLayerName(
                                stickerManager.findBackground(),
                                path,
                                true);
                    });
                });
            }

        }

        @Override
        public void onStrokeStart(Bitmap bitmap) {

        }

        @Override
        public void onStrokeUpdate(Bitmap bitmap) {
            applyStickerBitmap(bitmap);
        }

        @Override
        public void onStrokeEnd(Bitmap bitmap) {
            saveStickerToFile();
        }
    }

    @Override
    public void refreshUnlockState() {
        super.refreshUnlockState();
        refreshAdapters();

        // Deferred with post so the erase view is set up on a later pass of the UI thread, after
        // the current work finishes.
        binding.glStickerTouchView.post(() -> binding.glStickerTouchView.initEraseView(saveCallback));
    }

    @Override
    protected void onFaceDetectReady() {
        // Switches to the main thread before touching UI, then resets the face maps to the default
        // points.
        ThreadUtil.runOnMain(() -> {
            ToastUtil.showRes(2131886740);
            dismissDialogs();
            resetFaceData();
        });
    }

    @Override
    public void setupFaceEditor() {

    }

    @Override
    public void resetFaceEditor() {

    }

    @Override
    protected void clickBack() {

    }

    @Override
    public void clickDone() {
        // Requests the pro check with "only.pro" only when a layer counts as pro via
        // hasProSticker, otherwise with null.
        checkProAccess(
                binding.beardTextureView,
                hasProSticker() ? "only.pro" : null,
                new ArrayList<>(Collections.singleton("beard")),
                60,
                null
        );
    }

    @Override
    protected void clickRedo() {
        stickerManager.redo();
    }

    @Override
    protected void clickUndo() {
        stickerManager.undo();
    }

    public void refreshAdapters() {
        if (beardAdapter != null) {
            beardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String[] getEnterLogs() {
        return new String[]{"图片_胡子"};
    }

    @Override
    public void onTouchStart() {

        // Hides the touch overlay and turns off the texture while the touch lasts; onTouchEnd
        // turns both back on.
        binding.glStickerTouchView.setVisibility(View.INVISIBLE);

        binding.beardTextureView
                .setTextureEnable(false);
    }

    @Override
    public void onPauseCleanup() {

    }

    @Override
    public void onTouchEnd() {

        binding.glStickerTouchView.setVisibility(View.VISIBLE);
        binding.beardTextureView
                .setTextureEnable(true);
    }

    @Override
    public String getEditTag() {
        return "beard";
    }

    @Override
    public void prepareUpgrade() {

    }

    @Override
    public void onEditSaved() {

    }

    @Override
    protected View getContentView() {
        return super.getContentView();
    }

    @Override
    public void onSingleFaceSelected(FaceInfoBean faceInfoBean) {
        binding.glStickerTouchView.setStickerSelected(true);
        refreshUi();
    }

    /**
     * Sets the face count, rebuilds the face maps and schedules a redraw before handing the list
     * to onFacesReceived.
     */
    @Override
    public void showFaces(List list) {
        binding.beardTextureView.setFaceDetectCount(list.size());
        computeFaceData(list);
        binding.beardTextureView.postFaceUpdate();

        onFacesReceived(list, binding.beardTextureView, binding.glStickerTouchView);
    }

    @Override
    public void onGlViewMissing() {
        setGlView(
                binding.beardTextureView
        );
    }

    /**
     * binding and stickerManager are assigned before super.onCreate, so overridden methods such as
     * onGlViewMissing, which reads binding, find them set should the base class call them there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        detectOptions = new com.welnolix.perfectme.face.FaceDetector.DetectOptions(2);

        binding = ActivityBeardBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        stickerManager = new LayerHistory();
        stickerManager.setListener(stickerListener);

        super.onCreate(savedInstanceState);

        binding.glStickerTouchView.setBaseSurface(binding.beardTextureView);

        // Sticker loading starts last, after the touch view is linked to the texture view.
        loadStickers();

    }
}
