/*
 * Orders Feature objects by name, then by version ascending, through one shared instance.
 */
package app.features;

import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.Comparator;

public final class FeatureNameComparator implements Comparator {
    public static final FeatureNameComparator INSTANCE = new FeatureNameComparator();

    private FeatureNameComparator() {
    }

    /**
     * Both arguments must be Feature instances or the cast throws. Example: ("a", 2) against ("a",
     * 5) gives -1. Versions are compared rather than subtracted, so large longs cannot overflow
     * the int result.
     */
    @Override
    public final int compare(Object first, Object second) {
        Feature feature = (Feature) first;
        Feature feature2 = (Feature) second;
        Parcelable.Creator<ApiFeatureRequest> creator = ApiFeatureRequest.CREATOR;
        if (!feature.getName().equals(feature2.getName())) {
            return feature.getName().compareTo(feature2.getName());
        }
        long version = feature.getVersion();
        long version2 = feature2.getVersion();
        if (version < version2) {
            return -1;
        }
        return version != version2 ? 1 : 0;
    }
}
