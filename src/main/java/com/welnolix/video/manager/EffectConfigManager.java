/*
 * Builds the lists of effects shown to the user and manages their downloadable materials.
 * loadEffectSets joins an arrangement list, where each entry names effect ids, with a map of
 * effect beans, and filterSets then prunes sets, beans and presets by condition, image or video
 * mode and an optional extra filter, as getEffectSets and getCameraEffectSets do. Layer JSON
 * becomes typed beans through parseLayers, which dispatches on the numeric type via parseLayer.
 * downloadEffect registers a download chain in the static downloads map under the resource's
 * material URL, and EffectDownloadListener routes its progress back to onEffectDownloaded, which
 * settles the final state and drops the map entry. Covers and materials live under the effect
 * directory, and effectDict supplies localized names once loadEffectDict has run.
 */
package com.welnolix.video.manager;

import app.util2.ConfigHelper;
import app.util6.ConditionParser;
import app.util6.ShaderDownloader;
import app.storage2.DirectoryManager;
import app.download.chain.DownloadChainBuilder;
import app.download.chain.DownloadStep;
import app.util6.FileUtils;
import app.util7.JsonUtils;
import com.welnolix.perfectme.manager.SortConfigManager;

import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import com.fasterxml.jackson.core.type.TypeReference;

import android.text.TextUtils;
import android.util.Log;

import com.welnolix.perfectme.bean.Localizable;
import com.welnolix.perfectme.bean.effect.EffectBean;
import com.welnolix.perfectme.bean.effect.EffectList;
import com.welnolix.perfectme.bean.effect.EffectPreset;
import com.welnolix.perfectme.bean.effect.EffectSet;
import com.welnolix.perfectme.bean.effect.layer.AdjustParam;
import com.welnolix.perfectme.bean.effect.layer.BlurEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.DiscoStarLayer;
import com.welnolix.perfectme.bean.effect.layer.DiscoStarSubLayer;
import com.welnolix.perfectme.bean.effect.layer.EffectLayerBean;
import com.welnolix.perfectme.bean.effect.layer.ImageEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.KiraLayer;
import com.welnolix.perfectme.bean.effect.layer.LutEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.MotionEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.PrequelEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.SegmentEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.ShaderEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.StickerEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.StyleGroupLayer;
import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.ToneEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.VariableEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.VideoEffectLayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectConfigManager {

    /**
     * Name-to-localization map; while it is null, localizeName returns names unchanged.
     */
    public static Map<String, Localizable> effectDict;

    private static final File effectDir;

    private static final File coversDir;

    private static final File materialsDir;

    /**
     * volatile so the double-checked getInstance publishes a fully built object.
     */
    private static volatile EffectConfigManager instance;

    static {
        // Cover and material folders are fixed children of the effect directory.
        effectDir = DirectoryManager.getChildFile("effect");
        coversDir = new File(effectDir, "covers");
        materialsDir = new File(effectDir, "materials");
    }

    /**
     * Active download chains keyed by the resource's material URL; downloadEffect adds entries and
     * onEffectDownloaded removes them on SUCCESS or FAIL.
     */
    public static Map<String, DownloadStep> downloads = new HashMap<>();

    /**
     * Returns an empty list when either file can't be read; otherwise one set per arrangement
     * entry, in file order, even when none of its ids resolve.
     */
    public static List<EffectSet> loadEffectSets(String arrangeFileName, String materialFileName) {
        List<EffectSet> result = new ArrayList<>();
        // Each file is looked up by its bare name, with the path under effect/config/ passed to
        // readJsonOrFallback as the alternative.
        List<EffectList> effectLists = FileUtils.readJsonOrFallback(arrangeFileName, "effect/config/" + arrangeFileName, new TypeReference<List<EffectList>>() {});
        Map<String, EffectBean> effects = FileUtils.readJsonOrFallback(materialFileName, "effect/config/" + materialFileName, new TypeReference<Map<String, EffectBean>>() {});
        if (effectLists == null || effects == null) {
            return result;
        }
        for (EffectList each : effectLists) {
            EffectSet effectSet = new EffectSet();
            List<EffectBean> effectBeans = new ArrayList<>();
            effectSet.name = each.name;
            effectSet.ids = each.id;
            effectSet.condition = each.condition;
            for (String id : each.effects) {
                EffectBean effectBean = effects.get(id);
                // Ids absent from the material map are dropped silently.
                if (effectBean == null) {
                    continue;
                }
                // The bean returned by copy() gets the set's name as its groupName.
                effectBean = effectBean.copy();
                effectBean.groupName = effectSet.name;
                effectBeans.add(effectBean);
            }
            effectSet.effectBeans = effectBeans;
            result.add(effectSet);
        }
        return result;
    }

    public static String localizeName(String name) {
        if (!TextUtils.isEmpty(name)
                && effectDict != null
                && effectDict.containsKey(name)
                && effectDict.get(name) != null
        ) {
            name = effectDict.get(name).localize();
        }
        return name;
    }

    /**
     * ING updates are ignored entirely, so the caller's listener never hears about them.
     */
    public static void onEffectDownloaded(File file, EffectBean effectBean, String resourceKey, DownloadManager.DownloadListener listener, String path, long total, long current, DownloadState2 state) {
        if (state != DownloadState2.ING) {
            if (state == DownloadState2.SUCCESS) {
                // On SUCCESS the downloaded file is moved into its own parent directory and then
                // deleted; a failed move turns the state into FAIL.
                final boolean success = FileUtils.moveFile(file.getPath(), file.getParent());
                FileUtils.deleteFile(file);
                if (!success) {
                    state = DownloadState2.FAIL;
                }
                if (state == DownloadState2.FAIL) {
                    // FAIL is rechecked: if all materials are on disk it becomes SUCCESS,
                    // otherwise it is the chain's own state, since its entry is still in downloads
                    // at this point.
                    state = getDownloadState(effectBean);
                }
            }
            // Only terminal states free the key, so getDownloadState keeps reporting an unfinished
            // chain.
            if (state == DownloadState2.SUCCESS || state == DownloadState2.FAIL) {
                downloads.remove(resourceKey);
            }
            if (listener != null) {
                listener.onProgress(path, total, current, state);
            }
        }
    }

    // Picks the layer bean class for the numeric layer type; unknown types are skipped.
    public static void parseLayer(int type, String json, List<EffectLayerBean> layers) {
        Class<? extends EffectLayerBean> cls = null;
        switch (type) {
            case 1:
                cls = LutEffectLayer.class;
                break;

            case 2:
                cls = ImageEffectLayer.class;
                break;

            case 3:
                cls = VideoEffectLayer.class;
                break;

            case 4:
                cls = ShaderEffectLayer.class;
                break;

            case 5:
                cls = PrequelEffectLayer.class;
                break;

            case 6:
                cls = StickerEffectLayer.class;
                break;

            case 7:
                cls = SegmentEffectLayer.class;
                break;

            case 8:
                cls = MotionEffectLayer.class;
                break;

            case 9:
                cls = TextEffectLayer.class;
                break;

            case 10:
                cls = ToneEffectLayer.class;
                break;

            case 20:
                cls = BlurEffectLayer.class;
                break;

            case 21:
                cls = VariableEffectLayer.class;
                break;

            case 22:
                cls = KiraLayer.class;
                break;

            case 23:
                cls = DiscoStarLayer.class;
                break;

            case 24:
                cls = DiscoStarSubLayer.class;
                break;

            case 25:
                cls = StyleGroupLayer.class;
                break;
        }
        if (cls != null) {
            EffectLayerBean layer = JsonUtils.fromJson(json, cls);
            if (layer != null) {
                // The switch key is written onto the bean as its type, e.g. 20 yields a
                // BlurEffectLayer with type 20; a null parse adds nothing.
                layer.type = type;
                layers.add(layer);
            }
        }
    }

    /**
     * Entries that aren't objects are skipped silently; a missing type, or one that isn't an
     * Integer such as a type written as a string, is logged and skipped. Kept layers stay in array
     * order.
     */
    public static List<EffectLayerBean> parseLayers(JSONArray array) throws JSONException {
        final List<EffectLayerBean> layers = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); ++i) {
            final Object object = array.get(i);
            if (!(object instanceof JSONObject)) {
                continue;
            }
            final JSONObject layerInfo = (JSONObject) object;
            if (!layerInfo.has("type")) {
                Log.e("EffectConfigManager", "deserialize: No [type] => " + layerInfo.toString());
                continue;
            }
            final Object typeValue = layerInfo.get("type");
            if (!(typeValue instanceof Integer)) {
                Log.e("EffectConfigManager", "deserialize: invalid [type] => " + layerInfo.toString());
                continue;
            }
            parseLayer((Integer) typeValue, layerInfo.toString(), layers);
        }
        return layers;
    }

    /**
     * Returns null when there is no layers key, whereas an empty array gives an empty list; a
     * layers value that isn't an array fails the cast.
     */
    public static List<EffectLayerBean> parseLayersOf(JSONObject object) throws JSONException {
        if (!object.has("layers")) {
            return null;
        }
        return parseLayers((JSONArray) object.get("layers"));
    }

    /**
     * The main resource is always queued, extra files only when absent. The chain goes into
     * downloads before start so state queries during the download find it; a second call for the
     * same resource replaces the earlier entry.
     */
    public static void downloadEffect(EffectBean effectBean, DownloadManager.DownloadListener listener) {
        if (effectBean == null) {
            return;
        }
        DownloadChainBuilder chain = new DownloadChainBuilder();
        File mainFile = getMaterialLocalFile(effectBean.resource);
        String resourceKey = getMaterialUrl(effectBean.resource);
        chain.addFile(resourceKey, mainFile);
        if (effectBean.extraFiles != null) {
            for (String name : effectBean.extraFiles) {
                String url = EffectConfigManager.getMaterialUrl(name);
                File file = EffectConfigManager.getMaterialLocalFile(name);
                if (!file.exists()) {
                    chain.addFile(url, file);
                }
            }
        }
        DownloadStep download = chain.build();
        download.setListener(new EffectDownloadListener(mainFile, effectBean, resourceKey, listener));
        downloads.put(resourceKey, download);
        download.start();
    }

    /**
     * Files on disk take precedence: SUCCESS when the materials are present, FAIL when no chain is
     * registered, otherwise the chain's current state.
     */
    public static DownloadState2 getDownloadState(EffectBean effectBean) {
        if (isMaterialsReady(effectBean)) {
            return DownloadState2.SUCCESS;
        }
        String resourceKey = getMaterialUrl(effectBean.resource);
        DownloadStep download = downloads.get(resourceKey);
        if (download == null) {
            return DownloadState2.FAIL;
        }
        return download.getState();
    }

    public static File getCoverFile(String name) {
        return new File(coversDir, name);
    }

    /**
     * An empty name gives ""; a cover already on disk gives its local path, otherwise the
     * region-suffixed effect/covers/ name passed through ConfigHelper.resolveText.
     */
    public static String getCoverPath(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        final File file = getCoverFile(name);
        if (file.exists()) {
            return file.getPath();
        }
        return ConfigHelper.resolveText(ShaderDownloader.appendRegionSuffix("effect/covers/") + name);
    }

    public static File getMaterialFile(String name) {
        return new File(materialsDir, name);
    }

    public static String getMaterialPath(String name) {
        return new File(materialsDir, name).getPath();
    }

    /**
     * Every layer of every flavor must report its materials present in materialsDir and every
     * extra file must exist; a null bean or null flavors gives false, while an empty flavor list
     * passes.
     */
    public static boolean isMaterialsReady(EffectBean effectBean) {
        if (effectBean == null || effectBean.flavors == null) {
            return false;
        }
        for (EffectPreset flavor : effectBean.flavors) {
            for (EffectLayerBean effectLayer : flavor.layers) {
                if (!effectLayer.isMaterialsExist(EffectConfigManager.materialsDir)) {
                    return false;
                }
            }
        }
        if (effectBean.extraFiles != null) {
            for (String name : effectBean.extraFiles) {
                if (!new File(materialsDir, name).exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same relative string as getMaterialPathPrefix, passed through ConfigHelper.resolveText; it
     * is also the downloads key.
     */
    public static String getMaterialUrl(String name) {
        return ConfigHelper.resolveText("effect/materials/" + name);
    }

    public static File getMaterialLocalFile(String name) {
        return new File(materialsDir, name);
    }

    // Keeps only the digits of the name; -1 when there are none.
    private static int parseTrailingInt(final String input) {
        // Example: "frame12.png" gives 12 and "a1b2" also gives 12; a run of digits too large for
        // an int also falls back to -1.
        try {
            return Integer.parseInt(input.replaceAll("[^\\d]", ""));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Changes the given sets in place: rejected beans and presets are removed from their lists,
     * and makeup adjust params are stripped unless skipModeCheck is true. A set is returned only
     * when its condition passes and at least one bean with at least one preset remains.
     */
    public static List<EffectSet> filterSets(
            List<EffectSet> sets,
            PresetFilter extraFilter,
            boolean isImageMode,
            boolean skipModeCheck
    ) {
        final List<EffectSet> result = new ArrayList<>();
        for (EffectSet set : sets) {
            final boolean setValid = set != null && set.effectBeans != null && ConditionParser.evaluate(set.condition);
            if (!setValid) continue;
            final Iterator<EffectBean> beanIter = set.effectBeans.iterator();
            while (beanIter.hasNext()) {
                final EffectBean bean = beanIter.next();
                final boolean beanValid = bean != null && bean.flavors != null;
                if (!beanValid) {
                    beanIter.remove();
                    continue;
                }
                final Iterator<EffectPreset> iter = bean.flavors.iterator();
                while (true) {
                    if (!iter.hasNext()) {
                        break;
                    }
                    final EffectPreset preset = iter.next();
                    // A preset is removed when it is disabled for images in image mode, image-only
                    // in video mode, failing its condition, or flagged by extraFilter.
                    if (preset.imageDisable && isImageMode) {
                        iter.remove();
                    } else if (preset.isOnlyForImage() && !isImageMode) {
                        iter.remove();
                    } else if (ConditionParser.evaluate(preset.condition)) {
                        if (extraFilter != null && extraFilter.shouldRemove(preset)) {
                            iter.remove();
                        }
                    } else {
                        iter.remove();
                    }
                    // This runs for every visited preset, whether it was removed or kept.
                    if (!skipModeCheck && preset.adjustParamList != null) {
                        final Iterator<AdjustParam> it2 = preset.adjustParamList.iterator();
                        while (it2.hasNext()) {
                            if (TextUtils.equals(it2.next().id, "makeup")) {
                                it2.remove();
                            }
                        }
                    }
                }
                // A bean left with no presets is dropped, and a set left with no beans is not
                // added below.
                if (bean.flavors.isEmpty()) {
                    beanIter.remove();
                }
            }
            if (!set.effectBeans.isEmpty()) {
                result.add(set);
            }
        }
        return result;
    }

    public static List<EffectSet> filterSetsForMode(List<EffectSet> sets, boolean isImageMode) {
        return filterSets(sets, null, isImageMode, false);
    }

    /**
     * Camera sets are filtered as video mode with makeup params kept, and each preset for which
     * usedSegmentationType returns true is removed.
     */
    public static List<EffectSet> getCameraEffectSets() {
        final List<EffectSet> raw = loadEffectSets("camera_effect_sort.json", "camera_effect_set.json");
        return filterSets(raw, EffectPreset::usedSegmentationType, false, true);
    }

    /**
     * Filtered for the given mode, then reordered in place by SortConfigManager before returning.
     */
    public static List<EffectSet> getEffectSets(boolean isImageMode) {
        final List<EffectSet> raw = loadEffectSets("effect_sort.json", "effect_set.json");
        final List<EffectSet> filtered = filterSetsForMode(raw, isImageMode);
        SortConfigManager.getInstance().sortEffectList(filtered);
        return filtered;
    }

    /**
     * The two checks split at 370: 370 counts as legacy, 371 as new.
     */
    public boolean isLegacyVersion(int appVersion) {
        return appVersion <= 370;
    }

    public boolean isNewVersion(int appVersion) {
        return appVersion > 370;
    }

    /**
     * Double-checked locking creates one shared instance; the constructor is private.
     */
    public static EffectConfigManager getInstance() {
        if (instance == null) {
            synchronized (EffectConfigManager.class) {
                if (instance == null) {
                    instance = new EffectConfigManager();
                }
            }
        }
        return instance;
    }

    public static String getMaterialPathPrefix(String name) {
        return "effect/materials/" + name;
    }

    /**
     * Returns null for an empty name, a missing directory or an empty one; otherwise full paths
     * sorted by the digits in each name, so f2 comes before f10 and names without digits (-1) come
     * first.
     */
    public static List<String> listMaterialFiles(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            return null;
        }
        File dir = getMaterialFile(dirName);
        String[] files = dir.list();
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files, (a, b) -> parseTrailingInt(a) - parseTrailingInt(b));
        List<String> fullPaths = new ArrayList<>(files.length);
        String fullDirPath = getMaterialPath(dirName);
        for (String file1 : files) {
            fullPaths.add(fullDirPath + File.separator + file1);
        }
        return fullPaths;
    }

    private EffectConfigManager() {
    }

    /**
     * Loads once; if reading throws, effectDict stays null and a later call tries again.
     */
    public static void loadEffectDict() {
        if (effectDict == null) {
            try {
                effectDict = FileUtils.readJsonOrFallback("effect_dict.json", "effect/config/effect_dict.json", new TypeReference<Map<String, Localizable>>() {});
            } catch (Exception e) {
            }
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null id matches a bean whose identifier is
     * null.
     */
    public static boolean matchesIdentifier(String id, EffectBean bean) {
        final String beanId = bean.getIdentifier();
        return TextUtils.equals(id, beanId);
    }

    /**
     * Returning true removes the preset in filterSets.
     */
    private interface PresetFilter {
        boolean shouldRemove(EffectPreset preset);
    }
}
