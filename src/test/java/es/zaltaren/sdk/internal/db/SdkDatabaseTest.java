/*
 * Writes a raw SQLite file in the old version-2 layout with one realtime row, then opens it
 * through SdkDatabase so that Room migrates it. It checks the migrated row and then inserts,
 * updates, queries and deletes through the realtime DAO. The work runs on a separate executor
 * thread.
 */
package es.zaltaren.sdk.internal.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import es.zaltaren.sdk.internal.IndoorPosition;
import es.zaltaren.sdk.internal.OutdoorPosition;
import es.zaltaren.sdk.internal.RealtimeFoundItem;
import es.zaltaren.sdk.internal.RealtimeHolder;
import es.zaltaren.sdk.internal.RealtimePosition;
import es.zaltaren.sdk.internal.RecordDao;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkDatabaseTest {

    /**
     * Every position made here shares the same email, provider, device and geographic fields; only
     * the id, session, time and indoor or outdoor part change.
     */
    private static RealtimePosition position(String id, long session, long time, IndoorPosition indoor, OutdoorPosition outdoor) {
        return new RealtimePosition(id, "a@b.c", session, time, "INPHONE", "dev", 40.1, -3.2, 2.5, 90, 1.57,
                "HIGH", "LOW", indoor, outdoor);
    }

    /** A version 2 database moves up to 6 through the migrations and keeps its realtime rows. */
    @Test
    public void migratesVersion2AndStoresRealtimeRows() throws Exception {
        // Room refuses the main thread; the SDK reaches its DAOs from its executor.
        Executors.newSingleThreadExecutor().submit(() -> { migrateAndStore(); return null; }).get();
    }

    private void migrateAndStore() {
        Context context = RuntimeEnvironment.getApplication();
        // The file name has to match the one getInstance opens for the URL it is given below, here
        // with ':' and '/' replaced by '_'. Otherwise Room would create a new, empty database and
        // the migration would never run.
        File file = context.getDatabasePath("https___dashboard.example");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version-2 realtime table has no position id and keeps building data in flat columns
        // such as x, y, floorId and closestBuildingId.
        old.execSQL("CREATE TABLE realtime (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `userEmail` TEXT NOT NULL, `sessionId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `provider` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `bearingDegrees` REAL NOT NULL, `bearingRadians` REAL NOT NULL, `quality` TEXT NOT NULL, `bearingQuality` TEXT NOT NULL, `cartesianBearingDegrees` REAL, `x` REAL, `y` REAL, `buildingId` TEXT, `floorId` TEXT, `closestBuildingId` TEXT, `snr` REAL)");
        old.execSQL("CREATE TABLE model_aps (`buildingId` TEXT NOT NULL, `type` TEXT NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`buildingId`, `type`, `id`))");
        ContentValues row = new ContentValues();
        // x, y, floorId and buildingId are left null, so the row describes no indoor position.
        for (String[] v : new String[][]{{"userEmail", "a@b.c"}, {"sessionId", "7"}, {"timestamp", "1700"}, {"provider", "GPS"},
                {"deviceId", "dev"}, {"latitude", "1"}, {"longitude", "2"}, {"accuracy", "3"}, {"bearingDegrees", "0"},
                {"bearingRadians", "0"}, {"quality", "LOW"}, {"bearingQuality", "LOW"}, {"closestBuildingId", "b9"}, {"snr", "30"}}) {
            row.put(v[0], v[1]);
        }
        old.insert("realtime", null, row);
        // Version 2 is what makes Room run the migrations when it opens the file. Closing it first
        // leaves Room the only one with the file open.
        old.setVersion(2);
        old.close();

        RecordDao dao = SdkDatabase.getInstance(context, "https://dashboard.example").realtimeDao();
        // Looks up the row by the email and session 7 it was stored with.
        List<RealtimeHolder> migrated = dao.findSince("a@b.c", 7);
        // The migration builds the position id from the device id followed by the timestamp: "dev"
        // + 1700.
        assertEquals("dev1700", migrated.get(0).realtimePosition.positionId);
        // closestBuildingId moves into the outdoor part. The indoor part stays null because the
        // old row had no floor or coordinates.
        assertEquals("b9", migrated.get(0).realtimePosition.outdoor.buildingId);
        assertNull(migrated.get(0).realtimePosition.indoor);

        RealtimePosition indoor = position("dev1800", 8, 1800, new IndoorPosition(45, 1.5, 2.5, "b1", "f1"), null);
        RealtimePosition later = position("dev1900", 8, 1900, null, new OutdoorPosition("b2", 12f));
        dao.insertAll(indoor, later);
        // The item's last argument, "dev1800", names the position it is attached to.
        dao.updateAll(Collections.singletonList(new RealtimeFoundItem("b1", "BUILDING", 40.1, -3.2, null, null, "dev1800")));

        // One id for each session, 7 from the migrated row and 8 from the new rows, in ascending
        // order.
        assertEquals(Arrays.asList(7L, 8L), dao.getIds());
        List<RealtimeHolder> session = dao.findSince("a@b.c", 8);
        assertEquals(Arrays.asList(indoor, later), Arrays.asList(session.get(0).realtimePosition, session.get(1).realtimePosition));
        // The found item from updateAll comes back as the first entry of the position it was
        // attached to.
        assertEquals("b1", session.get(0).entries.get(0).id);
        // With session 8 and the bound 1800, just one of the rows at 1800 and 1900 is returned.
        assertEquals(1, dao.findBetween("a@b.c", 8, 1800).size());

        dao.delete(Collections.singletonList(indoor));
        // Deleting the indoor row leaves the later one as the only row in session 8.
        assertEquals(Collections.singletonList(later), Arrays.asList(dao.findSince("a@b.c", 8).get(0).realtimePosition));
    }
}
