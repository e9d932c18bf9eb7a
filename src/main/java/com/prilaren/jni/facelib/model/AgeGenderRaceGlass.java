package com.prilaren.jni.facelib.model;

/**
 * Result of the age/gender/race/glass model: age class (0..8) and its unrounded value, gender
 * (0..1), the 7 race probabilities and the glass score (0..1).
 */
public class AgeGenderRaceGlass {
    public float age;
    /**
     * age is the class index, raw_age the value before rounding.
     */
    public float raw_age;
    public float gender;
    public float[] race = new float[7];
    public float glass;
}
