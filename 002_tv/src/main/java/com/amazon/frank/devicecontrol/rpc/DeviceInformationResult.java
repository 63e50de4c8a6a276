/*
 * Holds one device information record as a Thrift-style struct: a current timestamp, a time zone
 * id, nested device and storage results and a map of extra string entries. The primitive timestamp
 * records whether it was assigned in a one-slot flag array, while each object field counts as set
 * exactly when it is non-null. The copy constructor backs deepCopy. equals, hashCode, compareTo
 * and toString all walk the fields in the same order, timestamp first and the extra map last, so a
 * change to the field list must be made in each of them.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

public class DeviceInformationResult {
    /**
     * Index of the timestamp's flag in __isset_vector; it must match the isSetIndex of 0 on the
     * timestamp field's annotation.
     */
    private static final int __CURRENTTIMESTAMP_ISSET_ID = 0;
    /**
     * The annotation ids, not the declaration order, number the fields. The declarations run from
     * id 5 down to id 1, while equals, hashCode, compareTo and toString follow ids 1 to 5.
     */
    @TFieldMetadata(id = 5)
    public Map<String, String> extendedInfo;
    @TFieldMetadata(id = 3)
    public DeviceInfoResult deviceInfoResult;
    @TFieldMetadata(id = 4)
    public StorageInfoResult storageInfoResult;
    @TFieldMetadata(id = 2)
    public String timeZoneId;
    /**
     * A long cannot be null, so whether the timestamp was assigned is kept in slot 0 of
     * __isset_vector. Writing this public field directly does not raise that flag.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public long currentTimestamp;
    /**
     * One flag per primitive field; only the timestamp uses it.
     */
    private boolean[] __isset_vector;

    public DeviceInformationResult() {
        // All flags start false, so a fresh instance reports every field as unset.
        this.__isset_vector = new boolean[1];
    }

    /**
     * Marks the timestamp as set even when it is 0. timeZoneId is stored as given, so passing null
     * leaves it unset.
     */
    public DeviceInformationResult(long currentTimestamp, String timeZoneId) {
        this();
        this.currentTimestamp = currentTimestamp;
        setCurrentTimestampIsSet(true);
        this.timeZoneId = timeZoneId;
    }

    /**
     * The flag array is copied into a new array, so the two objects never share it. The nested
     * results are rebuilt through their own copy constructors, and the map is rebuilt into a new
     * HashMap with the same entries, so a later put on either object does not reach the other. The
     * time zone id is the same immutable String in both.
     */
    public DeviceInformationResult(DeviceInformationResult other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.currentTimestamp = other.currentTimestamp;
        if (other.timeZoneId != null) {
            this.timeZoneId = other.timeZoneId;
        }
        if (other.deviceInfoResult != null) {
            this.deviceInfoResult = new DeviceInfoResult(other.deviceInfoResult);
        }
        if (other.storageInfoResult != null) {
            this.storageInfoResult = new StorageInfoResult(other.storageInfoResult);
        }
        if (other.extendedInfo != null) {
            Map<String, String> __this__extendedInfo = new HashMap();
            for (Map.Entry<String, String> other_element : other.extendedInfo.entrySet()) {
                __this__extendedInfo.put(other_element.getKey(), other_element.getValue());
            }
            this.extendedInfo = __this__extendedInfo;
        }
    }

    public DeviceInformationResult deepCopy() {
        return new DeviceInformationResult(this);
    }

    /**
     * Returns the record to the state of the no-argument constructor: flag cleared, timestamp
     * zeroed and every object field null rather than emptied.
     */
    public void clear() {
        setCurrentTimestampIsSet(false);
        this.currentTimestamp = 0;
        this.timeZoneId = null;
        this.deviceInfoResult = null;
        this.storageInfoResult = null;
        this.extendedInfo = null;
    }

    public long getCurrentTimestamp() {
        return this.currentTimestamp;
    }

    public void setCurrentTimestamp(long currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
        setCurrentTimestampIsSet(true);
    }

    /**
     * Clears only the flag; the stored number is kept, so getCurrentTimestamp still returns the
     * old value afterwards.
     */
    public void unsetCurrentTimestamp() {
        this.__isset_vector[__CURRENTTIMESTAMP_ISSET_ID] = false;
    }

    public boolean isSetCurrentTimestamp() {
        return this.__isset_vector[__CURRENTTIMESTAMP_ISSET_ID];
    }

    /**
     * Sets the flag without touching the value, for example after currentTimestamp was written
     * directly through the public field.
     */
    public void setCurrentTimestampIsSet(boolean value) {
        this.__isset_vector[__CURRENTTIMESTAMP_ISSET_ID] = value;
    }

    public String getTimeZoneId() {
        return this.timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void unsetTimeZoneId() {
        this.timeZoneId = null;
    }

    public boolean isSetTimeZoneId() {
        return this.timeZoneId != null;
    }

    /**
     * For object fields, presence is the null check, so passing true changes nothing and only
     * false has an effect, which clears the field.
     */
    public void setTimeZoneIdIsSet(boolean value) {
        if (!value) {
            this.timeZoneId = null;
        }
    }

    public DeviceInfoResult getDeviceInfoResult() {
        return this.deviceInfoResult;
    }

    public void setDeviceInfoResult(DeviceInfoResult deviceInfoResult) {
        this.deviceInfoResult = deviceInfoResult;
    }

    public void unsetDeviceInfoResult() {
        this.deviceInfoResult = null;
    }

    public boolean isSetDeviceInfoResult() {
        return this.deviceInfoResult != null;
    }

    public void setDeviceInfoResultIsSet(boolean value) {
        if (!value) {
            this.deviceInfoResult = null;
        }
    }

    public StorageInfoResult getStorageInfoResult() {
        return this.storageInfoResult;
    }

    public void setStorageInfoResult(StorageInfoResult storageInfoResult) {
        this.storageInfoResult = storageInfoResult;
    }

    public void unsetStorageInfoResult() {
        this.storageInfoResult = null;
    }

    public boolean isSetStorageInfoResult() {
        return this.storageInfoResult != null;
    }

    public void setStorageInfoResultIsSet(boolean value) {
        if (!value) {
            this.storageInfoResult = null;
        }
    }

    /**
     * Treats an absent map as empty, so callers need no null check.
     */
    public int getExtendedInfoSize() {
        return this.extendedInfo == null ? 0 : this.extendedInfo.size();
    }

    /**
     * Creates the map on first use. A put with an existing key replaces its value.
     */
    public void putToExtendedInfo(String key, String val) {
        if (this.extendedInfo == null) {
            this.extendedInfo = new HashMap();
        }
        this.extendedInfo.put(key, val);
    }

    /**
     * Returns the live map, not a copy, so changes made through it change this record.
     */
    public Map<String, String> getExtendedInfo() {
        return this.extendedInfo;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show up here; null makes the
     * field unset.
     */
    public void setExtendedInfo(Map<String, String> extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    public void unsetExtendedInfo() {
        this.extendedInfo = null;
    }

    public boolean isSetExtendedInfo() {
        return this.extendedInfo != null;
    }

    public void setExtendedInfoIsSet(boolean value) {
        if (!value) {
            this.extendedInfo = null;
        }
    }

    /**
     * Any object that is not a DeviceInformationResult, including null, is unequal.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DeviceInformationResult) {
            return equals((DeviceInformationResult) that);
        }
        return false;
    }

    /**
     * Compares fields in id order and returns false at the first difference. For each object
     * field, both absent counts as equal and only one absent counts as unequal.
     */
    public boolean equals(DeviceInformationResult that) {
        if (that == null) {
            return false;
        }
        // The timestamp is treated as present on both sides, so its set flag is ignored. Two
        // records with timestamp 0, one flagged and one not, are equal here, while compareTo,
        // which checks the flag, gives a non-zero result for them.
        boolean this_present_currentTimestamp = true;
        boolean that_present_currentTimestamp = true;
        if (this_present_currentTimestamp || that_present_currentTimestamp) {
            if (!this_present_currentTimestamp || !that_present_currentTimestamp) {
                return false;
            }
            if (this.currentTimestamp != that.currentTimestamp) {
                return false;
            }
        }
        boolean this_present_timeZoneId = this.timeZoneId != null;
        boolean that_present_timeZoneId = that.timeZoneId != null;
        if (this_present_timeZoneId || that_present_timeZoneId) {
            if (!this_present_timeZoneId || !that_present_timeZoneId) {
                return false;
            }
            if (!this.timeZoneId.equals(that.timeZoneId)) {
                return false;
            }
        }
        boolean this_present_deviceInfoResult = this.deviceInfoResult != null;
        boolean that_present_deviceInfoResult = that.deviceInfoResult != null;
        if (this_present_deviceInfoResult || that_present_deviceInfoResult) {
            if (!this_present_deviceInfoResult || !that_present_deviceInfoResult) {
                return false;
            }
            if (!this.deviceInfoResult.equals(that.deviceInfoResult)) {
                return false;
            }
        }
        boolean this_present_storageInfoResult = this.storageInfoResult != null;
        boolean that_present_storageInfoResult = that.storageInfoResult != null;
        if (this_present_storageInfoResult || that_present_storageInfoResult) {
            if (!this_present_storageInfoResult || !that_present_storageInfoResult) {
                return false;
            }
            if (!this.storageInfoResult.equals(that.storageInfoResult)) {
                return false;
            }
        }
        boolean this_present_extendedInfo = this.extendedInfo != null;
        boolean that_present_extendedInfo = that.extendedInfo != null;
        if (this_present_extendedInfo || that_present_extendedInfo) {
            if (!this_present_extendedInfo || !that_present_extendedInfo) {
                return false;
            }
            // Map.equals needs the same keys with equal values, whatever the insertion order.
            if (!this.extendedInfo.equals(that.extendedInfo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors equals: each field adds a presence boolean and then, only if present, its value, so
     * a null field and a present one feed different inputs. The timestamp goes in whether or not
     * its flag is set, which keeps records that equals accepts at the same hash code.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_currentTimestamp = true;
        builder.append(present_currentTimestamp);
        if (present_currentTimestamp) {
            builder.append(this.currentTimestamp);
        }
        boolean present_timeZoneId = this.timeZoneId != null;
        builder.append(present_timeZoneId);
        if (present_timeZoneId) {
            builder.append(this.timeZoneId);
        }
        boolean present_deviceInfoResult = this.deviceInfoResult != null;
        builder.append(present_deviceInfoResult);
        if (present_deviceInfoResult) {
            builder.append(this.deviceInfoResult);
        }
        boolean present_storageInfoResult = this.storageInfoResult != null;
        builder.append(present_storageInfoResult);
        if (present_storageInfoResult) {
            builder.append(this.storageInfoResult);
        }
        boolean present_extendedInfo = this.extendedInfo != null;
        builder.append(present_extendedInfo);
        if (present_extendedInfo) {
            builder.append(this.extendedInfo);
        }
        return builder.toHashCode();
    }

    /**
     * Orders records field by field in id order. For each field, a difference in presence decides
     * first, and values are compared only when both sides have the field. Unlike equals, the
     * timestamp goes through its set flag, so its value counts only when both flags are set.
     */
    public int compareTo(Object other) {
        if (getClass().equals(other.getClass())) {
            DeviceInformationResult typedOther = (DeviceInformationResult) other;
            int lastComparison = TBaseHelper.compareTo(this.__isset_vector[__CURRENTTIMESTAMP_ISSET_ID], typedOther.__isset_vector[__CURRENTTIMESTAMP_ISSET_ID]);
            if (lastComparison != 0) {
                return lastComparison;
            }
            // Reached only when both flags match, so checking this side alone covers both.
            if (this.__isset_vector[__CURRENTTIMESTAMP_ISSET_ID]) {
                lastComparison = TBaseHelper.compareTo(this.currentTimestamp, typedOther.currentTimestamp);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = TBaseHelper.compareTo(this.timeZoneId != null, typedOther.timeZoneId != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.timeZoneId != null) {
                lastComparison = TBaseHelper.compareTo(this.timeZoneId, typedOther.timeZoneId);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = TBaseHelper.compareTo(this.deviceInfoResult != null, typedOther.deviceInfoResult != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.deviceInfoResult != null) {
                lastComparison = this.deviceInfoResult.compareTo(typedOther.deviceInfoResult);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = TBaseHelper.compareTo(this.storageInfoResult != null, typedOther.storageInfoResult != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.storageInfoResult != null) {
                lastComparison = this.storageInfoResult.compareTo(typedOther.storageInfoResult);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = TBaseHelper.compareTo(this.extendedInfo != null, typedOther.extendedInfo != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.extendedInfo != null) {
                lastComparison = TBaseHelper.compareTo(this.extendedInfo, typedOther.extendedInfo);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        // Records of another class are ordered by their fully qualified class names instead.
        return getClass().getName().compareTo(other.getClass().getName());
    }

    /**
     * Always prints the timestamp and the time zone id, the latter as "null" when absent. The
     * three remaining fields are included only when non-null, each after a comma. A record with
     * only timestamp 5 prints DeviceInformationResult(currentTimestamp:5, timeZoneId:null).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("DeviceInformationResult(");
        boolean first = true;
        sb.append("currentTimestamp:");
        sb.append(this.currentTimestamp);
        first = false;
        if (!first) {
            sb.append(", ");
        }
        sb.append("timeZoneId:");
        if (this.timeZoneId == null) {
            sb.append("null");
        } else {
            sb.append(this.timeZoneId);
        }
        first = false;
        if (this.deviceInfoResult != null) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("deviceInfoResult:");
            if (this.deviceInfoResult == null) {
                sb.append("null");
            } else {
                sb.append(this.deviceInfoResult);
            }
            first = false;
        }
        if (this.storageInfoResult != null) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("storageInfoResult:");
            if (this.storageInfoResult == null) {
                sb.append("null");
            } else {
                sb.append(this.storageInfoResult);
            }
            first = false;
        }
        if (this.extendedInfo != null) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("extendedInfo:");
            if (this.extendedInfo == null) {
                sb.append("null");
            } else {
                sb.append(this.extendedInfo);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so every combination of set and unset fields passes, including none set.
     */
    public void validate() throws TException {
    }
}
