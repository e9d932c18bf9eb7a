package com.welnolix.perfectme.event;

import com.welnolix.perfectme.bean.StickerBean;

/**
 * Posted when a resource is picked in the resource pages; carries the picked bean.
 */
public class SelectResourceEvent {
    /**
     * Stored as given with no null check; subscribers receive the same bean reference.
     */
    private final StickerBean.ResourceBean resourceBean;

    public SelectResourceEvent(StickerBean.ResourceBean resourceBean) {
        this.resourceBean = resourceBean;
    }

    public StickerBean.ResourceBean getResourceBean() {
        return resourceBean;
    }
}
