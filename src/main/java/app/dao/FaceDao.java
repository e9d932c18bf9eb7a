/*
 * Stores and loads FaceCacheEntry objects in the two-column FaceEntity table through Room, with
 * time holding the timestamp and data holding a byte array. The constructor builds an insert
 * adapter and an update adapter that bind the entity in the same column order. The read methods
 * prepare statements inline and copy each row into a new entry. Every operation blocks on
 * DBUtil.performBlocking with the database passed to the constructor, and rows are found and
 * updated by their time value.
 */
package app.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import app.responsecache.FaceCacheEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FaceDao implements FaceRepository {

    private final RoomDatabase database;
    /**
     * Binds time and then data, matching the column list in its INSERT OR ABORT query.
     */
    private final EntityInsertAdapter<FaceCacheEntry> insertAdapter;
    private final EntityDeleteOrUpdateAdapter<FaceCacheEntry> updateAdapter;

    public FaceDao(final RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertAdapter<FaceCacheEntry>() {
            @Override
            protected String createQuery() {
                // A constraint conflict fails the insert with an error rather than overwriting an
                // existing row.
                return "INSERT OR ABORT INTO `FaceEntity` (`time`,`data`) VALUES (?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, FaceCacheEntry entity) {
                bindEntity(statement, entity);
            }

            protected void bindEntity(SQLiteStatement statement, FaceCacheEntry entity) {
                statement.bindLong(1, entity.getTimestamp());
                final byte[] tmp = entity.getData();
                // A null array is stored as SQL NULL, and the readers return it as null.
                if (tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, tmp);
                }
            }
        };
        this.updateAdapter = new EntityDeleteOrUpdateAdapter<FaceCacheEntry>() {
            @Override
            protected String createQuery() {
                // Time is both set and matched with the same value, so this only rewrites data for
                // a row that already has the entity's time.
                return "UPDATE OR ABORT `FaceEntity` SET `time` = ?,`data` = ? WHERE `time` = ?";
            }

            @Override
            protected void bind(SQLiteStatement statement, FaceCacheEntry entity) {
                bindEntity(statement, entity);
            }

            protected void bindEntity(SQLiteStatement statement, FaceCacheEntry entity) {
                statement.bindLong(1, entity.getTimestamp());
                final byte[] tmp = entity.getData();
                if (tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, tmp);
                }
                // The third placeholder is the WHERE key, so an entry with timestamp 42 updates
                // only rows where time = 42.
                statement.bindLong(3, entity.getTimestamp());
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        // No converters are needed, since the two columns bind as a long and a blob.
        return Collections.emptyList();
    }

    @Override
    public FaceCacheEntry findByTime(final long time) {
        return DBUtil.performBlocking(this.database, true, false,
                (_connection) -> {
                    final String _sql = "SELECT * FROM faceentity WHERE time = ?";
                    // Runs read-only and outside a transaction, and the statement is closed in
                    // finally even if a read throws.
                    final SQLiteStatement _stmt = _connection.prepare(_sql);
                    try {
                        int _argIndex = 1;
                        _stmt.bindLong(_argIndex, time);
                        // Columns are looked up by name, so a missing column throws before any row
                        // is read.
                        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
                        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
                        final FaceCacheEntry _result;
                        // Only the first matching row is used, and no match returns null.
                        if (_stmt.step()) {
                            _result = new FaceCacheEntry();
                            final long _tmp;
                            _tmp = _stmt.getLong(_columnIndexOfTimestamp);
                            _result.setTimestamp(_tmp);
                            final byte[] _tmp_1;
                            if (_stmt.isNull(_columnIndexOfData)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _stmt.getBlob(_columnIndexOfData);
                            }
                            _result.setData(_tmp_1);
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        _stmt.close();
                    }
                });
    }

    @Override
    public List<FaceCacheEntry> getAll() {
        return DBUtil.performBlocking(this.database, true, false,
                (_connection) -> {
                    final String _sql = "SELECT * FROM faceentity";
                    final SQLiteStatement _stmt = _connection.prepare(_sql);
                    try {
                        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
                        final int _columnIndexOfData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
                        // Stays empty, not null, when the table has no rows.
                        final List<FaceCacheEntry> _result = new ArrayList<FaceCacheEntry>();
                        // Each row becomes its own new FaceCacheEntry, decoded the same way as in
                        // findByTime.
                        while (_stmt.step()) {
                            final FaceCacheEntry _item;
                            _item = new FaceCacheEntry();
                            final long _tmp;
                            _tmp = _stmt.getLong(_columnIndexOfTimestamp);
                            _item.setTimestamp(_tmp);
                            final byte[] _tmp_1;
                            if (_stmt.isNull(_columnIndexOfData)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _stmt.getBlob(_columnIndexOfData);
                            }
                            _item.setData(_tmp_1);
                            _result.add(_item);
                        }
                        return _result;
                    } finally {
                        _stmt.close();
                    }
                });
    }

    // Delegates to the interface's default implementation.
    @Override
    public void save(final FaceCacheEntry data) {
        FaceRepository.DefaultImpls.save(this, data);
    }

    @Override
    public void insertAll(final FaceCacheEntry... data) {
        DBUtil.performBlocking(this.database, false, true, (_connection) -> {
            // Runs in a write transaction. An empty argument list inserts nothing, and a conflict
            // on any entry ends the call with an exception.
            this.insertAdapter.insert(_connection, data);
            return null;
        });
    }

    @Override
    public void update(final FaceCacheEntry data) {
        DBUtil.performBlocking(this.database, false, true, (_connection) -> {
            // Any affected-row count is discarded, so an entry whose time matches no row is not
            // stored and no error is raised.
            this.updateAdapter.handle(_connection, data);
            return null;
        });
    }
}
