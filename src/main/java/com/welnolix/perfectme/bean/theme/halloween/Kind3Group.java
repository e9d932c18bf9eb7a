/*
 * HalloweenGroup variant, chosen by type "kind3", holding a single VideoConfig instead of an item
 * list.
 */
package com.welnolix.perfectme.bean.theme.halloween;

import com.welnolix.perfectme.bean.theme.VideoConfig;

public class Kind3Group extends HalloweenGroup {
    public VideoConfig videoConfig;
}
