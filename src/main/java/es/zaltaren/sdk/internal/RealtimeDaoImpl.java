/*
 * Stores realtime positions and their found items through three statement adapters built once in
 * the constructor, and reads them back as RealtimeHolder objects. Every write runs in its own
 * transaction, which commits only when the adapter call returns without throwing. Reads go through
 * queryHolders: it maps each position row with readPosition, then fills each holder's item list by
 * position id in batches of at most 999 ids. Deleting positions and removing their found items are
 * separate calls here.
 */
package es.zaltaren.sdk.internal;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Room access object for the realtime and realtime_found_items tables. Rows are read per user and
 * session: sessionId holds the session start the uploader stamps on every position it stores.
 */
public final class RealtimeDaoImpl implements RecordDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<RealtimePosition> insertionAdapterOfRealtimePosition;

  public final EntityInsertionAdapter<RealtimeFoundItem> insertionAdapterOfRealtimeFoundItem;

  public final EntityDeletionOrUpdateAdapter<RealtimePosition> deletionAdapterOfRealtimePosition;

  public RealtimeDaoImpl(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE makes a position whose id is already stored overwrite the old row instead
    // of failing.
    this.insertionAdapterOfRealtimePosition = new EntityInsertionAdapter<RealtimePosition>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `realtime` (`id`,`userEmail`,`sessionId`,`timestamp`,`provider`,`deviceId`,`latitude`,`longitude`,`accuracy`,`bearingDegrees`,`bearingRadians`,`quality`,`bearingQuality`,`cartesianBearingDegrees`,`x`,`y`,`buildingId`,`floorId`,`closestBuildingId`,`snr`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RealtimePosition value) {
        // Bind indexes follow the column list in createQuery, from 1 for id to 20 for snr. These
        // string fields go to bindString directly, which does not take null, so they must be set;
        // nullable strings go through bindNullable.
        stmt.bindString(1, value.positionId);
        stmt.bindString(2, value.userEmail);
        stmt.bindLong(3, value.sessionId);
        stmt.bindLong(4, value.timestamp);
        stmt.bindString(5, value.provider);
        stmt.bindString(6, value.deviceId);
        stmt.bindDouble(7, value.latitude);
        stmt.bindDouble(8, value.longitude);
        stmt.bindDouble(9, value.accuracy);
        stmt.bindDouble(10, value.bearingDegrees);
        stmt.bindDouble(11, value.bearingRadians);
        stmt.bindString(12, value.quality);
        stmt.bindString(13, value.bearingQuality);
        // A position without an indoor or outdoor part stores NULL in all of that part's columns.
        final IndoorPosition _indoor = value.indoor;
        if (_indoor != null) {
          stmt.bindDouble(14, _indoor.cartesianBearingDegrees);
          stmt.bindDouble(15, _indoor.x);
          stmt.bindDouble(16, _indoor.y);
          // The building and floor ids may be null even inside an indoor part, so they bind as SQL
          // NULL rather than through bindString.
          bindNullable(stmt, 17, _indoor.buildingId);
          bindNullable(stmt, 18, _indoor.floorId);
        } else {
          // Indexes 14 to 18 are the five indoor columns, cartesianBearingDegrees through floorId.
          for (int _i = 14; _i <= 18; _i++) {
            stmt.bindNull(_i);
          }
        }
        final OutdoorPosition _outdoor = value.outdoor;
        if (_outdoor != null) {
          // The outdoor part's buildingId is stored in closestBuildingId, the column readPosition
          // tests to decide whether an outdoor part exists.
          stmt.bindString(19, _outdoor.buildingId);
          stmt.bindDouble(20, _outdoor.snr);
        } else {
          stmt.bindNull(19);
          stmt.bindNull(20);
        }
      }
    };
    this.insertionAdapterOfRealtimeFoundItem = new EntityInsertionAdapter<RealtimeFoundItem>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `realtime_found_items` (`id`,`type`,`lat`,`long`,`x`,`y`,`realtimePositionId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RealtimeFoundItem value) {
        stmt.bindString(1, value.id);
        stmt.bindString(2, value.type);
        stmt.bindDouble(3, value.latitude);
        stmt.bindDouble(4, value.longitude);
        // positionX and positionY may be null; each null becomes SQL NULL, which fetchFoundItems
        // turns back into null with isNull.
        if (value.positionX == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.positionX);
        }
        if (value.positionY == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.positionY);
        }
        // This link to the position row is the key fetchFoundItems uses to group items under their
        // holder.
        stmt.bindString(7, value.realtimePositionId);
      }
    };
    this.deletionAdapterOfRealtimePosition = new EntityDeletionOrUpdateAdapter<RealtimePosition>(database) {
      @Override
      public String createQuery() {
        // The delete matches on id alone, so the other fields of the passed position play no part.
        return "DELETE FROM `realtime` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RealtimePosition value) {
        stmt.bindString(1, value.positionId);
      }
    };
  }

  /**
   * Used by the position binder and by removeByIds so that a null string binds as SQL NULL instead
   * of reaching bindString.
   */
  static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertAll(RealtimePosition... positions) {
    // Room throws here if a suspending transaction is active on this thread; every public method
    // runs this check before it touches the database.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All positions go into one transaction: if any bind or insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
      insertionAdapterOfRealtimePosition.insert(positions);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Stores the found items, replacing any row with the same id, type and position. Their position
   * must be stored first, as the foreign key asks.
   */
  @Override
  public void updateAll(List<RealtimeFoundItem> items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failing item leaves none of the list
      // stored.
      insertionAdapterOfRealtimeFoundItem.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(List<RealtimePosition> positions) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs the keyed DELETE once per position inside one transaction, so either all of them are
      // removed or none are.
      deletionAdapterOfRealtimePosition.handleMultiple(positions);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The distinct session ids stored, oldest first, in a list the caller may change.
   */
  @Override
  public List<Long> getIds() {
    // Sessions are not filtered by user, so users whose sessions share a start value get a single
    // entry.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT sessionId FROM realtime ORDER BY sessionId", 0);
    database.assertNotSuspendingTransaction();
    // The cursor is closed and the pooled statement is released in the finally block, even when
    // reading fails.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getLong(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The positions of one user's session, by timestamp, each with its found items.
   */
  @Override
  public List<RealtimeHolder> findSince(String userEmail, long sessionId) {
    // Both placeholders are bound here; queryHolders runs the statement and releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM realtime WHERE userEmail = ? AND sessionId = ? ORDER BY timestamp", 2);
    _statement.bindString(1, userEmail);
    _statement.bindLong(2, sessionId);
    return queryHolders(_statement);
  }

  /**
   * The positions of one user's session taken after afterTimestamp, by timestamp.
   */
  @Override
  public List<RealtimeHolder> findBetween(String userEmail, long sessionId, long afterTimestamp) {
    // The comparison is strict: with afterTimestamp 1000, a row stamped 1000 is left out and one
    // stamped 1001 is returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM realtime WHERE userEmail = ? AND sessionId = ? AND timestamp > ? ORDER BY timestamp", 3);
    _statement.bindString(1, userEmail);
    _statement.bindLong(2, sessionId);
    _statement.bindLong(3, afterTimestamp);
    return queryHolders(_statement);
  }

  /**
   * Removes the found items of the given positions.
   */
  @Override
  public void removeByIds(List<String> ids) {
    // An empty list makes the loop run zero times, so no statement is compiled.
    database.assertNotSuspendingTransaction();
    // SQLite allows at most 999 bound values in one statement.
    for (int _start = 0; _start < ids.size(); _start += 999) {
      // With 2000 ids the loop builds three statements, for ids 0–998, 999–1997 and 1998–1999.
      final List<String> _batch = ids.subList(_start, Math.min(ids.size(), _start + 999));
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("DELETE FROM realtime_found_items WHERE realtimePositionId IN (");
      StringUtil.appendPlaceholders(_stringBuilder, _batch.size());
      _stringBuilder.append(")");
      // A statement is compiled for each batch because the number of placeholders differs between
      // batches.
      final SupportSQLiteStatement _stmt = database.compileStatement(_stringBuilder.toString());
      int _argIndex = 1;
      for (String _item : _batch) {
        // A null id binds NULL, and IN (NULL) matches no row.
        bindNullable(_stmt, _argIndex++, _item);
      }
      // Each batch commits on its own, so if a later batch throws, the earlier batches stay
      // deleted.
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    }
  }

  /**
   * Runs the query and the found-items query in one transaction, so both see the same rows.
   */
  private List<RealtimeHolder> queryHolders(RoomSQLiteQuery _statement) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(database, _statement, true, null);
      try {
        // Each map value is the same list object the holder keeps as entries, so items added
        // through the map show up in the holders.
        final HashMap<String, ArrayList<RealtimeFoundItem>> _itemsByPosition = new HashMap<String, ArrayList<RealtimeFoundItem>>();
        final List<RealtimeHolder> _result = new ArrayList<RealtimeHolder>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final RealtimeHolder _holder = new RealtimeHolder();
          _holder.realtimePosition = readPosition(_cursor);
          _holder.entries = new ArrayList<RealtimeFoundItem>();
          // The cast holds because entries was just set to a new ArrayList.
          _itemsByPosition.put(_holder.realtimePosition.positionId, (ArrayList<RealtimeFoundItem>) _holder.entries);
          _result.add(_holder);
        }
        // The keys are copied into a list so fetchFoundItems can slice them with subList; with no
        // position rows the items query never runs.
        fetchFoundItems(new ArrayList<String>(_itemsByPosition.keySet()), _itemsByPosition);
        // Only reads happen in this transaction; marking it successful just lets it end normally
        // after both queries have been read.
        database.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed and the statement released before the outer finally ends the
        // transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Uses the same 999-id batching as removeByIds. Each item is appended to the list of the
   * position its realtimePositionId names, and no ORDER BY fixes the order of items within a
   * position.
   */
  private void fetchFoundItems(List<String> positionIds, HashMap<String, ArrayList<RealtimeFoundItem>> itemsByPosition) {
    for (int _start = 0; _start < positionIds.size(); _start += 999) {
      final List<String> _batch = positionIds.subList(_start, Math.min(positionIds.size(), _start + 999));
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("SELECT `id`,`type`,`lat`,`long`,`x`,`y`,`realtimePositionId` FROM `realtime_found_items` WHERE `realtimePositionId` IN (");
      StringUtil.appendPlaceholders(_stringBuilder, _batch.size());
      _stringBuilder.append(")");
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _batch.size());
      int _argIndex = 1;
      for (String _item : _batch) {
        _statement.bindString(_argIndex++, _item);
      }
      final Cursor _cursor = DBUtil.query(database, _statement, false, null);
      try {
        while (_cursor.moveToNext()) {
          // Columns are read by position 0 to 6, which follows the explicit SELECT list above.
          final RealtimeFoundItem _item = new RealtimeFoundItem(_cursor.getString(0), _cursor.getString(1),
                  _cursor.getDouble(2), _cursor.getDouble(3),
                  _cursor.isNull(4) ? null : _cursor.getDouble(4), _cursor.isNull(5) ? null : _cursor.getDouble(5),
                  _cursor.getString(6));
          // get always finds a list here, because every batch id came from the map's keys and the
          // WHERE clause returns only rows for those ids.
          itemsByPosition.get(_item.realtimePositionId).add(_item);
        }
      } finally {
        _cursor.close();
        _statement.release();
      }
    }
  }

  /**
   * The indoor part is read when any of its columns is set, the outdoor part when its building is.
   */
  private static RealtimePosition readPosition(Cursor _cursor) {
    // Columns are looked up by name because SELECT * leaves their order to the table; a missing
    // column throws.
    final int _bearing = CursorUtil.getColumnIndexOrThrow(_cursor, "cartesianBearingDegrees");
    final int _x = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
    final int _y = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
    final int _buildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
    final int _floorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floorId");
    final int _closestBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "closestBuildingId");
    IndoorPosition _indoor = null;
    // This mirrors the binder: a position stored without an indoor part has all five columns NULL,
    // and only that case reads back as a null indoor part.
    if (!(_cursor.isNull(_bearing) && _cursor.isNull(_x) && _cursor.isNull(_y) && _cursor.isNull(_buildingId) && _cursor.isNull(_floorId))) {
      _indoor = new IndoorPosition(_cursor.getDouble(_bearing), _cursor.getDouble(_x), _cursor.getDouble(_y),
              _cursor.isNull(_buildingId) ? null : _cursor.getString(_buildingId),
              _cursor.isNull(_floorId) ? null : _cursor.getString(_floorId));
    }
    OutdoorPosition _outdoor = null;
    // snr is read back with getFloat.
    if (!_cursor.isNull(_closestBuildingId)) {
      _outdoor = new OutdoorPosition(_cursor.getString(_closestBuildingId),
              _cursor.getFloat(CursorUtil.getColumnIndexOrThrow(_cursor, "snr")));
    }
    // Every column is looked up by name and passed in the order of the RealtimePosition
    // constructor.
    return new RealtimePosition(
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "userEmail")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "provider")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId")),
            _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "latitude")),
            _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "longitude")),
            _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy")),
            _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "bearingDegrees")),
            _cursor.getDouble(CursorUtil.getColumnIndexOrThrow(_cursor, "bearingRadians")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "quality")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "bearingQuality")),
            _indoor, _outdoor);
  }
}
