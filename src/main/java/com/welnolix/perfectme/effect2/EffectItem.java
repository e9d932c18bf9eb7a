/*
 * Bundles an integer id, inherited from IdItem, with the ItemSlot an effect entry refers to, its
 * MenuBean and an index; the constructor stores the given references as they are.
 */
package com.welnolix.perfectme.effect2;

import com.welnolix.perfectme.bean.MenuBean;
import com.welnolix.perfectme.reshape.BaseItem;
import com.welnolix.perfectme.reshape.ItemSlot;

public class EffectItem<T extends BaseItem> extends IdItem {
    public ItemSlot<T> slot;
    public MenuBean menu;
    public int index;

    public EffectItem(int id, ItemSlot<T> slot, MenuBean menu, int index) {
        super(id);
        this.slot = slot;
        this.menu = menu;
        this.index = index;
    }

}
