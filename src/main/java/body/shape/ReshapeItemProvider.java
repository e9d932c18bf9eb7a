/*
 * Picks either the male or the default reshape display items from ReshapeValueFactory, based on a
 * mode fixed when fromProfile builds the instance.
 */
package body.shape;

import com.welnolix.perfectme.bean.autoreshape.ReshapeValueFactory;

import java.util.List;

public class ReshapeItemProvider {

    private final int mode;

    /**
     * The constructor is private, so fromProfile is the only way in. It stores 1 for male and 0
     * otherwise, and getDisplayItems tests only for 1.
     */
    private ReshapeItemProvider(int mode) {
        this.mode = mode;
    }

    public static ReshapeItemProvider fromProfile(UserProfile profile) {
        if (profile != null && profile.genderInfo != null) {
            // A null gender string falls back to the default display items,
            // like the other fromProfile methods.
            if ("male".equalsIgnoreCase(profile.genderInfo.getGender())) {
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
