/*
 * Mutable string map behind an endpoint's extended info. getValue returns null for a key that is
 * absent.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperplay.ServiceEndpoint;

import java.util.HashMap;
import java.util.Map;

/** Key/value extended info of a ServiceEndpointImpl. */
public class ExtendedInfoImpl implements ServiceEndpoint.ExtendedInfo {
    private final Map<String, String> values = new HashMap<String, String>();

    public void putAll(Map<String, String> map) {
        values.putAll(map);
    }

    /**
     * The copy gets its own map, so a later putAll on either object leaves the other unchanged.
     * The String values are shared, which is harmless because Strings are immutable.
     */
    public ExtendedInfoImpl deepCopy() {
        ExtendedInfoImpl copy = new ExtendedInfoImpl();
        copy.putAll(values);
        return copy;
    }

    @Override
    public String getValue(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
