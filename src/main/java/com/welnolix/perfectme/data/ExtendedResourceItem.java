/*
 * Builds a ResourceItem from the same arguments, plus extra and extraFlag, which this constructor
 * does not use.
 */
package com.welnolix.perfectme.data;

public class ExtendedResourceItem extends ResourceItem {
    public ExtendedResourceItem(int kind, int number, String extra, String first, String second, String third, String fourth, boolean extraFlag, boolean flag) {
        super(kind, number, first, second, third, fourth, flag);
    }
}
