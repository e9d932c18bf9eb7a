/*
 * Room database implementation for two tables, FaceEntity and BodyEntity, each keyed by an integer
 * time column. Room uses createOpenDelegate to create, drop, open and validate the schema. It uses
 * createInvalidationTracker so observers hear of changes to either table. Each accessor lazily
 * builds one DAO and caches it, and the converter map ties each repository interface to the
 * converters its DAO needs.
 */
package com.welnolix.video.room.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.dao.BodyDao;
import app.dao.BodyRepository;
import app.dao.FaceDao;
import app.dao.FaceRepository;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DiscoverDatabase_Impl extends DiscoverDatabase {
  // Built lazily by faceDao(); volatile so threads reading it outside the lock see a fully built
  // DAO.
  private volatile FaceRepository faceDao;

  private volatile BodyRepository bodyDao;

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // Schema version 1. The first hash is the one written into room_master_table below, and Room
    // compares the two on open to detect a schema change.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "937a92c73a774a36240411582f666e2c", "58401f6e2ac86d694dd88de42d124d03") {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        // time is the primary key, so two rows with the same time cannot coexist.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `FaceEntity` (`time` INTEGER NOT NULL, `data` BLOB, PRIMARY KEY(`time`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `BodyEntity` (`time` INTEGER NOT NULL, `isTemp` INTEGER NOT NULL, `isDetect` INTEGER NOT NULL, `bodyCount` INTEGER NOT NULL, `data` BLOB, `score` BLOB, PRIMARY KEY(`time`))");
        // Bookkeeping table; row 42 holds the identity hash that later opens are checked against.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '937a92c73a774a36240411582f666e2c')");
      }

      // Drops only the two entity tables, leaving room_master_table in place.
      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `FaceEntity`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `BodyEntity`");
      }

      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        // Sets up change tracking on the live connection so invalidation notifications work once
        // the database is open.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        // Removes full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      // Checks FaceEntity and then BodyEntity against the expected definitions and stops at the
      // first mismatch with a message showing expected and found; success is returned only when
      // both match.
      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> _columnsFaceEntity = new HashMap<String, TableInfo.Column>(2);
        // Arguments are name, type, not-null flag, primary-key position (1 for the sole key
        // column, 0 otherwise), default value and origin.
        _columnsFaceEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceEntity.put("data", new TableInfo.Column("data", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysFaceEntity = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesFaceEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFaceEntity = new TableInfo("FaceEntity", _columnsFaceEntity, _foreignKeysFaceEntity, _indicesFaceEntity);
        // Reads the table's actual structure through the open connection so it can be compared
        // with the expected one.
        final TableInfo _existingFaceEntity = TableInfo.read(connection, "FaceEntity");
        if (!_infoFaceEntity.equals(_existingFaceEntity)) {
          return new RoomOpenDelegate.ValidationResult(false, "FaceEntity(com.welnolix.video.room.entity.FaceEntity).\n"
                  + " Expected:\n" + _infoFaceEntity + "\n"
                  + " Found:\n" + _existingFaceEntity);
        }
        // For BodyEntity, the flags and count are non-null INTEGER columns, while data and score
        // are nullable BLOBs.
        final Map<String, TableInfo.Column> _columnsBodyEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsBodyEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBodyEntity.put("isTemp", new TableInfo.Column("isTemp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBodyEntity.put("isDetect", new TableInfo.Column("isDetect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBodyEntity.put("bodyCount", new TableInfo.Column("bodyCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBodyEntity.put("data", new TableInfo.Column("data", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBodyEntity.put("score", new TableInfo.Column("score", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBodyEntity = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBodyEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBodyEntity = new TableInfo("BodyEntity", _columnsBodyEntity, _foreignKeysBodyEntity, _indicesBodyEntity);
        final TableInfo _existingBodyEntity = TableInfo.read(connection, "BodyEntity");
        if (!_infoBodyEntity.equals(_existingBodyEntity)) {
          return new RoomOpenDelegate.ValidationResult(false, "BodyEntity(com.welnolix.video.room.entity.BodyEntity).\n"
                  + " Expected:\n" + _infoBodyEntity + "\n"
                  + " Found:\n" + _existingBodyEntity);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so no shadow tables or views depend on these tables.
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "FaceEntity", "BodyEntity");
  }

  @Override
  public void clearAllTables() {
    // Deletes all rows from both tables; the false argument tells Room there are no foreign keys
    // to handle during the clear.
    super.performClear(false, "FaceEntity", "BodyEntity");
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final Map _typeConvertersMap = new HashMap();
    _typeConvertersMap.put(FaceRepository.class, FaceDao.getRequiredConverters());
    _typeConvertersMap.put(BodyRepository.class, BodyDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // Both methods return new empty collections, so the database declares no auto-migrations.
    final Set _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List getAutoMigrations(final Map autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList();
    return _autoMigrations;
  }

  // Double-checked locking: a fast unsynchronised read, then a second null check under the
  // database lock, so that racing threads build only one BodyDao.
  @Override
  public BodyRepository bodyDao() {
    if (bodyDao != null) {
      return bodyDao;
    } else {
      synchronized(this) {
        if(bodyDao == null) {
          bodyDao = new BodyDao(this);
        }
        return bodyDao;
      }
    }
  }

  // Same lazily cached pattern as bodyDao, guarded by the same lock on this database.
  @Override
  public FaceRepository faceDao() {
    if (faceDao != null) {
      return faceDao;
    } else {
      synchronized(this) {
        if(faceDao == null) {
          faceDao = new FaceDao(this);
        }
        return faceDao;
      }
    }
  }
}
