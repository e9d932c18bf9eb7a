/*
 * Plain record that pairs an item id with a category code and a status.
 */
package com.welnolix.perfectme.data;

public class StoreItem {
    public int id;
    public int status;
    public int catogery;

    public StoreItem(int id, int catogery, int status) {
        this.id = id;
        this.status = status;
        this.catogery = catogery;
    }
}
