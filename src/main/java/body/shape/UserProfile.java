/*
 * Holds an optional gender record. isMale matches "male" in any letter case and is false when the
 * record is null.
 */
package body.shape;

import gender.GenderInfo;

public class UserProfile {
    public GenderInfo genderInfo;

    public boolean isMale() {
        return genderInfo != null && "male".equalsIgnoreCase(genderInfo.getGender());
    }

    public boolean isGenderMissing() {
        return genderInfo == null;
    }
}
