package com.welnolix.perfectme.bean;

import com.welnolix.perfectme.bean.makeup.MakeupEffectItem;

/**
 * One contour or freckles resource of auto beauty, read from autobeauty/config: its id, thumbnail
 * name, whether it is a pro item, and the render steps that draw it.
 */
public class AutoBeautyResBean {
    /**
     * Public fields, filled by name from the config rather than by a constructor.
     */
    public String id;
    public String thumb;
    public boolean pro;
    public MakeupEffectItem[] effects;
}
