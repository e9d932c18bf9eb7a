/*
 * Orders a list by several integer keys in turn. The first KeyExtractor splits the items into
 * groups, and the groups are emitted from the largest key to the smallest. Each group is then
 * ordered the same way by the next extractor, until no extractors remain. Items that tie on every
 * key keep their input order.
 */
package app.util6;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class GroupSorter {


    private static class Group2 {
        public List items;
        public int key;

        public Group2(int key) {
            this.key = key;
        }

        /**
         * items stays null until the first add. Every group is created through addToGroup, which
         * adds an item straight away, so recursion never sees a null list.
         */
        public Group2 add(Object item) {
            if (this.items == null) {
                this.items = new ArrayList();
            }
            this.items.add(item);
            return this;
        }
    }

    public interface KeyExtractor {
        int extractKey(Object item);
    }

    private static Group2 getOrCreateGroup(Map map, int key) {
        Group2 group = (Group2) map.get(key);
        if (group == null) {
            group = new Group2(key);
            map.put(key, group);
        }
        return group;
    }

    private static void addToGroup(Map map, int key, Object item) {
        getOrCreateGroup(map, key).add(item);
    }

    public static List groupBy(List items, List keyExtractors) {
        return groupByLevel(items, keyExtractors, 0);
    }

    /**
     * Once depth passes the last extractor, this returns the input list itself rather than a copy.
     * An empty extractor list therefore returns items unchanged. Example: with keys 1, 3, 1 for a,
     * b, c, the result is b, then a, then c.
     */
    public static List groupByLevel(List items, List keyExtractors, int depth) {
        if (depth < 0 || depth >= keyExtractors.size()) {
            return items;
        }

        KeyExtractor keyExtractor = (KeyExtractor) keyExtractors.get(depth);

        Map groupedItems = new HashMap();
        for (int i = 0; i < items.size(); i++) {
            Object element = items.get(i);
            addToGroup(groupedItems, keyExtractor.extractKey(element), element);
        }

        // groups with larger keys come first
        List sortedGroups = new ArrayList(groupedItems.values());
        Collections.sort(sortedGroups, (Comparator<Group2>) (o1, o2) -> Integer.compare(o2.key, o1.key));

        List orderedItems = new ArrayList(keyExtractors.size());
        Iterator it = sortedGroups.iterator();
        while (it.hasNext()) {
            Group2 group = (Group2) it.next();
            orderedItems.addAll(groupByLevel(group.items, keyExtractors, depth + 1));
        }
        return orderedItems;
    }
}
