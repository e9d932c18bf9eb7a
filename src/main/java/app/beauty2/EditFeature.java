/*
 * Pairs each edit feature's name with a SKU string, and getSku finds a SKU by name. Several
 * features share one SKU. The AUTO name is built once, when the enum is first loaded, from the
 * auto-beauty event group, so loading this enum reads preferences and may write them.
 */
package app.beauty2;

public enum EditFeature {
    /**
     * Declaration order matters to getSku, which returns the SKU of the first constant whose name
     * matches.
     */
    ABS("abs", "com.welnolix.perfectme.abs"),
    TATTOOS("tattoos", "com.welnolix.perfectme.tattoos"),
    MALE_TATTOOS("male_tattoos", "com.welnolix.perfectme.tattoos"),
    AD("ad", "com.welnolix.perfectme.removeads"),
    BACKDROP("backdrop", "com.welnolix.perfectme.backdrop"),
    SKIN("paint", "com.welnolix.perfectme.skin"),
    BODY_SMOOTH("bodysmooth", "only.pro"),
    NASOLABIAL("nasolabial", "com.welnolix.perfectme.faceretouch"),
    EYEBAG("eyebag", "com.welnolix.perfectme.faceretouch"),
    TEETH("teeth", "com.welnolix.perfectme.faceretouch"),
    BRIGHTEN("brighten", "com.welnolix.perfectme.faceretouch"),
    LIPS_BRIGHTEN("brightlips", "com.welnolix.perfectme.faceretouch"),
    WAIST("waistfreeze", "com.welnolix.perfectme.freeze"),
    FIRM("firm", "com.welnolix.perfectme.faceretouch"),
    EYEBROW("eyebrow", "com.welnolix.perfectme.faceretouch"),
    NOSE("nose", "com.welnolix.perfectme.faceretouch"),
    LIPS("lips", "com.welnolix.perfectme.faceretouch"),
    HIGHLIGHT("highlight", "com.welnolix.perfectme.faceretouch"),
    MATTE("matte", "com.welnolix.perfectme.faceretouch"),
    EYE("eye", "com.welnolix.perfectme.faceretouch"),
    CLEAVAGE("cleavage", "com.welnolix.perfectme.cleavage"),
    CLAVICLE("clavicle", "com.welnolix.perfectme.vippack"),
    PECTORALIS("pectoralis", "com.welnolix.perfectme.vippack"),
    COLLAGE("collage", "com.welnolix.perfectme.poster"),
    FILTER("filter", "com.welnolix.perfectme.profilter"),
    STICKER("sticker", "com.welnolix.perfectme.stickerspack"),
    FREEZE("freeze", "com.welnolix.perfectme.freeze"),
    SHRINK("shrink", "com.welnolix.perfectme.faceretouch"),
    HAIR("hair", "com.welnolix.perfectme.faceretouch"),
    GLITTER("glitter", "com.welnolix.perfectme.skin"),
    TOUCH_UP("touchup", "com.welnolix.perfectme.faceretouch"),
    EVEN("even", "com.welnolix.perfectme.faceretouch"),
    PATCH("patch", "com.welnolix.perfectme.vippack"),
    FACE("face", "com.welnolix.perfectme.faceretouch"),
    /**
     * Becomes, for example, "faceedit_B_auto", depending on the stored group; it stays fixed
     * unless setName changes it.
     */
    AUTO("faceedit_" + AutoBeautyType.getEventType() + "_auto", "com.welnolix.perfectme.faceretouch"),
    TEXTURE("texture", "com.welnolix.perfectme.faceretouch"),
    CONTOUR("contour", "com.welnolix.perfectme.faceretouch"),
    FRECKLES("freckles", "com.welnolix.perfectme.faceretouch"),
    SHAPE("shape", "com.welnolix.perfectme.faceretouch"),
    EYES_WHITEN("EYES_WHITEN", "com.welnolix.perfectme.vippack"),
    EYES_COLOR("EYES_COLOR", "com.welnolix.perfectme.vippack"),
    MANUAL_EYES_WHITEN("MANUAL_EYES_WHITEN", "com.welnolix.perfectme.vippack"),
    MANUAL_EYES_COLOR("MANUAL_EYES_COLOR", "com.welnolix.perfectme.vippack"),
    /**
     * Shares the name "even" with EVEN, so getSku finds EVEN first; both carry the same SKU.
     */
    MANUAL_EVEN("even", "com.welnolix.perfectme.faceretouch"),
    AUTO_SKIN("auto_skin", "only.pro"),
    EFFECT("effect", "only.pro"),
    MAKEUP("makeup", "only.pro"),
    AUTO_RESHAPE("auto_reshape", "only.pro"),
    AUTO_BEAUTY_SKIN("auto_beauty_skin", "com.welnolix.perfectme.faceretouch"),
    DARK_CIRCLES("dark_circles", "only.pro"),
    ;


    /**
     * Lookup key for getSku; it is not unique, and setName changes what getSku matches.
     */
    private String name;
    private String sku;

    EditFeature(String name, String sku) {
        this.name = name;
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Linear scan in declaration order; the first matching name wins, and an unknown name returns
     * null.
     */
    public static String getSku(String name) {
        for (EditFeature value : values()) {
            if (value.getName().equals(name)) {
                return value.getSku();
            }
        }
        return null;
    }
}
