/*
 * Pairs a reshape type string with an asset image path and a string resource id for its label;
 * ReshapeValueFactory builds the lists of these.
 */
package com.welnolix.perfectme.bean.autoreshape;

import androidx.annotation.StringRes;

public class DisplayItem {
    public String imagePath;
    public
    @StringRes
    int displayName;
    public
    @ReshapeValueFactory.AutoReshapeType
    String type;

    public DisplayItem(@ReshapeValueFactory.AutoReshapeType String type, String path, int displayName) {
        this.type = type;
        this.imagePath = path;
        this.displayName = displayName;
    }
}
