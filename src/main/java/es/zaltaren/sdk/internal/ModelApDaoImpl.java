/*
 * Room data access for the model_aps table, whose rows pair a buildingId and a type with a numeric
 * id. Writes run inside database transactions: insertAll stores a list with INSERT OR REPLACE,
 * deleteById removes one building's rows, and clearAll empties the table. The two delete
 * operations reuse shared prepared statements, which are acquired and then released in finally.
 * queryItems counts how many of the given ids of one type each building has stored, and getAll
 * reads every row back.
 */
package es.zaltaren.sdk.internal;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ModelApDaoImpl implements EntityDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<ModelApKey> insertionAdapterOfModelApKey;

  public final SharedSQLiteStatement deleteByBuildingIdStatement;

  public final SharedSQLiteStatement clearAllStatement;

  public ModelApDaoImpl(RoomDatabase database) {
    this.database = database;
    // Binds one ModelApKey per row in the column order buildingId, type, id; null strings become
    // SQL NULL, and id is always bound as a long.
    this.insertionAdapterOfModelApKey = new EntityInsertionAdapter<ModelApKey>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that collides on a unique key overwrite the stored row instead of
        // failing.
        return "INSERT OR REPLACE INTO `model_aps` (`buildingId`,`type`,`id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModelApKey value) {
        if (value.buildingId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.buildingId);
        }
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        stmt.bindLong(3, value.id);
      }
    };
    this.deleteByBuildingIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM model_aps WHERE buildingId = ?";
      }
    };
    this.clearAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM model_aps";
      }
    };
  }

  @Override
  public void insertAll(List<ModelApKey> modelAps) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All rows are inserted in one transaction, so a failure partway through leaves none of them
      // stored.
      insertionAdapterOfModelApKey.insert(modelAps);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteById(String buildingId) {
    database.assertNotSuspendingTransaction();
    // The shared statement is released in finally after the transaction ends, so it can be
    // acquired again.
    SupportSQLiteStatement _stmt = deleteByBuildingIdStatement.acquire();
    // A null buildingId binds NULL, and because = never matches NULL, nothing is deleted.
    if (buildingId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, buildingId);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByBuildingIdStatement.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    database.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = clearAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      clearAllStatement.release(_stmt);
    }
  }

  @Override
  public List<BuildingMatches> queryItems(List<String> modelAps, List<Long> rawIds, String type) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT buildingId, COUNT(*) as matches");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM model_aps");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE type = ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    _stringBuilder.append("            AND id IN (");
    final int _inputSize = rawIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("            AND buildingId IN (");
    final int _inputSize_1 = modelAps.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("        GROUP BY buildingId");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ORDER BY COUNT(*) DESC");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    for (Long _item : rawIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    _argIndex = 2 + _inputSize;
    for (String _item_1 : modelAps) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    // The cursor and the acquired query are both released in finally, including when a column
    // lookup throws.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfMatches = CursorUtil.getColumnIndexOrThrow(_cursor, "matches");
      final List<BuildingMatches> _result = new ArrayList<BuildingMatches>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BuildingMatches _item_2;
        final String _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getString(_cursorIndexOfBuildingId);
        }
        final int _tmpMatches;
        // COUNT(*) is never NULL, so matches is read without a null check.
        _tmpMatches = _cursor.getInt(_cursorIndexOfMatches);
        _item_2 = new BuildingMatches(_tmpBuildingId,_tmpMatches);
        _result.add(_item_2);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ModelApKey> getAll() {
    // Columns are looked up by name, so SELECT * works whatever the column order; null text
    // columns stay null in the ModelApKey.
    final String _sql = "SELECT * FROM model_aps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<ModelApKey> _result = new ArrayList<ModelApKey>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ModelApKey _item;
        final String _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getString(_cursorIndexOfBuildingId);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new ModelApKey(_tmpBuildingId,_tmpType,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
