package com.welnolix.perfectme.history;

import com.welnolix.perfectme.reshape.BaseItem;
import com.welnolix.perfectme.reshape.ItemSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide store of the live edit slots of the photo editors. A slot is found by its id (the
 * detection id of the image) together with the flag of its item (the person index).
 */
public class HistoryManager {
    /**
     * volatile makes the double-checked creation in getInstance see a fully built instance.
     */
    private static volatile HistoryManager instance;

    private final List<ItemSlot<? extends BaseItem>> stacks = new ArrayList<>();

    private HistoryManager() {
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no slot is stored for the pair.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends BaseItem> ItemSlot<T> getSlot(int id, int flag) {
        for (ItemSlot<? extends BaseItem> slot : stacks) {
            // A slot whose item is null never matches, so it can't be found or removed by id and
            // flag.
            if (slot.id == id && slot.item != null && slot.item.flag == flag) {
                return (ItemSlot<T>) slot;
            }
        }
        return null;
    }

    /**
     * A slot for the same id and person replaces the stored one.
     */
    public synchronized void addSlot(ItemSlot<? extends BaseItem> slot) {
        // slot.item must not be null here; removing first keeps at most one slot per id and flag.
        removeSlot(slot.id, slot.item.flag);
        stacks.add(slot);
    }

    public synchronized void removeSlot(int id, int flag) {
        // This runs under the same lock, since synchronized methods can be re-entered by the
        // holding thread.
        ItemSlot<BaseItem> slot = getSlot(id, flag);
        if (slot != null) {
            stacks.remove(slot);
        }
    }

    /**
     * A copy of the stored slots, so callers may iterate while slots change.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends BaseItem> List<ItemSlot<T>> getStacks() {
        // Only the list is new: the slot objects in it are the stored ones.
        List<ItemSlot<T>> list = new ArrayList<>(stacks.size());
        for (ItemSlot<? extends BaseItem> slot : stacks) {
            list.add((ItemSlot<T>) slot);
        }
        return list;
    }

    public synchronized void clear() {
        stacks.clear();
    }
}
