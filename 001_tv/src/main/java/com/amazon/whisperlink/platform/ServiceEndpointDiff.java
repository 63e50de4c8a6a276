/*
 * Compares an old and a new list of service endpoints using ServiceEndpoint.equals. Added
 * endpoints are those only in the new list, and removed endpoints are those only in the old list.
 * Changed endpoints are in both lists but differ in at least one named extended-info key. Every
 * method is static.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperplay.ServiceEndpoint;

import java.util.ArrayList;
import java.util.List;

public class ServiceEndpointDiff {

    private ServiceEndpointDiff() { }

    public static List<ServiceEndpoint> addedEndpoints(final List<ServiceEndpoint> oldLst, final List<ServiceEndpoint> newLst) {
        final List<ServiceEndpoint> ret = new ArrayList<ServiceEndpoint>(newLst);
        // removeAll drops each element equal to any old one, duplicates included; for example, new
        // [A,B,C] and old [B] give [A,C].
        ret.removeAll(oldLst);
        return ret;
    }
    
    public static List<ServiceEndpoint> removedEndpoints(final List<ServiceEndpoint> oldLst, final List<ServiceEndpoint> newLst) {
        final List<ServiceEndpoint> ret = new ArrayList<ServiceEndpoint>(oldLst);
        ret.removeAll(newLst);
        return ret;
    }

    //Any change in specified keys is considered changed
    public static List<ServiceEndpoint> changedEndpoints(final List<ServiceEndpoint> oldLst, final List<ServiceEndpoint> newLst, final String... keys) {
        final List<ServiceEndpoint> ret = new ArrayList<ServiceEndpoint>();
        
        for (final ServiceEndpoint newInfo : newLst) {
            // Endpoints that are not in the old list are skipped here. For those that are, the
            // first equal old entry is used.
            final int oldIdx = oldLst.indexOf(newInfo);
            if (oldIdx != -1) {
                final ServiceEndpoint oldInfo = oldLst.get(oldIdx);
                for (String key : keys) {
                    // With no keys passed, nothing is ever reported as changed.
                    if (!checkEquality(oldInfo.getExtendedInfo().getValue(key), newInfo.getExtendedInfo().getValue(key))) {
                        ret.add(newInfo);
                        // The break adds an endpoint once, even when several keys differ.
                        break;
                    }
                }
            }
        }
        return ret;
    }
    
    private static boolean checkEquality(final String one, final String two) {
        // Two missing values count as equal, while a value that appears or disappears counts as a
        // change.
        if (one == null && two == null) {
            return true;
        }
        if (one == null || two == null) {
            return false;
        }
        return one.equals(two);
    }
}
