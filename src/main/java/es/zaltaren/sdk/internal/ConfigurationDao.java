/*
 * Stores remote configuration rows and their name-value entries in a Room database and reads them
 * back as one holder. Inserts run inside a transaction through insertion adapters whose INSERT OR
 * REPLACE statements overwrite any row with the same key. A lookup by organization id reads the
 * matching configuration rows and loads every value whose configurationId is among those ids with
 * one IN query, split into batches when large. It then pairs the first row with its values.
 */
package es.zaltaren.sdk.internal;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Set;

public final class ConfigurationDao implements QueryProvider {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<RemoteConfigurationValue> valueInsertionAdapter;
    public final EntityInsertionAdapter<RemoteConfigurationKey> configurationInsertionAdapter;

    public ConfigurationDao(RoomDatabase database) {
        this.database = database;
        // Insertion adapter for value rows. Positions 1 to 3 follow the column order of its INSERT
        // statement, and each null field is bound as SQL NULL rather than as a string.
        valueInsertionAdapter = new EntityInsertionAdapter<RemoteConfigurationValue>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RemoteConfigurationValue value) {
                String name = value.name;
                if (name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, name);
                }
                String configurationValue = value.value;
                if (configurationValue == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, configurationValue);
                }
                String configurationId = value.configurationId;
                if (configurationId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, configurationId);
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `configuration_values` (`name`,`value`,`configurationId`) VALUES (?,?,?)";
            }
        };
        // Same pattern for the configuration row: organizationId goes to position 1 and date to
        // position 2, with nulls bound as SQL NULL.
        configurationInsertionAdapter = new EntityInsertionAdapter<RemoteConfigurationKey>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RemoteConfigurationKey configuration) {
                String organizationId = configuration.organizationId;
                if (organizationId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, organizationId);
                }
                String date = configuration.date;
                if (date == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, date);
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `configuration` (`organizationId`,`date`) VALUES (?,?)";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE  FROM configuration WHERE organizationId = ?";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM configuration";
            }
        };
    }

    @Override
    public ValueListHolder query(String query) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM configuration WHERE organizationId = ?", 1);
        statement.bindString(1, query);
        database.assertNotSuspendingTransaction();
        // Both reads, the configuration rows and then the value rows, run in one transaction so
        // they see the same database state. The transaction is marked successful only after the
        // result is built; an exception leaves it unmarked, and endTransaction rolls it back.
        database.beginTransaction();
        ValueListHolder result;
        try {
            RemoteConfigurationKey configuration = null;
            result = null;
            Cursor cursor = DBUtil.query(database, statement, true, null);
            try {
                int organizationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "organizationId");
                int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
                ArrayMap<String, ArrayList<RemoteConfigurationValue>> valuesByConfiguration = new ArrayMap<>();
                // First pass: each distinct organization id in the result becomes a key with an
                // empty list. A repeated id keeps its existing list.
                while (cursor.moveToNext()) {
                    String key = cursor.getString(organizationIdIndex);
                    if (valuesByConfiguration.get(key) == null) {
                        valuesByConfiguration.put(key, new ArrayList<>());
                    }
                }
                // Rewinds to before the first row so the cursor can be read again after the value
                // lists are filled.
                cursor.moveToPosition(-1);
                fetchConfigurationValues(valuesByConfiguration);
                // Only the first row becomes the result. With no rows, result stays null and null
                // is returned. Example: a stored configuration for id A gives one holder whose
                // values are all value rows with configurationId A.
                if (cursor.moveToFirst()) {
                    // A configuration object is made unless both columns are null. In that case
                    // the holder carries a null configuration but still gets its value list.
                    if (!cursor.isNull(organizationIdIndex) || !cursor.isNull(dateIndex)) {
                        String organizationId = cursor.isNull(organizationIdIndex) ? null : cursor.getString(organizationIdIndex);
                        String date = !cursor.isNull(dateIndex) ? cursor.getString(dateIndex) : null;
                        configuration = new RemoteConfigurationKey(organizationId, date);
                    }
                    ArrayList<RemoteConfigurationValue> found = valuesByConfiguration.get(cursor.getString(organizationIdIndex));
                    // A missing list yields a new empty one, so a returned holder always has a
                    // non-null values list.
                    ArrayList<RemoteConfigurationValue> values = found == null ? new ArrayList<>() : found;
                    result = new ValueListHolder();
                    result.configuration = configuration;
                    result.values = values;
                }
                database.setTransactionSuccessful();
            } finally {
                cursor.close();
                statement.release();
            }
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @Override
    public void insert(RemoteConfigurationKey configuration) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Runs the adapter in its own transaction. An exception from the insert skips
            // setTransactionSuccessful, so endTransaction rolls the insert back.
            configurationInsertionAdapter.insert(configuration);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Fills the lists in the given map, keyed by configurationId, with the matching value rows. An
     * empty map returns without running a query.
     */
    public final void fetchConfigurationValues(ArrayMap<String, ArrayList<RemoteConfigurationValue>> valuesByConfiguration) {
        Set<String> keys = valuesByConfiguration.keySet();
        if (keys.isEmpty()) {
            return;
        }
        // Large maps are queried in batches of at most 999 keys
        if (valuesByConfiguration.size() > 999) {
            ArrayMap<String, ArrayList<RemoteConfigurationValue>> batch = new ArrayMap<>(999);
            int size = valuesByConfiguration.size();
            int index = 0;
            int batchCount = 0;
            while (index < size) {
                batch.put(valuesByConfiguration.keyAt(index), valuesByConfiguration.valueAt(index));
                index++;
                batchCount++;
                if (batchCount == 999) {
                    fetchConfigurationValues(batch);
                    batch = new ArrayMap<>(999);
                    batchCount = 0;
                }
            }
            if (batchCount > 0) {
                fetchConfigurationValues(batch);
            }
            return;
        }
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT `name`,`value`,`configurationId` FROM `configuration_values` WHERE `configurationId` IN (");
        int size = keys.size();
        // Appends one comma-separated placeholder per key. Keys are then bound in the map's
        // iteration order starting at index 1, and a null key is bound as SQL NULL.
        StringUtil.appendPlaceholders(builder, size);
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(builder.append(")").toString(), size + 0);
        int argIndex = 1;
        for (String key : keys) {
            if (key == null) {
                statement.bindNull(argIndex);
            } else {
                statement.bindString(argIndex, key);
            }
            argIndex++;
        }
        // No transaction is opened here; when called from query, the transaction begun there
        // covers this read.
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            int foreignKeyIndex = CursorUtil.getColumnIndex(cursor, "configurationId");
            // If the result has no configurationId column, the lists are left as they are and the
            // method returns. The finally block still closes the cursor.
            if (foreignKeyIndex == -1) {
                return;
            }
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            int configurationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "configurationId");
            while (cursor.moveToNext()) {
                // Rows are matched to lists by their configurationId. A row whose id has no list
                // in this map is skipped.
                ArrayList<RemoteConfigurationValue> values = valuesByConfiguration.get(cursor.getString(foreignKeyIndex));
                if (values != null) {
                    String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                    String value = cursor.isNull(valueIndex) ? null : cursor.getString(valueIndex);
                    String configurationId = cursor.isNull(configurationIdIndex) ? null : cursor.getString(configurationIdIndex);
                    values.add(new RemoteConfigurationValue(name, value, configurationId));
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void insert(RemoteConfigurationValue... items){
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            valueInsertionAdapter.insert(items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
