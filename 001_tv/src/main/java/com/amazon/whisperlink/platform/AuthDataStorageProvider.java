package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.platform.authentication.DeviceAuthenticationRecord;

import java.util.Map;

/** Persistent store of the authentication records of other devices, by device uuid. */
public interface AuthDataStorageProvider {

    boolean addRecord(String uuid, DeviceAuthenticationRecord record);

    boolean replaceRecord(String uuid, DeviceAuthenticationRecord record);

    boolean removeRecord(String uuid);

    Map<String, DeviceAuthenticationRecord> getAllEntries();

    boolean isStarted();

    void start();

    void stop();
}
