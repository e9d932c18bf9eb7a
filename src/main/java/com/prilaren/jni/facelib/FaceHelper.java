/*
 * Turns face-model outputs into readable labels. Integer class indices map to age-band, gender and
 * race strings, and a continuous age score maps to finer bands. getSortIndex ranks class scores
 * from highest to lowest. Any value outside a mapping yields the string "error".
 */
package com.prilaren.jni.facelib;

import java.util.Arrays;
import java.util.Comparator;

public class FaceHelper {

    /**
     * Indices 0-8 select an age band; negative values or values above 8 return "error".
     */
    public static String getAgeStr(int argmax) {
        switch (argmax) {
            case 0:
                return "0-2";
            case 1:
                return "3-9";
            case 2:
                return "10-19";
            case 3:
                return "20-29";
            case 4:
                return "30-39";
            case 5:
                return "40-49";
            case 6:
                return "50-59";
            case 7:
                return "60-69";
            case 8:
                return "70+";
        }
        return "error";
    }

    /**
     * Rounds the score, except that 1.5 up to 2 and 2 up to 2.5 get split bands. For example, 1.4
     * rounds to 1 and gives "3-9", 1.7 gives "10-15", 2.2 gives "15-19", and 2.5 rounds to 3 and
     * gives "20-29". Scores down to -0.5 give "0-2"; anything lower, or 8.5 and above, gives
     * "error".
     */
    public static String getRawAgeStr1(float age) {
        if (Math.round(age) == 0) {
            return "0-2";
        } else if (Math.round(age) == 1) {
            return "3-9";
        } else if (1.5 <= age && age < 2) {
            return "10-15";
        } else if (2 <= age && age < 2.5) {
            return "15-19";
        } else if (Math.round(age) == 3) {
            return "20-29";
        } else if (Math.round(age) == 4) {
            return "30-39";
        } else if (Math.round(age) == 5) {
            return "40-49";
        } else if (Math.round(age) == 6) {
            return "50-59";
        } else if (Math.round(age) == 7) {
            return "60-69";
        } else if (Math.round(age) == 8) {
            return "70+";
        }

        return "error";
    }

    public static String getGenderStr(int argmax) {
        if (argmax == 0) {
            return "Male";
        } else if (argmax == 1) {
            return "Female";
        }
        return "error";
    }

    /**
     * Indices 0-6 select a label; any other value returns "error".
     */
    public static String getRaceStr(int argmax) {
        switch (argmax) {
            case 0:
                return "White";
            case 1:
                return "Black";
            case 2:
                return "Latino_Hispanic";
            case 3:
                return "East Asian";
            case 4:
                return "Southeast Asian";
            case 5:
                return "Indian";
            case 6:
                return "Middle Eastern";
        }
        return "error";
    }


    /**
     * Returns indices ordered by descending score, so [0.1, 0.7, 0.2] gives [1, 2, 0]. Object
     * sorting is stable, so equal scores keep ascending index order.
     */
    public static int[] getSortIndex(final float[] arr){
        // 初始化数组的索引列表
        Integer[] indices = new Integer[arr.length];
        for (int i = 0; i < arr.length; i++) {
            indices[i] = i;
        }

        // 对索引列表进行排序
        Arrays.sort(indices, new Comparator<Integer>() {
            @Override
            public int compare(Integer i1, Integer i2) {
                return Float.compare(arr[i2], arr[i1]);
            }
        });

        // 将排序后的索引列表转为 int 数组
        int[] sortedIndices = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            sortedIndices[i] = indices[i];
        }
        return sortedIndices;
    }
}
