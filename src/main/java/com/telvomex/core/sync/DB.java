/*
 * Lazily creates one shared holder for a greenDAO session; initialize must run with a Context
 * before getDaoSession returns non-null, and repeated initialize calls do nothing.
 */
package com.telvomex.core.sync;

import android.content.Context;

import com.telvomex.core.models.DaoMaster;
import com.telvomex.core.models.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DB {
    private static DB sharedInstance;
    Boolean isIinitialized = false;
    private DaoSession daoSession;

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public static DB sharedInsance() {
        if (sharedInstance == null) {
            sharedInstance = new DB();
        }
        return sharedInstance;
    }

    public void initialize(Context context) {
        if (isIinitialized) return;
        isIinitialized = true;
        // Opens, or creates, the database named "radioapp" through the generated helper, with null
        // selecting the default cursor factory.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "radioapp",
                null);
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }
}
