/*
 * Groups a version string with a list of StorageMountInfo entries as a data record with field ids
 * 1 and 2, and each field is absent when null. The plain constructor and the setters keep the
 * caller's list. The copy constructor builds a new ArrayList and passes each element through the
 * StorageMountInfo copy constructor. addToStorageMountInfo creates the list on first use, and
 * equals, hashCode and compareTo check presence and then value, first for version and then for the
 * list.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorageInfo {

    @TFieldMetadata(id = 1)
    public String version;
    @TFieldMetadata(id = 2)
    public List<StorageMountInfo> storageMountInfo;

    public StorageInfo() {
    }

    public StorageInfo(String version, List<StorageMountInfo> storageMountInfo) {
        this();
        this.version = version;
        // The list is kept by reference, so later changes by the caller show up here.
        this.storageMountInfo = storageMountInfo;
    }

    public StorageInfo(StorageInfo from) {
        if (from.version != null)
            this.version = from.version;
        // A null list stays null in the copy rather than becoming an empty list.
        if (from.storageMountInfo != null) {
            List<StorageMountInfo> __this__storageMountInfo;
            __this__storageMountInfo = new ArrayList<StorageMountInfo>();
            StorageMountInfo _elem;
            // The update clause adds a new StorageMountInfo built from the element just read, so
            // the elements are copied into the new list in source order.
            for (Iterator iterator = from.storageMountInfo.iterator(); iterator.hasNext(); __this__storageMountInfo.add(new StorageMountInfo(_elem)))
                _elem = (StorageMountInfo) iterator.next();

            this.storageMountInfo = __this__storageMountInfo;
        }
    }

    public StorageInfo deepCopy() {
        return new StorageInfo(this);
    }

    public void clear() {
        this.version = null;
        this.storageMountInfo = null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void unsetVersion() {
        this.version = null;
    }

    public boolean isSetVersion() {
        return version != null;
    }

    public void setVersionIsSet(boolean isSet) {
        if (!isSet)
            this.version = null;
    }

    public int getStorageMountInfoSize() {
        // Gives 0 for both a null and an empty list; isSetStorageMountInfo tells them apart.
        return storageMountInfo != null ? storageMountInfo.size() : 0;
    }

    public Iterator<StorageMountInfo> getStorageMountInfoIterator() {
        // Returns null, not an empty iterator, when the list is unset, so callers must check
        // before iterating.
        return storageMountInfo == null ? null : storageMountInfo.iterator();
    }

    public void addToStorageMountInfo(StorageMountInfo elem) {
        // An ArrayList is created lazily, elements are appended in call order, and duplicates are
        // kept.
        if (storageMountInfo == null)
            storageMountInfo = new ArrayList<StorageMountInfo>();
        storageMountInfo.add(elem);
    }

    public List<StorageMountInfo> getStorageMountInfo() {
        // Returns the live list or null, so changing it changes this object.
        return storageMountInfo;
    }

    public void setStorageMountInfo(List<StorageMountInfo> storageMountInfo) {
        this.storageMountInfo = storageMountInfo;
    }

    public void unsetStorageMountInfo() {
        this.storageMountInfo = null;
    }

    public boolean isSetStorageMountInfo() {
        return storageMountInfo != null;
    }

    public void setStorageMountInfoIsSet(boolean isSet) {
        // Passing true leaves the field as it is.
        if (!isSet)
            this.storageMountInfo = null;
    }

    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof StorageInfo)
            return this.equals((StorageInfo) that);
        return false;
    }

    public boolean equals(StorageInfo that) {
        if (that == null)
            return false;
        boolean this_present_version = version != null;
        boolean that_present_version = that.version != null;
        // Two null versions count as a match, but one null and one non-null do not.
        if (this_present_version || that_present_version) {
            if (!(this_present_version && that_present_version))
                return false;
            if (!version.equals(that.version))
                return false;
        }
        boolean this_present_storageMountInfo = storageMountInfo != null;
        boolean that_present_storageMountInfo = that.storageMountInfo != null;
        if (this_present_storageMountInfo || that_present_storageMountInfo) {
            if (!(this_present_storageMountInfo && that_present_storageMountInfo))
                return false;
            // List.equals is order-sensitive, so the same mounts in a different order make the
            // objects unequal.
            if (!storageMountInfo.equals(that.storageMountInfo))
                return false;
        }

        return true;
    }

    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        boolean present_version = version != null;
        hcb.append(present_version);
        if (present_version)
            hcb.append(version);
        boolean present_storageMountInfo = storageMountInfo != null;
        // Presence is hashed before each value, mirroring the presence checks in equals.
        hcb.append(present_storageMountInfo);
        if (present_storageMountInfo)
            hcb.append(storageMountInfo);
        return hcb.toHashCode();
    }

    public int compareTo(Object o) {
        // A null argument throws NullPointerException; an object of another class is ordered by
        // class name.
        if (!getClass().equals(o.getClass())) {
            return getClass().getName().compareTo(o.getClass().getName());
        }
        int lastComparison = 0;
        StorageInfo typedOther = (StorageInfo) o;
        // For each field absent sorts before present, and the list is looked at only when the
        // versions tie.
        lastComparison = TBaseHelper.compareTo(this.version != null, typedOther.version != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.version != null) {
            lastComparison = TBaseHelper.compareTo(this.version, typedOther.version);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.storageMountInfo != null, typedOther.storageMountInfo != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.storageMountInfo != null) {
            // How the two lists are ordered is left to TBaseHelper.
            lastComparison = TBaseHelper.compareTo(this.storageMountInfo, typedOther.storageMountInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public String toString() {
        StringBuffer res = new StringBuffer("StorageInfo(");
        res.append("version:");
        if (this.version == null)
            res.append("null");
        else
            res.append(this.version);
        res.append(", ");
        res.append("storageMountInfo:");
        if (this.storageMountInfo == null)
            res.append("null");
        else
            res.append(this.storageMountInfo);
        res.append(")");
        return res.toString();
    }

    /**
     * No field is required, so there is nothing to check and this returns normally.
     */
    public void validate() throws TException {
    }

}
