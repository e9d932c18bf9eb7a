/*
 * Loads the app's content catalogue and settings and serves them from one shared instance. init
 * stores the Context and calls load, which parses four bundled JSON catalogues into categoryList
 * and stickers and then reads watermark, rating and trial flags from one SharedPreferences file.
 * Every method that uses context needs init to have run first. Stickers point at their category by
 * list index, so getStickerPack and getStickerMode read the category at sticker.type. Collage
 * templates and posters are parsed lazily from numbered asset files on first request, a network
 * callback refreshes rating and billing figures, and the last section forwards picture reads and
 * writes to PageCache.
 */
package com.welnolix.perfectme.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.content.SharedPreferences;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.util.NetworkUtil;
import com.welnolix.perfectme.util.RandomUtil;
import com.welnolix.perfectme.view.clip.CircleClipShape;
import com.welnolix.perfectme.view.clip.PolygonClipShape;
import com.welnolix.perfectme.view.clip.RectClipShape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    /**
     * Name of the single SharedPreferences file that holds every setting, trial stamp and user
     * code in this class.
     */
    public static final String SP_KEY = "perfectMeData";

    public enum Enum {
        MODE_SIZE, MODE_WIDTH, MODE_HEIGHT
    }

    /**
     * jsonPath and type are parallel arrays that loadType(i) reads at the same index, so they must
     * keep the same length and order. The type entry becomes the shopCategory of every category
     * parsed from that file.
     */
    private int[] jsonPath = {
            R.string.body_store,
            R.string.tattoo_store,
            R.string.filter_store,
            R.string.sticker_store,
    };

    private String[] type = {
            "body",
            "tattoo",
            "filter",
            "sticker",
    };

    private static DataManager dataManagerInst;
    private Context context;

    /**
     * A category's index in this list equals its packId, which its stickers store as their type.
     * The shown code only appends, so these indices stay valid.
     */
    public ArrayList<Category> categoryList = new ArrayList<>();
    public ArrayList<Sticker> stickers = new ArrayList<>();
    /**
     * Both stay null until getTemplateList or getPosterList builds them on its first call.
     */
    public ArrayList<CollageTemplate> templateList = null;
    public ArrayList<CollagePoster> postersList = null;

    /**
     * These mirror stored preferences, and the setters below update the field and the file
     * together.
     */
    public boolean waterMaskOn;

    public boolean waterMaskRemove;

    public boolean hasRated;

    /**
     * Creates the instance on first call. It holds no Context until init runs, so methods that use
     * context throw before then.
     */
    public static DataManager getInstance() {
        if(dataManagerInst == null) dataManagerInst = new DataManager();
        return dataManagerInst;
    }

    /**
     * The stored context is needed by load. updateRateLock then starts the remote refresh, which
     * finishes later.
     */
    public void init(Context context) {
        this.context = context;
        load();
        updateRateLock();
    }

    /**
     * Categories are parsed before loadTrialStatus because trial flags are looked up by category
     * name. A second call adds no duplicate categories, because parseJson skips types that are
     * already present.
     */
    public void load() {
        for (int i = 0; i < type.length; i++)
            loadType(i);
        loadSetting();
        loadTrialStatus();
    }

    private void loadType(int index) {
        // The resource string holds the asset path of this catalogue.
        String filePath = context.getString(jsonPath[index]);
        String json = FileUtil.getStringFromAsset(context, filePath);
        parseJson(json, type[index]);
    }

    /**
     * Arrays.asList returns a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public List<String> payCountry = Arrays.asList(new String[]{"US", "DE", "GB", "ES", "RU", "AU", "CA", "IT"});

    /**
     * Maps a category name to whether a trial stamp exists for it. It is filled by loadTrialStatus
     * and saveTrialStatus.
     */
    public Map<String, Boolean> trialStatus = new HashMap<>();

    /**
     * These defaults stay in place until updateRateLock gets a response, and remain unchanged if
     * the request fails.
     */
    public boolean isCanRate = false;
    public int billingRate = 50;
    public int likeRate = 0;
    public String storeUrl = "https://play.google.com/store/apps/details?id=com.ryzenrise.menscamera";
    public String shareUrl = "https://dl.example/as/config/perfectme/index.html";

    public boolean hasOpenGift = false;

    /**
     * Turns one catalogue array into Category entries and their stickers. A JSONException at any
     * point stops the rest of the array, but categories and stickers already added stay in the
     * lists.
     */
    private void parseJson(String json, String type) {
        try {
            JSONArray dataArray = new JSONArray(json);

            // Returns without changes if any category already carries this type as its
            // shopCategory, so repeated loads add nothing twice.
            for(int i = 0; i < categoryList.size(); i ++) {
                if(categoryList.get(i).shopCategory.equals(type)) return;
            }

            for (int i=0; i< dataArray.length(); i++) {
                JSONObject categoryObj = dataArray.getJSONObject(i);
                // packId is the index the new category is about to take. For example, with 7
                // categories loaded the next one gets 7.
                int packId = categoryList.size();
                String mode = categoryObj.getString("type");
                boolean isPro = false;
                // Only the value 1 marks a pack as PRO. getInt throws if the key is missing, which
                // ends parsing for this catalogue.
                if (categoryObj.getInt("PRO") == 1) {
                    isPro = true;
                }
                String name = categoryObj.getString("category");
                boolean isSpecial = false;
                // The mere presence of the blendMode key, whatever its value, marks every sticker
                // of this pack as special.
                if (categoryObj.has("blendMode")) isSpecial = true;
                Category category = new Category(packId, mode, isPro, name);
                category.shopCategory = type;
                categoryList.add(category);

                JSONArray child = categoryObj.getJSONArray("resource");
                parseChildJson(child, packId, isSpecial);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //解析子类
    private void parseChildJson(JSONArray childArray, int type, boolean isSpecial) throws JSONException {
        // The type parameter here is the pack index in categoryList, not a catalogue name.
        for(int j = 0; j < childArray.length(); j ++) {
            JSONObject stickerObj = childArray.getJSONObject(j);
            String categoryTag = stickerObj.getString("categoryTag");
            String imageName = stickerObj.getString("imageName");
            String thumbnail = stickerObj.getString("thumbnail");

            Sticker sticker;
            // A pack whose typeId is 11, the code getIdFromTypeName gives for Filter, gets
            // StickerFilter objects that carry isSpecial. All other packs get plain Sticker
            // objects.
            if(categoryList.get(type).typeId == 11) { //特殊filter(blend mode)
                // The id is packIndex * 1000 + position, so pack 3, item 5 gives 3005. Ids stay
                // distinct as long as a pack has fewer than 1000 items.
                sticker = new StickerFilter(type, type * 1000 + j, categoryTag, imageName, thumbnail, isSpecial);
            } else {
                sticker = new Sticker(type, type * 1000 + j, categoryTag, imageName, thumbnail);
            }

            stickers.add(sticker);
        }
    }

    /**
     * Linear search that needs both the id and the pack index to match. It returns the first
     * match, or null if there is none.
     */
    public Sticker getSticker(int id, int type) {
        Sticker sticker = null;
        for(Sticker sticker1 : stickers) {
            if(sticker1.id == id && sticker1.type == type) {
                sticker = sticker1;
                break;
            }
        }
        return sticker;
    }

    /**
     * Maps a category name, in English or in an escaped alternative spelling, to a code equal to
     * the matching EditManager EDIT_ constant, for example Face gives 3 like EDIT_FACE. Matching
     * is case-sensitive, so only lowercase sticker matches. Unknown names give 0, and null throws.
     */
    public static int getIdFromTypeName(String categoryName) {
        int categoryTypeID = 0;

        if (categoryName.equals("Abs") || categoryName.equals("\u9a6c\u7532\u7ebf")) {
            categoryTypeID = 2;
        } else if (categoryName.equals("Face")) {
            categoryTypeID = 3;
        } else if (categoryName.equals("Beard")) {
            categoryTypeID = 4;
        } else if (categoryName.equals("Tattoo") || categoryName.equals("\u7eb9\u8eab")) {
            categoryTypeID = 5;
        } else if (categoryName.equals("Filter") || categoryName.equals("\u6ee4\u955c")) {
            categoryTypeID = 11;
        } else if (categoryName.equals("sticker") || categoryName.equals("\u8d34\u7eb8")) {
            categoryTypeID = 12;
        } else if (categoryName.equals("dress_up") || categoryName.equals("\u88c5\u626e")) {
            categoryTypeID = 13;
        }

        return categoryTypeID;
    }

    /**
     * sticker.type is the pack index, so the category is read directly. An index outside the list
     * throws.
     */
    public static Category getStickerPack(Sticker sticker) {
        return DataManager.getInstance().categoryList.get(sticker.type);
    }

    /**
     * Counts the stickers of one pack by scanning every loaded sticker.
     */
    public static int getCategeryCount(int parType) {
        int count = 0;
        for(Sticker sticker : DataManager.getInstance().stickers) {
            if(sticker.type == parType) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Returns the typeId of the sticker's pack, found by the same index lookup as getStickerPack.
     */
    public static int getStickerMode(Sticker sticker) {
        return DataManager.getInstance().categoryList.get(sticker.type).typeId;
    }

    //返回type对应的国际化文字
    public String getInternationalType(String type) {
        // Only Tattoo, Filter and Abs are replaced with resource strings; any other name is
        // returned unchanged. A null name throws when the switch runs.
        switch (type) {
            case "Tattoo":
                type = context.getString(R.string.tattoo);
                break;
            case "Filter":
                type = context.getString(R.string.filters);
                break;
            case "Abs":
                type = context.getString(R.string.abs);
                break;
        }

        return type;
    }

    /**
     * Missing keys fall back to watermark on, not removed and not rated.
     */
    public void loadSetting() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        waterMaskOn = sharedPreferences.getBoolean("water_mask_on", true);
        waterMaskRemove = sharedPreferences.getBoolean("water_mask_remove", false);
        hasRated = sharedPreferences.getBoolean("has_rated", false);
    }

    /**
     * The field changes at once, while apply writes the file asynchronously.
     */
    public void setRated() {
        hasRated = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("has_rated", true);
        editor.apply();
    }

    /**
     * Fields change only inside the callback. A failure leaves them at their current values and is
     * only logged.
     */
    public void updateRateLock() {
        try {
            NetworkUtil.getRate(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("RATE", e.getMessage());
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once as a string, and the fields are then assigned in
                    // order. If a later key is missing, the earlier ones have already changed: a
                    // response without billingRate updates isCanRate and storeUrl but leaves
                    // billingRate and likeRate unchanged.
                    String result = response.body().string();
                    try {
                        Log.e("RATE", "SSSS");
                        JSONObject obj = new JSONObject(result);
                        isCanRate = obj.getBoolean("RateUnlock");

                        storeUrl = obj.getString("shareurl");

                        billingRate = obj.getInt("billingRate");
                        likeRate = obj.getInt("likeRate");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call, with true or false, also sets waterMaskRemove to true for good, both in memory
     * and on disk.
     */
    public void saveSetting(boolean isOn) {
        waterMaskOn = isOn;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("water_mask_on", isOn);
        editor.putBoolean("water_mask_remove", true);
        waterMaskRemove = true;
        editor.apply();
    }

    /**
     * Must run after the catalogues are parsed, since it visits categoryList. A category counts as
     * trialled when its name_trial stamp is nonzero, so a missing key or a stored 0 gives false.
     * Categories that share a name share one map entry.
     */
    public void loadTrialStatus() {
        long curTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        for(Category category : categoryList) {
            long trialTime = sharedPreferences.getLong(category.name + "_trial", 0);
            trialStatus.put(category.name, trialTime != 0);
        }
    }

    /**
     * Stores the current time as the stamp, so a later loadTrialStatus reads this name as
     * trialled.
     */
    public void saveTrialStatus(String name) {
        trialStatus.put(name, true);
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(name + "_trial", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Static and based on the application context, so it works before init. The value -1 marks
     * that no code is stored yet. The first call for a given name draws RandomUtil.randomAvg(1,
     * 100) and saves it, and later calls return that same number.
     */
    public static int getRandUserCode(String name) {
        SharedPreferences sharedPreferences = MyApplication.appContext.getSharedPreferences(DataManager.SP_KEY, Context.MODE_PRIVATE);
        int randUserCode = sharedPreferences.getInt("randUserCode" + name, -1);
        if(randUserCode == -1) {
            randUserCode = RandomUtil.randomAvg(1, 100);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("randUserCode" + name, randUserCode);
            editor.apply();
        }

        return randUserCode;
    }


    //------------------------collage
    public ArrayList<CollageTemplate> getTemplateList() {
        // The list is assigned before parsing, so it is built only once, and a file that failed is
        // not read again on later calls.
        if(templateList == null) {
            templateList = new ArrayList<>();
            for (int i = 1; i <= 9; i++) {
                // Reads templete_1 through templete_9. An exception in one file drops the rest of
                // that file's entries, and the loop goes on with the next file.
                String filePath = "collage/templete/templete_" + i + ".json";
                String jsonString;
                try {
                    jsonString = FileUtil.getStringFromAsset(context, filePath);

                    JSONArray dataArray = new JSONArray(jsonString);
                    for(int k = 0; k < dataArray.length(); k ++) {
                        JSONObject obj = dataArray.getJSONObject(k);
                        String thumbnailPath = obj.getString("thumbnail");
                        JSONArray frames = obj.getJSONArray("frames");
                        // The frame count is given when the template is created. Thumbnail paths
                        // in the JSON are relative to the collage folder.
                        CollageTemplate collageTemplate = new CollageTemplate(frames.length(), "collage/" + thumbnailPath);
                        for (int j = 0; j < frames.length(); j++) {
                            JSONObject item = frames.getJSONObject(j);

                            JSONArray origin = item.getJSONArray("origin");
                            JSONArray size = item.getJSONArray("size");
                            // Passes origin x, origin y, size width and size height in that order.
                            collageTemplate.addShape(new RectClipShape(origin.getInt(0), origin.getInt(1), size.getInt(0), size.getInt(1)));
                        }
                        templateList.add(collageTemplate);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return templateList;
    }

    /**
     * Follows the same build-once pattern as getTemplateList. Each poster has bottom frames, added
     * with addShape, and optional top frames, added with addShapeUpper.
     */
    public ArrayList<CollagePoster> getPosterList() {
        if (postersList == null) {
            postersList = new ArrayList<>();
            for (int i = 1; i <= 9; i++) {
                String filePath = "collage/poster/poster_" + i + ".json";
                String jsonString;
                try {
                    jsonString = FileUtil.getStringFromAsset(context, filePath);
                    JSONArray dataArray = new JSONArray(jsonString);
                    for(int k = 0; k < dataArray.length(); k ++) {
                        JSONObject obj = dataArray.getJSONObject(k);
                        String thumbnailPath = obj.getString("thumbnail");
                        String bgPath = obj.getString("bgName");
                        JSONObject framesObj = obj.getJSONObject("frames");
                        JSONArray frames = framesObj.getJSONArray("bottom");
                        // frameCount covers both layers, so 3 bottom and 2 top frames give 5.
                        int frameCount = frames.length();
                        if (framesObj.has("top")) {
                            JSONArray framesUpper = framesObj.getJSONArray("top");
                            frameCount += framesUpper.length();
                        }
                        CollagePoster collagePoster = new CollagePoster(frameCount,
                                "collage/" + thumbnailPath, "collage/" + bgPath);
                        // The poster joins the list before its shapes are added. If a frame fails
                        // to parse, the poster stays in the list with only the shapes added up to
                        // that point.
                        postersList.add(collagePoster);

                        for (int j = 0; j < frames.length(); j++) {
                            JSONObject item = frames.getJSONObject(j);

                            // maskType.type picks the shape: 1 is a circle, 0 a rectangle and 2 a
                            // polygon. Any other value adds no shape, so there can be fewer shapes
                            // than frameCount. Frames without maskType become rectangles.
                            if (item.has("maskType")) {
                                int type = item.getJSONObject("maskType").getInt("type");
                                if (type == 1) {
                                    JSONArray origin = item.getJSONArray("origin");
                                    JSONArray size = item.getJSONArray("size");
                                    // The centre is the origin plus half the width on both axes,
                                    // and the radius is half the width; the height is not read.
                                    // For example, origin [10, 20] and size [100, 80] give centre
                                    // (60, 70) and radius 50.
                                    collagePoster.addShape(new CircleClipShape(origin.getInt(0) + size.getInt(0) / 2, origin.getInt(1) + size.getInt(0) / 2, size.getInt(0) / 2));
                                } else if(type == 0) {
                                    JSONArray origin = item.getJSONArray("origin");
                                    JSONArray size = item.getJSONArray("size");
                                    collagePoster.addShape(new RectClipShape(origin.getInt(0), origin.getInt(1), size.getInt(0), size.getInt(1)));
                                } else if(type == 2) {
                                    JSONArray points = item.getJSONObject("maskType").getJSONArray("points");
                                    PolygonClipShape polygonClipShape = new PolygonClipShape();
                                    for(int m = 0; m < points.length(); m ++) {
                                        JSONArray point = points.getJSONArray(m);
                                        polygonClipShape.addPoint(point.getInt(0), point.getInt(1));
                                    }
                                    // initPath is called only after every point has been added.
                                    polygonClipShape.initPath();
                                    collagePoster.addShape(polygonClipShape);
                                }
                            } else {
                                JSONArray origin = item.getJSONArray("origin");
                                JSONArray size = item.getJSONArray("size");
                                collagePoster.addShape(new RectClipShape(origin.getInt(0), origin.getInt(1), size.getInt(0), size.getInt(1)));
                            }
                        }

                        // Top frames follow the same shape rules as the bottom ones, but are added
                        // to the upper layer.
                        if (framesObj.has("top")) {
                            JSONArray framesUpper = framesObj.getJSONArray("top");
                            for (int j = 0; j < framesUpper.length(); j++) {
                                JSONObject item = framesUpper.getJSONObject(j);

                                if (item.has("maskType")) {
                                    int type = item.getJSONObject("maskType").getInt("type");
                                    if (type == 1) {
                                        JSONArray origin = item.getJSONArray("origin");
                                        JSONArray size = item.getJSONArray("size");
                                        collagePoster.addShapeUpper(new CircleClipShape(origin.getInt(0) + size.getInt(0) / 2, origin.getInt(1) + size.getInt(0) / 2, size.getInt(0) / 2));
                                    } else if (type == 0) {
                                        JSONArray origin = item.getJSONArray("origin");
                                        JSONArray size = item.getJSONArray("size");
                                        collagePoster.addShapeUpper(new RectClipShape(origin.getInt(0), origin.getInt(1), size.getInt(0), size.getInt(1)));
                                    } else if (type == 2) {
                                        JSONArray points = item.getJSONObject("maskType").getJSONArray("points");
                                        PolygonClipShape polygonClipShape = new PolygonClipShape();
                                        for (int m = 0; m < points.length(); m++) {
                                            JSONArray point = points.getJSONArray(m);
                                            polygonClipShape.addPoint(point.getInt(0), point.getInt(1));
                                        }
                                        polygonClipShape.initPath();
                                        collagePoster.addShapeUpper(polygonClipShape);
                                    }
                                } else {
                                    JSONArray origin = item.getJSONArray("origin");
                                    JSONArray size = item.getJSONArray("size");
                                    collagePoster.addShapeUpper(new RectClipShape(origin.getInt(0), origin.getInt(1), size.getInt(0), size.getInt(1)));
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return postersList;
    }

    // ---- the older editor generation's picture calls (FaceMorphActivity, FaceBaseActivity), on the app's picture store ----
    /** Per-tool "used" marks of the current photo: PageCache's step slots. */
    public final int[] editFlags = PageCache.getInstance().stepCounts;

    /** The picture being edited. */
    public Bitmap getEditBitmap() {
        // Every picture read and write in this section goes through PageCache; DataManager keeps
        // no bitmap of its own.
        return PageCache.getInstance().getBackupBitmap();
    }

    /** A tool's result becomes the picture being edited. */
    public void setEditBitmap(Bitmap bitmap) {
        PageCache.getInstance().updateBitmap(bitmap, true);
    }

    /** The picture as it was opened. */
    public Bitmap getOriginalBitmap() {
        // Reads a different PageCache accessor from the one getEditBitmap uses.
        return PageCache.getInstance().getMainBitmapSafe();
    }

    /** The picture the AI doodle editor works on: the picture being edited. */
    public Bitmap getSourceBitmap() {
        // Returns the same picture as getEditBitmap, so the doodle editor and the other tools work
        // on one shared picture.
        return getEditBitmap();
    }

    /** The AI doodle editor's result becomes the picture being edited. */
    public void setResultBitmap(Bitmap bitmap) {
        // Writes through setEditBitmap, so the result reaches the same PageCache store.
        setEditBitmap(bitmap);
    }

    /** Stores the edit record of the current picture (PageCache's save bean). */
    public void save(com.welnolix.perfectme.bean.SaveBean saveBean) {
        // Hands the bean to PageCache.setSaveBean.
        PageCache.getInstance().setSaveBean(saveBean);
    }

    /** The AI face screen's photo mesh after a new photo was chosen: grid size and vertices. */
    public int meshWidth;
    public int meshHeight;
    public float[] meshVertices;

    /**
     * Sets all three values together. The vertex array is stored by reference, so later changes
     * the caller makes to it show here.
     */
    public void setMeshState(int meshWidth, int meshHeight, float[] meshVertices) {
        this.meshWidth = meshWidth;
        this.meshHeight = meshHeight;
        this.meshVertices = meshVertices;
    }
}
