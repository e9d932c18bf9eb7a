/*
 * Same two fields as RestoreResponse, a VIP flag and a VIP item name, for a validity check.
 */
package com.welnolix.perfectme.responseBean;

public class ValidResponse {
    public boolean vip;
    public String vipItem;

    public String getVipItem() {
        return vipItem;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setVipItem(String vipItem) {
        this.vipItem = vipItem;
    }

}
