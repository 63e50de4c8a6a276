package com.amazon.whisperlink.settings;

/** Settings of the connections of a communication channel. */
public interface ConnectionSettings {

    /** Read timeout of a connection in milliseconds, when the connection asks for none. */
    int getReadTimeOut();
}
