/*
 * Holds the current intensity of each automatic face-retouch feature as mutable state on the enum
 * constants, so all callers share one set of values indexed by ordinal. Values are written through
 * updateValue, setValue or applyValues (from a config preset), and read through getValue and
 * isUsed. At save time, sendEvent and sendAutoEvent log events for each non-AUTO feature whose
 * value is nonzero. FRECKLES and CONTOUR pack a sub-style index into the same float as the
 * intensity. Preferences record which features were clicked and a random event group that is
 * chosen once and then reused.
 */
package app.beauty2;

import com.welnolix.perfectme.edit.SaveEvent;
import android.text.TextUtils;

import com.welnolix.perfectme.activity.gledit.GLAutoBeautyActivity;
import com.welnolix.perfectme.bean.beauty.BeautyConfig;
import com.welnolix.perfectme.data.EditHistory;

import java.util.Map;
import java.util.Random;

import analytics.events.EventLogger;
import app.util6.GeometryUtils;
import app.util6.PreferenceStore;
import body.shape.BodyConfigProvider;

public enum AutoBeautyType {

    AUTO(0, "", "auto"),
    CLEANSER(0, "", "acne"),
    SMOOTH(0, "FaceEdit", "smooth"),
    EVEN(0, "even", "even"),
    TEETH(0, "", "teeth"),
    LIPS_BRIGHTEN(0, "", "brightlips"),
    DARK_CIRCLES(0, "", "darkcircle", 0, true),
    EYEBAG(0, "Face_Edit", "eyebag"),
    NASOLABIAL(0, "Face_Edit", "nasolabial"),
    SKIN(0, "", "skin"),
    ANTIRED(0, "FaceEdit", "antired", 0, true),
    BRIGHTEN(0, "", "brighteye"),
    CONTOUR(0, "", "contour", 0, true),
    FRECKLES(0, "", "freckles", 0, true),
    HIGHLIGHT(0, "", "highlight"),
    MATTE(0, "", "matte"),
    TEXTURE(0, "", "texture"),
    MOLE(0, "", "mole");

    /**
     * Indexed by the stored event group; initAutoBeautyType keeps that group at 1 or 2, so lookups
     * give "B" or "C".
     */
    private static final String[] eventTypes = {"B", "B", "C"};
    /**
     * True for DARK_CIRCLES, ANTIRED, CONTOUR and FRECKLES, the constants built with true; read
     * through isNew.
     */
    private boolean newI;
    /**
     * Raw stored value; for FRECKLES and CONTOUR it is the intensity plus twice the sub-style
     * index.
     */
    private float value;
    /**
     * Baseline for isUsed, compareValues and reset; zero for every constant declared here.
     */
    private float defValue;


    /**
     * Key used in event names, in the clicked preference key and in config intensity maps.
     */
    private String content;
    /**
     * Event group for logEventPair in sendEvent; when it is empty, two simple events are logged
     * instead.
     */
    private String name;

    AutoBeautyType(float value, String name, String content) {
        this(value, name, content, 0, false);
    }

    AutoBeautyType(float value, String name, String content, float defValue, boolean newI) {
        this.value = value;
        this.name = name;
        this.content = content;
        this.defValue = defValue;
        this.newI = newI;
    }

    /**
     * Logs the click and sets a per-feature flag that hasClick reads back; both build the key from
     * content, so the prefixes must match.
     */
    public static void clicked(AutoBeautyType type) {
        EventLogger.logResourceKeyValue("faceedit_autobeauty_" + type.content + "_click", "resources");
        PreferenceStore.prefsEditor.putBoolean("auto_beauty_has_clicked_from8.0_" + type.content, true).apply();
    }

    /**
     * Skips AUTO (ordinal 0) and features with no content; the raw value is tested, so a packed
     * value such as 2.0 with zero intensity still logs.
     */
    public static void sendAutoEvent() {
        for (AutoBeautyType value : values()) {
            if (value.getValue() != 0 && value.ordinal() != 0 && !TextUtils.isEmpty(value.getContent())) {
                EventLogger.logResourceUseSimple("beauty_auto_" + getEventType() + "_" + value.getContent());
            }
        }
    }

    public static void sendEvent() {
        for (AutoBeautyType value : values()) {
            if (value.getValue() != 0) {
                if (value.ordinal() != 0) {
                    if (!TextUtils.isEmpty(value.getName())) {
                        EventLogger.logEventPair(value.getName(), "faceedit_auto_" + value.getContent() + "_done");
                    } else {
                        EventLogger.logResourceUseSimple("faceedit_auto_" + value.getContent() + "_done");
                        EventLogger.logResourceUseSimple("beauty_" + value.getContent() + "_done");
                    }
                    // Marks the save event mapped to this feature; ordinals with no entry in
                    // saveIndexMap are skipped.
                    Integer integer = GLAutoBeautyActivity.saveIndexMap.get(value.ordinal());
                    if (integer != null) {
                        SaveEvent.values()[integer].setSave(true);
                    }
                }
            }
        }
    }

    public static void updateValue(int ordinal, float value) {
        // Freckles and contour keep their selected sub-style in the value's multiples of 2
        if (ordinal == FRECKLES.ordinal() || ordinal == CONTOUR.ordinal()) {
            // The sub-style is read from the old value, so only the intensity changes: an old 2.3
            // gives sub-index 1, and a new 0.6 is stored as 2.6.
            value += getSubIndex(ordinal) * 2;
        }
        if (ordinal < values().length && ordinal >= 0) {
            values()[ordinal].setValue(value);
        }
    }

    /**
     * Sets every constant, AUTO included, to one raw value, discarding any packed sub-style.
     */
    public static void updateValue(float value) {
        for (AutoBeautyType type : values()) {
            type.setValue(value);
        }
    }

    /**
     * Compares only the intensity part (value % 2), so a stored 2.0 reads as unused.
     */
    public static boolean isUsed(int index) {
        return getValue(index) != getDefValue(index);
    }

    /**
     * Copies raw values, sub-styles included, by ordinal into as many slots as the array has.
     */
    public static void getValue(float[] values) {
        for (int i = 0; i < values().length; i++) {
            if (values.length > i) {
                values[i] = values()[i].getValue();
            }
        }
    }

    /**
     * Restores raw values by ordinal; extra array entries are ignored, and constants beyond the
     * array keep their values.
     */
    public static void setValue(float[] values) {
        for (int i = 0; i < values().length; i++) {
            if (values.length > i) {
                values()[i].setValue(values[i]);
            }
        }
    }

    /**
     * Strips the packed sub-style, so 2.6 returns about 0.6; out-of-range indices return 0. The
     * intensity must stay below 2 to remain separable.
     */
    public static float getValue(int index) {
        if (index < values().length && index >= 0) {
            return values()[index].getValue() % 2;
        }
        return 0;
    }

    /**
     * Integer part of value / 2, so 2.6 gives 1; unlike getValue(int), it does no range check.
     */
    public static int getSubIndex(int index) {
        return (int) (values()[index].getValue() / 2);
    }

    public static float getDefValue(int index) {
        if (index < values().length && index >= 0) {
            return values()[index].getDefValue();
        }
        return 0;
    }

    public static float[] getAllDefValue() {
        float[] values = new float[values().length];
        for (int i = 0; i < values().length; i++) {
            values[i] = values()[i].getDefValue();
        }
        return values;
    }

    public static float[] getAllValue() {
        final AutoBeautyType[] values = values();
        float[] ret = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            ret[i] = values[i].getValue();
        }
        return ret;
    }

    /**
     * Stops at the first feature, AUTO included, whose intensity differs from its default.
     */
    public static boolean hasUsed() {
        boolean hasUsed = false;
        for (AutoBeautyType e : values()) {
            if (isUsed(e.ordinal())) {
                hasUsed = true;
                break;
            }
        }
        return hasUsed;
    }

    /**
     * Auto beauty: the first image preset of the auto beauty config (male or female by the
     * profile) through applyValues. An empty or missing config leaves the values unchanged.
     */
    public static void setAutoBeauty() {
        BeautyConfig config = BodyConfigProvider.fromProfile(EditHistory.getInstance().getConfig()).getConfig();
        if (config.image != null && !config.image.isEmpty() && config.image.get(0).intensities != null) {
            applyValues(config.image.get(0).intensities);
        }
    }

    /**
     * Features other than AUTO take the map value for their content key, or 0 when the key is
     * absent; the raw value is replaced, so a packed sub-style is lost.
     */
    public static void applyValues(Map<String, Float> values) {
        for (AutoBeautyType e : values()) {
            if (e == AUTO) {
                continue;
            }
            if (values.containsKey(e.content)) {
                e.setValue(values.get(e.content));
            } else {
                e.setValue(0);
            }
        }
    }

    /**
     * Skips AUTO and fails at the first raw value not nearly equal to the mapped value, or to the
     * default when the key is absent.
     */
    public static boolean compareValues(Map<String, Float> values) {
        for (AutoBeautyType e : values()) {
            if (e == AUTO) {
                continue;
            }
            if (values.containsKey(e.content)) {
                if (!GeometryUtils.nearlyEqual(e.getValue(), values.get(e.content))) {
                    return false;
                }
            } else {
                if (!GeometryUtils.nearlyEqual(e.getValue(), e.getDefValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * AUTO keeps its value; every other feature returns to its default.
     */
    public static void reset() {
        for (AutoBeautyType e : values()) {
            if (e != AUTO) {
                e.setValue(e.defValue);
            }
        }
    }

    public static void clicked(int index) {
        if (index >= 0 && index < values().length) {
            clicked(values()[index]);
        }
    }

    public static boolean hasClick(AutoBeautyType type) {
        return PreferenceStore.getPrefs().getBoolean("auto_beauty_has_clicked_from8.0_" + type.content, false);
    }

    /**
     * A stored 1 or 2 is kept; anything else, including a missing value, is replaced by a random 1
     * or 2, which fixes the group for later calls.
     */
    public static void initAutoBeautyType() {
        if (PreferenceStore.getPrefs().getInt("auto_beauty_type_2", -1) >= 1 && PreferenceStore.getPrefs().getInt("auto_beauty_type_2", -1) <= 2) {
            return;
        }

        int type = new Random().nextInt(2) + 1;
        PreferenceStore.getEditor().putInt("auto_beauty_type_2", type).apply();
    }

    /**
     * Ensures a group is stored before reading it, then maps it through eventTypes.
     */
    public static String getEventType() {
        initAutoBeautyType();
        int type = PreferenceStore.getPrefs().getInt("auto_beauty_type_2", 1);
        return eventTypes[type];
    }

    public boolean isNew() {
        return newI;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getDefValue() {
        return defValue;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
