/*
 * Migrates the greenDAO tables of the given DAO classes one after another, in the order they are
 * passed. For each class, migrate reads the table name from a DaoConfig. If the table exists, it
 * copies the table into a temporary table and drops it. It then has the generated DAO create the
 * table afresh, fills it from the temporary table through the columns both share, and drops the
 * temporary table. tableExists, columns and createTable serve this sequence, and quote wraps every
 * name put into SQL.
 */
package com.telvomex.core.generator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Rebuilds DAO tables on a schema change while keeping their rows: each table is copied aside,
 * recreated from its DAO, and the columns the old and new tables share are copied back.
 */
public class MigrationHelper {
    private static final String TEMP_SUFFIX = "_TEMP";

    @SafeVarargs
    public static void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database database = new StandardDatabase(db);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(database, daoClass).tablename;
            String tempTable = table + TEMP_SUFFIX;

            boolean existed = tableExists(database, table);
            if (existed) {
                // A temporary table left over with the same name would make the CREATE below fail,
                // so it is dropped first.
                database.execSQL("DROP TABLE IF EXISTS " + quote(tempTable));
                // CREATE TABLE AS SELECT keeps the column names and rows, which is all the copy
                // back reads.
                database.execSQL("CREATE TABLE " + quote(tempTable) + " AS SELECT * FROM " + quote(table));
                database.execSQL("DROP TABLE " + quote(table));
            }

            // Runs whether or not the table existed, so a DAO new to the schema gets its table
            // here.
            createTable(database, daoClass);

            if (existed) {
                // Only the columns both versions have are copied; new columns stay null.
                Set<String> newColumns = new HashSet<>();
                for (String column : columns(database, table)) {
                    // Lower-cased with Locale.US so that names match regardless of case, as SQLite
                    // identifiers do, under any default locale.
                    newColumns.add(column.toLowerCase(Locale.US));
                }
                List<String> shared = new ArrayList<>();
                for (String column : columns(database, tempTable)) {
                    if (newColumns.contains(column.toLowerCase(Locale.US))) {
                        // Example: old columns ID, NAME, AGE and new ones ID, NAME, EMAIL give the
                        // list "ID", "NAME", and AGE is not carried over.
                        shared.add(quote(column));
                    }
                }
                // With no column in common, no rows are copied and the temporary table is still
                // dropped.
                if (!shared.isEmpty()) {
                    String columnList = TextUtils.join(", ", shared);
                    database.execSQL("INSERT INTO " + quote(table) + " (" + columnList + ") SELECT "
                            + columnList + " FROM " + quote(tempTable));
                }
                database.execSQL("DROP TABLE " + quote(tempTable));
            }
        }
    }

    private static boolean tableExists(Database database, String table) {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> columns(Database database, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    /**
     * Calls the generated DAO's static createTable(Database, boolean).
     */
    private static void createTable(Database database, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            // The method is static, so the receiver is null; false builds a plain CREATE TABLE,
            // which succeeds because the table was dropped or never existed.
            daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, database, false);
        } catch (InvocationTargetException e) {
            // A runtime failure inside the DAO, such as an SQL error, is rethrown unchanged; other
            // causes are wrapped.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException("Cannot create the table of " + daoClass.getSimpleName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(daoClass.getSimpleName() + " has no createTable(Database, boolean)", e);
        }
    }

    private static String quote(String identifier) {
        // Embedded double quotes are doubled: my"tab becomes "my""tab".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
