/*
 * Stand-in for LitePal's org.litepal.crud.DataSupport (LitePal is not served here): only the
 * members the app calls. Rows are kept per class in memory for the life of the process, in the
 * order they were first saved.
 */
package org.litepal.crud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSupport {

    private static final Map<Class<?>, List<DataSupport>> tables = new HashMap<>();

    private static synchronized List<DataSupport> table(Class<?> cls) {
        return tables.computeIfAbsent(cls, k -> new ArrayList<>());
    }

    /**
     * Stores this row; saving it again keeps its place.
     */
    public synchronized boolean save() {
        List<DataSupport> rows = table(getClass());
        if (!rows.contains(this)) {
            rows.add(this);
        }
        return true;
    }

    /**
     * Forgets that this object was saved, so the next save() stores it as a new row.
     */
    public synchronized void clearSavedState() {
        // The stored row goes too; LitePal keeps it in the database and only resets the id.
        table(getClass()).remove(this);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> List<T> findAll(Class<T> cls) {
        return new ArrayList<>((List<T>) table(cls));
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T findLast(Class<T> cls) {
        List<DataSupport> rows = table(cls);
        return rows.isEmpty() ? null : (T) rows.get(rows.size() - 1);
    }

    /**
     * Removes every row of cls; returns how many there were.
     */
    public static synchronized int deleteAll(Class<?> cls) {
        List<DataSupport> rows = table(cls);
        int n = rows.size();
        rows.clear();
        return n;
    }
}
