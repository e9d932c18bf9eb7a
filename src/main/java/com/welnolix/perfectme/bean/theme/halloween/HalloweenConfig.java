/*
 * Top-level Halloween theme data: banner and background styles plus a list of groups, each read
 * into a HalloweenGroup subclass according to its type property.
 */
package com.welnolix.perfectme.bean.theme.halloween;

import com.welnolix.perfectme.bean.theme.style.BackgroundStyle;
import com.welnolix.perfectme.bean.theme.style.BannerStyle;

import java.util.List;

public class HalloweenConfig {
    public BannerStyle banner;
    public BackgroundStyle background;
    public List<HalloweenGroup> groups;
}
