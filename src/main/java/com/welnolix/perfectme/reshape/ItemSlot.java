/*
 * A numbered slot holding one BaseItem; copy keeps the id and copies the item through its own copy
 * method, so item must be set first.
 */
package com.welnolix.perfectme.reshape;

public class ItemSlot<T extends BaseItem> {
    public T item;
    public final int id;

    public ItemSlot(int id) {
        this.id = id;
    }

    public ItemSlot<T> copy() {
        ItemSlot<T> newSlot = new ItemSlot<>(this.id);
        newSlot.item = (T) this.item.copy();
        return newSlot;
    }
}
