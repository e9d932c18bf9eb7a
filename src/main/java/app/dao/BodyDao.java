/*
 * Stores and loads CachedResponse objects in the BodyEntity SQLite table through Room, with each
 * field mapped to a column of a different name: timestamp to time, stale to isTemp, compressed to
 * isDetect, code to bodyCount, body to data and headers to score. The constructor builds one
 * insert adapter and one update adapter, and both bind fields in the same column order. The read
 * methods prepare their statements inline and copy each row into a new CachedResponse. Every
 * operation blocks on DBUtil.performBlocking against the database given to the constructor, and
 * rows are looked up and updated by their time value.
 */
package app.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import app.responsecache.CachedResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BodyDao implements BodyRepository {

    private final RoomDatabase database;
    /**
     * Built once per DAO. It binds all six columns in the order time, isTemp, isDetect, bodyCount,
     * data, score, and its bind method must keep that order to match the column list in the query.
     */
    private final EntityInsertAdapter<CachedResponse> insertAdapter;
    /**
     * Matches rows by time. Its bind fills the six SET placeholders and then repeats the timestamp
     * as the seventh placeholder, the WHERE key.
     */
    private final EntityDeleteOrUpdateAdapter<CachedResponse> updateAdapter;

    public BodyDao(final RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertAdapter<CachedResponse>() {
            @Override
            protected String createQuery() {
                // With ABORT, a constraint conflict such as a repeated key makes SQLite fail the
                // statement, so the insert throws instead of replacing or skipping the row.
                return "INSERT OR ABORT INTO `BodyEntity` (`time`,`isTemp`,`isDetect`,`bodyCount`,`data`,`score`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement statement, CachedResponse entity) {
                bindEntity(statement, entity);
            }

            protected void bindEntity(SQLiteStatement statement, CachedResponse entity) {
                statement.bindLong(1, entity.getTimestamp());
                // Booleans are stored as 1 or 0, and the readers below treat any nonzero value as
                // true.
                long tmp = entity.isStale() ? 1L : 0L;
                statement.bindLong(2, tmp);
                long tmp_1 = entity.isCompressed() ? 1L : 0L;
                statement.bindLong(3, tmp_1);
                statement.bindLong(4, entity.getCode());
                byte[] tmp_2 = entity.getBody();
                // A null array is stored as SQL NULL rather than an empty blob, and findByTime and
                // getAll turn NULL back into null.
                if (tmp_2 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindBlob(5, tmp_2);
                }
                byte[] tmp_3 = entity.getHeaders();
                if (tmp_3 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindBlob(6, tmp_3);
                }
            }
        };
        this.updateAdapter = new EntityDeleteOrUpdateAdapter<CachedResponse>() {
            @Override
            protected String createQuery() {
                // The time column is set to the same value it is matched on, so an update cannot
                // move a row to a new time. If no row has that time, nothing changes.
                return "UPDATE OR ABORT `BodyEntity` SET `time` = ?,`isTemp` = ?,`isDetect` = ?,`bodyCount` = ?,`data` = ?,`score` = ? WHERE `time` = ?";
            }

            @Override
            protected void bind(SQLiteStatement statement, CachedResponse entity) {
                bindEntity(statement, entity);
            }

            protected void bindEntity(SQLiteStatement statement, CachedResponse entity) {
                statement.bindLong(1, entity.getTimestamp());
                long tmp = entity.isStale() ? 1L : 0L;
                statement.bindLong(2, tmp);
                long tmp_1 = entity.isCompressed() ? 1L : 0L;
                statement.bindLong(3, tmp_1);
                statement.bindLong(4, entity.getCode());
                byte[] tmp_2 = entity.getBody();
                if (tmp_2 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindBlob(5, tmp_2);
                }
                byte[] tmp_3 = entity.getHeaders();
                if (tmp_3 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindBlob(6, tmp_3);
                }
                // The seventh placeholder is the WHERE key. For an entity with timestamp 1700, the
                // statement becomes SET time = 1700, ... WHERE time = 1700.
                statement.bindLong(7, entity.getTimestamp());
            }
        };
    }

    /**
     * Returns an empty list because every column here is an integer or a blob that Room binds
     * directly, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public CachedResponse findByTime(final long time) {
        // Runs read-only and outside a transaction, and the lambda's return value becomes the
        // method's result.
        return DBUtil.performBlocking(this.database, true, false,
                (_connection) -> {
                    final String _sql = "SELECT * FROM bodyentity WHERE time = ?";
                    final SQLiteStatement _stmt = _connection.prepare(_sql);
                    try {
                        int _argIndex = 1;
                        _stmt.bindLong(_argIndex, time);
                        // Column positions are looked up by name after prepare, so a table missing
                        // one of these columns throws here before any row is read.
                        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
                        final int _columnIndexOfIsStale = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isTemp");
                        final int _columnIndexOfIsCompressed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDetect");
                        final int _columnIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bodyCount");
                        final int _columnIndexOfBody = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
                        final int _columnIndexOfHeaders = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "score");
                        final CachedResponse _result;
                        // Only the first matching row is read. With no match the method returns
                        // null, and any further rows with the same time are ignored.
                        if (_stmt.step()) {
                            _result = new CachedResponse();
                            final long _tmp;
                            _tmp = _stmt.getLong(_columnIndexOfTimestamp);
                            _result.setTimestamp(_tmp);
                            final int _tmp_1;
                            // The long is narrowed to int before the nonzero test, so a stored 1
                            // gives true and 0 gives false.
                            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsStale));
                            _result.setStale(_tmp_1 != 0);
                            final int _tmp_2;
                            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsCompressed));
                            _result.setCompressed(_tmp_2 != 0);
                            // The code column is read as a long and cast to int, which keeps only
                            // the low 32 bits of a larger stored value.
                            _result.setCode((int) (_stmt.getLong(_columnIndexOfCode)));
                            final byte[] _tmp_3;
                            if (_stmt.isNull(_columnIndexOfBody)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _stmt.getBlob(_columnIndexOfBody);
                            }
                            _result.setBody(_tmp_3);
                            final byte[] _tmp_4;
                            if (_stmt.isNull(_columnIndexOfHeaders)) {
                                _tmp_4 = null;
                            } else {
                                _tmp_4 = _stmt.getBlob(_columnIndexOfHeaders);
                            }
                            _result.setHeaders(_tmp_4);
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        // Closing in finally releases the prepared statement even when a column
                        // lookup or a read throws.
                        _stmt.close();
                    }
                });
    }

    @Override
    public List<CachedResponse> getAll() {
        // Uses the same read-only, non-transactional mode as findByTime.
        return DBUtil.performBlocking(this.database, true, false,
                (_connection) -> {
                    final String _sql = "SELECT * FROM bodyentity";
                    final SQLiteStatement _stmt = _connection.prepare(_sql);
                    try {
                        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
                        final int _columnIndexOfIsStale = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isTemp");
                        final int _columnIndexOfIsCompressed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDetect");
                        final int _columnIndexOfCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bodyCount");
                        final int _columnIndexOfBody = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
                        final int _columnIndexOfHeaders = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "score");
                        // An empty table yields an empty list, never null.
                        final List<CachedResponse> _result = new ArrayList<CachedResponse>();
                        // Each step advances one row, and every row gets its own new
                        // CachedResponse, decoded the same way as in findByTime.
                        while (_stmt.step()) {
                            final CachedResponse _item;
                            _item = new CachedResponse();
                            final long _tmp;
                            _tmp = _stmt.getLong(_columnIndexOfTimestamp);
                            _item.setTimestamp(_tmp);
                            final int _tmp_1;
                            _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsStale));
                            _item.setStale(_tmp_1 != 0);
                            final int _tmp_2;
                            _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsCompressed));
                            _item.setCompressed(_tmp_2 != 0);
                            _item.setCode((int) (_stmt.getLong(_columnIndexOfCode)));
                            final byte[] _tmp_3;
                            if (_stmt.isNull(_columnIndexOfBody)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _stmt.getBlob(_columnIndexOfBody);
                            }
                            _item.setBody(_tmp_3);
                            final byte[] _tmp_4;
                            if (_stmt.isNull(_columnIndexOfHeaders)) {
                                _tmp_4 = null;
                            } else {
                                _tmp_4 = _stmt.getBlob(_columnIndexOfHeaders);
                            }
                            _item.setHeaders(_tmp_4);
                            _result.add(_item);
                        }
                        return _result;
                    } finally {
                        _stmt.close();
                    }
                });
    }

    @Override
    public void update(final CachedResponse data) {
        // Writes run with read-only set to false and inside a transaction.
        DBUtil.performBlocking(this.database, false, true, (_connection) -> {
            // The row count from handle is dropped, so the caller gets no sign of whether any row
            // matched the timestamp.
            this.updateAdapter.handle(_connection, data);
            return null;
        });
    }

    @Override
    public void insertAll(final CachedResponse... data) {
        DBUtil.performBlocking(this.database, false, true, (_connection) -> {
            // All given entities are inserted within one transaction. An empty argument list
            // inserts nothing, and a conflict on any element ends the call with an exception.
            this.insertAdapter.insert(_connection, data);
            return null;
        });
    }

    // Delegates to the interface's default implementation.
    @Override
    public void save(final CachedResponse data) {
        BodyRepository.DefaultImpls.save(this, data);
    }
}
