/*
 * Jackson maps each field of this item straight from JSON and leaves out null fields when writing.
 * The @JsonIgnore helpers are never serialized; they derive a display label, relative and absolute
 * file paths, and the media kind from the stored strings.
 */
package com.welnolix.perfectme.bean;

import com.welnolix.perfectme.MyApplication;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SummerItem {
    private static final String IMAGE = "image";
    private static final String VIDEO = "video";

    public String id;
    public String func;
    public String res;
    public String thumb;
    public String resType;
    public String param;
    public String ratio;
    public String color;

    @JsonIgnore
    public String getDisplayName() {
        // Only two func values are renamed; any other value is returned as is. A null func throws
        // NullPointerException from the string switch.
        switch (func) {
            case "Collage":
                return "Poster";
            case "MakeUp":
                return "Style";
            default:
                return func;
        }
    }

    @JsonIgnore
    public String getResLocal() {
        // Joins the app's files directory with the relative path, which has no leading slash, so
        // a separator is placed between them.
        return MyApplication.appContext.getFilesDir().getAbsolutePath() + "/" + getResRelative();
    }

    @JsonIgnore
    public String getResRelative() {
        // A null res still yields a path, ending in "summer/res/null".
        return "summer/res/" + res;
    }

    @JsonIgnore
    public String getThumbRelative() {
        return "summer/thumb/" + thumb;
    }

    @JsonIgnore
    public boolean isImage() {
        // Calling equals on the constant means a null resType gives false, not an exception.
        return IMAGE.equals(resType);
    }

    @JsonIgnore
    public boolean isVideo() {
        return VIDEO.equals(resType);
    }
}
