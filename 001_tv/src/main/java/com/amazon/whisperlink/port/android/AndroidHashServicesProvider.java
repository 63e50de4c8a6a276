package com.amazon.whisperlink.port.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.platform.HashServicesProvider;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SerializeUtil;
import com.amazon.whisperlink.util.StringUtil;

import java.util.Collections;
import java.util.List;

import org.apache.thrift.TException;

/**
 * The android implementation of the HashServices Provider. The current
 * implementation is using sqlite whose schema is as follows:
 * database {@link AndroidHashServicesProvider#WP_HASHSERVICES_DB_NAME}
 * version= {@link AndroidHashServicesProvider#WP_HASHSERVICES_DB_VERSION}
 * 
 * Hash services table
 * 
 * <table border="2" width="85%" align="center">
 * <tr>
 * <td>hash</td>
 * <td>services- serialized data that include all the services for this hash</td>
 * </tr>
 * </table>
 * 
 */
public class AndroidHashServicesProvider extends SQLiteOpenHelper implements
        HashServicesProvider {
    private static final String TAG = "AndroidHashServicesProvider";

    public static final String WP_HASHSERVICES_DB_NAME = "hashservices.db";
    public static final int WP_HASHSERVICES_DB_VERSION = 1;

    private static final String BLOB_TYPE = " BLOB";
    private static final String COMMA_SEPARATOR = ",";

    private static final long INVALID_ID = -1;
    /**
     * INVALID_ID matches what insertWithOnConflict returns on failure; this separate value lets
     * callers tell a duplicate hash from an error.
     */
    private static final long INSERT_CONFLICT = -2;

    // The hash services table creation SQL
    private static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + HashServicesTable.HASH_SERVICES_TABLE_NAME + " ("
            + HashServicesTable.COLUMN_NAME_HASH + " TEXT PRIMARY KEY,"
            + HashServicesTable.COLUMN_NAME_SERVICES + BLOB_TYPE
            + " )";

    // The table delete SQL
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS "
            + HashServicesTable.HASH_SERVICES_TABLE_NAME;

    // Special these index since it's dependent on default projection
    private static final int HASH_INDEX = 0;
    /**
     * hasHash queries only the hash column, so HASH_INDEX 0 holds there too.
     */
    private static final int SERVICES_INDEX = 1;

    /**
     * One million bytes; an insert past this limit raises SQLiteFullException, which addOneEntry
     * handles by emptying the table.
     */
    private static final long MAX_DATABASE_SIZE = 1 * 1000 * 1000;

    /**
     * The default projection used by the whole database.
     */
    private static final String[] DEFAULT_PROJECTION = new String[] {
            HashServicesTable.COLUMN_NAME_HASH,
            HashServicesTable.COLUMN_NAME_SERVICES };

    private SQLiteDatabase database;

    public AndroidHashServicesProvider(Context context) {
        super(context, WP_HASHSERVICES_DB_NAME, null, WP_HASHSERVICES_DB_VERSION);
    }

    /**
     * Adds a new entry to the hash services table.
     * 
     * @return {@link #INVALID_ID} if failed, {@link #INSERT_CONFLICT} if the
     *         entry is already in database. Otherwise the id of the inserted
     *         entry.
     */
    private long addOneEntry(SQLiteDatabase db, String hash, byte[] services) {
        // A null db means start() has not run or stop() has been called.
        if (db == null || StringUtil.isEmpty(hash) || services == null) {
            Log.error(TAG, "Fail to add one entry, invalid arguments");
            return INVALID_ID;
        }

        // Assign the values to the correct column
        ContentValues values = new ContentValues();
        values.put(HashServicesTable.COLUMN_NAME_HASH, hash);
        values.put(HashServicesTable.COLUMN_NAME_SERVICES, services);

        long id = INVALID_ID;
        try {
            // A conflict with the primary key fails the insert; the
            // constraint exception is handled below.
            id = db.insertWithOnConflict(HashServicesTable.HASH_SERVICES_TABLE_NAME,
                    null, values, SQLiteDatabase.CONFLICT_FAIL);
        } catch (SQLiteFullException e) {
            Log.error(TAG, "Database is full, drop all the tables and recreate again");
            // Drops and recreates the table, discarding every stored entry, then retries once. An
            // exception from the retry is not caught by the handlers below and reaches the caller.
            onUpgrade(db, 1, 1);
            id = db.insertWithOnConflict(HashServicesTable.HASH_SERVICES_TABLE_NAME,
                    null, values, SQLiteDatabase.CONFLICT_FAIL);
        } catch (SQLiteConstraintException e) {
            // Ignore the conflict and return the flag so the caller can handle
            // it
            Log.info(TAG, "Insertion conflict hit, ignore. hash=" + hash);
            // A duplicate hash keeps the existing row; its services are not replaced.
            id = INSERT_CONFLICT;
        } catch (Exception e) {
            Log.error(TAG, "Unknown SQLite database exception", e);
        }

        return id;
    }

    @Override
    public long addHashServices(String hash, List<Description> services) {
        // Serialize the Services
        byte[] se;
        try {
            se = SerializeUtil.serializeServices(services);
        } catch (TException e) {
            Log.error(TAG, "Failed to serialize services", e);
            return INVALID_ID;
        }

        // Uses the handle opened by start(); before start or after stop this gives INVALID_ID.
        return addOneEntry(database, hash, se);
    }

    @Override
    public int deleteHashServices(String hash) {
        if (database == null) {
            Log.error(TAG, "Failed to delete the hash, database is null.");
            return 0;
        }

        Log.info(TAG, "Deleting entry with hash " + hash);
        // The hash is bound as an argument, not placed in the SQL text.
        String selection = HashServicesTable.COLUMN_NAME_HASH + HashServicesTable.EQUALS_ARG;
        String[] selectionArgs = { hash };

        return database.delete(HashServicesTable.HASH_SERVICES_TABLE_NAME, selection,
                selectionArgs);
    }

    @Override
    @NotNull
    public List<Description> getServicesByHash(String hash) {
        Cursor c = null;
        try {
            // Before start the database is null; the resulting exception is caught below and an
            // empty list is returned.
            c = database.query(HashServicesTable.HASH_SERVICES_TABLE_NAME,
                    DEFAULT_PROJECTION, HashServicesTable.COLUMN_NAME_HASH
                            + HashServicesTable.EQUALS_ARG, new String[]{hash}, null,
                    null, null);

            // There is no entry in the database, just return
            if (c == null || !c.moveToFirst()) {
                return Collections.emptyList();
            }

            byte[] se = c.getBlob(SERVICES_INDEX);
            // An empty blob counts as no services.
            if (se == null || se.length == 0) {
                return Collections.emptyList();
            }

            List<Description> ss;
            try {
                ss = SerializeUtil.deserializeServices(se);
            } catch (TException e) {
                Log.error(TAG, "Failed to de-serialize services hash data",
                        e);
                // On error delete it and rebuilt it next time
                deleteHashServices(hash);
                return Collections.emptyList();
            }

            return ss;
        } catch (Exception e) {
            Log.error(TAG, "Fail to query database", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return Collections.emptyList();
    }

    @Override
    public void stop() {
        close();
        // Cleared so add, delete and purge report an error instead of using a closed handle.
        database = null;
    }

    @Override
    public boolean hasHash(String hash) {
        boolean exists = true;
        Cursor c = null;
        try {
            c = database.query(HashServicesTable.HASH_SERVICES_TABLE_NAME,
                    new String[] { HashServicesTable.COLUMN_NAME_HASH },
                    HashServicesTable.COLUMN_NAME_HASH + HashServicesTable.EQUALS_ARG,
                    new String[] { hash }, null, null, null);

            // There is no entry in the database, just return
            if (c == null || !c.moveToFirst()) {
                return false;
            }

            // A row whose hash is empty counts as absent.
            exists = !StringUtil.isEmpty(c.getString(HASH_INDEX));
        } catch (Exception e) {
            Log.error(TAG, "Fail to query database", e);
            exists = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return exists;
    }

    /**
     * Count and check if it need to purge the hashservices table.
     *
     * @param threshold maximum number of entries before the table is recreated
     */
    @Override
    public void countAndPurge(int threshold) {
        if (database == null) {
            Log.error(TAG, "Need to start the hash services provider first");
            return;
        }

        // If anything throws before setTransactionSuccessful, endTransaction rolls back and the
        // table is left as it was.
        database.beginTransaction();
        Cursor c = null;
        try {
            c = database.query(HashServicesTable.HASH_SERVICES_TABLE_NAME,
                    new String[] { HashServicesTable.COLUMN_NAME_HASH },
                    null, null, null, null, null);
            Log.debug(TAG, "count of database=" + c.getCount());
            // The whole table is emptied, not trimmed to the threshold: with a threshold of 100,
            // 101 rows leave none.
            if (c.getCount() > threshold) {
                // If the size of table exceeds the threshold, we
                // recreate the table.
                onUpgrade(database, 1, 1);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(TAG, "Fail to commit transaction to count and purge database", e);
        } finally {
            database.endTransaction();
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        // Applied whenever the table is created or recreated through onUpgrade.
        db.setMaximumSize(MAX_DATABASE_SIZE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // don't retain any state if the row schema changes
        db.execSQL(SQL_DROP_TABLE);
        // Also used with versions 1 and 1 as a plain "empty the table" step; the version numbers
        // are ignored.
        onCreate(db);
    }

    @Override
    public void start() {
        try {
            // close database first so we can get the database
            if (database != null) {
                // Closing first makes a second start() reopen the database instead of keeping the
                // earlier handle.
                close();
            }
            database = getWritableDatabase();
        } catch (Exception e) {
            Log.error(TAG, "Failed to get the database", e);
        }
    }

    /**
     * The table where the hash and services are saved. One hash may have one or
     * more services associated with it.
     */
    private static class HashServicesTable {
        public static final String EQUALS_ARG = "=?";
        public static final String HASH_SERVICES_TABLE_NAME = "hashservices";
        public static final String COLUMN_NAME_HASH = "hash";
        public static final String COLUMN_NAME_SERVICES = "services";
    }
}
