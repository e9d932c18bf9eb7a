package com.welnolix.perfectme.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * The summer page: a banner with a title and description, then its items.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SummerConfig {
    /**
     * Null fields are left out when written (NON_NULL). banner is a bare file name, and
     * getBannerRel adds the folder.
     */
    public String banner;
    public Localizable title;
    public Localizable description;
    public List<SummerItem> items;

    /** The banner's path relative to the resource root, in the "summer/image/" folder. */
    @JsonIgnore
    public String getBannerRel() {
        return "summer/image/" + banner;
    }
}
