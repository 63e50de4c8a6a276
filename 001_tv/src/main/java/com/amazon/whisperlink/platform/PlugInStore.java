/*
 * Groups of factory objects keyed by the class they must implement. addFactories checks every
 * entry of a map before storing the whole map, and getFactories collects the entry for one class
 * from each stored map, in the order the maps were added.
 */
package com.amazon.whisperlink.platform;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlugInStore {
    private List<Map<Class<?>, Object>> mFactories;

    public PlugInStore() {
        super();
        mFactories = new LinkedList<Map<Class<?>, Object>>();
    }

    public void addFactories(Map<Class<?>, Object> factories) {
        for (Map.Entry<Class<?>, Object> entry : factories.entrySet()) {
            Class<?> keyType = entry.getKey();
            Object value = entry.getValue();
            // One value that is not an instance of its key class rejects the whole map, and no
            // part of it is stored.
            if (!keyType.isAssignableFrom(value.getClass())) {
                throw new IllegalArgumentException("Factory "
                        + value.toString() + " not of type "
                        + keyType.toString());
            }
        }
        mFactories.add(factories);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getFactories(Class<T> type) {
        List<T> returnValue = new LinkedList<T>();
        for (Map<Class<?>, Object> factoriesMap : mFactories) {
            // Maps without the requested class are skipped, so a class no map registered gives an
            // empty list.
            if (factoriesMap.containsKey(type)) {
                returnValue.add((T) factoriesMap.get(type));
            }
        }
        return returnValue;
    }
}
