/*
 * Read-only identity of the caller behind the hosted call in progress, as
 * HostingManager.getClientInfo returns it.
 */
package com.amazon.whisperplay.hosting;

/** The client of the call a hosted service is handling: device uuid, account hint, app and channel. */
public interface ClientInfo {
    String getUuid();

    String getAccountHint();

    String getAppId();

    /** "LOCAL_NETWORK", "cloud" or another channel name. */
    String getChannel();
}
