/*
 * Holds one device-information reply: a timestamp, a time zone id, nested device and storage
 * results, and a string-to-string map. Because the timestamp is a primitive, whether it is present
 * is kept in a one-slot flag array; every other field counts as present when it is non-null. The
 * copy constructor, equals, hashCode, compareTo and toString all visit the fields in the same
 * order: timestamp, time zone, device info, storage info, extended info. equals and hashCode agree
 * with each other, while compareTo also orders by the timestamp's flag, which equals ignores.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

public class DeviceInformationResult {
    private static final int CURRENT_TIMESTAMP_ISSET_ID = 0;
    /**
     * Presence flags for primitive fields; slot 0 belongs to currentTimestamp, and the reference
     * fields need no slot because null marks them absent.
     */
    private boolean[] __isset_vector = new boolean[1];
    /**
     * isSetIndex = 0 ties this field to slot 0 of the flag array, so a value of 0 can still be
     * told apart from an absent value.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public long currentTimestamp;
    @TFieldMetadata(id = 2)
    public String timeZoneId;
    @TFieldMetadata(id = 3)
    public DeviceInfoResult deviceInfoResult;
    @TFieldMetadata(id = 4)
    public StorageInfoResult storageInfoResult;
    @TFieldMetadata(id = 5)
    public Map<String, String> extendedInfo;

    public DeviceInformationResult() {
    }

    /**
     * Marks the timestamp present even when it is 0, while the time zone counts as present only if
     * the argument is non-null.
     */
    public DeviceInformationResult(long currentTimestamp, String timeZoneId) {
        this();
        this.currentTimestamp = currentTimestamp;
        setCurrentTimestampIsSet(true);
        this.timeZoneId = timeZoneId;
    }

    public DeviceInformationResult(DeviceInformationResult other) {
        // Allocating a fresh array keeps flag changes on the copy from reaching the source object.
        this.__isset_vector = new boolean[1];
        boolean[] issetCopy = this.__isset_vector;
        boolean[] otherIsset = other.__isset_vector;
        System.arraycopy(otherIsset, 0, issetCopy, 0, otherIsset.length);
        this.currentTimestamp = other.currentTimestamp;
        String otherTimeZoneId = other.timeZoneId;
        if (otherTimeZoneId != null) {
            // Strings are immutable, so sharing the reference still leaves the two objects
            // independent.
            this.timeZoneId = otherTimeZoneId;
        }
        DeviceInfoResult deviceInfoResult = other.deviceInfoResult;
        if (deviceInfoResult != null) {
            // Nested results are duplicated through their own copy constructors, so later edits to
            // the copy do not reach the source.
            this.deviceInfoResult = new DeviceInfoResult(deviceInfoResult);
        }
        StorageInfoResult storageInfoResult = other.storageInfoResult;
        if (storageInfoResult != null) {
            this.storageInfoResult = new StorageInfoResult(storageInfoResult);
        }
        if (other.extendedInfo != null) {
            // The new map holds the same key and value strings, but later puts or removes on
            // either map do not affect the other.
            HashMap<String, String> copiedInfo = new HashMap<>();
            for (Map.Entry<String, String> entry : other.extendedInfo.entrySet()) {
                copiedInfo.put(entry.getKey(), entry.getValue());
            }
            this.extendedInfo = copiedInfo;
        }
    }

    public DeviceInformationResult deepCopy() {
        return new DeviceInformationResult(this);
    }

    /**
     * Returns the object to the state of the no-arg constructor: timestamp 0 with its flag
     * cleared, and all references null.
     */
    public void clear() {
        setCurrentTimestampIsSet(false);
        this.currentTimestamp = 0L;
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
     * Clears only the flag; the old value stays, so getCurrentTimestamp still returns it
     * afterwards.
     */
    public void unsetCurrentTimestamp() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetCurrentTimestamp() {
        return this.__isset_vector[0];
    }

    public void setCurrentTimestampIsSet(boolean value) {
        this.__isset_vector[0] = value;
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
     * Passing true does nothing, since presence follows from non-null; only false has an effect,
     * nulling the field. The other three reference fields use the same rule.
     */
    public void setTimeZoneIdIsSet(boolean value) {
        if (value) {
            return;
        }
        this.timeZoneId = null;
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
        if (value) {
            return;
        }
        this.deviceInfoResult = null;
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
        if (value) {
            return;
        }
        this.storageInfoResult = null;
    }

    /**
     * An absent map and an empty map both report 0, so this size cannot tell the two apart.
     */
    public int getExtendedInfoSize() {
        Map<String, String> info = this.extendedInfo;
        return info == null ? 0 : info.size();
    }

    /**
     * Creates the map on first use; a repeated key replaces its earlier value.
     */
    public void putToExtendedInfo(String key, String val) {
        if (this.extendedInfo == null) {
            this.extendedInfo = new HashMap<>();
        }
        this.extendedInfo.put(key, val);
    }

    /**
     * Returns the live map, so changes made by the caller change this object.
     */
    public Map<String, String> getExtendedInfo() {
        return this.extendedInfo;
    }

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
        if (value) {
            return;
        }
        this.extendedInfo = null;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DeviceInformationResult) {
            // Objects of other types, and null, are never equal.
            return equals((DeviceInformationResult) that);
        }
        return false;
    }

    public boolean equals(DeviceInformationResult that) {
        // Timestamps are compared by value alone, without reading their presence flags.
        if (that == null || this.currentTimestamp != that.currentTimestamp) {
            return false;
        }
        boolean thisHasTimeZoneId = isSetTimeZoneId();
        boolean thatHasTimeZoneId = that.isSetTimeZoneId();
        // For example, two null time zones pass, one null and one non-null fails, and two non-null
        // ids must match by String.equals. The same pattern repeats for each later field.
        if ((thisHasTimeZoneId || thatHasTimeZoneId) && !(thisHasTimeZoneId && thatHasTimeZoneId && this.timeZoneId.equals(that.timeZoneId))) {
            return false;
        }
        boolean thisHasDeviceInfoResult = isSetDeviceInfoResult();
        boolean thatHasDeviceInfoResult = that.isSetDeviceInfoResult();
        if ((thisHasDeviceInfoResult || thatHasDeviceInfoResult) && !(thisHasDeviceInfoResult && thatHasDeviceInfoResult && this.deviceInfoResult.equals(that.deviceInfoResult))) {
            return false;
        }
        boolean thisHasStorageInfoResult = isSetStorageInfoResult();
        boolean thatHasStorageInfoResult = that.isSetStorageInfoResult();
        if ((thisHasStorageInfoResult || thatHasStorageInfoResult) && !(thisHasStorageInfoResult && thatHasStorageInfoResult && this.storageInfoResult.equals(that.storageInfoResult))) {
            return false;
        }
        boolean thisHasExtendedInfo = isSetExtendedInfo();
        boolean thatHasExtendedInfo = that.isSetExtendedInfo();
        if ((thisHasExtendedInfo || thatHasExtendedInfo) && !(thisHasExtendedInfo && thatHasExtendedInfo && this.extendedInfo.equals(that.extendedInfo))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        // Before each reference field, its presence flag is appended, so an absent field and a
        // present one hash differently; the timestamp adds no flag, matching equals.
        hashCodeBuilder.append(true);
        hashCodeBuilder.append(this.currentTimestamp);
        boolean hasTimeZoneId = this.timeZoneId != null;
        hashCodeBuilder.append(hasTimeZoneId);
        if (hasTimeZoneId) {
            hashCodeBuilder.append(this.timeZoneId);
        }
        boolean hasDeviceInfoResult = this.deviceInfoResult != null;
        hashCodeBuilder.append(hasDeviceInfoResult);
        if (hasDeviceInfoResult) {
            hashCodeBuilder.append(this.deviceInfoResult);
        }
        boolean hasStorageInfoResult = this.storageInfoResult != null;
        hashCodeBuilder.append(hasStorageInfoResult);
        if (hasStorageInfoResult) {
            hashCodeBuilder.append(this.storageInfoResult);
        }
        boolean hasExtendedInfo = this.extendedInfo != null;
        hashCodeBuilder.append(hasExtendedInfo);
        if (hasExtendedInfo) {
            hashCodeBuilder.append(this.extendedInfo);
        }
        return hashCodeBuilder.toHashCode();
    }

    public int compareTo(Object otherObject) {
        int timestampComparison;
        // Objects of different classes are ordered by class name; a null argument throws
        // NullPointerException at getClass.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        DeviceInformationResult other = (DeviceInformationResult) otherObject;
        // The timestamp flag is compared before the value, so an object without a timestamp sorts
        // before one with it.
        int issetComparison = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
        if (issetComparison != 0) {
            return issetComparison;
        }
        // At this point both flags are equal, so checking this side alone tells whether both
        // timestamps should be compared.
        if (this.__isset_vector[0] && (timestampComparison = TBaseHelper.compareTo(this.currentTimestamp, other.currentTimestamp)) != 0) {
            return timestampComparison;
        }
        int timeZoneComparison = TBaseHelper.compareTo(this.timeZoneId != null, other.timeZoneId != null);
        if (timeZoneComparison != 0) {
            return timeZoneComparison;
        }
        String ownTimeZoneId = this.timeZoneId;
        // other.timeZoneId is non-null here, because the presence comparison above returned zero.
        if (ownTimeZoneId != null && (timeZoneComparison = TBaseHelper.compareTo(ownTimeZoneId, other.timeZoneId)) != 0) {
            return timeZoneComparison;
        }
        int deviceInfoComparison = TBaseHelper.compareTo(this.deviceInfoResult != null, other.deviceInfoResult != null);
        if (deviceInfoComparison != 0) {
            return deviceInfoComparison;
        }
        DeviceInfoResult deviceInfoResult = this.deviceInfoResult;
        // Ordering within device results depends on DeviceInfoResult's own compareTo; storage
        // results do the same below.
        if (deviceInfoResult != null && (deviceInfoComparison = deviceInfoResult.compareTo(other.deviceInfoResult)) != 0) {
            return deviceInfoComparison;
        }
        int storageInfoComparison = TBaseHelper.compareTo(this.storageInfoResult != null, other.storageInfoResult != null);
        if (storageInfoComparison != 0) {
            return storageInfoComparison;
        }
        StorageInfoResult storageInfoResult = this.storageInfoResult;
        if (storageInfoResult != null && (storageInfoComparison = storageInfoResult.compareTo(other.storageInfoResult)) != 0) {
            return storageInfoComparison;
        }
        int extendedInfoComparison = TBaseHelper.compareTo(this.extendedInfo != null, other.extendedInfo != null);
        if (extendedInfoComparison != 0) {
            return extendedInfoComparison;
        }
        Map<String, String> info = this.extendedInfo;
        if (info != null) {
            // Both maps are non-null here, for the same reason as the time zone above.
            int infoComparison = TBaseHelper.compareTo(info, other.extendedInfo);
            if (infoComparison != 0) {
                return infoComparison;
            }
        }
        return 0;
    }

    /**
     * Nothing is checked, so no field is required and this method returns without throwing.
     */
    public void validate() throws TException {
    }

    @Override
    public String toString() {
        // The timestamp and time zone always appear, even when unset. For example, a new object
        // prints as DeviceInformationResult(currentTimestamp:0, timeZoneId:null). The last three
        // fields appear only when non-null.
        StringBuffer stringBuffer = new StringBuffer("DeviceInformationResult(");
        stringBuffer.append("currentTimestamp:");
        stringBuffer.append(this.currentTimestamp);
        stringBuffer.append(", ");
        stringBuffer.append("timeZoneId:");
        String ownTimeZoneId = this.timeZoneId;
        if (ownTimeZoneId == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(ownTimeZoneId);
        }
        if (isSetDeviceInfoResult()) {
            stringBuffer.append(", ");
            stringBuffer.append("deviceInfoResult:");
            DeviceInfoResult deviceInfoResult = this.deviceInfoResult;
            if (deviceInfoResult == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(deviceInfoResult);
            }
        }
        if (isSetStorageInfoResult()) {
            stringBuffer.append(", ");
            stringBuffer.append("storageInfoResult:");
            StorageInfoResult storageInfoResult = this.storageInfoResult;
            if (storageInfoResult == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(storageInfoResult);
            }
        }
        if (isSetExtendedInfo()) {
            stringBuffer.append(", ");
            stringBuffer.append("extendedInfo:");
            Map<String, String> info = this.extendedInfo;
            if (info == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(info);
            }
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }
}
