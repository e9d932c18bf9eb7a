/*
 * Wraps a gender mode where MALE is 1. fromProfile picks MALE for a "male" profile, and isMale is
 * true only for exactly that value, so any other int passed in counts as female.
 */
package body.shape;

public class ReshapeMode {

    public static final int FEMALE = 0;
    public static final int MALE = 1;
    
    private int mode;
    
    public ReshapeMode() {
        this(FEMALE);
    }
    
    public ReshapeMode(int mode) {
        this.mode = mode;
    }
    
    public static ReshapeMode fromProfile(UserProfile profile) {
        if (profile != null && profile.genderInfo != null) {
            if ("male".equalsIgnoreCase(profile.genderInfo.getGender())) {
                return new ReshapeMode(MALE);
            }
        }
        return new ReshapeMode();
    }
    
    public boolean isMale() {
        return mode == MALE;
    }
}
