/*
 * HalloweenGroup variant whose items come from the JSON key "themeItems", not "items" as in
 * Kind2Group and Kind4Group.
 */
package com.welnolix.perfectme.bean.theme.halloween;

import com.welnolix.perfectme.bean.theme.ThemeItem;

import java.util.List;

public class Kind1Group extends HalloweenGroup {

    public List<ThemeItem> themeItems;
}
