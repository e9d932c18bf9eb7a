/*
 * Jackson-mapped entry for one function detail: id, target function, parameter, ratio, thumbnails,
 * condition and a media type. Null strings are left out when written, and the JsonProperty indexes
 * fix the field order.
 */
package com.welnolix.perfectme.bean;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class FuncDetailItem {
    /**
     * Possible values for mediaType. Because the field is an int, an entry without it defaults to
     * 0, which is ALL_MEDIA.
     */
    public static final int ALL_MEDIA = 0;
    public static final int IMAGE_DISABLE = 1;
    public static final int VIDEO_DISABLE = 2;

    @JsonProperty(index = 1)
    public String id;
    @JsonProperty(index = 2)
    public String func;
    @JsonProperty(index = 3)
    public String param;
    @JsonProperty(index = 4)
    public String ratio;
    @JsonProperty(index = 5)
    public String thumb;
    @JsonProperty(index = 6)
    public String oriThumb;
    @JsonProperty(index = 7)
    public String condition;
    @JsonProperty(index = 8)
    public int mediaType;
}
