/*
 * Holds a version string and an ordered list of StorageMountInfo entries, each field set exactly
 * when it is non-null. Values come in through the constructors, the setters or
 * addToStorageMountInfo, and go out through the getters, the iterator helper or toString. equals,
 * hashCode and compareTo walk version first and then the list, and treat a null field as absent.
 * The copy constructor copies every list element with the StorageMountInfo copy constructor, while
 * the value constructor and setStorageMountInfo keep the caller's list.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of storage mount points on the plug
 */
public class StorageInfo {
    /**
     * Counts as set only when non-null, the same rule every presence check in this class uses.
     */
    @TFieldMetadata(id=1) 
    public String version;
    /**
     * Null means unset, which is not the same as an empty list; element order matters to equals
     * and compareTo.
     */
    @TFieldMetadata(id=2) 
    public List<StorageMountInfo> storageMountInfo;

    public StorageInfo() {
    }

    /**
     * Keeps both arguments by reference, so the list stays shared with the caller and null leaves
     * a field unset.
     */
    public StorageInfo(
      String version,
      List<StorageMountInfo> storageMountInfo) {
        this();
        this.version = version;
        this.storageMountInfo = storageMountInfo;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public StorageInfo(StorageInfo other) {
        // Throws NullPointerException when other is null; the version string can be shared because
        // strings are immutable.
        if (other.isSetVersion()) {
            this.version = other.version;
        }
        if (other.isSetStorageMountInfo()) {
            // A new ArrayList in the same order, so adding to or removing from either list does
            // not affect the other.
            List<StorageMountInfo> __this__storageMountInfo = new ArrayList<StorageMountInfo>();
            for (StorageMountInfo other_element : other.storageMountInfo) {
                // Each element is copied as well, so changing a mount entry in the copy leaves the
                // source unchanged; a null element throws NullPointerException, because the copy
                // constructor reads its fields.
                __this__storageMountInfo.add(new StorageMountInfo(other_element));
            }
            this.storageMountInfo = __this__storageMountInfo;
        }
    }

    public StorageInfo deepCopy() {
        return new StorageInfo(this);
    }

    /**
     * Leaves both fields unset, as after the no-argument constructor.
     */
    public void clear() {
        this.version = null;
        this.storageMountInfo = null;
    }

    /**
     * Version of the strut.
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * Version of the strut.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public void unsetVersion() {
        this.version = null;
    }

    /** Returns true if field version is set (has been assigned a value) and false otherwise */
    public boolean isSetVersion() {
        return this.version != null;
    }

    public void setVersionIsSet(boolean value) {
        if (!value) {
            this.version = null;
        }
    }

    public int getStorageMountInfoSize() {
        // Reports 0 for an unset list as well as for an empty one.
        return (this.storageMountInfo == null) ? 0 : this.storageMountInfo.size();
    }

    public Iterator<StorageMountInfo> getStorageMountInfoIterator() {
        // Returns null rather than an empty iterator when the list is unset, so callers must check
        // before looping.
        return (this.storageMountInfo == null) ? null : this.storageMountInfo.iterator();
    }

    /**
     * Creates the list on the first add, which makes the field set; elements are appended in call
     * order and null is stored as given.
     */
    public void addToStorageMountInfo(StorageMountInfo elem) {
        if (this.storageMountInfo == null) {
            this.storageMountInfo = new ArrayList<StorageMountInfo>();
        }
        this.storageMountInfo.add(elem);
    }

    /**
     * Returns the live list, or null when unset, so edits made through it change this object.
     */
    public List<StorageMountInfo> getStorageMountInfo() {
        return this.storageMountInfo;
    }

    public void setStorageMountInfo(List<StorageMountInfo> storageMountInfo) {
        this.storageMountInfo = storageMountInfo;
    }

    public void unsetStorageMountInfo() {
        this.storageMountInfo = null;
    }

    /** Returns true if field storageMountInfo is set (has been assigned a value) and false otherwise */
    public boolean isSetStorageMountInfo() {
        return this.storageMountInfo != null;
    }

    /**
     * Passing true has no effect, because only a non-null list counts as set.
     */
    public void setStorageMountInfoIsSet(boolean value) {
        if (!value) {
            this.storageMountInfo = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof StorageInfo)
            return this.equals((StorageInfo)that);
        return false;
    }

    public boolean equals(StorageInfo that) {
        if (that == null)
            return false;

        boolean this_present_version = true && this.isSetVersion();
        boolean that_present_version = true && that.isSetVersion();
        // Two unset versions are equal; a set version never equals an unset one.
        if (this_present_version || that_present_version) {
            if (!(this_present_version && that_present_version))
                return false;
            if (!this.version.equals(that.version))
                return false;
        }

        boolean this_present_storageMountInfo = true && this.isSetStorageMountInfo();
        boolean that_present_storageMountInfo = true && that.isSetStorageMountInfo();
        if (this_present_storageMountInfo || that_present_storageMountInfo) {
            if (!(this_present_storageMountInfo && that_present_storageMountInfo))
                return false;
            // List equality goes element by element in order using StorageMountInfo.equals, so the
            // same entries in a different order make the objects unequal.
            if (!this.storageMountInfo.equals(that.storageMountInfo))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        // The presence flag is appended before each value so that hashes agree with equals for
        // both set and unset fields.
        boolean present_version = true && (isSetVersion());
        builder.append(present_version);
        if (present_version)
            builder.append(version);

        boolean present_storageMountInfo = true && (isSetStorageMountInfo());
        builder.append(present_storageMountInfo);
        if (present_storageMountInfo)
            builder.append(storageMountInfo);

        return builder.toHashCode();
    }

    /**
     * Throws NullPointerException for a null argument and orders objects of other classes by class
     * name. Within this class an unset field sorts before a set one, and version decides before
     * the list.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        StorageInfo other = (StorageInfo)otherObject;
        int lastComparison = 0;

        lastComparison = TBaseHelper.compareTo(isSetVersion(), other.isSetVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetVersion()) {
            lastComparison = TBaseHelper.compareTo(this.version, other.version);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetStorageMountInfo(), other.isSetStorageMountInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetStorageMountInfo()) {
            // Reached only when both lists are set; the comparison of the lists is left to
            // TBaseHelper.
            lastComparison = TBaseHelper.compareTo(this.storageMountInfo, other.storageMountInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        // Each mount entry is printed through its own toString inside the list's brackets; an
        // unset field prints as null.
        StringBuffer sb = new StringBuffer("StorageInfo(");
        boolean first = true;

        sb.append("version:");
        if (this.version == null) {
            sb.append("null");
        } else {
            sb.append(this.version);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("storageMountInfo:");
        if (this.storageMountInfo == null) {
            sb.append("null");
        } else {
            sb.append(this.storageMountInfo);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks and never throws.
     */
    public void validate() throws TException {
    }

}
