/*
 * A titled group of home display items read by Jackson. Height in dp comes from "height", and the
 * corner flag comes from "corner", which is true when absent. getShowText uses the localized group
 * name, or groupId when the name is missing or localizes to empty.
 */
package com.welnolix.perfectme.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MainDisplayGroup {

    public String groupId;

    @JsonProperty("height")
    public int resHeightInDp;
    @JsonProperty("corner")
    public boolean needCorner = true;

    public Localizable groupName;
    public String condition;
    public List<MainDisplayItem> items;


    @JsonIgnore
    public String getShowText() {
        if (groupName != null && !TextUtils.isEmpty(groupName.localize())) {
            return groupName.localize();
        } else {
            return groupId;
        }
    }
}
