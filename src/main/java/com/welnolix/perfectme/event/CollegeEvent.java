package com.welnolix.perfectme.event;

import com.welnolix.perfectme.bean.CollegeBean;

/**
 * Posted when a tutorial card is tapped; carries the tapped item.
 */
public class CollegeEvent {
    /**
     * Stored as given with no null check; getItemBean returns it unchanged.
     */
    private final CollegeBean.ItemBean itemBean;

    public CollegeEvent(CollegeBean.ItemBean itemBean) {
        this.itemBean = itemBean;
    }

    public CollegeBean.ItemBean getItemBean() {
        return itemBean;
    }
}
