/*
 * Records a female or male mode from a profile. fromProfile uses MALE (1) only for a gender
 * matching "male" in any letter case, and FEMALE (0) otherwise.
 */
package body.shape;

public class GenderMode {
    public static final int FEMALE = 0;
    public static final int MALE = 1;

    private int mode;

    public GenderMode() {
        this(FEMALE);
    }

    public GenderMode(int mode) {
        this.mode = mode;
    }

    public static GenderMode fromProfile(UserProfile profile) {
        if (profile != null && profile.genderInfo != null) {
            if ("male".equalsIgnoreCase(profile.genderInfo.getGender())) {
                return new GenderMode(MALE);
            }
        }
        return new GenderMode();
    }

}
