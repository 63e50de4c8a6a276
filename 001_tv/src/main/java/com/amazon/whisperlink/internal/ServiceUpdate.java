package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

import java.util.ArrayList;
import java.util.List;

/** A batch of local service changes to announce: the services added and the sids removed. */
public class ServiceUpdate {
    public final List<Description> addedServices = new ArrayList<Description>();
    public final List<String> removedSids = new ArrayList<String>();

    public List<Description> getAddedServices() {
        return addedServices;
    }

    public List<String> getRemovedSids() {
        return removedSids;
    }

    @Override
    public String toString() {
        return "ServiceUpdate(added:" + addedServices.size() + ", removed:" + removedSids + ")";
    }
}
