/*
 * Keeps, for each discovery filter, the device callbacks registered to it and the last list of
 * service endpoints stored for it. addFilter creates a filter's callback list on first use and
 * skips duplicates. removeFilter drops a callback and, once the filter has no callbacks left, also
 * drops its stored endpoint list. Writers to the callback map lock on the map itself, while
 * getCallbacks, getFilters and containsCallback read the concurrent map without that lock.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.impl.FilterMatcher;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryFilterRegistry {
   private static final String TAG = "DiscoveryFilterRegistry";
   /**
    * Callback lists are copy-on-write, so a caller iterating a list returned by getCallbacks walks
    * a fixed copy while others add or remove entries.
    */
   private ConcurrentMap<FilterMatcher, List<DeviceCallback>> filterToCallbacksMap = new ConcurrentHashMap<FilterMatcher, List<DeviceCallback>>();
   private ConcurrentMap<FilterMatcher, List<ServiceEndpointData>> filterToServiceEndpointSnapshot = new ConcurrentHashMap<FilterMatcher, List<ServiceEndpointData>>();

   // Returns true when no callbacks remain registered for the filter.
   private boolean removeCallback(@NotNull FilterMatcher filter, @NotNull DeviceCallback callback) {
      // Java monitors are reentrant, so this succeeds when called from removeFilter, which already
      // holds the same lock.
      synchronized (this.filterToCallbacksMap) {
         List found = this.filterToCallbacksMap.get(filter);
         List callbacks = found;
         // A filter with no list counts as already empty, so removeFilter still clears any
         // snapshot stored for it.
         if (found == null) {
            return true;
         } else {
            callbacks.remove(callback);
            Log.debug("DiscoveryFilterRegistry", String.format("removeCallback: %s, removing %s, has %d", filter, WhisperLinkUtil.getFormattedDeviceCallback(callback), callbacks.size()));
            // Dropping the empty list keeps filters with no listeners out of getFilters and
            // isSearchAllRequiredByAnyFilter.
            if (callbacks.isEmpty()) {
               this.filterToCallbacksMap.remove(filter);
               Log.debug("DiscoveryFilterRegistry", String.format("removeCallback, removed entry: %s", filter));
               return true;
            } else {
               return false;
            }
         }
      }
   }

   Set<FilterMatcher> getFilters() {
      // This is the map's live key view, so it reflects later adds and removes.
      return this.filterToCallbacksMap.keySet();
   }

   void addFilter(@NotNull FilterMatcher filter, @NotNull DeviceCallback callback) {
      Log.info("DiscoveryFilterRegistry", String.format("addFilter: %s, %s", filter, WhisperLinkUtil.getFormattedDeviceCallback(callback)));
      synchronized (this.filterToCallbacksMap) {
         List found = this.filterToCallbacksMap.get(filter);
         List callbacks = found;
         if (found == null) {
            Log.debug("DiscoveryFilterRegistry", String.format("addFilter: creating new list for %s", filter));
            callbacks = new CopyOnWriteArrayList();
            this.filterToCallbacksMap.put(filter, callbacks);
         }

         // Registering the same callback twice (by equals) leaves it in the list only once.
         if (!callbacks.contains(callback)) {
            callbacks.add(callback);
         }

         Log.debug("DiscoveryFilterRegistry", String.format("addFilter: %s, adding %s, has %d", filter, WhisperLinkUtil.getFormattedDeviceCallback(callback), callbacks.size()));
      }
   }

   void removeFilter(@NotNull FilterMatcher filter, @NotNull DeviceCallback callback) {
      Log.info("DiscoveryFilterRegistry", String.format("removeFilter: %s, %s", filter, WhisperLinkUtil.getFormattedDeviceCallback(callback)));
      // Holding the map lock across both steps makes removing the last callback and clearing the
      // snapshot one step with respect to addFilter.
      synchronized (this.filterToCallbacksMap) {
         if (this.removeCallback(filter, callback)) {
            this.filterToServiceEndpointSnapshot.remove(filter);
         }

      }
   }

   /**
    * Returns true at the first filter that does not require the same account. For example, with
    * filters A (same account) and B (not), it returns true on reaching B. With no filters it
    * returns false.
    */
   public synchronized boolean isSearchAllRequiredByAnyFilter() {
      Iterator iterator = this.filterToCallbacksMap.keySet().iterator();

      boolean sameAccount;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         FilterMatcher matcher = (FilterMatcher)iterator.next();
         sameAccount = matcher.requiresSameAccount();
      } while(sameAccount);

      return true;
   }

   List<DeviceCallback> getCallbacks(@NotNull FilterMatcher filter) {
      List callbacks = (List)this.filterToCallbacksMap.get(filter);
      if (callbacks == null) {
         // An unknown filter yields an empty immutable list rather than null.
         callbacks = Collections.emptyList();
      }

      return callbacks;
   }

   List<ServiceEndpointData> getSnapshot(@NotNull FilterMatcher filter) {
      // Null when no snapshot was stored for the filter or after it was cleared.
      return (List)this.filterToServiceEndpointSnapshot.get(filter);
   }

   void updateSnapshot(@NotNull FilterMatcher filter, @NotNull List<ServiceEndpointData> snapshot) {
      this.filterToServiceEndpointSnapshot.put(filter, snapshot);
   }

   void clearSnapshot(@NotNull FilterMatcher filter) {
      this.filterToServiceEndpointSnapshot.remove(filter);
   }

   boolean containsCallback(@NotNull DeviceCallback callback) {
      // Scans every filter's list and returns true if the callback is registered under any filter.
      Iterator iterator = this.filterToCallbacksMap.values().iterator();

      while(iterator.hasNext()) {
         List callbacks = (List)iterator.next();
         if (callbacks.contains(callback)) {
            return true;
         }
      }

      return false;
   }
}
