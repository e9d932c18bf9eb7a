/*
 * Abstract reshape item with a fixed id, a free flag field and a generic copy contract.
 */
package com.welnolix.perfectme.reshape;

public abstract class BaseItem {
    public final int id;
    public int flag;

    public BaseItem(int id) {
        this.id = id;
    }


    public abstract <T> T copy();
}
