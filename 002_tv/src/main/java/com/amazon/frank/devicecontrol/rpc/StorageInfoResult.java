/*
 * Pairs an int result code with an optional StorageInfo. Because resultCode is a primitive and
 * cannot be null, its set state lives in a separate boolean slot of __isset_vector, which the
 * value constructor and setResultCode turn on; storageInfo counts as set when it is non-null.
 * equals and hashCode use the resultCode value whatever its flag says, whereas compareTo checks
 * the flag first and compares the values only when both sides agree on it.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * A result code together with the storage information of the plug
 */
public class StorageInfoResult {
    /**
     * isSetIndex=0 points at the __isset_vector slot named by __RESULTCODE_ISSET_ID; the default 0
     * looks just like a stored 0 unless that flag is read.
     */
    @TFieldMetadata(id=1, isSetIndex=0) 
    public int resultCode;
    @TFieldMetadata(id=2) 
    public StorageInfo storageInfo;

    public StorageInfoResult() {
    }

    public StorageInfoResult(
      int resultCode,
      StorageInfo storageInfo) {
        this();
        this.resultCode = resultCode;
        // Marks the code as set even when the value is 0, so isSetResultCode reports true.
        this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
        this.storageInfo = storageInfo;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public StorageInfoResult(StorageInfoResult other) {
        // Copies the flag array first so the copy reports the same set state for resultCode;
        // throws NullPointerException if other is null.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.isSetStorageInfo()) {
            // A nested deep copy through the StorageInfo copy constructor, so the mount list is
            // not shared between the two objects.
            this.storageInfo = new StorageInfo(other.storageInfo);
        }
    }

    public StorageInfoResult deepCopy() {
        return new StorageInfoResult(this);
    }

    /**
     * The flag and the value are reset separately, leaving resultCode unset with the value 0.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.storageInfo = null;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
    }

    /**
     * Clears only the flag; getResultCode still returns the last value stored.
     */
    public void unsetResultCode() {
        this.__isset_vector[__RESULTCODE_ISSET_ID] = false;
    }

    /** Returns true if field resultCode is set (has been assigned a value) and false otherwise */
    public boolean isSetResultCode() {
        return this.__isset_vector[__RESULTCODE_ISSET_ID];
    }

    /**
     * Unlike the setters for reference fields, true here does mark resultCode as set and keeps
     * whatever value the field holds.
     */
    public void setResultCodeIsSet(boolean value) {
        this.__isset_vector[__RESULTCODE_ISSET_ID] = value;
    }

    public StorageInfo getStorageInfo() {
        return this.storageInfo;
    }

    public void setStorageInfo(StorageInfo storageInfo) {
        this.storageInfo = storageInfo;
    }

    public void unsetStorageInfo() {
        this.storageInfo = null;
    }

    /** Returns true if field storageInfo is set (has been assigned a value) and false otherwise */
    public boolean isSetStorageInfo() {
        return this.storageInfo != null;
    }

    /**
     * Only false has an effect, which nulls the reference.
     */
    public void setStorageInfoIsSet(boolean value) {
        if (!value) {
            this.storageInfo = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof StorageInfoResult)
            return this.equals((StorageInfoResult)that);
        return false;
    }

    public boolean equals(StorageInfoResult that) {
        if (that == null)
            return false;

        // Both presence values are fixed at true, so the block always runs and two objects with
        // equal codes match even when one has its flag off.
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if (this_present_resultCode || that_present_resultCode) {
            if (!(this_present_resultCode && that_present_resultCode))
                return false;
            if (this.resultCode != that.resultCode)
                return false;
        }

        boolean this_present_storageInfo = true && this.isSetStorageInfo();
        boolean that_present_storageInfo = true && that.isSetStorageInfo();
        if (this_present_storageInfo || that_present_storageInfo) {
            if (!(this_present_storageInfo && that_present_storageInfo))
                return false;
            if (!this.storageInfo.equals(that.storageInfo))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        // Always true, so the code value always enters the hash, which keeps the hash in step with
        // equals.
        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode)
            builder.append(resultCode);

        boolean present_storageInfo = true && (isSetStorageInfo());
        builder.append(present_storageInfo);
        if (present_storageInfo)
            builder.append(storageInfo);

        return builder.toHashCode();
    }

    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        StorageInfoResult other = (StorageInfoResult)otherObject;
        int lastComparison = 0;

        // An unset resultCode sorts before a set one; for example, an object whose flag is off
        // orders before one built with code 0 by the value constructor.
        lastComparison = TBaseHelper.compareTo(isSetResultCode(), other.isSetResultCode());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetResultCode()) {
            lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetStorageInfo(), other.isSetStorageInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetStorageInfo()) {
            // Calls StorageInfo.compareTo directly, so when the codes tie, the nested version and
            // then the mount list decide the order.
            lastComparison = this.storageInfo.compareTo(other.storageInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("StorageInfoResult(");
        boolean first = true;

        sb.append("resultCode:");
        // Printed as a number whether or not its flag is set, since an int has no null.
        sb.append(this.resultCode);
        first = false;
        if (!first) sb.append(", ");
        sb.append("storageInfo:");
        if (this.storageInfo == null) {
            sb.append("null");
        } else {
            sb.append(this.storageInfo);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }

    /**
     * Index of resultCode's flag inside __isset_vector.
     */
    private static final int __RESULTCODE_ISSET_ID = 0;
    /**
     * One slot for the single primitive field; it starts false, so a freshly built object reports
     * resultCode as unset.
     */
    private boolean[] __isset_vector = new boolean[1];

}
