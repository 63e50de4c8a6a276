package com.amazon.whisperplay.discovery;

import com.amazon.whisperlink.impl.DefaultTrueSingleBooleanFilterKey;
import com.amazon.whisperlink.impl.OneOrMoreFilterKey;
import com.amazon.whisperlink.impl.SingleValueNoDefaultFilterKey;
import com.amazon.whisperlink.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter used to narrow the discovery results
 */
public class Filter {
    /**
     * Holds validated criteria per key. Putting the same key again replaces its earlier values, so
     * the last addCriteria call for a key wins.
     */
    private Map<FilterKey, Iterable> filterMap;

    /**
     * Creates a Filter instance with only service ID feedback defined.
     */
    public static Filter createFilter(String sid) {
        // The message speaks of null, but empty strings are rejected here too.
        if(!StringUtil.isEmpty(sid)) {
            return (new Filter.Builder()).addCriteria(Key.SERVICE_ID, sid).build();
        } else {
            throw new IllegalArgumentException("sid cannot be null.");
        }
    }

    /** Creates a Filter instance with required service ID and followed by one or more channels.
     *
     * @param sid non-empty service ID
     * @param channels one or more non-empty channels
     * @return built Filter instance
     */
    public static Filter createFilter(String sid, String... channels) {
        if(!StringUtil.isEmpty(sid)) {
            // A null or zero-length channels array is rejected before the builder sees it, so a
            // channel filter always carries at least one entry.
            if(channels != null && channels.length != 0) {
                return (new Filter.Builder()).addCriteria(Key.SERVICE_ID, sid).addCriteria(Key.COMMUNICATION_CHANNELS, channels).build();
            } else {
                throw new IllegalArgumentException("channels cannot be null.");
            }
        } else {
            throw new IllegalArgumentException("sid cannot be null.");
        }
    }

    private Filter(Builder builder) {
        // Copies the builder's map, so later addCriteria calls on the same builder do not change a
        // Filter that was already built.
        this.filterMap = new HashMap(builder.criteriaMap);
    }

    /**
     * Accesses filter criteria. Returns a map which the keys are FilterKey and the values of type
     * Iterable. Exact type of the object returned depends on the type of the criteria. For example
     * a criteria which is defined as one or channels returns a Iterable<String> while SameHousehold
     * or SameAccount criterias usually return Iterable<Boolean>.
     * Note that methods on the returned object do not have any effect on the filter criteria. It's a
     * new object created and its content copied from the filter object.
     * @return Filter criteria map. Never returns null.
     */
    public Map<FilterKey, Iterable> getFilterMap() {
        // Returns a fresh copy so callers cannot change this filter's criteria. The Iterable
        // values themselves are shared, not copied.
        return new HashMap(this.filterMap);
    }

    public boolean equals(Object other) {
        if (!(other instanceof Filter)) {
            return false;
        }
        Filter otherFilter = (Filter)other;

        // Equality and hash code depend only on the criteria map, so two filters built with equal
        // criteria in any order are equal and can serve as map keys.
        return this.filterMap.equals(otherFilter.filterMap);
    }

    public int hashCode() {
        return this.filterMap.hashCode();
    }

    public String toString() {
        return this.filterMap.toString();
    }

    /**
     * Builder class for Filter
     */
    public static class Builder {
        private Map<FilterKey, Iterable> criteriaMap = new HashMap();

        public Builder() {
        }

        /**
         * A null varargs array becomes a null list, and the key's validation decides whether that
         * is allowed or replaced by a default.
         */
        public <V> Filter.Builder addCriteria(FilterKey<V> key, V ... values) throws IllegalArgumentException {
            List<V> valueList = null;

            if(values != null) {
                valueList = Arrays.asList(values);
            }

            return this.addCriteria(key, valueList);
        }

        public <V> Filter.Builder addCriteria(FilterKey<V> key, Iterable<V> values) throws IllegalArgumentException {
            if(key != null) {
                // The key may reject the values with IllegalArgumentException or substitute
                // defaults, and whatever it returns is what gets stored.
                values = key.validateAndHandleDefaults(values);
                this.criteriaMap.put(key, values);
                return this;
            } else {
                throw new IllegalArgumentException("key cannot be null.");
            }
        }

        public Filter build() {
            // Service ID is the one mandatory criterion. A builder without it cannot produce a
            // Filter, even if other keys are set.
            Iterable ids = this.criteriaMap.get(Key.SERVICE_ID);
            if(ids == null) {
                throw new IllegalArgumentException("Service id is not provided.");
            } else {
                return new Filter(this);
            }
        }
    }

    /**
     * Shared key constants. Each one's FilterKey type decides how many values it accepts and what
     * default applies when none are given.
     */
    public static class Key {
        public static final FilterKey<String> SERVICE_ID = new SingleValueNoDefaultFilterKey("ServiceIdentifier");
        public static final FilterKey<String> COMMUNICATION_CHANNELS = new OneOrMoreFilterKey("Channels");
        public static final FilterKey<Boolean> SAME_ACCOUNT = new DefaultTrueSingleBooleanFilterKey("SameAccount");
        public static final FilterKey<Boolean> SAME_HOUSEHOLD = new DefaultTrueSingleBooleanFilterKey("SameHousehold");

        private Key() {
        }
    }
}
