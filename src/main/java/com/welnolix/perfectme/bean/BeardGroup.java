package com.welnolix.perfectme.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One tab of resource/beard_config.json: its localized title and the beards listed under it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BeardGroup {
    public Localizable groupName;
    /**
     * Beards keep their config order; unknown JSON keys are ignored.
     */
    public List<BeardBean> stickers;
}
