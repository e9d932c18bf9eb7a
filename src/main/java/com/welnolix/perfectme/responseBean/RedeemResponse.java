/*
 * Response bean holding a single redeem type string, with getter and setter.
 */
package com.welnolix.perfectme.responseBean;

public class RedeemResponse {
    String redeemType;

    public String getRedeemType() {
        return redeemType;
    }

    public void setRedeemType(String redeemType) {
        this.redeemType = redeemType;
    }

}
