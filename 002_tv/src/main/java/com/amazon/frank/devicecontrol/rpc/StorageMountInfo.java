/*
 * Describes one storage mount by a node id string, a mount-point path and two byte counts for
 * total and free space. The two strings count as set exactly when they are non-null, while the two
 * long fields keep their set state in the two slots of __isset_vector, indexed by
 * __TOTALSPACE_ISSET_ID and __FREESPACE_ISSET_ID and turned on by the four-argument constructor or
 * their setters. equals and hashCode always use the long values, whereas compareTo checks their
 * flags first. Every walk over the fields follows declaration order: node id, mount point, total
 * space, free space.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * Information for a mount point on the plug
 */
public class StorageMountInfo {
    /**
     * Counts as set when non-null; compared with String.equals and ordered before every other
     * field.
     */
    @TFieldMetadata(id=1) 
    public String storageNodeId;
    @TFieldMetadata(id=2) 
    public String mountPoint;
    /**
     * isSetIndex=0 ties this field to the __isset_vector slot __TOTALSPACE_ISSET_ID; this class
     * enforces no range on it, neither non-negative nor at least freeSpace.
     */
    @TFieldMetadata(id=3, isSetIndex=0) 
    public long totalSpace;
    /**
     * Uses slot 1 of __isset_vector; like totalSpace, its default 0 looks just like a stored 0
     * unless the flag is read.
     */
    @TFieldMetadata(id=4, isSetIndex=1) 
    public long freeSpace;

    public StorageMountInfo() {
    }

    /**
     * Stores the strings by reference and marks both long fields set, so even zeros count as
     * assigned; null strings stay unset.
     */
    public StorageMountInfo(
      String storageNodeId,
      String mountPoint,
      long totalSpace,
      long freeSpace) {
        this();
        this.storageNodeId = storageNodeId;
        this.mountPoint = mountPoint;
        this.totalSpace = totalSpace;
        this.__isset_vector[__TOTALSPACE_ISSET_ID] = true;
        this.freeSpace = freeSpace;
        this.__isset_vector[__FREESPACE_ISSET_ID] = true;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public StorageMountInfo(StorageMountInfo other) {
        // Copies both flags before the values so the copy matches the source's set state; a null
        // other throws NullPointerException here.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        if (other.isSetStorageNodeId()) {
            this.storageNodeId = other.storageNodeId;
        }
        if (other.isSetMountPoint()) {
            this.mountPoint = other.mountPoint;
        }
        // Copied without a check, since a long has no null; the flag array already carries whether
        // each one was set.
        this.totalSpace = other.totalSpace;
        this.freeSpace = other.freeSpace;
    }

    public StorageMountInfo deepCopy() {
        return new StorageMountInfo(this);
    }

    /**
     * Resets each long field both ways, flag off and value 0, matching a freshly built object.
     */
    public void clear() {
        this.storageNodeId = null;
        this.mountPoint = null;
        setTotalSpaceIsSet(false);
        this.totalSpace = 0;
        setFreeSpaceIsSet(false);
        this.freeSpace = 0;
    }

    /**
     * Storage Node Identifier
     */
    public String getStorageNodeId() {
        return this.storageNodeId;
    }

    /**
     * Storage Node Identifier
     */
    public void setStorageNodeId(String storageNodeId) {
        this.storageNodeId = storageNodeId;
    }

    public void unsetStorageNodeId() {
        this.storageNodeId = null;
    }

    /** Returns true if field storageNodeId is set (has been assigned a value) and false otherwise */
    public boolean isSetStorageNodeId() {
        return this.storageNodeId != null;
    }

    /**
     * Only false changes anything; true cannot make a reference field set.
     */
    public void setStorageNodeIdIsSet(boolean value) {
        if (!value) {
            this.storageNodeId = null;
        }
    }

    /**
     * Full pathname of the root of the storage mount point
     */
    public String getMountPoint() {
        return this.mountPoint;
    }

    /**
     * Full pathname of the root of the storage mount point
     */
    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public void unsetMountPoint() {
        this.mountPoint = null;
    }

    /** Returns true if field mountPoint is set (has been assigned a value) and false otherwise */
    public boolean isSetMountPoint() {
        return this.mountPoint != null;
    }

    public void setMountPointIsSet(boolean value) {
        if (!value) {
            this.mountPoint = null;
        }
    }

    /**
     * In bytes
     */
    public long getTotalSpace() {
        return this.totalSpace;
    }

    /**
     * In bytes
     */
    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
        this.__isset_vector[__TOTALSPACE_ISSET_ID] = true;
    }

    /**
     * Leaves the stored number in place; only the answer of isSetTotalSpace changes.
     */
    public void unsetTotalSpace() {
        this.__isset_vector[__TOTALSPACE_ISSET_ID] = false;
    }

    /** Returns true if field totalSpace is set (has been assigned a value) and false otherwise */
    public boolean isSetTotalSpace() {
        return this.__isset_vector[__TOTALSPACE_ISSET_ID];
    }

    /**
     * Passing true marks the field set without changing its value, so a default 0 then counts as
     * assigned.
     */
    public void setTotalSpaceIsSet(boolean value) {
        this.__isset_vector[__TOTALSPACE_ISSET_ID] = value;
    }

    /**
     * In bytes
     */
    public long getFreeSpace() {
        return this.freeSpace;
    }

    /**
     * In bytes
     */
    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
        this.__isset_vector[__FREESPACE_ISSET_ID] = true;
    }

    public void unsetFreeSpace() {
        this.__isset_vector[__FREESPACE_ISSET_ID] = false;
    }

    /** Returns true if field freeSpace is set (has been assigned a value) and false otherwise */
    public boolean isSetFreeSpace() {
        return this.__isset_vector[__FREESPACE_ISSET_ID];
    }

    public void setFreeSpaceIsSet(boolean value) {
        this.__isset_vector[__FREESPACE_ISSET_ID] = value;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof StorageMountInfo)
            return this.equals((StorageMountInfo)that);
        return false;
    }

    public boolean equals(StorageMountInfo that) {
        if (that == null)
            return false;

        boolean this_present_storageNodeId = true && this.isSetStorageNodeId();
        boolean that_present_storageNodeId = true && that.isSetStorageNodeId();
        // Two unset node ids are equal; a set one never equals an unset one.
        if (this_present_storageNodeId || that_present_storageNodeId) {
            if (!(this_present_storageNodeId && that_present_storageNodeId))
                return false;
            if (!this.storageNodeId.equals(that.storageNodeId))
                return false;
        }

        boolean this_present_mountPoint = true && this.isSetMountPoint();
        boolean that_present_mountPoint = true && that.isSetMountPoint();
        if (this_present_mountPoint || that_present_mountPoint) {
            if (!(this_present_mountPoint && that_present_mountPoint))
                return false;
            if (!this.mountPoint.equals(that.mountPoint))
                return false;
        }

        // Fixed at true, so totalSpace is compared by value whatever its flag says; an unset 0
        // equals a set 0.
        boolean this_present_totalSpace = true;
        boolean that_present_totalSpace = true;
        if (this_present_totalSpace || that_present_totalSpace) {
            if (!(this_present_totalSpace && that_present_totalSpace))
                return false;
            // Exact numeric equality: 1024 matches 1024 but not 1025.
            if (this.totalSpace != that.totalSpace)
                return false;
        }

        boolean this_present_freeSpace = true;
        boolean that_present_freeSpace = true;
        if (this_present_freeSpace || that_present_freeSpace) {
            if (!(this_present_freeSpace && that_present_freeSpace))
                return false;
            if (this.freeSpace != that.freeSpace)
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        // Each presence flag goes in before its value so that the hash tracks equals.
        boolean present_storageNodeId = true && (isSetStorageNodeId());
        builder.append(present_storageNodeId);
        if (present_storageNodeId)
            builder.append(storageNodeId);

        boolean present_mountPoint = true && (isSetMountPoint());
        builder.append(present_mountPoint);
        if (present_mountPoint)
            builder.append(mountPoint);

        // Always true, so both long values always enter the hash, matching equals, which also
        // leaves the flags out.
        boolean present_totalSpace = true;
        builder.append(present_totalSpace);
        if (present_totalSpace)
            builder.append(totalSpace);

        boolean present_freeSpace = true;
        builder.append(present_freeSpace);
        if (present_freeSpace)
            builder.append(freeSpace);

        return builder.toHashCode();
    }

    /**
     * Throws NullPointerException on null and orders objects of other classes by class name.
     * Within this class each field decides in turn, first by presence with unset before set, then
     * by value.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        StorageMountInfo other = (StorageMountInfo)otherObject;
        int lastComparison = 0;

        lastComparison = TBaseHelper.compareTo(isSetStorageNodeId(), other.isSetStorageNodeId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetStorageNodeId()) {
            lastComparison = TBaseHelper.compareTo(this.storageNodeId, other.storageNodeId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetMountPoint(), other.isSetMountPoint());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMountPoint()) {
            lastComparison = TBaseHelper.compareTo(this.mountPoint, other.mountPoint);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Here, unlike in equals, the flag counts: an object with the totalSpace flag off sorts
        // before one with it on, even when both hold 0.
        lastComparison = TBaseHelper.compareTo(isSetTotalSpace(), other.isSetTotalSpace());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTotalSpace()) {
            // Numeric order: a totalSpace of 500 sorts before 2000, which decides the result only
            // when node ids and mount points tie.
            lastComparison = TBaseHelper.compareTo(this.totalSpace, other.totalSpace);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetFreeSpace(), other.isSetFreeSpace());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFreeSpace()) {
            // Free space is compared last, so it orders entries only when every earlier field
            // ties.
            lastComparison = TBaseHelper.compareTo(this.freeSpace, other.freeSpace);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("StorageMountInfo(");
        boolean first = true;

        sb.append("storageNodeId:");
        if (this.storageNodeId == null) {
            sb.append("null");
        } else {
            sb.append(this.storageNodeId);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("mountPoint:");
        if (this.mountPoint == null) {
            sb.append("null");
        } else {
            sb.append(this.mountPoint);
        }
        first = false;
        if (!first) sb.append(", ");
        // Longs print as plain decimal numbers even when their flags are unset.
        sb.append("totalSpace:");
        sb.append(this.totalSpace);
        first = false;
        if (!first) sb.append(", ");
        sb.append("freeSpace:");
        sb.append(this.freeSpace);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Makes no checks and throws nothing.
     */
    public void validate() throws TException {
    }

    /**
     * Slot for the totalSpace flag, matching isSetIndex=0 on that field.
     */
    private static final int __TOTALSPACE_ISSET_ID = 0;
    /**
     * Slot for the freeSpace flag, matching isSetIndex=1 on that field.
     */
    private static final int __FREESPACE_ISSET_ID = 1;
    /**
     * Two slots, one for each long field, both false at construction until a setter or the
     * four-argument constructor sets them.
     */
    private boolean[] __isset_vector = new boolean[2];

}
