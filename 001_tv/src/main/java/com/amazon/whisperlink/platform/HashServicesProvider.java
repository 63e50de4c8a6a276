package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.service.Description;

import java.util.List;

/**
 * Persistent map from a device's services hash to its list of services, so that a device seen
 * before with the same hash need not be asked for its services again.
 */
public interface HashServicesProvider {

    /** Stores the services under the hash; returns the row id, or -1 on failure. */
    long addHashServices(String hash, List<Description> services);

    /** Removes the services of the hash; returns how many rows went. */
    int deleteHashServices(String hash);

    /** The services stored under the hash, or null when it is not known. */
    List<Description> getServicesByHash(String hash);

    boolean hasHash(String hash);

    /** Keeps only the threshold most used hashes. */
    void countAndPurge(int threshold);

    void start();

    void stop();
}
