/*
 * MyImageView subclass whose sole, protected constructor passes null upward.
 */
package com.welnolix.perfectme.view;

public class AssetImageView extends MyImageView {

    protected AssetImageView() {
        super(null);
    }
}
