package gender;

/**
 * The gender found for the user, as the string "male" or "female".
 */
public class GenderInfo {
    /**
     * No setter or initial value here, so getGender can return null.
     */
    private String gender;

    public String getGender() {
        return gender;
    }
}
