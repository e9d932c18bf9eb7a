package app.selection.model;

/**
 * A recorded events file of the analytics debug list: its name and its size field, which the
 * list shows as the record's time.
 */
public class FileRecord {
    public String name;
    /**
     * The list reads this as the record's time, not a byte count.
     */
    public long size;
}
