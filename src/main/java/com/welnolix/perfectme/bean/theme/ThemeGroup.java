/*
 * Pairs a Localizable title with the ThemeItem list under it; ThemeConfig keeps these in
 * themeGroups.
 */
package com.welnolix.perfectme.bean.theme;

import com.welnolix.perfectme.bean.Localizable;

import java.util.List;

public class ThemeGroup {
    public Localizable title;
    public List<ThemeItem> items;
}
