/*
 * Pairs a localized title with a list of featured items of a single subclass type, and exposes the
 * English title as a tag.
 */
package com.welnolix.perfectme.bean.featured;

import com.welnolix.perfectme.bean.Localizable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class FeaturedGroup<T extends FeaturedItem> {
    public Localizable title;
    public List<T> items;

    /**
     * Gives an empty string when no title is set; Jackson skips this getter.
     */
    @JsonIgnore
    public String getTag() {
        return title == null ? "" : title.en;
    }
}
