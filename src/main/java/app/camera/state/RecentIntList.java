/*
 * Ordered list of ids, most recent first; moveToFront keeps a single copy of the id it moves.
 */
package app.camera.state;

import java.util.LinkedList;

/**
 * 最近 int ID 顺序列表
 */
public class RecentIntList {

    public LinkedList<Integer> values;

    public RecentIntList() {
        values = new LinkedList<>();
    }

    public void remove(int id) {
        values.remove((Integer) id);
    }

    public boolean isHead(int id) {
        Integer head = values.peekFirst();
        // An empty list treats any id as its head.
        if (head == null) return true;
        return head == id;
    }

    public void moveToFront(int id) {
        values.remove((Integer) id);
        values.addFirst(id);
    }

}
