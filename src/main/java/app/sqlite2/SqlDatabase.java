/*
 * Gives callers the SQLite operations through this interface; SqlDatabaseImpl forwards each one to
 * an Android SQLiteDatabase.
 */
package app.sqlite2;

import android.database.Cursor;

public interface SqlDatabase {

    Object getNativeDatabase();

    Cursor rawQuery(String sql, String[] strings);

    void beginTransaction();

    SqlStatement compileStatement(String sql);

    void endTransaction();

    void execSQL(String sql);

    boolean isDbLockedByCurrentThread();

    void setTransactionSuccessful();

    void execSQL(String sql, Object[] objects);
}
