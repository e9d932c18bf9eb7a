package body.shape;

import com.welnolix.perfectme.bean.autoreshape.ReshapeValueFactory;

import java.util.List;

/**
 * Chooses the reshape display items; here male mode is 1, not 33.
 */
public class ReshapeItemProvider {

    private final int mode;

    private ReshapeItemProvider(int mode) {
        this.mode = mode;
    }

    public static ReshapeItemProvider fromProfile(UserProfile profile) {
        if (profile != null && profile.genderInfo != null) {
            // The gender string is dereferenced directly, so a null gender throws
            // NullPointerException here, unlike the other fromProfile methods.
            if (profile.genderInfo.getGender().equalsIgnoreCase("male")) {
                return new ReshapeItemProvider(1);
            }
        }
        return new ReshapeItemProvider(0);
    }

    public List getDisplayItems() {
        if (mode == 1) {
            return ReshapeValueFactory.getMaleDisplayItems();
        }
        return ReshapeValueFactory.getDisplayItems();
    }
}
