/*
 * Pairs an integer result code with an optional StorageInfo as a data record using field ids 1 and
 * 2. Presence of the int is held in a one-slot flag array, and the StorageInfo is absent when
 * null. The plain constructor and the setter keep the given StorageInfo by reference, but the copy
 * constructor and deepCopy build a new one. equals, compareTo and toString hand that field to
 * StorageInfo's own methods.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class StorageInfoResult {

    @TFieldMetadata(id = 1, isSetIndex = __RESULTCODE_ISSET_ID)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public StorageInfo storageInfo;
    private static final int __RESULTCODE_ISSET_ID = 0;
    private boolean __isset_vector[];

    public StorageInfoResult() {
        // The flag array must exist before any set, unset or IsSet call, since they all index slot
        // 0.
        __isset_vector = new boolean[1];
    }

    public StorageInfoResult(int resultCode, StorageInfo storageInfo) {
        this();
        this.resultCode = resultCode;
        // Supplying a code marks it as set, including 0.
        __isset_vector[0] = true;
        this.storageInfo = storageInfo;
    }

    public StorageInfoResult(StorageInfoResult from) {
        __isset_vector = new boolean[1];
        System.arraycopy(from.__isset_vector, 0, __isset_vector, 0, from.__isset_vector.length);
        this.resultCode = from.resultCode;
        // StorageInfo's copy constructor also builds a new mount list, so changing the copy's list
        // leaves the source's list untouched.
        if (from.storageInfo != null)
            this.storageInfo = new StorageInfo(from.storageInfo);
    }

    public StorageInfoResult deepCopy() {
        return new StorageInfoResult(this);
    }

    public void clear() {
        // After clear() the flag is false and the value 0, so isSetResultCode() reports false.
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.storageInfo = null;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        __isset_vector[0] = true;
    }

    public void unsetResultCode() {
        // The stored int stays in place and only the flag drops.
        __isset_vector[0] = false;
    }

    public boolean isSetResultCode() {
        return __isset_vector[0];
    }

    public void setResultCodeIsSet(boolean isSet) {
        __isset_vector[0] = isSet;
    }

    public StorageInfo getStorageInfo() {
        return storageInfo;
    }

    public void setStorageInfo(StorageInfo storageInfo) {
        this.storageInfo = storageInfo;
    }

    public void unsetStorageInfo() {
        this.storageInfo = null;
    }

    public boolean isSetStorageInfo() {
        return storageInfo != null;
    }

    public void setStorageInfoIsSet(boolean isSet) {
        // Only false has an effect; passing true cannot create a StorageInfo.
        if (!isSet)
            this.storageInfo = null;
    }

    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof StorageInfoResult)
            return this.equals((StorageInfoResult) that);
        return false;
    }

    public boolean equals(StorageInfoResult that) {
        if (that == null)
            return false;
        // resultCode always counts as present, so only the int values decide equality, whatever
        // the flags say.
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if (this_present_resultCode || that_present_resultCode) {
            if (!(this_present_resultCode && that_present_resultCode))
                return false;
            if (resultCode != that.resultCode)
                return false;
        }
        boolean this_present_storageInfo = storageInfo != null;
        boolean that_present_storageInfo = that.storageInfo != null;
        if (this_present_storageInfo || that_present_storageInfo) {
            if (!(this_present_storageInfo && that_present_storageInfo))
                return false;
            // Uses StorageInfo's equality, which checks the version and then the mount list.
            if (!storageInfo.equals(that.storageInfo))
                return false;
        }

        return true;
    }

    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        // The constant true matches equals treating resultCode as always present, which keeps
        // hashCode consistent with equals.
        hcb.append(true);
        hcb.append(resultCode);
        boolean present_storageInfo = storageInfo != null;
        hcb.append(present_storageInfo);
        if (present_storageInfo)
            hcb.append(storageInfo);
        return hcb.toHashCode();
    }

    public int compareTo(Object o) {
        // A null argument throws NullPointerException; an object of another class is ordered by
        // class name.
        if (!getClass().equals(o.getClass())) {
            return getClass().getName().compareTo(o.getClass().getName());
        }
        int lastComparison = 0;
        StorageInfoResult typedOther = (StorageInfoResult) o;
        // An unset code sorts before a set one (false before true), and the values are compared
        // only when both are set.
        lastComparison = TBaseHelper.compareTo(__isset_vector[__RESULTCODE_ISSET_ID], typedOther.__isset_vector[__RESULTCODE_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__RESULTCODE_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.resultCode, typedOther.resultCode);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.storageInfo != null, typedOther.storageInfo != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.storageInfo != null) {
            // Uses StorageInfo.compareTo, which orders by version and then by the mount list.
            lastComparison = this.storageInfo.compareTo(typedOther.storageInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public String toString() {
        StringBuffer res = new StringBuffer("StorageInfoResult(");
        res.append("resultCode:");
        // Prints the int regardless of its flag; for example, code 3 with no StorageInfo gives
        // StorageInfoResult(resultCode:3, storageInfo:null).
        res.append(this.resultCode);
        res.append(", ");
        res.append("storageInfo:");
        if (this.storageInfo == null)
            res.append("null");
        else
            res.append(this.storageInfo);
        res.append(")");
        return res.toString();
    }

    /**
     * No field is required, so this returns without checking anything.
     */
    public void validate() throws TException {
    }


}
