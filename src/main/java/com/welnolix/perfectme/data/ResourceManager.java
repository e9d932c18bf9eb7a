/*
 * Loads and holds the app's resource catalog in one lazily created singleton: init stores the
 * context, reads one bundled JSON group file into groups and items, restores flags from the
 * perfectMeData preferences, and requests remote config. Group records and their items are linked
 * by index, since each item's id and group lookup depend on the group's position in groups. Poster
 * layouts, poster groups and collage templates are parsed from JSON on first request and kept in
 * fields for later calls. The remote config callback writes feature flags into shared preferences
 * and sets the pro lucky rate for the device's region.
 */
package com.welnolix.perfectme.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.Localizable;
import com.welnolix.perfectme.bean.ProRateBean;

import app.util7.JsonUtils;
import app.shape2.CircleShape;
import app.shape2.PathShape;
import app.shape2.RectShape;
import app.util6.FileUtils;
import app.util6.PreferenceStore;
import app.util6.RegionChecker;
import app.util6.ResourcePaths;
import app.util6.WebpNameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: Management of app resources
 */
public class ResourceManager {
    /**
     * Static and set only by the remote config key sendCdnAnalyzer; it stays false until that
     * callback runs with the key present.
     */
    public static boolean cdnAnalyzerEnabled;
    /**
     * Created on the first getInstance call without a context, so init must run before any method
     * that reads context.
     */
    private static ResourceManager instance;
    private Context context;
    /**
     * Parallel to resourceTags: loadResourceGroup looks up the entry at index i with
     * context.getString to get an asset path, and labels the groups read from it with
     * resourceTags[i].
     */
    private int[] resourceIds = new int[]{
            2131886473,
            2131887553,
            2131886878,
            2131887502,
            2131886436,
            2131886262
    };
    /**
     * Index 4, "backdrop", is the only entry that loadState loads.
     */
    private String[] resourceTags = {
            "body",
            "tattoo",
            "filter",
            "sticker",
            "backdrop",
            "ai"
    };

    /**
     * One ItemRecord per parsed group; a group's id equals its position in this list, which
     * parseItems relies on when it calls groups.get(groupId).
     */
    public ArrayList groups = new ArrayList();
    /**
     * One BannerBean or subclass per item, in parse order; ids are groupId * 1000 + item index, so
     * the sixth item of group 2 gets 2005.
     */
    public ArrayList items = new ArrayList();
    /**
     * Both watermark flags are read from perfectMeData by loadPreferences, defaulting to on and
     * not removed.
     */
    public boolean waterMaskOn;
    public boolean waterMaskRemove;
    /**
     * Null until the first getCollageTemplates call, which fills it and keeps it even when some
     * template files fail to parse.
     */
    public ArrayList collageTemplates = null;
    public boolean hasRated;
    public List rateCountries = Arrays.asList("US", "DE", "GB", "ES", "RU", "AU", "CA", "IT");
    /**
     * Keyed by a group's extra; true when a nonzero trial start time is stored for it, filled by
     * loadTrialStates.
     */
    public Map trialStates = new HashMap();
    public String shareUrl = "https://play.google.com/store/apps/details?id=com.example.camera";
    public String webUrl = "https://cdn.example/app/index.html";
    public boolean loaded = false;

    /**
     * Filled lazily by getPosterGroups and reloaded whenever it is null or empty.
     */
    private LinkedHashMap posterGroups = null;
    /**
     * Replaced as a whole under its own lock by loadPosters; getPosters hands out copies of it.
     */
    public final ArrayList posters = new ArrayList();

    /**
     * Maps a category name to a numeric id by exact, case-sensitive match; where a branch tests
     * two literals either one gives the same id, so "Tattoo" and its alias both give 5. Unmatched
     * names give 0, and a null category throws NullPointerException.
     */
    public static int getCategoryId(String category) {
        int id = 0;// unknown
        if (category.equals("Abs") || category.equals("马甲线")) {
            id = 2;
        } else if (category.equals("Face")) {
            id = 3;
        } else if (category.equals("Beard")) {
            id = 4;
        } else if (category.equals("Tattoo") || category.equals("纹身")) {
            id = 5;
        } else if (category.equals("Filter") || category.equals("滤镜")) {
            id = 11;
        } else if (category.equals("sticker") || category.equals("贴纸")) {
            id = 12;
        } else if (category.equals("dress_up") || category.equals("装扮")) {
            id = 13;
        } else if (category.equals("ai")) {
            id = 21;
        } else if (category.equals("Cleavage") || category.equals("乳沟")) {
            id = 22;
        }
        return id;
    }

    /**
     * Lazy singleton; the first call creates the instance without a context, so callers still need
     * init.
     */
    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    /**
     * Returns the rate of the first ProRateBean whose containsCountry accepts the current region
     * code, so list order decides between overlapping ranges; a null list or no match gives 0.
     */
    private int getRateForCountry(List ranges) {
        if (ranges != null) {
            String countryCode = RegionChecker.getRegionCode();
            Iterator iterator = ranges.iterator();

            while (iterator.hasNext()) {
                ProRateBean range = (ProRateBean) iterator.next();
                if (range.containsCountry(countryCode)) {
                    return range.rate;
                }
            }
        }
        return 0;
    }

    /**
     * Reads the asset named by the string resource at this index and parses it under the tag at
     * the same index; an index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    private void loadResourceGroup(int index) {
        String jsonPath = context.getString(resourceIds[index]);

        String jsonString = FileUtils.readAssetText(context, jsonPath);

        String tag = resourceTags[index];
        parseGroups(jsonString, tag);
    }

    /**
     * Turns each item object into a bean appended to items. categoryTag, imageName and thumbnail
     * are required, so a missing one throws JSONException and stops the rest of this group and
     * every later group in the file; mask, color and pro fall back to empty, empty and false.
     */
    private void parseItems(JSONArray items, int groupId, boolean hasBlendParam, String unlockId) throws JSONException {
        for (int j = 0; j < items.length(); ++j) {
            JSONObject item = items.getJSONObject(j);
            String categoryTag = item.getString("categoryTag");
            String imageName = item.getString("imageName");
            String thumbnail = item.getString("thumbnail");
            String mask = "";
            String color = "";
            if (item.has("mask")) {
                mask = item.getString("mask");

            }
            if (item.has("color")) {
                color = item.getString("color");
            }

            boolean isPro = false;
            if (item.has("pro")) {
                isPro = item.getBoolean("pro");
            }
            BannerBean bannerBean;
            // The group must already sit at index groupId in groups, which parseGroups ensures by
            // adding it before calling here; groups whose nameHash is 11 need a "filter" string on
            // every item.
            if (((ItemRecord) groups.get(groupId)).nameHash == 11) {
                String filterType = item.getString("filter");
                bannerBean = new ExtendedBannerBean(groupId, groupId * 1000 + j, filterType, unlockId, categoryTag, imageName, thumbnail, hasBlendParam, isPro);
            } else if (((ItemRecord) groups.get(groupId)).extra.equals("ai") && !TextUtils.isEmpty(mask)) {
                bannerBean = new ExtendedItem(groupId, groupId * 1000 + j, unlockId, categoryTag, imageName, thumbnail, mask, color, isPro);
            } else {
                bannerBean = new BannerBean(groupId, groupId * 1000 + j, unlockId, categoryTag, imageName, thumbnail, isPro);
            }
            this.items.add(bannerBean);
        }
    }

    /**
     * Builds group records and their items from a JSON array; any JSONException is printed and
     * swallowed, keeping whatever groups and items were added before it.
     */
    private void parseGroups(String json, String tag) {
        try {
            JSONArray groups = new JSONArray(json);

            // A tag already present among loaded groups means this file was parsed before, so it
            // returns without adding duplicates; the JSON is parsed first, so malformed input is
            // still reported in that case.
            for (int i = 0; i < this.groups.size(); i++) {
                if (((ItemRecord) this.groups.get(i)).label.equals(tag)) {
                    return;
                }
            }

            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                // Taken before the add, so it equals the index the record gets in groups.
                int groupId = this.groups.size();
                String nameHash = group.getString("type");
                // PRO must be present and numeric, or getInt throws; only the value 1 marks the
                // group pro.
                boolean pro = group.getInt("PRO") == 1;
                String pathKey = group.getString("category");
                // Only the presence of blendMode matters here; its value is not read.
                boolean hasBlendParam = group.has("blendMode");
                String unlockId = "";
                if (group.has("unlockId")) {
                    unlockId = group.getString("unlockId");
                }

                ItemRecord groupItem = new ItemRecord(groupId, nameHash, pro, pathKey);
                groupItem.label = tag;
                // Added before parseItems so the lookup by groupId there finds this record.
                this.groups.add(groupItem);
                JSONArray items = group.getJSONArray("resource");
                parseItems(items, groupId, hasBlendParam, unlockId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads poster groups on first use, or again while the result is empty, passing the plain file
     * name and the bundled collage/poster path to FileUtils.readJsonOrFallback with a Jackson type
     * describing a map from name to Localizable.
     */
    public LinkedHashMap getPosterGroups() {
        if (posterGroups == null || posterGroups.size() == 0) {
            String filename = "collage/poster" + File.separator + "poster_groups.json";
            File downloaded = new File(context.getFilesDir(), "poster_groups.json");
            posterGroups = (LinkedHashMap) FileUtils.readJsonOrFallback(
                    "poster_groups.json",
                    filename,
                    new com.fasterxml.jackson.core.type.TypeReference<LinkedHashMap<String, Localizable>>() {
                    }
            );
        }
        return posterGroups;
    }

    /**
     * Loads posters if none are held yet and returns a new list, so callers can add or remove
     * entries without changing the cached list; the poster objects themselves are shared.
     */
    public ArrayList getPosters() {
        if (posters.size() == 0) {
            loadPosters();
        }
        return new ArrayList(posters);
    }

    /**
     * Reads templete_1 to templete_9 once; each file is caught separately, so a bad file drops
     * only its own remaining templates and later files still load. A failed file is not retried,
     * because the list is already non-null.
     */
    public ArrayList getCollageTemplates() {
        if (collageTemplates == null) {
            collageTemplates = new ArrayList();

            for (int i = 1; i <= 9; ++i) {
                String filename = "collage/templete/templete_" + i + ".json";

                try {
                    String json = FileUtils.loadShaderString(filename);
                    JSONArray items = new JSONArray(json);
                    for (int j = 0; j < items.length(); ++j) {
                        JSONObject item = items.getJSONObject(j);
                        String thumbnail = item.getString("thumbnail");
                        JSONArray frames = item.getJSONArray("frames");
                        boolean isPro = false;
                        if (item.has("pro")) {
                            isPro = item.getBoolean("pro");
                        }

                        // The frame count handed to the template is the frames array length, taken
                        // before any frame is added.
                        CollageTemplate template = new CollageTemplate(frames.length(), "collage/" + WebpNameUtil.toWebpName(thumbnail), isPro);

                        for (int k = 0; k < frames.length(); ++k) {
                            JSONObject frame = frames.getJSONObject(k);
                            JSONArray origin = frame.getJSONArray("origin");
                            JSONArray size = frame.getJSONArray("size");
                            // Template frames always have angle 0; origin gives x and y, size
                            // gives width and height.
                            RectShape r = new RectShape(origin.getInt(0), origin.getInt(1), size.getInt(0), size.getInt(1), 0);
                            template.addFrame(r);
                        }

                        collageTemplates.add(template);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return collageTemplates;
    }

    /**
     * Order matters: context is set first because loadState reads assets and preferences through
     * it.
     */
    public void init(Context context) {
        this.context = context;
        this.loadState();
        this.fetchRemoteConfig();
    }

    /**
     * Parses one poster file into CollectItem objects with their bottom and top frame shapes; a
     * missing required key throws JSONException and discards every poster already parsed from this
     * file.
     */
    public List parsePosters(String json) throws JSONException {
        JSONArray posterArray = new JSONArray(json);
        List posters = new ArrayList();

        for (int i = 0; i < posterArray.length(); ++i) {
            JSONObject item = posterArray.getJSONObject(i);
            String thumbnail = item.getString("thumbnail");
            String background = item.getString("bgName");
            JSONObject frames = item.getJSONObject("frames");
            JSONArray bottom = frames.getJSONArray("bottom");
            // The total counts bottom plus top frames, so 3 bottom and 1 top give 4, and it is
            // fixed before any frame type is checked.
            int total = bottom.length();
            if (frames.has("top")) {
                total += frames.getJSONArray("top").length();
            }
            String insUnlockStr = "";
            if (item.has("insUnlock")) {
                insUnlockStr = item.getString("insUnlock");
            }

            boolean isLocked = false;
            if (item.has("pro")) {
                isLocked = item.getBoolean("pro");
            }

            // A pro poster is unlocked when its insUnlock value matches the one stored under
            // click_ins_unlock_key; an empty insUnlock never unlocks, even when the stored value
            // is also empty.
            if (!TextUtils.isEmpty(insUnlockStr) && insUnlockStr.equals(PreferenceStore.prefs.getString("click_ins_unlock_key", ""))) {
                isLocked = false;
            }

            CollectItem collage = new CollectItem(total, "collage/" + WebpNameUtil.toWebpName(thumbnail), "collage/" + WebpNameUtil.toWebpName(background), isLocked);
            // The optional groupId and ratio values are stored in the collage's filter and name
            // fields.
            if (item.has("groupId")) {
                collage.filter = item.getString("groupId");
            }

            if (item.has("ratio")) {
                collage.name = item.getString("ratio");
            }

            if (!TextUtils.isEmpty(insUnlockStr)) {
                collage.setGroupName(insUnlockStr);
            }

            posters.add(collage);

            for (int j = 0; j < bottom.length(); ++j) {
                JSONObject frame = bottom.getJSONObject(j);
                int angle = 0;
                if (frame.has("angle")) {
                    angle = frame.getInt("angle");
                }

                JSONArray origin;
                JSONArray size;

                // maskType type 1 gives a circle, 0 a rectangle and 2 a polygon path; any other
                // type adds no frame, although it was counted in the total. A frame without
                // maskType is a rectangle.
                if (frame.has("maskType")) {
                    JSONObject maskType = frame.getJSONObject("maskType");
                    int type = maskType.getInt("type");
                    if (type == 1) {
                        origin = frame.getJSONArray("origin");
                        size = frame.getJSONArray("size");
                        // The circle uses only the width: origin (10, 20) with width 100 gives
                        // centre (60, 70) and radius 50, and the height is ignored.
                        CircleShape r = new CircleShape((float) origin.getInt(0) + (float) size.getInt(0) / 2, (float) origin.getInt(1) + (float) size.getInt(0) / 2, (float) size.getInt(0) / 2, angle);
                        collage.addBottomFrame(r);
                    } else if (type == 0) {
                        origin = frame.getJSONArray("origin");
                        size = frame.getJSONArray("size");
                        RectShape r = new RectShape(origin.getInt(0), origin.getInt(1), size.getInt(0), size.getInt(1), angle);
                        collage.addBottomFrame(r);
                    } else if (type == 2) {
                        JSONObject maskTypeObj = frame.getJSONObject("maskType");
                        JSONArray pointsJSonArr = maskTypeObj.getJSONArray("points");
                        PathShape r1 = new PathShape(angle);

                        for (int index = 0; index < pointsJSonArr.length(); ++index) {
                            JSONArray point = pointsJSonArr.getJSONArray(index);
                            r1.addPoint(point.getInt(0), point.getInt(1));
                        }

                        // Points are added in array order, then buildPath runs once before the
                        // shape is handed to the collage.
                        r1.buildPath();
                        collage.addBottomFrame(r1);
                    }
                } else {
                    origin = frame.getJSONArray("origin");
                    size = frame.getJSONArray("size");
                    RectShape r = new RectShape(origin.getInt(0), origin.getInt(1), size.getInt(0), size.getInt(1), angle);
                    collage.addBottomFrame(r);
                }
            }

            // Top frames follow the same shape rules as bottom frames and are added after them.
            if (frames.has("top")) {
                JSONArray originA = frames.getJSONArray("top");

                for (int originA_length = 0; originA_length < originA.length(); ++originA_length) {
                    JSONObject frame = originA.getJSONObject(originA_length);
                    int angle = 0;
                    if (frame.has("angle")) {
                        angle = frame.getInt("angle");
                    }

                    if (frame.has("maskType")) {
                        JSONObject maskType = frame.getJSONObject("maskType");
                        int type = maskType.getInt("type");
                        JSONArray origin;
                        if (type == 1) {
                            origin = frame.getJSONArray("origin");
                            JSONArray size = frame.getJSONArray("size");
                            // Here the halving is integer division done before the cast, so a
                            // width of 101 gives radius 50, whereas the bottom-frame branch gives
                            // 50.5.
                            CircleShape circle = new CircleShape((float) (origin.getInt(0) + size.getInt(0) / 2), (float) (origin.getInt(1) + size.getInt(0) / 2), (float) (size.getInt(0) / 2), angle);
                            collage.addTopFrame(circle);
                        } else if (type == 0) {
                            origin = frame.getJSONArray("origin");
                            JSONArray size = frame.getJSONArray("size");
                            RectShape rect = new RectShape(origin.getInt(0), origin.getInt(1), size.getInt(0), size.getInt(1), angle);
                            collage.addTopFrame(rect);
                        } else if (type == 2) {
                            JSONObject maskTypeObj = frame.getJSONObject("maskType");
                            JSONArray points = maskTypeObj.getJSONArray("points");
                            PathShape path = new PathShape(angle);

                            for (int index = 0; index < points.length(); ++index) {
                                JSONArray point = points.getJSONArray(index);
                                path.addPoint(point.getInt(0), point.getInt(1));
                            }

                            path.buildPath();
                            collage.addTopFrame(path);
                        }
                    } else {
                        JSONArray origin = frame.getJSONArray("origin");
                        JSONArray size = frame.getJSONArray("size");
                        RectShape rect = new RectShape(origin.getInt(0), origin.getInt(1), size.getInt(0), size.getInt(1), angle);
                        collage.addTopFrame(rect);
                    }
                }
            }
        }

        return posters;
    }

    /**
     * Parses poster_1 to poster_9 in order into a local list, then swaps it into posters under the
     * posters lock, so code synchronizing on posters never sees a half-filled list.
     */
    public void loadPosters() {
        List loadedPosters = new ArrayList();

        String assetPath;
        String filename;
        for (int order = 1; order <= 9; ++order) {
            assetPath = "collage/poster/poster_" + order + ".json";

            try {
                // When FileUtils.assetOrFileExists accepts the plain file name, the internal copy
                // is read first; if reading or parsing it throws, the bundled asset under
                // collage/poster is parsed instead.
                if (FileUtils.assetOrFileExists("poster_" + order + ".json")) {
                    try {
                        String content = FileUtils.readInternalFileText(MyApplication.appContext, "poster_" + order + ".json");
                        List parsed = parsePosters(content);
                        loadedPosters.addAll(parsed);
                    } catch (Exception e) {
                        // the downloaded copy failed, use the bundled one
                        filename = FileUtils.loadShaderString(assetPath);
                        List parsed = parsePosters(filename);
                        loadedPosters.addAll(parsed);
                    }
                } else {
                    filename = FileUtils.loadShaderString(assetPath);
                    List parsed = parsePosters(filename);
                    loadedPosters.addAll(parsed);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        synchronized (this.posters) {
            this.posters.clear();
            this.posters.addAll(loadedPosters);
        }
    }

    /**
     * Groups must be loaded before loadTrialStates, which iterates over them; only resource index
     * 4 is loaded here.
     */
    public void loadState() {
        loadResourceGroup(4);
        loadPreferences();
        this.loadTrialStates();
    }

    public void loadPreferences() {
        SharedPreferences preferences = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE);
        waterMaskOn = preferences.getBoolean("water_mask_on", true);
        waterMaskRemove = preferences.getBoolean("water_mask_remove", false);
        hasRated = preferences.getBoolean("has_rated", false);
    }

    /**
     * Records for each group whether a nonzero value is stored under its extra plus "_trial" in
     * perfectMeData; groups that share an extra share one entry.
     */
    public void loadTrialStates() {
        long now = System.currentTimeMillis();
        SharedPreferences preferences = context.getSharedPreferences("perfectMeData", Context.MODE_PRIVATE);

        Iterator iterator = groups.iterator();
        while (iterator.hasNext()) {
            ItemRecord item = (ItemRecord) iterator.next();
            long start = preferences.getLong(item.extra + "_trial", 0L);
            trialStates.put(item.extra, start != 0L);
        }
    }

    /**
     * Registers a callback with ResourcePaths.loadConfig; when it runs, optional keys are copied
     * into shared preferences with apply, which writes in the background.
     */
    public void fetchRemoteConfig() {
        try {
            ResourcePaths.loadConfig((Consumer<String>) json -> {
                try {
                    JSONObject config = new JSONObject(json);

                    if (config.has("mainRate")) {
                        PreferenceStore.prefsEditor.putBoolean("need_show_main_page_show_rate", config.getBoolean("mainRate")).apply();
                    }
                    // shareurl is required: if it is missing, getString throws and every key after
                    // it is skipped, while mainRate, handled earlier, has already been saved.
                    shareUrl = config.getString("shareurl");
                    if (config.has("isEnableChris")) {
                        PreferenceStore.prefsEditor.putBoolean("enable_chris", config.getBoolean("isEnableChris")).apply();
                    }
                    if (config.has("isEnableNewYear")) {
                        PreferenceStore.prefsEditor.putBoolean("enable_ny", config.getBoolean("isEnableNewYear")).apply();
                    }
                    if (config.has("isEnableCountDown")) {
                        PreferenceStore.prefsEditor.putBoolean("enable_cd", config.getBoolean("isEnableCountDown")).apply();
                    }
                    if (config.has("isEnableThanksgiving")) {
                        PreferenceStore.prefsEditor.putBoolean("enable_tg", config.getBoolean("isEnableThanksgiving")).apply();
                    }
                    if (config.has("questionnaire")) {
                        PreferenceStore.prefsEditor.putBoolean("questionnaire_show", config.getBoolean("questionnaire")).apply();
                    }
                    if (config.has("show_ins_pop")) {
                        PreferenceStore.prefsEditor.putBoolean("show_ins_pop", config.getBoolean("show_ins_pop")).apply();
                    }
                    List rateCountries = null;
                    if (config.has("pro_rate_list")) {
                        // Parses the list into ProRateBean objects and passes the first rate that
                        // matches the current region, or 0, to ProManager; this local list shadows
                        // the rateCountries field, which stays unchanged.
                        rateCountries = (List) JsonUtils.fromJsonGeneric(config.getString("pro_rate_list"), ArrayList.class, ProRateBean.class);
                        int rate = getRateForCountry(rateCountries);
                        ProManager.getInstance().setLuckyRate(rate);
                    }
                    config.has("morphVersion");
                    if (config.has("sendCdnAnalyzer")) {
                        cdnAnalyzerEnabled = config.getBoolean("sendCdnAnalyzer");
                    }
                    if (config.has("showStoryArt")) {
                        PreferenceStore.prefsEditor.putBoolean("show_story_art", config.getBoolean("showStoryArt")).apply();
                    }
                    if (config.has("showCommonRate")) {
                        PreferenceStore.prefsEditor.putBoolean("show_common_rate", config.getBoolean("showCommonRate")).apply();
                    }
                    // Stored as an int, unlike the boolean flags above; a non-numeric value makes
                    // getInt throw, and the inner handler catches it.
                    if (config.has("usSplashPlanAv8_2")) {
                        PreferenceStore.prefsEditor.putInt("v8_2_us_splash_plan_a", config.getInt("usSplashPlanAv8_2")).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
