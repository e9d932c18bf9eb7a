/*
 * HalloweenGroup variant, chosen by type "kind2", holding a ThemeItem list under "items".
 */
package com.welnolix.perfectme.bean.theme.halloween;

import com.welnolix.perfectme.bean.theme.ThemeItem;

import java.util.List;

public class Kind2Group extends HalloweenGroup {

    public List<ThemeItem> items;
}
