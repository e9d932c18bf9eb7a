/*
 * Holds one downloadable effect entry and builds it from JSON through the custom
 * EffectDeserializer. The deserializer copies top-level String and int fields by reflection, reads
 * the name with JsonUtil and extraFiles with fastjson, then rebuilds each flavor with org.json.
 * Each layer object in a flavor becomes the EffectLayerBean subclass chosen by its numeric type.
 * The query methods walk flavors and their layers to answer questions about adjustability,
 * landmark and segmentation needs and image-only use. They delegate the per-flavor checks to
 * EffectPreset and combine the answers across the list.
 */
package com.welnolix.perfectme.bean.effect;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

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
import com.welnolix.perfectme.bean.effect.layer.TextEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.ToneEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.VariableEffectLayer;
import com.welnolix.perfectme.bean.effect.layer.VideoEffectLayer;
import com.welnolix.perfectme.data.ProPriceManager;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.prilaren.utils.JsonUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson routes every EffectBean read through EffectDeserializer, so a field added here is filled
 * only if that deserializer handles it: String and int fields automatically, any other type only
 * by explicit code.
 */
@JsonDeserialize(using = EffectBean.EffectDeserializer.class)
public class EffectBean {
    /**
     * 特效列表的id
     */
    public String id;
    /**
     * 状态，1表示Pro特效
     */
    public int pro;
    /**
     * 下载的资源名称
     */
    public String resource;
    /**
     * 封面资源名称
     */
    public String cover;
    /**
     * Localized title; getNameByLanguage returns an empty string when this is null.
     */
    public EffectName name;
    /**
     * Null when the JSON has no flavors key or an empty array; otherwise it holds only the flavors
     * that had a layers key, and every query method below checks it for null first.
     */
    public List<EffectPreset> flavors;
    /** Resource names downloaded along with resource. */
    public List<String> extraFiles;

    @JsonIgnore
    public boolean lastEdit;
    @JsonIgnore
    public LastEffectEditBean lastEditBean;
    @JsonIgnore
    public boolean collected;
    /**
     * 是否已经加载进内存的封面
     */
    @JsonIgnore
    public boolean coverLoaded;
    /**
     * 显示坑位文字颜色
     */
    @JsonIgnore
    public String colorStr = "#FFFFFF";
    /**
     * 特效所在的组名字
     */
    @JsonIgnore
    public String groupName;
    @JsonIgnore
    public boolean invalid;

    @JsonIgnore
    public String getIdentifier() {
        return id;
    }

    /** A shallow copy: the name, flavors and extraFiles objects are shared. */
    @JsonIgnore
    public EffectBean copy() {
        EffectBean bean = new EffectBean();
        bean.id = id;
        bean.pro = pro;
        bean.resource = resource;
        bean.cover = cover;
        bean.name = name;
        bean.flavors = flavors;
        bean.extraFiles = extraFiles;
        bean.lastEdit = lastEdit;
        // lastEditBean is shared as well, so changes made through either bean's lastEditBean show
        // in both.
        bean.lastEditBean = lastEditBean;
        bean.collected = collected;
        bean.coverLoaded = coverLoaded;
        bean.colorStr = colorStr;
        bean.groupName = groupName;
        bean.invalid = invalid;
        return bean;
    }

    /**
     * Returns true as soon as any layer of any flavor reports an adjust parameter. It expects
     * every preset's layers to be non-null, which the deserializer guarantees for the flavors it
     * adds.
     */
    @JsonIgnore
    public boolean canAdjust() {
        if (flavors == null) {
            return false;
        }
        for (EffectPreset preset : flavors) {
            List<EffectLayerBean> layers = preset.layers;
            for (EffectLayerBean layer : layers) {
                if (layer.hasAdjustParam()) {
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    public String getNameByLanguage() {
        return name != null ? name.getByLanguage() : "";
    }

    /**
     * Matches ids exactly; a null or empty id is never found, even when a preset has an empty id.
     */
    @JsonIgnore
    public boolean flavorExist(String flavorId) {
        if (TextUtils.isEmpty(flavorId))
            return false;
        if (flavors == null)
            return false;
        for (EffectPreset preset : flavors) {
            if (flavorId.equals(preset.id))
                return true;
        }
        return false;
    }

    /**
     * Same lookup as flavorExist but returns the preset itself, so with duplicate ids the earlier
     * one in the list wins.
     */
    @JsonIgnore
    public EffectPreset getFlavorById(String flavorId) {
        if (TextUtils.isEmpty(flavorId))
            return null;
        if (flavors == null)
            return null;
        for (EffectPreset preset : flavors) {
            if (flavorId.equals(preset.id))
                return preset;
        }
        return null;
    }

    /**
     * Returns the first non-null preset not disabled for the requested medium, checking
     * imageDisable for photos and videoDisable otherwise. Example: flavors [A with videoDisable,
     * B] give A for a photo and B for a video; the result is null if none qualifies.
     */
    @JsonIgnore
    public EffectPreset getFirstFlavor(boolean isPhoto) {
        if (flavors == null || flavors.isEmpty()) {
            return null;
        }
        for (EffectPreset preset : flavors) {
            if (preset != null) {
                if (isPhoto && !preset.imageDisable) {
                    return preset;
                }
                if (!isPhoto && !preset.videoDisable) {
                    return preset;
                }
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive comparison, so a null groupName gives false.
     */
    @JsonIgnore
    public boolean isHotPackageBean() {
        return "Hot".equals(groupName);
    }

    @JsonIgnore
    public boolean isProEffect() {
        return pro == 1;
    }

    /**
     * Only pro equal to 1 marks an effect as paid, which then also needs
     * ProPriceManager.hasAnyPaidPlan() to be true; any other pro value is usable outright.
     */
    @JsonIgnore
    public boolean canUse() {
        return !isProEffect() || ProPriceManager.hasAnyPaidPlan();
    }

    /**
     * True if any flavor has a layer with landmark type 4, 5 or 6, as decided by EffectPreset.
     */
    @JsonIgnore
    public boolean usedSegmentationType() {
        if (flavors == null) {
            return false;
        }
        for (EffectPreset preset : flavors) {
            if (preset.usedSegmentationType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first value other than 1 found across flavors in list order, or 1 if every
     * flavor yields 1 or there are none. Example: flavors giving 1, 3, 2 return 3, and the second
     * flavor stops the loop.
     */
    @JsonIgnore
    public int usedLandmarkType() {
        if (flavors == null) {
            return 1;
        }
        int res = 1;
        for (EffectPreset preset : flavors) {
            res = preset.usedLandmarkType();
            if (res != 1) {
                break;
            }
        }
        return res;
    }

    /**
     * A single image-only flavor marks the whole effect as image-only; the per-flavor rule,
     * including the CPU tier check, lives in EffectPreset.isOnlyForImage.
     */
    @JsonIgnore
    public boolean isOnlyForImage() {
        if (flavors == null) {
            return false;
        }
        for (EffectPreset preset : flavors) {
            if (preset.isOnlyForImage()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads scalar fields by reflection, then name and extraFiles with dedicated parsers, then
     * flavors and layers with org.json. Any exception in these steps is printed and rethrown as an
     * IOException, so a flavor without an id fails the whole bean, while bad layer entries are
     * only skipped.
     */
    public static class EffectDeserializer extends JsonDeserializer<EffectBean> {
        @Override
        public EffectBean deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
            EffectBean contract = new EffectBean();
            try {
                // getFields returns only public fields, and it includes those marked @JsonIgnore,
                // because the annotation is not consulted here.
                Field[] fields = contract.getClass().getFields();
                JsonNode node = p.getCodec().readTree(p);
                for (Field field : fields) {
                    // Only String and int fields are assigned: Strings come from asText and ints
                    // from asInt. Boolean fields pass this test but are never set, and name,
                    // flavors and extraFiles are handled below. A colorStr or groupName key in the
                    // JSON would therefore also be copied.
                    if (field.getType().isPrimitive() || field.getType() == String.class) {
                        JsonNode node1 = node.get(field.getName());
                        if (node1 != null) {
                            if (field.getType() == String.class) {
                                field.set(contract, node1.asText());
                            } else {
                                if (field.getType() == int.class || field.getType() == Integer.class) {
                                    // asInt yields 0 for text that does not parse as a number, so
                                    // a malformed pro value leaves the effect free.
                                    field.setInt(contract, node1.asInt());
                                }
                            }
                        }
                    }
                }
                JsonNode nameNode = node.get("name");
                if (nameNode != null) {
                    EffectName effectName = JsonUtil.readValue(nameNode.toString(), EffectName.class);
                    // A null result from JsonUtil.readValue is replaced with an empty EffectName,
                    // so name is non-null whenever the key is present.
                    contract.name = effectName == null ? new EffectName() : effectName;
                }

                JsonNode extraNode = node.get("extraFiles");
                if (extraNode != null) {
                    // The Jackson node is turned back into text so that fastjson can parse it into
                    // a list of strings.
                    contract.extraFiles = JSON.parseArray(extraNode.toString(), String.class);
                }

                JsonNode pathsNode = node.get("flavors");
                if (pathsNode != null) {
                    String flavorJson = pathsNode.toString();
                    // The list is created only for a non-empty array, so an empty flavors array
                    // leaves flavors null rather than empty.
                    JSONArray jsonArray = new JSONArray(flavorJson);
                    if (jsonArray.length() > 0) {
                        contract.flavors = new ArrayList<>(jsonArray.length());
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object o = jsonArray.get(i);
                        // Array entries that are not objects are skipped without logging.
                        if (o instanceof JSONObject) {
                            JSONObject flavorObject = (JSONObject) o;
                            EffectPreset flavor = new EffectPreset();
                            // getString throws when id is absent, which aborts the whole bean
                            // through the catch below.
                            flavor.id = flavorObject.getString("id");
                            if (flavorObject.has("cover")) {
                                flavor.cover = flavorObject.getString("cover");
                            }
                            // optBoolean gives false for a missing key, so a flavor is enabled for
                            // both photo and video by default.
                            flavor.imageDisable = flavorObject.optBoolean("imageDisable");
                            flavor.videoDisable = flavorObject.optBoolean("videoDisable");
                            if (flavorObject.has("condition")) {
                                flavor.setCondition(flavorObject.getString("condition"));
                            }
                            if (flavorObject.has("adjustParamList")) {
                                JSONArray adjustParamListArray = flavorObject.getJSONArray("adjustParamList");
                                String adjustParamListStr = adjustParamListArray.toString();
                                // adjustParamList stays null when the key is absent, matching its
                                // @Nullable declaration.
                                flavor.adjustParamList = JSON.parseArray(adjustParamListStr, AdjustParam.class);
                            }
                            List<EffectLayerBean> layers = deserializeLayers(flavorObject);
                            // A flavor without a layers key is dropped and never reaches flavors.
                            // If every flavor is dropped, flavors is an empty list, not null.
                            if (layers == null) {
                                continue;
                            }
                            flavor.layers = layers;
                            contract.flavors.add(flavor);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The caught exception is printed but not set as the cause, so callers see only
                // this message.
                throw new IOException("deserialize failed");
            }
            return contract;
        }

        /**
         * Returns null only when the layers key is absent; otherwise it returns a list, possibly
         * empty, in JSON order. A layers value that is not an array makes the cast throw, which
         * the caller's catch turns into an IOException.
         */
        private List<EffectLayerBean> deserializeLayers(JSONObject flavorObject) throws JSONException {
            if (!flavorObject.has("layers")) {
                return null;
            }
            JSONArray layersArray = (JSONArray) flavorObject.get("layers");
            List<EffectLayerBean> elbList = new ArrayList<>(layersArray.length());
            for (int j = 0; j < layersArray.length(); j++) {
                Object oLayer = layersArray.get(j);
                if (!(oLayer instanceof JSONObject)) {
                    continue;
                }
                JSONObject layerObject = (JSONObject) oLayer;
                if (!layerObject.has("type")) {
                    Log.e(EffectDeserializer.class.getSimpleName(), "deserialize: No [type] => " + layerObject.toString());
                    continue;
                }
                Object o = layerObject.get("type");
                // org.json stores small JSON integers as Integer, so a type written as a string
                // such as "1", or as a fractional number, fails this check and the layer is logged
                // and skipped.
                if (!(o instanceof Integer)) {
                    Log.e(EffectDeserializer.class.getSimpleName(), "deserialize: invalid [type] => " + layerObject.toString());
                    continue;
                }
                int type = (int) o;
                deserializeLayerByType(type, layerObject.toString(), elbList);
            }
            return elbList;
        }

        /**
         * Maps a layer type code to its EffectLayerBean subclass. Codes 11 to 19, and any value
         * outside 1..10 and 20..24, give no class, and the layer is dropped without a log.
         */
        private void deserializeLayerByType(int type, String json, List<EffectLayerBean> beans) {
            Class clazz = null;
            switch (type) {
                case 1:
                    clazz = LutEffectLayer.class;
                    break;
                case 2:
                    clazz = ImageEffectLayer.class;
                    break;
                case 3:
                    clazz = VideoEffectLayer.class;
                    break;
                case 4:
                    clazz = ShaderEffectLayer.class;
                    break;
                case 5:
                    clazz = PrequelEffectLayer.class;
                    break;
                case 6:
                    clazz = StickerEffectLayer.class;
                    break;
                case 7:
                    clazz = SegmentEffectLayer.class;
                    break;
                case 8:
                    clazz = MotionEffectLayer.class;
                    break;
                case 9:
                    clazz = TextEffectLayer.class;
                    break;
                case 10:
                    clazz = ToneEffectLayer.class;
                    break;
                case 20:
                    clazz = BlurEffectLayer.class;
                    break;
                case 21:
                    clazz = VariableEffectLayer.class;
                    break;
                case 22:
                    clazz = KiraLayer.class;
                    break;
                case 23:
                    clazz = DiscoStarLayer.class;
                    break;
                case 24:
                    clazz = DiscoStarSubLayer.class;
                    break;
            }
            if (clazz == null) {
                return;
            }
            // The layer JSON is read again by JsonUtil into the chosen class, and a null result
            // drops the layer. type is then set to the dispatch code, so each bean carries the
            // value that selected its class.
            EffectLayerBean layerBean = (EffectLayerBean) JsonUtil.readValue(json, clazz);
            if (layerBean != null) {
                layerBean.type = type;
                beans.add(layerBean);
            }
        }
    }

}
