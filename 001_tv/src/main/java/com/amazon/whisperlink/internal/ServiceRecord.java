/*
 * Holds one service description together with whether it is a system service, whether it is local,
 * and its run status. A system service is always made local at construction, whatever local flag
 * is passed, though the setters can change either flag afterwards. The shorter constructors
 * default to a non-system, non-local, STOPPED record.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

public class ServiceRecord {
    private static final String TAG = "ServiceRecord";
    private Description service;
    private boolean systemService;
    private boolean local;
    private ServiceStatus status;
    public ServiceRecord(
            Description service, boolean systemService, boolean local, ServiceStatus status) {
        super();
        this.service = service;
        this.systemService = systemService;
        if (this.systemService) {
            this.local = true;
        } else {
            this.local = local;
        }
        this.status = status;
    }

    public ServiceRecord(Description service, boolean systemService, boolean local) {
        this(service, systemService, local, ServiceStatus.STOPPED);
    }
    public ServiceRecord(Description service) {
        this(service, false, false, ServiceStatus.STOPPED);
    }

    public Description getService() {
        return service;
    }

    public void setService(Description service) {
        this.service = service;
    }

    public boolean isSystemService() {
        return systemService;
    }

    public void setSystemService(boolean systemService) {
        this.systemService = systemService;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public ServiceStatus getStatus() {
        return status;
    }

    public void setStatus(ServiceStatus status) {
        this.status = status;
    }

    /**
     * Reports whether the stored description changed: an equal description is kept and gives
     * false, while anything else, null included, replaces it and gives true. A null stored
     * description is always replaced.
     */
    public boolean updateService(Description service) {
        if (this.service != null && this.service.equals(service)) {
            return false;
        }
        this.service = service;
        return true;
    }
}
