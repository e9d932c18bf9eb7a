package com.welnolix.perfectme.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One beard sticker of resource/beard_config.json. The image and its cover are downloaded by
 * name from the beard resource folder; imageSize and originPosition place the image on the face.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BeardBean {
    public String name;
    public String displayName;
    /** 1 marks a pro-only beard. */
    public int pro;
    public int blendMode;
    public int[] imageSize;
    public int[] originPosition;
    public int customType;

    /** Path of the beard image, relative to the resource root and to the local storage root. */
    public static String getImageRel(BeardBean bean) {
        // For example, name "a1" gives "beard/a1.png", and a null name gives "beard/null.png".
        return "beard/" + bean.name + ".png";
    }

    /**
     * The cover uses the same name under a "cover" subfolder.
     */
    public static String getCoverPath(BeardBean bean) {
        return "beard/cover/" + bean.name + ".png";
    }
}
