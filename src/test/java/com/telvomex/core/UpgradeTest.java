/*
 * Robolectric test of the database upgrade. It creates the radioapp database with the current
 * tables, swaps RECORD for an older shape with fewer columns plus an extra OLD_COLUMN and one row,
 * and marks it version 150. It then starts Home so the database is opened and upgraded. The row
 * must come back with its id and values, with null where it had no column, and the file must end
 * at version 151.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.telvomex.core.models.DaoMaster;
import com.telvomex.core.models.Record;
import com.telvomex.core.sync.DB;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;

import java.io.File;
import java.util.List;

/** A schema version change keeps the recordings. */
public class UpgradeTest extends AppTest {

    @Test
    public void theStartMigratesTheRecordTableOfAnOlderSchemaKeepingItsRows() {
        File file = app.getDatabasePath("radioapp");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        DaoMaster.createAllTables(new StandardDatabase(old), false);
        // Only RECORD is rebuilt, so only its migration is exercised; the other tables already
        // match the current schema.
        old.execSQL("DROP TABLE \"RECORD\"");
        old.execSQL("CREATE TABLE \"RECORD\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"FILE_NAME\" TEXT,"
                + " \"FILE_PATH\" TEXT, \"TUNNELING\" INTEGER, \"SAMPLE_RATE_IN_HZ\" INTEGER, \"OLD_COLUMN\" TEXT)");
        old.execSQL("INSERT INTO \"RECORD\" VALUES (7, 'Kept', 'record20200101000000', 0, 8000, 'x')");
        // 150 is one below the schema version 151, which makes opening the database run the
        // upgrade.
        old.setVersion(150);
        old.close();

        startHome();

        List<Record> records = DB.sharedInsance().getDaoSession().getRecordDao().loadAll();
        assertEquals(1, records.size());
        Record kept = records.get(0);
        assertEquals(7L, (long) kept.getId());
        assertEquals("Kept", kept.getFileName());
        // TUNNELING stored as 0 reads back as false.
        assertFalse(kept.getTunneling());
        assertEquals(8000, (int) kept.getSampleRateInHz());
        // The buffer size had no column in the old table, so the migrated row reads null there.
        assertNull(kept.getBufferSize());
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(151, upgraded.getVersion());
        upgraded.close();
    }
}
