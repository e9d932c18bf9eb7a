/*
 * Turns effect layer beans into drawable layer items and keeps the decoders behind them alive
 * across edits. Each setLayers or setSegment call rebuilds activeLayers from the beans and then
 * prunes. Video decoders are shared by video name in videoPlayers, and sticker items are reused by
 * resource directory in stickerLayers. Anything no longer referenced is stopped or released, and
 * each kept decoder and sticker is then seeked to the requested time. The registered
 * ReleaseCallback hears about decoded video frames through playerListener, and it is also called
 * directly after sticky sticker seeks or when a sticky rebuild leaves no layers.
 */
package app.effect3;

import texture.EffectLayerRenderer;
import texture.TextureParams;

import android.opengl.EGLContext;
import android.text.TextUtils;

import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.VideoEffectLayer;
import com.welnolix.video.manager.EffectConfigManager;
import com.welnolix.video.redact.RedactSegment;
import com.welnolix.video.redact.info.EffectRedactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.gl4.Texture;
import effect.decode.FrameEffectDecoder;

public class EffectLayerManager {
    /**
     * Compared against IMAGE to decide whether updateStickerLayer loads a still frame, and passed
     * to the decoder in updateVideoLayer.
     */
    private final EffectLayerRenderer.MediaType2 mediaType;
    /**
     * Video items created by updateVideoLayer; it holds at most one entry, because a new video
     * name clears the previous ones before adding.
     */
    private final List<VideoTextureItem> videoLayers = new ArrayList();
    /**
     * Sticker items kept between rebuilds, one per resource directory after pruneStickers, so
     * their textures and cache groups can be reused.
     */
    private final List<StickerLayerItem> stickerLayers = new ArrayList();
    /**
     * Items for the current layer set, cleared and refilled by each build; pruneStickers and
     * pruneVideoPlayers read it to decide what to keep.
     */
    private final List<TextureParams> activeLayers = new ArrayList();
    /**
     * Decoders keyed by video name; a name maps to one decoder however many layers use it.
     */
    private final Map<String, VideoDecoder> videoPlayers = new HashMap();
    /**
     * Registered on every decoder made by obtainVideoPlayer; it forwards each decoded frame to the
     * listener and is also invoked directly by notifyIfIdle.
     */
    private final VideoDecoder.FrameCallback playerListener = new VideoDecoder.FrameCallback() {
        @Override
        public void onFrameDecoded() {
            if (EffectLayerManager.this.listener != null) {
                EffectLayerManager.this.listener.onIdle();
            }
        }
    };
    private final FrameEffectDecoder frameCache;
    private ReleaseCallback listener;
    /**
     * Last size from setSize, used by the isSatisfied checks when sticker items are built.
     */
    private int canvasHeight;
    private int canvasWidth;
    private final EGLContext eglContext;

    public interface ReleaseCallback {
        void onIdle();
    }

    public EffectLayerManager(EGLContext eglContext, EffectLayerRenderer.MediaType2 mediaType) {
        this.eglContext = eglContext;
        this.mediaType = mediaType;
        this.frameCache = new FrameEffectDecoder();
    }

    /**
     * Rebuilds stickerLayers from the sticker items in activeLayers. Each distinct resDir keeps
     * one item: a stored item with that directory is reused (the last match if several), otherwise
     * a new one is made. That item takes the layer bean of the first active item with the
     * directory. Stored items whose directory is no longer used are released before the list is
     * swapped, so reused items keep their textures.
     */
    private void pruneStickers() {
        List<StickerLayerItem> tmpItems = new ArrayList();
        Set<String> resDirs = new HashSet();
        for (TextureParams item : this.activeLayers) {
            if (item instanceof StickerLayerItem) {
                StickerLayerItem stickerItem = (StickerLayerItem) item;
                if (!resDirs.contains(stickerItem.resDir)) {
                    StickerLayerItem tmpItem = null;
                    for (StickerLayerItem it : this.stickerLayers) {
                        if (it.resDir.equals(stickerItem.resDir)) {
                            tmpItem = it;
                        }
                    }
                    if (tmpItem == null) {
                        tmpItem = new StickerLayerItem(item.frameIndex, stickerItem.resDir, this.frameCache);
                    }
                    tmpItem.layer = stickerItem.layer;
                    tmpItems.add(tmpItem);
                    resDirs.add(stickerItem.resDir);
                }
            }
        }
        // Collects the kept directories so the release pass below is a set lookup.
        Map<StickerLayerItem, String> itemMap = new HashMap();
        for (StickerLayerItem item : tmpItems) {
            itemMap.put(item, item.resDir);
        }
        Set<String> resDirSet = new HashSet(itemMap.values());
        for (StickerLayerItem item : this.stickerLayers) {
            if (!resDirSet.contains(item.resDir)) {
                item.release();
            }
        }
        this.stickerLayers.clear();
        this.stickerLayers.addAll(tmpItems);
    }

    /**
     * Gives each active video item a decoder and stops decoders that no active item uses. The
     * candidate lists are snapshots taken before the loop, so decoders created inside it are never
     * stopped. Example: players {a, b} with active items for a and c creates c, then stops b and
     * removes its name.
     */
    private void pruneVideoPlayers() {
        List<VideoDecoder> videoDecoders = new ArrayList(this.videoPlayers.values());
        List<String> videoNames = new ArrayList(this.videoPlayers.keySet());
        for (TextureParams item : this.activeLayers) {
            if (item instanceof VideoTextureItem) {
                VideoTextureItem videoItem = (VideoTextureItem) item;
                // Only items without a decoder get one; the wrapper returned by obtainVideoPlayer
                // is used just for its decoder.
                if (videoItem.decoder == null) {
                    videoItem.decoder = obtainVideoPlayer(videoItem.getLabel()).decoder;
                }
                videoDecoders.remove(videoItem.decoder);
                videoNames.remove(videoItem.getLabel());
            }
        }
        for (VideoDecoder decoder : videoDecoders) {
            releasePlayer(decoder);
        }
        for (String name : videoNames) {
            this.videoPlayers.remove(name);
        }
    }


    /**
     * Fires the idle callback only when a rebuild left no layers and the caller asked for a sticky
     * update, since with nothing to seek no other path would call the listener.
     */
    private void notifyIfIdle(boolean stickyUpdate) {
        if (this.activeLayers.isEmpty() && stickyUpdate) {
            this.playerListener.onFrameDecoded();
        }
    }

    /**
     * Returns true only when the flag is set and at least one active item is a sticker, so a false
     * flag always yields false.
     */
    private boolean hasStickerLayers(boolean stickyUpdate) {
        for (TextureParams item : this.activeLayers) {
            if (stickyUpdate && (item instanceof StickerLayerItem)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same test as hasStickerLayers, for video items.
     */
    private boolean hasVideoLayers(boolean stickyUpdate) {
        for (TextureParams item : this.activeLayers) {
            if (stickyUpdate && (item instanceof VideoTextureItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses the cached decoder for this name, or creates one from the material path, hooks up
     * playerListener and caches it. A new wrapper item is returned on every call, even when the
     * decoder is shared.
     */
    private VideoTextureItem obtainVideoPlayer(String videoPath) {
        if (this.videoPlayers.containsKey(videoPath)) {
            return new VideoTextureItem(this.videoPlayers.get(videoPath), videoPath);
        }
        VideoDecoder tmpPlayer = new VideoDecoder(this.eglContext, EffectConfigManager.getMaterialPath(videoPath));
        tmpPlayer.setFrameCallback(this.playerListener);
        this.videoPlayers.put(videoPath, tmpPlayer);
        return new VideoTextureItem(tmpPlayer, videoPath);
    }

    /**
     * Pruning must run before the seek, so released items are not updated and newly made ones are.
     */
    private void updateStickerFrames(long timeUs, boolean stickyUpdate) {
        pruneStickers();
        seekStickers(timeUs, stickyUpdate);
    }


    /**
     * Prune first, so only decoders still in use are asked for a frame.
     */
    private void updateVideoPlayers(long timeUs, boolean stickyUpdate, boolean stickyCapture) {
        pruneVideoPlayers();
        seekVideoPlayers(timeUs, stickyUpdate, stickyCapture);
    }

    /**
     * Sticker items have no decoder callback, so on a sticky update the listener is told directly
     * once every sticker has been updated.
     */
    private void seekStickers(long timeUs, boolean stickyUpdate) {
        for (StickerLayerItem item : this.stickerLayers) {
            item.updateFrame(timeUs, stickyUpdate);
        }
        if (this.listener != null && stickyUpdate) {
            this.listener.onIdle();
        }
    }

    /**
     * Every cached decoder gets the same time and flags, with the media type fixed to VIDEO
     * regardless of mediaType.
     */
    private void seekVideoPlayers(long timeUs, boolean stickyUpdate, boolean stickyCapture) {
        for (VideoDecoder player : this.videoPlayers.values()) {
            player.requestFrame(timeUs, EffectLayerRenderer.MediaType2.VIDEO, stickyUpdate, stickyCapture);
        }
    }

    /**
     * Rebuilds activeLayers with video items and canvas-compatible sticker items, all spanning
     * timeUs to twice timeUs; other bean types are skipped.
     */
    private void buildLayers(List<EffectLayerBean> rawLayers, long timeUs) {
        this.activeLayers.clear();
        // Example: timeUs 3,000,000 gives an end of 6,000,000; timeUs 0 gives 0, which is not past
        // the start, so that range also becomes open-ended.
        long timeEnd = timeUs * 2;
        // fall back to an open-ended range if doubling overflows
        if (timeEnd <= timeUs) {
            timeEnd = Long.MAX_VALUE;
        }
        for (EffectLayerBean rawLayer : rawLayers) {
            TextureParams item;
            if (rawLayer instanceof VideoEffectLayer) {
                item = new VideoTextureItem(0, ((VideoEffectLayer) rawLayer).videoName);
                this.activeLayers.add(item);
                item.setTimeRange(timeUs, timeEnd);
            } else if ((rawLayer instanceof StickerEffectLayer)) {
                StickerEffectLayer stickerLayer = (StickerEffectLayer) rawLayer;
                // A sticker that does not fit the canvas gets no item, so pruning releases its
                // stored item unless another active item shares the directory.
                if (stickerLayer.isSatisfied(this.canvasWidth, this.canvasHeight)) {
                    StickerLayerItem stickerItem = new StickerLayerItem(0, stickerLayer.resDir, this.frameCache);
                    stickerItem.layer = stickerLayer;
                    this.activeLayers.add(stickerItem);
                    stickerItem.setTimeRange(timeUs, timeEnd);
                }
            }
        }
    }


    /**
     * Same build as buildLayers but driven by a segment: a null segment, null editInfo or null
     * layer list leaves activeLayers empty, and items span the segment's start to end time.
     * editInfo is cast to EffectRedactInfo, so another type would throw.
     */
    private void buildLayersFromSegment(RedactSegment segment) {
        this.activeLayers.clear();
        if (segment != null && segment.editInfo != null) {
            List<EffectLayerBean> rawLayers = ((EffectRedactInfo) segment.editInfo).getEffectLayers();
            if (rawLayers != null) {
                for (EffectLayerBean rawLayer : rawLayers) {
                    TextureParams item;
                    if (rawLayer instanceof VideoEffectLayer) {
                        item = new VideoTextureItem(0, ((VideoEffectLayer) rawLayer).videoName);
                        this.activeLayers.add(item);
                        item.setTimeRange(segment.startTime, segment.endTime);
                    } else if ((rawLayer instanceof StickerEffectLayer)) {
                        StickerEffectLayer stickerLayer = (StickerEffectLayer) rawLayer;
                        if (stickerLayer.isSatisfied(this.canvasWidth, this.canvasHeight)) {
                            StickerLayerItem stickerItem = new StickerLayerItem(0, stickerLayer.resDir, this.frameCache);
                            stickerItem.layer = stickerLayer;
                            this.activeLayers.add(stickerItem);
                            stickerItem.setTimeRange(segment.startTime, segment.endTime);
                        }
                    }
                }
            }
        }
    }

    /**
     * Points the shared frame cache at the segment effect's resource; without an effect bean the
     * previous directory stays in use.
     */
    private void applySegmentEffect(RedactSegment segment) {
        if (segment != null && segment.editInfo != null && ((EffectRedactInfo) segment.editInfo).effectBean != null) {
            this.frameCache.setCacheDir(((EffectRedactInfo) segment.editInfo).effectBean.resource);
        }
    }

    /**
     * Items with an empty or null resDir are never returned, and a null argument matches nothing.
     */
    public StickerLayerItem findStickerLayer(String resDir) {
        for (StickerLayerItem item : this.stickerLayers) {
            if (!TextUtils.isEmpty(item.resDir) && item.resDir.equals(resDir)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Searches activeLayers, not videoLayers, matching the label to the bean's video name;
     * TextUtils.equals treats two nulls as equal.
     */
    public VideoTextureItem findVideoLayer(VideoEffectLayer layer) {
        if (layer == null) {
            return null;
        }
        for (TextureParams item : this.activeLayers) {
            if (item instanceof VideoTextureItem) {
                VideoTextureItem videoItem = (VideoTextureItem) item;
                if (TextUtils.equals(videoItem.getLabel(), layer.videoName)) {
                    return videoItem;
                }
            }
        }
        return null;
    }

    /**
     * label must not be null, since equals is called on it.
     */
    public VideoTextureItem findVideoLayerByName(List<VideoTextureItem> items, String label) {
        for (VideoTextureItem item : items) {
            if (label.equals(item.getLabel())) {
                return item;
            }
        }
        return null;
    }

    /**
     * positionMs is scaled to microseconds for the layer start and delayMs for the seek time:
     * positionMs 2,000 and delayMs 500 build layers from 2,000,000 to 4,000,000 and seek to
     * 500,000. All sticky flags are false, so neither notifyIfIdle nor the sticker listener call
     * fires here.
     */
    public void setLayers(List<EffectLayerBean> layers, long positionMs, long delayMs) {
        if (layers != null) {
            long timeUs = delayMs * 1000;
            buildLayers(layers, positionMs * 1000);
            notifyIfIdle(false);
            updateVideoPlayers(timeUs, hasVideoLayers(false), hasVideoLayers(false));
            updateStickerFrames(timeUs, hasStickerLayers(false));
        }
    }

    /**
     * Order matters: the cache directory is set before sticker items are rebuilt and pruned, and
     * pruning runs before seeking. Either sticky flag lets an empty result fire the idle callback
     * and makes sticker updates sticky; decoders get the two flags separately, each only when
     * video items exist.
     */
    public void setSegment(RedactSegment segment, long seekTimeUs, boolean stickySeek, boolean stickyCapture) {
        applySegmentEffect(segment);
        buildLayersFromSegment(segment);
        notifyIfIdle(stickySeek || stickyCapture);
        updateVideoPlayers(seekTimeUs, hasVideoLayers(stickySeek), hasVideoLayers(stickyCapture));
        updateStickerFrames(seekTimeUs, hasStickerLayers(stickySeek || stickyCapture));
    }

    /**
     * Dispatches video and sticker beans to their single-layer updates; text and other beans fall
     * through, and a null list does nothing.
     */
    public void updateLayers(List<EffectLayerBean> layers, Texture source, List<StickerLayerItem> out) {
        if (layers != null) {
            for (EffectLayerBean bean : layers) {
                if (bean instanceof VideoEffectLayer) {
                    updateVideoLayer((VideoEffectLayer) bean);
                } else if (bean instanceof StickerEffectLayer) {
                    updateStickerLayer((StickerEffectLayer) bean);
                } else if (!(bean instanceof TextEffectLayer)) {
                }
            }
        }
    }

    /**
     * Acts only for IMAGE media, a canvas-compatible layer and a non-negative bestFrame. The item
     * for the directory is reused or created and added to both lists, then the chosen frame is
     * loaded straight from its file.
     */
    public void updateStickerLayer(StickerEffectLayer layer) {
        StickerLayerItem item;
        if (layer.isSatisfied(this.canvasWidth, this.canvasHeight) && layer.bestFrame >= 0 && this.mediaType == EffectLayerRenderer.MediaType2.IMAGE) {
            item = findStickerLayer(layer.resDir);
            if (item == null) {
                item = new StickerLayerItem(0, layer.resDir, this.frameCache);
                this.stickerLayers.add(item);
                this.activeLayers.add(item);
            }
            item.layer = layer;
            item.loadFrame(layer.bestFrame);
        }
    }

    /**
     * Keeps a single video item: an unknown name stops every decoder, drops the previous video
     * items from activeLayers and creates a fresh decoder, while a known name reuses its item.
     */
    public void updateVideoLayer(VideoEffectLayer layer) {
        VideoTextureItem existItem = findVideoLayerByName(this.videoLayers, layer.videoName);
        if (existItem == null) {
            releaseVideoPlayers();
            this.activeLayers.removeAll(this.videoLayers);
            this.videoLayers.clear();
            existItem = obtainVideoPlayer(layer.videoName);
            this.videoLayers.add(existItem);
            this.activeLayers.add(existItem);
        }
        // frameTime is scaled by a million, e.g. 1.5 becomes 1,500,000, and the request is sticky
        // without capture.
        existItem.decoder.requestFrame((long) (layer.frameTime * 1000000.0f), this.mediaType, true, false);
    }

    /**
     * The stored size feeds later isSatisfied checks; only items currently in activeLayers are
     * told of the change.
     */
    public void setSize(int width, int height) {
        this.canvasWidth = width;
        this.canvasHeight = height;
        for (TextureParams item : this.activeLayers) {
            item.onSizeChanged(width, height);
        }
    }

    /**
     * Unlike clear, also drops the listener so no further callbacks reach it.
     */
    public void release() {
        clear();
        this.listener = null;
    }

    /**
     * Keeps the listener so the manager can be reused; every decoder is stopped and all three
     * layer lists are emptied.
     */
    public void clear() {
        this.frameCache.release();
        releaseVideoPlayers();
        this.videoLayers.clear();
        this.activeLayers.clear();
        for (StickerLayerItem item : this.stickerLayers) {
            item.release();
        }
        this.stickerLayers.clear();
    }

    /**
     * Stops each cached decoder and empties the map, so the next obtainVideoPlayer creates new
     * ones.
     */
    public void releaseVideoPlayers() {
        for (VideoDecoder player : this.videoPlayers.values()) {
            releasePlayer(player);
        }
        this.videoPlayers.clear();
    }

    /**
     * A null decoder is ignored.
     */
    public void releasePlayer(VideoDecoder player) {
        if (player != null) {
            player.stop();
        }
    }

    public void setListener(ReleaseCallback listener) {
        this.listener = listener;
    }
}
