/*
 * Single-method callback interface that passes a FeatureItem to its implementer.
 */
package com.welnolix.perfectme.editplate.adapter;

import com.welnolix.perfectme.feature.FeatureItem;

public interface OnItemClickListener {
    void onItemClick(FeatureItem item);
}
