/*
 * HalloweenGroup variant, chosen by type "kind4", with the same ThemeItem list field as
 * Kind2Group.
 */
package com.welnolix.perfectme.bean.theme.halloween;

import com.welnolix.perfectme.bean.theme.ThemeItem;

import java.util.List;

public class Kind4Group extends HalloweenGroup {
    public List<ThemeItem> items;
}
