/*
 * Room database for the SDK, holding realtime records, configuration and per-building model access
 * points behind three DAOs. getInstance keeps one shared instance per database name. It builds
 * that instance with the migration chain, which Room runs in version order when it opens an older
 * file. Migrations 2 to 6 add or rebuild tables with plain SQL, using SQLite's create, copy, drop
 * and rename sequence wherever a key or foreign key changes. Migration 1 to 2 instead reads
 * building summaries cached on disk and launches coroutines that insert their access points.
 */
package es.zaltaren.sdk.internal.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import es.zaltaren.sdk.internal.FileUtils;
import es.zaltaren.sdk.internal.RecordDao;
import es.zaltaren.sdk.internal.BuildingCacheManager;
import es.zaltaren.sdk.internal.InsertBuildingApsContinuation;
import es.zaltaren.sdk.internal.ModelApsScope;
import es.zaltaren.sdk.internal.EntityDao;
import es.zaltaren.sdk.internal.QueryProvider;
import es.zaltaren.sdk.internal.SdkState;
import es.zaltaren.sdk.internal.DirectoryFilter;
import es.zaltaren.sdk.internal.LocalFileProvider;
import es.zaltaren.sdk.internal.BuildingScans;
import es.zaltaren.sdk.internal.ModelApsReader;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public abstract class SdkDatabase extends RoomDatabase {

    /**
     * Raw name of the current instance, compared on each call to decide whether to rebuild.
     */
    public static String databaseName;
    public static SdkDatabase instance;
    
    public abstract RecordDao realtimeDao();
    public abstract QueryProvider configurationDao();
    public abstract EntityDao modelApsDao();

    /**
     * Opens the database of the given name, moving an older schema up through the migrations. The
     * name may be a server URL: characters a file name cannot hold become '_'.
     */
    public static SdkDatabase getInstance(Context context, String name) {
        // Locking on the class keeps two threads from building separate instances for the same
        // name.
        synchronized (SdkDatabase.class) {
            // A different name replaces the shared instance, so only the most recently requested
            // database stays reachable through instance.
            if (instance == null || !name.equals(databaseName)) {
                // Only the file name is sanitized: "host:8080/api" becomes "host_8080_api", while
                // databaseName keeps the raw string. Room picks migrations by their start and end
                // versions, so the order they are listed in does not matter.
                instance = Room.databaseBuilder(context, SdkDatabase.class, name.replaceAll("[^A-Za-z0-9._-]", "_"))
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                        .build();
                databaseName = name;
            }
            return instance;
        }
    }

    /**
     * Rebuilds realtime with a text primary key, since SQLite cannot change a table's key in
     * place. New ids concatenate deviceId and timestamp, so device "d1" at timestamp 1700 gets
     * "d11700"; two old rows sharing both values would collide on the new key.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The copy must come before the drop, and the rename after it, because realtime_new
            // can take the name only once the old table is gone.
            try {
                // Keeps the SQLException handler valid for javac.
                if (false) {
                    throw (SQLException) null;
                }
                database.getPath();
                database.toString();
                database.isOpen();
                // Create the new table
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `realtime_new` (`id` TEXT NOT NULL PRIMARY KEY, " +
                                "`userEmail` TEXT NOT NULL, `sessionId` INTEGER NOT NULL, " +
                                "`timestamp` INTEGER NOT NULL, `provider` TEXT NOT NULL, " +
                                "`deviceId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, " +
                                "`accuracy` REAL NOT NULL, `bearingDegrees` REAL NOT NULL," +
                                " `bearingRadians` REAL NOT NULL, `quality` TEXT NOT NULL," +
                                " `bearingQuality` TEXT NOT NULL," +
                                " `cartesianBearingDegrees` REAL, `x` REAL, `y` REAL," +
                                " `buildingId` TEXT, `floorId` TEXT," +
                                " `closestBuildingId` TEXT, `snr` REAL);"
                );

                // Copy the data
                database.execSQL(
                        "INSERT INTO realtime_new (" +
                                "id, userEmail, sessionId, timestamp," +
                                " provider, deviceId, latitude, longitude, accuracy," +
                                " bearingDegrees, bearingRadians," +
                                " quality, bearingQuality, cartesianBearingDegrees," +
                                " x, y," +
                                " buildingId, floorId, closestBuildingId," +
                                " snr) " +
                                "SELECT deviceId || timestamp, userEmail, sessionId, timestamp," +
                                " provider, deviceId, latitude, longitude, accuracy," +
                                " bearingDegrees, bearingRadians," +
                                " quality, bearingQuality, cartesianBearingDegrees," +
                                " x, y," +
                                " buildingId, floorId, closestBuildingId," +
                                " snr " +
                                "FROM realtime;"
                );

                // Remove the old table
                database.execSQL("DROP TABLE realtime;");

                // Change the table name to the correct one
                database.execSQL("ALTER TABLE realtime_new RENAME TO \"realtime\";");
            } catch (SQLException e) {
                e.toString();
            }
        }
    };


    /**
     * Adds realtime_found_items, keyed by item id, type and the realtime row it belongs to; x and
     * y may be null.
     */
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // Keeps the SQLException handler valid for javac.
                if (false) {
                    throw (SQLException) null;
                }
                database.getPath();
                database.toString();
                database.isOpen();
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `realtime_found_items` (`id` TEXT NOT NULL," +
                                " `type` TEXT NOT NULL," +
                                " `lat` REAL NOT NULL," +
                                " `long` REAL NOT NULL," +
                                " `x` REAL," +
                                " `y` REAL," +
                                " `realtimePositionId` TEXT NOT NULL," +
                                " PRIMARY KEY(`id`, `type`, `realtimePositionId`))"
                );
            } catch (SQLException e) {
                e.toString();
            }
        }
    };

    /**
     * Creates the configuration tables; at this version configuration_values is keyed by name
     * alone, so a name holds one value across all configurations.
     */
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // Keeps the SQLException handler valid for javac.
                if (false) {
                    throw (SQLException) null;
                }
                database.getPath();
                database.toString();
                database.isOpen();
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `configuration` (`organizationId` TEXT NOT NULL," +
                                " `date` TEXT NOT NULL," +
                                " PRIMARY KEY(`organizationId`))"
                );
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `configuration_values` (`name` TEXT NOT NULL," +
                                " `value` TEXT NOT NULL," +
                                " `configurationId` TEXT NOT NULL," +
                                " PRIMARY KEY(`name`))"
                );
            } catch (SQLException e) {
                e.toString();
            }
        }
    };


    /**
     * Rebuilds both child tables to add foreign keys, which SQLite cannot add with ALTER TABLE.
     */
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // Keeps the SQLException handler valid for javac.
                if (false) {
                    throw (SQLException) null;
                }
                database.getPath();
                database.toString();
                database.isOpen();

                // With ON DELETE CASCADE, deleting a realtime row also deletes its found items.
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `realtime_found_items_new` (`id` TEXT NOT NULL," +
                                " `type` TEXT NOT NULL," +
                                " `lat` REAL NOT NULL," +
                                " `long` REAL NOT NULL, " +
                                "`x` REAL, " +
                                "`y` REAL, " +
                                "`realtimePositionId` TEXT NOT NULL" +
                                ", PRIMARY KEY(`id`, `type`, `realtimePositionId`), FOREIGN KEY(`realtimePositionId`) REFERENCES `realtime`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // SELECT * works because the new table lists the same columns in the same order as
                // the old one.
                database.execSQL("INSERT INTO realtime_found_items_new SELECT * FROM realtime_found_items;");
                database.execSQL("DROP TABLE realtime_found_items;");
                database.execSQL("ALTER TABLE realtime_found_items_new RENAME TO \"realtime_found_items\";");

                // The key widens to configurationId plus name, so the same name can hold a value
                // in each configuration, and rows follow their configuration's organizationId on
                // update or delete.
                database.execSQL("CREATE TABLE IF NOT EXISTS `configuration_values_new` (`name` TEXT NOT NULL," +
                        " `value` TEXT NOT NULL," +
                        " `configurationId` TEXT NOT NULL," +
                        " PRIMARY KEY(`configurationId`, `name`), FOREIGN KEY(`configurationId`) REFERENCES `configuration`(`organizationId`) ON UPDATE CASCADE ON DELETE CASCADE )");
                // Old rows already had unique names, so copying them cannot break the wider key.
                database.execSQL("INSERT INTO configuration_values_new SELECT * FROM configuration_values;");
                database.execSQL("DROP TABLE configuration_values;");
                database.execSQL("ALTER TABLE configuration_values_new RENAME TO \"configuration_values\";");

            } catch (SQLException e) {
                e.toString();
            }
        }
    };

    /**
     * Creates model_aps and fills it from building model summaries already downloaded to the cache
     * directory.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {


        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // Reads go through the app-wide storage and the DAO of the database held in
                // SdkState, not through the database handle being migrated.
                LocalFileProvider diskRepository = SdkState.storage;
                ModelApsReader modelApsReader = new ModelApsReader(diskRepository);

                ModelApsScope buildingApsDbManager = new ModelApsScope(SdkState.database.modelApsDao(), null, 2);

                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS model_aps (`buildingId` TEXT NOT NULL, `type` TEXT NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`buildingId`, `type`, `id`))"
                );
                BuildingCacheManager cacheManager = (BuildingCacheManager) diskRepository.storage;
                cacheManager.checkInitialized();
                // Each entry that DirectoryFilter accepts under the cache's buildings directory is
                // taken as a building id.
                List<String> buildingsWithModelDownloaded = Arrays.asList(
                        FileUtils.childDirectory(cacheManager.cacheDir, "buildings").list(new DirectoryFilter(diskRepository)));
                for (String buildingId : buildingsWithModelDownloaded) {
                    File buildingDirectory = modelApsReader.diskRepository.getBuildingModelFile(buildingId);
                    File summaryFile = new File(buildingDirectory, "buildingModelSummary.proto.sum");
                    BuildingScans aps;
                    // Buildings without a summary file are skipped.
                    if (!summaryFile.exists()) {
                        aps = null;
                    } else {
                        try (FileInputStream summaryStream = new FileInputStream(summaryFile)) {
                            aps = BuildingScans.parseFrom(summaryStream);
                        }
                        // A buildingId of 0, the protobuf default for an unset field, is filled
                        // from the directory name: "1234" becomes 1234, while a non-numeric name
                        // throws NumberFormatException and fails the migration.
                        if (aps.getBuildingId() == 0L) {
                            aps = (BuildingScans) ((BuildingScans.Builder) aps.toBuilder()).setBuildingId(Long.parseLong(buildingId)).build();
                        }
                        aps.getWifiList();
                        aps.getBleList();
                    }
                    if (aps != null) {
                        final BuildingScans buildingAps = aps;
                        // launch does not wait for the insert and its job is discarded, so migrate
                        // can return before the rows are written; the lambda calls the
                        // continuation's invokeSuspend directly instead of suspending.
                        BuildersKt.launch(buildingApsDbManager, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> {
                            new InsertBuildingApsContinuation(buildingApsDbManager, buildingAps).invokeSuspend();
                            return Unit.INSTANCE;
                        });
                    }
                }
            } catch (Throwable throwable) {
                // Every failure, including checked ones such as an IOException from reading a
                // summary, is rethrown unchanged so Room sees the migration fail.
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows checked exceptions without declaring them.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // The unchecked cast to T lets a checked Throwable leave without a throws clause; the
            // method always throws, and the throw at its call site only satisfies the compiler.
            throw (T) throwable;
        }

    };

}
