/*
 * Opens the generated DAO database by name, and when SQLite reports a newer schema version, it
 * passes the database and RecordDao to MigrationHelper as the only upgrade step.
 */
package com.telvomex.core.generator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvomex.core.models.DaoMaster;
import com.telvomex.core.models.RecordDao;

public class UpgradeHelper extends DaoMaster.OpenHelper {
    public Context context ;

    public UpgradeHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Migrate the generated DAO tables that need to survive the upgrade
        MigrationHelper.migrate(db, RecordDao.class);
    }
}
