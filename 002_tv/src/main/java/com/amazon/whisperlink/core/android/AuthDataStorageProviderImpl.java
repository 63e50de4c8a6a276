/*
 * Stores device authentication records in one SQLite table keyed by uuid, with each record kept as
 * a Thrift compact-protocol blob. start() opens the database handle that the add, replace and
 * remove calls use, and stop() closes it. getAllEntries returns an empty map unless start() has
 * succeeded. The database handle and the started flag are static, so all instances share one
 * handle and one flag. If a write fails because the database is full, the table is dropped and
 * recreated, which loses every stored record.
 */
package com.amazon.whisperlink.core.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.whisperlink.platform.AuthDataStorageProvider;
import com.amazon.whisperlink.platform.authentication.DeviceAuthenticationRecord;
import com.amazon.whisperlink.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TCompactProtocol;

public class AuthDataStorageProviderImpl extends SQLiteOpenHelper implements
        AuthDataStorageProvider {
    private static final String TAG = "AuthDataStorageProviderImpl";

    private static final String AUTH_DATA_DB_NAME = "knownDeviceData.db";

    private static final int AUTH_DATA_DB_VERSION = 1;

    /**
     * Applied through setMaximumSize in start(). A write that would go past 10 * 1024 * 1024 =
     * 10485760 bytes raises SQLiteFullException, and that triggers the purge in addRecord and
     * replaceRecord.
     */
    private static final int MAXIMUM_SIZE_IN_BYTES = 10 * 1024 * 1024; // 10MB

    private static final String AUTH_DATA_TABLE_NAME = "deviceAuthRecords";

    private static final String COLUMN_NAME_UUID = "uuid";

    private static final String COLUMN_NAME_AUTH_DATA = "authdata";

    /**
     * uuid is the primary key, so only one row can exist per device. addRecord fails on a
     * duplicate uuid, while replaceRecord overwrites the existing row.
     */
    private static final String CREATE_TABLE_COMMAND = "CREATE TABLE " + AUTH_DATA_TABLE_NAME
            + "( " + COLUMN_NAME_UUID + " TEXT PRIMARY KEY," + COLUMN_NAME_AUTH_DATA + " BLOB )";

    private static final String DROP_TABLE_COMMAND = "DROP TABLE IF EXISTS " + AUTH_DATA_TABLE_NAME;

    private static final String GET_ALL_COMMAND = "SELECT * FROM " + AUTH_DATA_TABLE_NAME;

    private static final String COUNT_ALL_COMMAND = "SELECT COUNT(*) FROM " + AUTH_DATA_TABLE_NAME;

    /**
     * Null until start() succeeds and again after stop(). The write methods use it without
     * checking the started flag.
     */
    private static SQLiteDatabase database;

    private static boolean started;

    /**
     * addRecord and replaceRecord lock on this shared instance so that two threads never serialize
     * through it at the same time.
     */
    private static final TSerializer SERIALIZER = new TSerializer(new TCompactProtocol.Factory());

    private static final TDeserializer DESERIALIZER = new TDeserializer(
            new TCompactProtocol.Factory());

    /**
     * With version 1 fixed, onCreate runs when the file is first opened, and onUpgrade is reached
     * here through the full-database purge. Constructing any instance resets the shared started
     * flag to false.
     */
    public AuthDataStorageProviderImpl(Context context) {
        super(context, AUTH_DATA_DB_NAME, null, AUTH_DATA_DB_VERSION);
        started = false;
    }

    @Override
    public boolean addRecord(String uuid, DeviceAuthenticationRecord record) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_UUID, uuid);
        try {
            // The record is serialized before the database is touched, so a TException returns
            // false and writes no row.
            synchronized (SERIALIZER) {
                contentValues.put(COLUMN_NAME_AUTH_DATA, SERIALIZER.serialize(record));
            }
        } catch (TException e) {
            Log.error(TAG, "Unable to serialize DeviceAuthenticationRecord");
            return false;
        }

        try {
            // CONFLICT_FAIL makes an insert for an existing uuid return -1, so the method returns
            // false and the old record stays in place.
            long id = database.insertWithOnConflict(AUTH_DATA_TABLE_NAME, null, contentValues,
                    SQLiteDatabase.CONFLICT_FAIL);
            if (id != -1) {
                return true;
            }
        } catch (SQLiteFullException e) {
            Log.error(TAG, "Device Authentication table grew too large! Purging table");
            // onUpgrade is called with equal versions only to drop and recreate the table. The
            // record being added is not retried after the purge, so the method still returns
            // false.
            onUpgrade(database, AUTH_DATA_DB_VERSION, AUTH_DATA_DB_VERSION);
        } catch (Exception e) {
            Log.error(TAG, "Exception adding record in table.", e);
        }
        return false;
    }

    @Override
    public boolean replaceRecord(String uuid, DeviceAuthenticationRecord record) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_UUID, uuid);
        try {
            synchronized (SERIALIZER) {
                contentValues.put(COLUMN_NAME_AUTH_DATA, SERIALIZER.serialize(record));
            }
        } catch (TException e) {
            Log.error(TAG, "Unable to serialize DeviceAuthenticationRecord");
            return false;
        }

        try {
            // replace behaves as INSERT OR REPLACE: a row with the same uuid is deleted and the
            // new row is inserted in its place.
            long id = database.replace(AUTH_DATA_TABLE_NAME, null, contentValues);
            if (id != -1) {
                return true;
            }
        } catch (SQLiteFullException e) {
            Log.error(TAG, "Device Authentication table grew too large! Purging table");
            onUpgrade(database, AUTH_DATA_DB_VERSION, AUTH_DATA_DB_VERSION);
        } catch (Exception e) {
            Log.error(TAG, "Exception replacing record in table.", e);
        }
        return false;
    }

    @Override
    public boolean removeRecord(String uuid) {
        try {
            // uuid is passed as a bound argument for the ? placeholder rather than being
            // concatenated into the SQL.
            int id = database.delete(AUTH_DATA_TABLE_NAME, COLUMN_NAME_UUID + "=?",
                    new String[] {uuid});
            if (id != -1) {
                return true;
            }
        } catch (Exception e) {
            Log.error(TAG, "Exception deleting record in table.", e);
        }
        return false;
    }

    @Override
    public synchronized boolean isStarted() {
        return started;
    }

    @Override
    public synchronized void start() {
        try {
            if (database != null) {
                // SQLiteOpenHelper.close() closes the open handle, so calling start() a second
                // time reopens the database instead of keeping a stale handle.
                close();
            }
            database = getWritableDatabase();
            database.setMaximumSize(MAXIMUM_SIZE_IN_BYTES);
            // The flag is set only after the open and the size cap both succeed. An exception is
            // logged and not rethrown, so callers must check isStarted().
            started = true;
        } catch (Exception e) {
            Log.error(TAG, "Error occured attempting to open databse", e);
        }
    }

    @Override
    public synchronized void stop() {
        try {
            close();
        } catch (Exception e) {
            Log.error(TAG, "Unable to close database!", e);
        }
        // The handle is cleared even when close() threw, so later calls never reuse it.
        database = null;
        started = false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_COMMAND);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The versions are ignored: every call discards all rows and rebuilds an empty table.
        db.execSQL(DROP_TABLE_COMMAND);
        onCreate(db);
    }

    @Override
    public Map<String, DeviceAuthenticationRecord> getAllEntries() {
        if (started) {
            Cursor cursor = null;
            // Default capacity, used when the count query fails.
            int initSize = 16;
            try {
                cursor = database.rawQuery(COUNT_ALL_COMMAND, null);
                if (cursor.moveToFirst()) {
                    // The row count presizes the map, so for example 40 rows gives an initial
                    // capacity of 40 instead of growing from 16.
                    initSize = cursor.getInt(0);
                }
            } catch (Exception e) {
                Log.error(TAG, "Error attempting to count rows in database.", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Map<String, DeviceAuthenticationRecord> map = new HashMap<String, DeviceAuthenticationRecord>(
                    initSize);
            try {
                cursor = database.rawQuery(GET_ALL_COMMAND, null);
                if (cursor.moveToFirst()) {
                    do {
                        DeviceAuthenticationRecord record = new DeviceAuthenticationRecord();
                        try {
                            // SELECT * returns columns in CREATE TABLE order, so column 0 is the
                            // uuid and column 1 is the blob.
                            DESERIALIZER.deserialize(record, cursor.getBlob(1));
                        } catch (TException e) {
                            Log.error(TAG,
                                    "Failed to deserialize record for " + cursor.getString(0));
                            // Inside a do-while, continue jumps to the moveToNext() condition, so
                            // an undecodable row is skipped and the remaining rows are still read.
                            continue;
                        }
                        map.put(cursor.getString(0), record);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.error(TAG, "Error attempting to get all entries in table.", e);
            } finally {
                // If rawQuery throws, cursor holds the already-closed count cursor or is null.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // If an exception stops the scan partway, the rows already read are still returned.
            return map;
        } else {
            Log.error(TAG, "Database not started! Unable to getAllEntries");
            return new HashMap<String, DeviceAuthenticationRecord>(0);
        }
    }
}
