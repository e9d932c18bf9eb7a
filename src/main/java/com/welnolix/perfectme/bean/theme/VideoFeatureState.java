/*
 * One entry in VideoConfig.config: an id, a Localizable name, an endDuration value and a
 * ClickParam target.
 */
package com.welnolix.perfectme.bean.theme;

import com.welnolix.perfectme.bean.ClickParam;
import com.welnolix.perfectme.bean.Localizable;

public class VideoFeatureState {
    public String id;
    public Localizable name;
    public float endDuration;
    public ClickParam to;
}
