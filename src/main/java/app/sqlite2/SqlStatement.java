/*
 * Abstracts a compiled SQL statement: bind parameters by 1-based index, execute it, then close it.
 */
package app.sqlite2;

public interface SqlStatement {
    Object getNativeStatement();

    void bindLong(int columnIndex, long value);

    void bindString(int columnIndex, String value);

    void clearBindings();

    void close();

    void execute();

    long executeInsert();
}
