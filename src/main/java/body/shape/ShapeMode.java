/*
 * Follows the same pattern as ReshapeMode, but MALE is 33, the value BodyTabBuilder and
 * BodyConfigProvider test for. isMale is true only for exactly 33, so 1 reads as female here.
 */
package body.shape;

public class ShapeMode {

    public static final int FEMALE = 0;
    public static final int MALE = 33;

    private int mode;

    public ShapeMode() {
        this(FEMALE);
    }

    public ShapeMode(int mode) {
        this.mode = mode;
    }

    public static ShapeMode fromProfile(UserProfile profile) {
        if (profile != null && profile.genderInfo != null) {
            if ("male".equalsIgnoreCase(profile.genderInfo.getGender())) {
                return new ShapeMode(MALE);
            }
        }
        return new ShapeMode();
    }

    public boolean isMale() {
        return mode == MALE;
    }
}
