/*
 * Holds a transport's features in a map keyed by Feature, with priority as an Integer and the two
 * data-channel flags as Booleans. Ordering compares priority only. satisfiesFilter checks the
 * features against a TransportFeaturesFilter made by its Builder: each filter entry must be
 * present and must match, and an empty filter never matches.
 */
package com.amazon.whisperlink.transport;

import java.util.HashMap;
import java.util.Map;

public class TransportFeatures implements Comparable<TransportFeatures>
{
    
    public enum Feature
    {
        PRIORITY("priority"),
        DATA_CHANNEL("dataChannel"),
        DATA_CHANNEL_RELIABILITY("dataChannelReliability");
        
        private final String text;
        
        private Feature(final String text)
        {
            this.text = text;
        }
        
        public String toString()
        {
            return text;
        }
    }
    
    private Map<Feature, Object> features;
    
    public TransportFeatures()
    {
        features = new HashMap<Feature, Object>();
    }
    
    /**
     * A missing priority, or one stored as a non-Integer, yields DEFAULT_PRIORITY.
     */
    public int getPriority()
    {
        if (features.containsKey(Feature.PRIORITY))
        {
            Object value = features.get(Feature.PRIORITY);
            if (value instanceof Integer)
            {
                return ((Integer)value).intValue();
            }
        }
        return DEFAULT_PRIORITY;
    }
    
    public void setPriority(int priority)
    {
        features.put(Feature.PRIORITY, new Integer(priority));
    }
    
    public TransportFeatures setDataChannelSupport(boolean supported)
    {
        features.put(Feature.DATA_CHANNEL, supported);
        return this;
    }
    
    public TransportFeatures setDataChannelReliabilitySupport(boolean supported)
    {
        features.put(Feature.DATA_CHANNEL_RELIABILITY, supported);
        return this;
    }
    
    @Override
    /**
     * Compare this to 'b' based just on traffic priority.
     */
    public int compareTo(TransportFeatures b)
    {
        // Lower numbers sort first: priority 1 against 10 gives -9.
        return getPriority() - b.getPriority();
    }
    
    /**
     * Returns true if the comm channel's features satisfy the given filter.
     * @param filter the filter to check against
     * @return true if the comm channel's features satisfy the given filter, false otherwise.
     */
    public boolean satisfiesFilter(TransportFeaturesFilter filter)
    {
        // an empty filter is useless. return false
        if (filter.features == null || filter.features.size() == 0)
        {
            return false;
        }
        
        // Stops at the first filter entry that fails, so the result is true only if all entries
        // pass.
        for (Map.Entry<Feature, Object> filterEntry : filter.features.entrySet())
        {
            Object commValue = features.get(filterEntry.getKey());
            // if the transport does not contain the requested feature, return false
            if (commValue == null)
            {
                return false;
            }
            
            // check the value of the feature. The values are either Integer or Boolean;
            // a value of the wrong type does not satisfy the filter
            switch (filterEntry.getKey())
            {
                // The transport's priority must be at least the filter's; the Builder shown has no
                // priority setter.
                case PRIORITY:
                    if (!(commValue instanceof Integer))
                    {
                        return false;
                    }
                    else if (((Integer)commValue).intValue() < ((Integer)filterEntry.getValue()).intValue()) 
                    {                        
                        return false;
                    }
                    break;
                // Flags must be equal, so dataChannel(false) matches only a transport that stored
                // false; a flag that was never set has already failed at the null check.
                case DATA_CHANNEL:
                case DATA_CHANNEL_RELIABILITY:
                    if (!(commValue instanceof Boolean))
                    {
                        return false;
                    }
                    else if (!((Boolean)commValue).equals((Boolean)filterEntry.getValue()))
                    {
                        return false;
                    }
                    break;
                default:
            }
        }
        
        return true;
    }
    
    /**
     * A filter for the TransportFeatures.
     */
    public static class TransportFeaturesFilter
    {
        private Map<Feature, Object> features;
        
        /**
         * Keeps the Builder's own map, so calls made on that Builder after build() change filters
         * it has already built.
         */
        private TransportFeaturesFilter(Map<Feature, Object> features)
        {
            this.features = features;
        }
        
        public static class Builder
        {
            private Map<Feature, Object> features;
            public Builder()
            {
                features = new HashMap<Feature, Object>();
            }
            
            public Builder dataChannel(boolean dataChannelSupported)
            {
                features.put(Feature.DATA_CHANNEL, dataChannelSupported);
                return this;
            }
            
            public Builder dataChannelReliability(boolean dataChannelReliabilitySupported)
            {
                features.put(Feature.DATA_CHANNEL_RELIABILITY, dataChannelReliabilitySupported);
                return this;
            }
            
            public TransportFeaturesFilter build()
            {
                return new TransportFeaturesFilter(features);
            }
        }
    }

    /**
     * Priority reported when none is set; the cache factory's priority 1 sorts ahead of it.
     */
    private static int DEFAULT_PRIORITY = 10;
    private static final String TAG = "TransportFeatures";
}
