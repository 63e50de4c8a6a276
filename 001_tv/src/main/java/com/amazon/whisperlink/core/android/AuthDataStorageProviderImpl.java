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

import com.amazon.whisperlink.util.TStructSerializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;

/**
 * Implementation of Platform Abstraction <code>AuthDataStorageProvider</code>
 * interface. Leverages default SQLite database for storing bytes of serialized
 * DeviceAuthenticationRecords, with maximum allotted size of 10MB
 * 
 */
public class AuthDataStorageProviderImpl extends SQLiteOpenHelper implements
        AuthDataStorageProvider {
    /**
     * The database handle and the started flag are static, so every instance shares one open
     * database and one flag.
     */
    private static final String TAG = AuthDataStorageProviderImpl.class
            .getSimpleName();
    private static final String AUTH_DATA_DB_NAME = "knownDeviceData.db";
    private static final int AUTH_DATA_DB_VERSION = 1;
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes. It is applied in start(), and writes past it raise
     * SQLiteFullException.
     */
    private static final int MAXIMUM_SIZE_IN_BYTES = 1024 * 1024 * 10;

    private static final String AUTH_DATA_TABLE_NAME = "deviceAuthRecords";
    private static final String COLUMN_NAME_UUID = "uuid";
    private static final String COLUMN_NAME_AUTH_DATA = "authdata";
    private static final String CREATE_TABLE_COMMAND = "CREATE TABLE "
            + AUTH_DATA_TABLE_NAME + "( " + COLUMN_NAME_UUID
            + " TEXT PRIMARY KEY," + COLUMN_NAME_AUTH_DATA + " BLOB )";
    private static final String DROP_TABLE_COMMAND = "DROP TABLE IF EXISTS "
            + AUTH_DATA_TABLE_NAME;
    private static final String GET_ALL_COMMAND = "SELECT * FROM "
            + AUTH_DATA_TABLE_NAME;
    private static final String COUNT_ALL_COMMAND = "SELECT COUNT(*) FROM "
            + AUTH_DATA_TABLE_NAME;

    private static SQLiteDatabase database;
    private static final TStructSerializer SERIALIZER = new TStructSerializer(
            new TCompactProtocol.Factory());
    private static final TStructSerializer DESERIALIZER = new TStructSerializer(
            new TCompactProtocol.Factory());
    private static boolean started;

    /**
     * Constructor for AuthDataStorageProviderImpl. Constructs superclass
     * SQLiteOpenHelper.
     * 
     * @param context
     *            Android context used to create database
     */
    public AuthDataStorageProviderImpl(Context context) {
        super(context, AUTH_DATA_DB_NAME, null, AUTH_DATA_DB_VERSION);
        // This resets the shared flag, so start() must run after construction before getAllEntries
        // returns any rows.
        started = false;
    }

    /**
     * Add a device authentication record to the table, indexed by uuid
     * 
     * @param uuid
     *            : the uuid of the record, used as primary key
     * @param deviceAuthenticationRecord
     *            : the record to add to the database
     * @return the true if the record was properly added, false if record could
     *         not be added
     */
    @Override
    public boolean addRecord(String uuid,
            DeviceAuthenticationRecord deviceAuthenticationRecord) {
        // CONFLICT_FAIL makes an insert with an existing uuid fail, and that returns false.
        // replaceRecord is the way to overwrite a record.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_UUID, uuid);

        try {
            contentValues.put(COLUMN_NAME_AUTH_DATA,
                    SERIALIZER.serialize(deviceAuthenticationRecord));
        } catch (TException e) {
            Log.error(TAG, "Unable to serialize DeviceAuthenticationRecord");
            return false;
        }

        try {
            return database.insertWithOnConflict(AUTH_DATA_TABLE_NAME, null,
                    contentValues, SQLiteDatabase.CONFLICT_FAIL) != -1;
        } catch (SQLiteFullException e) {
            Log.error(TAG,
                    "Device Authentication table grew too large! Purging table");
            // onUpgrade is called with equal versions only to reuse its drop-and-create steps.
            onUpgrade(database, AUTH_DATA_DB_VERSION, AUTH_DATA_DB_VERSION);
            return false;
        } catch (Exception e) {
            Log.error(TAG, "Exception adding record in table.", e);
            return false;
        }
    }

    /**
     * Replaces a device authentication record within the table, indexed by
     * uuid
     * 
     * @param uuid
     *            : the uuid of the record, used as primary key
     * @param deviceAuthenticationRecord
     *            : the record to add to the database
     * @return the true if the record was properly replaced, false if record
     *         could not be replaced
     */
    @Override
    public boolean replaceRecord(String uuid,
            DeviceAuthenticationRecord deviceAuthenticationRecord) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_UUID, uuid);

        try {
            contentValues.put(COLUMN_NAME_AUTH_DATA,
                    SERIALIZER.serialize(deviceAuthenticationRecord));
        } catch (TException e) {
            Log.error(TAG, "Unable to serialize DeviceAuthenticationRecord");
            return false;
        }

        try {
            // replace inserts the row, or overwrites the row with the same uuid primary key.
            return database.replace(AUTH_DATA_TABLE_NAME, null, contentValues) != -1;
        } catch (SQLiteFullException e) {
            Log.error(TAG,
                    "Device Authentication table grew too large! Purging table");
            onUpgrade(database, AUTH_DATA_DB_VERSION, AUTH_DATA_DB_VERSION);
            return false;
        } catch (Exception e) {
            Log.error(TAG, "Exception replacing record in table.", e);
            return false;
        }
    }

    /**
     * Removes a DeviceAuthenticationRecord UUID.
     * 
     * @param uuid
     *            id of the record being removed.
     * @returns false if an exception occurred in attempt to remove entry,
     *          otherwise true.
     */
    @Override
    public boolean removeRecord(String uuid) {
        try {
            // delete returns the number of rows removed, so a uuid with no row still gives true.
            // Only an exception gives false.
            return database.delete(AUTH_DATA_TABLE_NAME, COLUMN_NAME_UUID
                    + "=?", new String[] { uuid }) != -1;
        } catch (Exception e) {
            Log.error(TAG, "Exception deleting record in table.", e);
            return false;
        }
    }

    /**
     * 
     * @return True if the database has been opened by start().
     */
    @Override
    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Starts the AuthenticationDataStorageProvider. Opens the database and
     * creates the table if it has not already been initialized.
     */
    @Override
    public synchronized void start() {
        try {
            // Calling start again closes the current handle before a new one is opened.
            if (database != null) {
                close();
            }
            database = getWritableDatabase();
            database.setMaximumSize(MAXIMUM_SIZE_IN_BYTES);
            // This is set only after the open and the size cap both succeed. On any failure the
            // flag keeps its previous value.
            started = true;
        } catch (Exception e) {
            Log.error(TAG, "Error occured attempting to open databse", e);
        }
    }

    /**
     * Closes the database and marks the provider as stopped.
     */
    @Override
    public synchronized void stop() {
        try {
            close();
        } catch (Exception e) {
            Log.error(TAG, "Unable to close database!", e);
        }
        // Cleared even if close() threw, so the provider always reads as stopped afterwards.
        database = null;
        started = false;
    }

    /**
     * On creation of the database, create the table
     * 
     * @param db
     *            The database in which the table will be created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_COMMAND);
    }

    /**
     * On upgrade (call when version number increased), scraps the old and
     * generate a fresh one.
     * 
     * @param db
     *            The database containing the table to be replaced
     * @param oldVersion
     *            The old version number
     * @param newVersion
     *            The new version number
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop and then create; all rows are lost. The same steps purge the table when it fills
        // up.
        db.execSQL(DROP_TABLE_COMMAND);
        onCreate(db);
    }

    /**
     * 
     * @return Returns a map from device UUIDs to DeviceAuthenticationRecords.
     *         If records did not deserialize properly, they will not be
     *         included in the map.
     */
    @Override
    public Map<String, DeviceAuthenticationRecord> getAllEntries() {
        if (!started) {
            Log.error(TAG, "Database not started! Unable to getAllEntries");
            return new HashMap<String, DeviceAuthenticationRecord>(0);
        }

        Cursor cursor = null;
        // This initial map capacity is kept if the count query fails or returns no row.
        int numrows = 16;
        try {
            cursor = database.rawQuery(COUNT_ALL_COMMAND, null);
            if (cursor.moveToFirst()) {
                numrows = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.error(TAG, "Error attempting to count rows in database.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Map<String, DeviceAuthenticationRecord> authenticationDatas = new HashMap<String, DeviceAuthenticationRecord>(
                numrows);

        try {
            cursor = database.rawQuery(GET_ALL_COMMAND, null);
            if (cursor.moveToFirst()) {
                do {
                    DeviceAuthenticationRecord deviceAuthenticationRecord = new DeviceAuthenticationRecord();
                    try {
                        // With SELECT * in table order, column 0 is uuid and column 1 is the
                        // authdata blob.
                        DESERIALIZER.deserialize(deviceAuthenticationRecord,
                                cursor.getBlob(1));
                    } catch (TException e) {
                        Log.error(TAG, "Failed to deserialize record for "
                                + cursor.getString(0));
                        // continue in a do-while jumps to the moveToNext() condition, so a bad row
                        // is skipped and the loop still advances.
                        continue;
                    }
                    authenticationDatas.put(cursor.getString(0),
                            deviceAuthenticationRecord);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Rows read before the error stay in the returned map.
            Log.error(TAG,
                    "Error attempting to get all entries in table.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return authenticationDatas;
    }
}
