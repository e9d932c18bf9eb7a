/*
 * Jackson-mapped pair of device name and model strings.
 */
package com.welnolix.video.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EquipmentBean {

    @JsonProperty("deviceName")
    public String deviceName;

    @JsonProperty("deviceModel")
    public String deviceModel;

}
