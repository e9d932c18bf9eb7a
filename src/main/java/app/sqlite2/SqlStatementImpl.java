/*
 * Forwards each SqlStatement call to a wrapped Android SQLiteStatement, the kind that
 * SqlDatabaseImpl.compileStatement creates.
 */
package app.sqlite2;

import android.database.sqlite.SQLiteStatement;

public class SqlStatementImpl implements SqlStatement {
    private final SQLiteStatement statement;

    public SqlStatementImpl(SQLiteStatement statement) {
        this.statement = statement;
    }

    @Override
    public Object getNativeStatement() {
        return this.statement;
    }

    @Override
    public void bindLong(int index, long value) {
        this.statement.bindLong(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        this.statement.bindString(index, value);
    }

    @Override
    public void clearBindings() {
        // Resets all bound parameters so the same compiled statement can be bound again for
        // another row.
        this.statement.clearBindings();
    }

    @Override
    public void close() {
        // Releases the compiled statement; it must not be used after this.
        this.statement.close();
    }

    @Override
    public void execute() {
        this.statement.execute();
    }

    @Override
    public long executeInsert() {
        // Returns the row ID of the inserted row, or -1 when the insert fails.
        return this.statement.executeInsert();
    }
}
