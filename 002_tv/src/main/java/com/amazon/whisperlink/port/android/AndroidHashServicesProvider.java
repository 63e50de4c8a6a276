/*
 * Maps a hash string to a list of service descriptions by storing the list, serialized with
 * SerializeUtil, as a BLOB in one SQLite row keyed by the hash. start opens the writable database
 * and stores it in a field that every other operation reads. stop closes it and clears that field,
 * so calls belong between start and stop. When the database fills during an insert, or
 * countAndPurge finds more rows than a threshold, onUpgrade drops and recreates the whole table,
 * discarding every stored entry.
 */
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
 * Android specific HashServicesProvider that uses a SQLite database for
 * storage purposes
 * 
 */

public class AndroidHashServicesProvider extends SQLiteOpenHelper implements HashServicesProvider {
    private static final String TAG = "AndroidHashServicesProvider";

    // database version and name
    public static final String WP_HASHSERVICES_DB_NAME = "hashservices.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade, which drops all
     * stored entries.
     */
    public static final int WP_HASHSERVICES_DB_VERSION = 1;

    // database table and fields
    private static final class EntryColumns {
        /**
         * The hash column is the primary key, so each hash has at most one row.
         */
        static final String TABLE_NAME = "hashservices";
        static final String HASH = "hash";
        static final String SERVICES = "services";
    }

    private static final String BLOB_TYPE = " BLOB";
    private static final String COMMA_SEPARATOR = ",";
    /**
     * These are the return codes of addHashServices: -1 for any failure and -2 when a row for the
     * hash already exists. Any other value is the row id from the insert.
     */
    private static final long INVALID_ID = -1;
    private static final long INSERT_CONFLICT = -2;

    /**
     * Builds the table with a TEXT primary key column for the hash and a BLOB column for the
     * serialized services.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE " + EntryColumns.TABLE_NAME + " (" + EntryColumns.HASH
            + " TEXT PRIMARY KEY" + COMMA_SEPARATOR + EntryColumns.SERVICES + BLOB_TYPE + " )";

    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + EntryColumns.TABLE_NAME;

    // entry column order
    private static final int HASH_INDEX = 0;
    /**
     * These are column positions in DEFAULT_PROJECTION, so changing the projection order requires
     * changing them too.
     */
    private static final int SERVICES_INDEX = 1;

    // max database size
    private static final long MAX_DATABASE_SIZE = 1000000;

    // default projection
    private static final String[] DEFAULT_PROJECTION = { EntryColumns.HASH, EntryColumns.SERVICES };

    /**
     * Null until start succeeds and again after stop; the other methods either check for null or
     * catch the exception its absence causes.
     */
    private SQLiteDatabase database;

    public AndroidHashServicesProvider(Context context) {
        super(context, WP_HASHSERVICES_DB_NAME, null, WP_HASHSERVICES_DB_VERSION);
    }

    /**
     * A serialization failure returns -1 without touching the database; otherwise the result of
     * addOneEntry is passed through.
     */
    @Override
    public long addHashServices(String hash, List<Description> services) {
        long result = INVALID_ID;

        byte[] serializedServices = null;
        try {
            // serialize the services
            serializedServices = SerializeUtil.serializeServices(services);
        } catch (TException e) {
            Log.error(TAG, "Failed to serialize services", e);
            return result;
        }

        // add one entry
        result = addOneEntry(database, hash, serializedServices);

        return result;
    }

    private long addOneEntry(SQLiteDatabase db, String hash, byte[] serializedServices) {
        long result = INVALID_ID;

        // A null database, an empty hash or null bytes fall through to the error log and return
        // -1.
        if (null != db && !StringUtil.isEmpty(hash) && serializedServices != null) {
            // construct content of new row
            ContentValues values = new ContentValues();
            values.put(EntryColumns.HASH, hash);
            values.put(EntryColumns.SERVICES, serializedServices);

            try {
                String tableName = EntryColumns.TABLE_NAME;
                String nullColumnHack = null; // used when values is empty
                // CONFLICT_FAIL makes a duplicate hash raise SQLiteConstraintException, which is
                // caught below and mapped to -2, so an existing entry is never overwritten.
                int conflictAlgorithm = SQLiteDatabase.CONFLICT_FAIL;
                result = db.insertWithOnConflict(tableName, nullColumnHack, values, conflictAlgorithm);
            } catch (SQLiteFullException e) {
                // if database is full, drop all the tables and recreate again
                Log.error(TAG, "Database is full, drop all the tables and recreate again");

                // Drops and recreates the table to make room, losing every stored entry, before a
                // single retry. The retry sits outside any catch, so an exception from it reaches
                // the caller.
                onUpgrade(db, 1, 1);

                // retry the insertion
                String tableName = EntryColumns.TABLE_NAME;
                String nullColumnHack = null; // used when values is empty
                int conflictAlgorithm = SQLiteDatabase.CONFLICT_FAIL;
                result = db.insertWithOnConflict(tableName, nullColumnHack, values, conflictAlgorithm);
            } catch (SQLiteConstraintException e) {
                Log.info(TAG, "Insertion conflict hit, ignore. hash=" + hash);
                result = INSERT_CONFLICT;
            } catch (Exception e) {
                // Any other failure leaves the result at -1.
                Log.error(TAG, "Unknown SQLite database exception", e);
            }
        } else {
            Log.error(TAG, "Fail to add one entry, invalid arguments");
        }

        return result;
    }

    /**
     * Returns the number of rows removed, which is 0 or 1 since hash is the primary key, and 0
     * when the database is not open. Exceptions thrown by delete are not caught here.
     */
    @Override
    public int deleteHashServices(String hash) {
        // seek the row with with the matching hash id and delete it
        int deleted = 0;

        if (database != null) {
            Log.info(TAG, "Deleting entry with hash " + hash);
            String whereClause = EntryColumns.HASH + "=?";
            String[] whereArgs = { hash }; // wildcards are provided by last
                                           // argument: whereArgs
            deleted = database.delete(EntryColumns.TABLE_NAME, whereClause, whereArgs);
        } else {
            Log.error(TAG, "Failed to delete the hash, database is null.");
        }

        return deleted;
    }

    /**
     * Returns the immutable empty list in several cases: the hash is missing, the stored blob is
     * null or empty, or the query fails. With no open database the query on the null field throws,
     * which is caught, so that case also gets the empty list.
     */
    @NotNull
    @Override
    public List<Description> getServicesByHash(String hash) {
        List<Description> services = Collections.EMPTY_LIST;

        Cursor cursor = null;
        try {
            String table = EntryColumns.TABLE_NAME;
            String[] columns = DEFAULT_PROJECTION;
            String selection = EntryColumns.HASH + "=?";
            String[] selectionArgs = { hash };
            String groupBy = null;
            String having = null;
            String orderBy = null;
            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                // extract the serialize services
                byte[] serializedServices = cursor.getBlob(SERVICES_INDEX);

                if (serializedServices != null && serializedServices.length != 0) {
                    // deserialize the services
                    try {
                        services = SerializeUtil.deserializeServices(serializedServices);
                    } catch (TException e) {
                        Log.error(TAG, "Failed to de-serialize services hash data", e);
                        // corrupt data, remove the row
                        deleteHashServices(hash);
                    }
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "Fail to query database", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return services;
    }

    /**
     * Closing the helper and clearing the field sends later calls down their no-database paths
     * until start is called again.
     */
    @Override
    public void stop() {
        close();
        database = null;
    }

    /**
     * Returns true only when a row exists and its stored hash is non-empty. A closed database or a
     * query error gives false.
     */
    @Override
    public boolean hasHash(String hash) {
        boolean result = false;

        Cursor cursor = null;
        try {
            String table = EntryColumns.TABLE_NAME;
            String[] columns = new String[] { EntryColumns.HASH };
            String selection = EntryColumns.HASH + "=?";
            String[] selectionArgs = { hash };
            String groupBy = null;
            String having = null;
            String orderBy = null;
            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                // extract the hash id
                String retHash = cursor.getString(HASH_INDEX);

                // check whether the hash id is valid
                if (!StringUtil.isEmpty(retHash)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "Fail to query database", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Wipes the table when the row count exceeds purgeThreshold, while a count equal to it keeps
     * the rows. For example, a threshold of 100 with 101 rows drops and recreates the table, but
     * with 100 rows nothing changes.
     */
    @Override
    public void countAndPurge(int purgeThreshold) {
        if (database == null) {
            Log.error(TAG, "Need to start the hash services provider first");
            return;
        }

        // start the database commit transaction
        database.beginTransaction();
        Cursor cursor = null;
        try {
            String table = EntryColumns.TABLE_NAME;
            String[] columns = new String[] { EntryColumns.HASH };
            String selection = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            // Selects only the hash column of every row, since only the count is used.
            cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

            Log.debug(TAG, "count of database=" + cursor.getCount());
            if (cursor != null && cursor.getCount() > purgeThreshold) {
                // the total entries excees our purge threshold
                // drop all the tables and create again
                onUpgrade(database, 1, 1);
            }

            // commit the compact transaction
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(TAG, "Fail to commit transaction to count and purge database", e);
        } finally {
            // Runs on every path; without the success mark from the try block, the transaction
            // rolls back, including any drop and recreate.
            database.endTransaction();

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The helper calls this when the database is first created, and onUpgrade calls it after each
     * drop. It also caps the database size at MAX_DATABASE_SIZE bytes, which is how addOneEntry
     * can hit SQLiteFullException.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create the table
        db.execSQL(SQL_CREATE_TABLE);

        // set the maximum database size
        db.setMaximumSize(MAX_DATABASE_SIZE);
    }

    /**
     * The version numbers are ignored: every call, including the internal ones passing 1 and 1,
     * drops the table with its data and recreates it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop the table
        db.execSQL(SQL_DROP_TABLE);

        // recreate a new table
        onCreate(db);
    }

    /**
     * Closes any connection opened earlier, then opens a writable one, which runs onCreate when
     * the database is new. A failure is only logged and does not reach the caller.
     */
    @Override
    public void start() {
        try {
            if (database != null) {
                close();
            }
            database = getWritableDatabase();
        } catch (Exception e) {
            Log.error(TAG, "Failed to get the database", e);
        }
    }

}
