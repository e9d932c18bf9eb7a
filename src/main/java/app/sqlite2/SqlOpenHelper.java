/*
 * Base open helper that hands SQLiteOpenHelper's lifecycle callbacks to subclasses as SqlDatabase
 * wrappers: onCreate goes to onCreateDatabase, onUpgrade to onMigrate, and onOpen to onConfigure.
 * Each callback makes a new wrapper through wrapDatabase, which a subclass can override to supply
 * a different SqlDatabase.
 */
package app.sqlite2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SqlOpenHelper extends SQLiteOpenHelper {

    private final Context context;
    private final String databaseName;
    private final int version;
    private boolean foreignKeysEnabled = true;

    public SqlOpenHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public SqlOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.databaseName = name;
        this.version = version;
    }

    /**
     * An overload that takes SqlDatabase, not the platform's onConfigure; it is reached from
     * onOpen, so it runs on every open after any create or upgrade, and it does nothing by
     * default.
     */
    public void onConfigure(SqlDatabase database) {
    }

    /**
     * Called once per lifecycle callback, so wrappers are not shared between callbacks.
     */
    protected SqlDatabase wrapDatabase(SQLiteDatabase database) {
        return new SqlDatabaseImpl(database);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onCreateDatabase(wrapDatabase(db));
    }

    public abstract void onCreateDatabase(SqlDatabase database);

    @Override
    public void onOpen(SQLiteDatabase db) {
        onConfigure(wrapDatabase(db));
    }

    /**
     * Receives the stored version and the requested version, for example 3 and 5, and must apply
     * every schema step between them.
     */
    public abstract void onMigrate(SqlDatabase database, int oldVersion, int newVersion);

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onMigrate(wrapDatabase(db), oldVersion, newVersion);
    }
}
