package com.welnolix.perfectme.data;

public class ResourceItem {
    public int kind;
    
    /**
     * Only kind is kept; the other arguments are not stored.
     */
    public ResourceItem(int kind, int number, String first, String second, String third, String fourth, boolean flag) {
        this.kind = kind;
        // throws a NullPointerException when fourth is null
        fourth.length();
    }
    
    public ResourceItem() {
    }
}
