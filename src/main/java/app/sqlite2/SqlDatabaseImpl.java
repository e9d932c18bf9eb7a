/*
 * Adapts an Android SQLiteDatabase to SqlDatabase by passing every call straight through. Only
 * compileStatement does more: it wraps the compiled SQLiteStatement in SqlStatementImpl.
 */
package app.sqlite2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqlDatabaseImpl implements SqlDatabase {

    private final SQLiteDatabase database;

    public SqlDatabaseImpl(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public Object getNativeDatabase() {
        // Returns the wrapped SQLiteDatabase for callers that need the platform API directly.
        return database;
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public void beginTransaction() {
        // Must be paired with endTransaction; the transaction commits only if
        // setTransactionSuccessful is called in between, otherwise it rolls back.
        database.beginTransaction();
    }

    @Override
    public SqlStatement compileStatement(String sql) {
        // Compiles a new statement on every call; the caller owns the wrapper and should close it.
        return new SqlStatementImpl(database.compileStatement(sql));
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        // True while this thread holds the database's connection, for example inside a transaction
        // it began.
        return database.isDbLockedByCurrentThread();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void execSQL(String sql, Object[] params) {
        database.execSQL(sql, params);
    }
}
