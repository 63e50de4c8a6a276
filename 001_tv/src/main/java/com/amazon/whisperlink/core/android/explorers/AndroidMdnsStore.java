/*
 * Keeps the mDNS records seen so far in a map keyed by service name, with every method
 * synchronized on the store so lookups and updates from different threads don't interleave.
 * Records can be found by exact name or by scanning for a matching sid and uuid. That scan lets a
 * record whose name changed, such as through a new hash or sequence, be found and swapped for its
 * replacement.
 */
package com.amazon.whisperlink.core.android.explorers;

import com.amazon.whisperlink.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AndroidMdnsStore {
    // Map AvahiServiceName -> AndroidMdnsRecord instance
    private Map<String, AndroidMdnsRecord> mServiceDeviceMap = new HashMap<String, AndroidMdnsRecord>();

    public synchronized boolean containsService(String avahiServiceName) {
        return mServiceDeviceMap.containsKey(avahiServiceName);
    }

    public synchronized AndroidMdnsRecord getRecord(String avahiServiceName) {
        return mServiceDeviceMap.get(avahiServiceName);
    }

    /**
     * Returns <code>AndroidMdnsRecord</code> instance whose sid and uuid matches
     * the input sid and uuid, null if cannot find any match.
     */
    public synchronized AndroidMdnsRecord getRecordByUuid(String sid, String uuid) {
        if (StringUtil.isEmpty(uuid) || StringUtil.isEmpty(sid)) {
            return null;
        }

        // Linear scan over all records. If more than one matches, which one is returned depends on
        // HashMap iteration order.
        for (AndroidMdnsRecord record : mServiceDeviceMap.values()) {
            if (uuid.equals(record.getUuid()) && sid.equals(record.getSid())) {
                return record;
            }
        }

        return null;
    }

    public synchronized AndroidMdnsRecord getMatchingRecord(AndroidMdnsRecord mdnsRecord) {
        if (mdnsRecord == null) {
            return null;
        }
        return getRecordByUuid(mdnsRecord.getSid(), mdnsRecord.getUuid());
    }

    public synchronized void updateMatchingRecord(AndroidMdnsRecord oldMdnsRecord,
            AndroidMdnsRecord newMdnsRecord) {
        // Removing before putting matters: when both records share a service name, the reverse
        // order would delete the new record.
        mServiceDeviceMap.remove(oldMdnsRecord.getAvahiServiceName());
        mServiceDeviceMap.put(newMdnsRecord.getAvahiServiceName(), newMdnsRecord);
    }

    public synchronized void addRecord(AndroidMdnsRecord mdnsRecord) {
        // A record with the same service name replaces the earlier one.
        mServiceDeviceMap.put(mdnsRecord.getAvahiServiceName(), mdnsRecord);
    }

    public synchronized AndroidMdnsRecord removeRecord(String avahiServiceName) {
        return mServiceDeviceMap.remove(avahiServiceName);
    }

    public synchronized void clear() {
        mServiceDeviceMap.clear();
    }
}
