/*
 * Collects service additions and removals into one pending ServiceUpdate between broadcasts. An
 * add and a removal of the same sid cancel each other. getCachedServices hands over the collected
 * update, starts a fresh one and sets needsBroadcast, so the next add or remove call returns true
 * once; clear resets without setting it. All methods lock the instance.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CachedServiceUpdates {

    private ServiceUpdate cache;

    private boolean needsBroadcast;

    public CachedServiceUpdates() {
        clear();
    }

    /**
     * Add a new service.
     * @return @code true if it needs to be broadcast.
     */
    public synchronized boolean addAddedService(Description service) {
        List<Description> toAddServices = new ArrayList<>();
        toAddServices.add(service);
        return addAddedServices(toAddServices);
    }

    public synchronized boolean addAddedServices(List<Description> toAddServices) {
        for (Description service : toAddServices) {
            // An add for a sid that is still pending removal drops that removal instead of
            // recording the add, so the net update shows neither.
            if (cache.removedSids.contains(service.sid)) {
                cache.removedSids.remove(service.sid);
            } else {
                cache.addedServices.add(service);
            }
        }
        if (needsBroadcast) {
            needsBroadcast = false;
            return true;
        }
        return false;
    }

    /**
     * @return @code true if it needs to be broadcast.
     */
    public synchronized boolean addRemovedServices(List<String> toRemoveSids) {
        Iterator<Description> iterator = cache.addedServices.iterator();
        while (iterator.hasNext()) {
            Description service = iterator.next();
            // Matched sids are also removed from the caller's list, so the list passed in is
            // changed and only unmatched sids reach removedSids.
            if (toRemoveSids.contains(service.sid)) {
                iterator.remove();
                toRemoveSids.remove(service.sid);
            }
        }

        cache.removedSids.addAll(toRemoveSids);
        if (needsBroadcast) {
            needsBroadcast = false;
            return true;
        }
        return false;
    }

    public synchronized ServiceUpdate getCachedServices() {
        ServiceUpdate result = cache;
        cache = new ServiceUpdate();
        needsBroadcast = true;
        return result;
    }

    public synchronized void clear() {
        cache = new ServiceUpdate();
        needsBroadcast = false;
    }

}
