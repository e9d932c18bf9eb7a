/*
 * Keeps an undo/redo style history for each integer key separately, with a cursor index into the
 * active key's list. Pushing an entry or switching to another key first cuts off everything after
 * the cursor, so stepping back and then pushing discards the redo tail. Switching to a key puts
 * the cursor on that key's last kept entry.
 */
package com.welnolix.perfectme.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HistoryStack<T> {

    /**
     * Owns every list; items always points at the one stored under currentKey, including after
     * clear.
     */
    private final Map<Integer, List<T>> stacksByKey = new HashMap<>();

    private List<T> items;
    /**
     * -1 means no current entry; next and previous move it freely, and itemAt reads any
     * out-of-range position as null.
     */
    private int index = -1;
    private int currentKey;

    public HistoryStack() {
        items = listFor(currentKey);
    }

    private T itemAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    private List<T> listFor(int key) {
        List<T> items = stacksByKey.get(key);
        if (items == null) {
            items = new LinkedList<>();
            stacksByKey.put(key, items);
        }
        return items;
    }

    private boolean isValidIndex(int i) {
        return i >= 0 && i < size();
    }

    public void switchTo(int key) {
        // Trims the redo tail of the key being left, so coming back to that key lands on its last
        // kept entry.
        truncate(index + 1);
        currentKey = key;
        items = listFor(key);
        index = items.size() - 1;
    }

    public void clear() {
        items.clear();
        stacksByKey.clear();
        index = -1;
        currentKey = 0;
        items = listFor(currentKey);
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public T peekLastOf(int key) {
        if (currentKey == key) {
            return peek();
        }
        // A key never used yields null here without creating a list, unlike lastOf.
        List<T> stack = stacksByKey.get(key);
        return stack == null || stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public int getKey() {
        return currentKey;
    }

    public T getCurrent() {
        return itemAt(index);
    }

    public List<T> toList() {
        // Only entries up to the cursor are copied; getItems also returns the entries after it.
        List<T> list = new ArrayList<>();
        for(int i = 0; i <= index; i++)
            list.add(itemAt(i));
        return list;
    }

    public Map<Integer, List<T>> getStacksByKey() {
        return stacksByKey;
    }

    public int getIndex() {
        return index;
    }

    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    /**
     * @return 当前栈指向的项是否存在
     */
    public boolean hasCurrent() {
        return itemAt(index) != null;
    }

    public boolean hasNext() {
        return isValidIndex(index + 1);
    }

    public boolean hasPrevious() {
        return isValidIndex(index - 1);
    }

    /**
     * 栈指向下一个
     *
     * @return 下一个 / {@code null}
     */
    public T next() {
        index++;
        return itemAt(index);
    }

    public T peek() {
        return itemAt(index);
    }

    public T lastOf(int key) {
        if (currentKey == key) {
            return peek();
        }
        List<T> list = listFor(key);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public T previous() {
        index--;
        return itemAt(index);
    }

    public void push(T node) {
        // Example: items [a,b,c,d] with cursor 1; push(e) removes c and d, appends e, and the
        // cursor becomes 2.
        truncate(index + 1);
        items.add(node);
        index = items.size() - 1;
    }

    public void truncate(int startIndex) {
        removeRange(startIndex, items.size());
    }

    public void removeRange(int startIndex, int endIndex) {
        // Removes positions from startIndex up to but not including endIndex in one iterator pass;
        // an empty or reversed range changes nothing.
        if(startIndex < endIndex) {
            Iterator<T> iterator = items.iterator();
            int i = 0;
            while(iterator.hasNext() && i < endIndex) {
                iterator.next();
                if(i >= startIndex) {
                    iterator.remove();
                }
                i++;
            }
        }
    }

    public int size() {
        return items.size();
    }

}
