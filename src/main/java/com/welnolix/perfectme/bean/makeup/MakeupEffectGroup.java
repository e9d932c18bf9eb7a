/*
 * Plain data holder for a public, possibly null list of effect items.
 */
package com.welnolix.perfectme.bean.makeup;

import java.util.List;

public class MakeupEffectGroup {

    public List<MakeupEffectItem> effects;
}
