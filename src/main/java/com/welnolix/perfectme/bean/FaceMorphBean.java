/*
 * Holds one morph template and converts its landmarks between the int[] form and the List<Integer>
 * form the bean stores. The two static helpers undo each other for any non-null input, and both
 * treat null as empty.
 */
package com.welnolix.perfectme.bean;

import java.util.ArrayList;
import java.util.List;

/** A morph template: its image path, whether the user made it, its name and its face landmarks. */
public class FaceMorphBean {
    private String path;
    private boolean isDiy;
    private String name;
    private List<Integer> landmark;

    public FaceMorphBean(String path, boolean isDiy, String name, List<Integer> landmark) {
        this.path = path;
        this.isDiy = isDiy;
        this.name = name;
        this.landmark = landmark;
    }

    public String getPath() { return path; }
    public boolean isIsDiy() { return isDiy; }
    public String getName() { return name; }
    public List<Integer> getLandmark() { return landmark; }

    /**
     * Boxes the values in order; a null array gives an empty list, not null.
     */
    public static List<Integer> getLandmarkList(int[] landmarks) {
        List<Integer> list = new ArrayList<>();
        if (landmarks != null) for (int v : landmarks) list.add(v);
        return list;
    }

    /**
     * Unboxes in order into an array sized from the list, so null gives a zero-length array; a
     * null element throws on unboxing. Example: [3, 7] gives {3, 7}.
     */
    public static int[] getLandmarkArray(List<Integer> landmark) {
        int[] array = new int[landmark == null ? 0 : landmark.size()];
        for (int i = 0; i < array.length; i++) array[i] = landmark.get(i);
        return array;
    }
}
