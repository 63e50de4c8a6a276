/*
 * A mutable holder of a client's uuid, account hint, app id and channel; each field stays null
 * until its setter is called.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperplay.hosting.ClientInfo;

/** ClientInfo filled in by HostingManagerImpl from the current connection. */
public class ClientInfoImpl implements ClientInfo {
    /**
     * The fields are plain and unsynchronized, so one instance should be filled and read on one
     * thread.
     */
    private String uuid;
    private String accountHint;
    private String appId;
    private String channel;

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getAccountHint() {
        return accountHint;
    }

    public void setAccountHint(String accountHint) {
        this.accountHint = accountHint;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        // The account hint is left out of this text.
        return "ClientInfo(" + uuid + ", app " + appId + ", " + channel + ")";
    }
}
