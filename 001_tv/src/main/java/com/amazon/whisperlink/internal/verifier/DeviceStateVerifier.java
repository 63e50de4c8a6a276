package com.amazon.whisperlink.internal.verifier;

/** A verifier of the reachability of devices (found or lost), run by ConnectivityVerifier. */
public interface DeviceStateVerifier {

    void start();

    void stop();

    /** Forgets every pending verification. */
    void clear();

    /** Forgets the pending verifications on one channel. */
    void clear(String transport);
}
