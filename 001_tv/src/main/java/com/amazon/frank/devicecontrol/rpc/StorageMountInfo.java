/*
 * Holds one storage mount's description as four fields: two strings that count as unset when null,
 * and two longs whose unset state is kept in a two-slot flag array indexed by the private ISSET_ID
 * constants. Constructors and setters raise those flags, and unset and clear lower them. Copying,
 * equality, hashing, ordering and text output then read fields and flags together. The longs'
 * flags matter only to compareTo and the isSet queries, because equals, hashCode and toString read
 * the raw numbers.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class StorageMountInfo
{
    /**
     * Slot indexes into __isset_vector. The annotations below name the same slots, so the
     * constants and annotations must stay in step.
     */
    private static final int __TOTALSPACE_ISSET_ID = 0;
    private static final int __FREESPACE_ISSET_ID = 1;

    @TFieldMetadata(id = 1)
    public String storageNodeId;

    @TFieldMetadata(id = 2)
    public String mountPoint;

    @TFieldMetadata(id = 3, isSetIndex = __TOTALSPACE_ISSET_ID)
    public long totalSpace;

    @TFieldMetadata(id = 4, isSetIndex = __FREESPACE_ISSET_ID)
    public long freeSpace;

    /**
     * One flag per primitive field, because a long has no null to mark absence. Its length matches
     * the number of ISSET_ID slots.
     */
    private boolean[] __isset_vector;

    public StorageMountInfo()
    {
        this.__isset_vector = new boolean[2];
    }

    /**
     * Marks both longs as set even when 0 is passed. So an instance built here compares as nonzero
     * against a default-constructed one holding the same zeros, though equals calls them equal.
     * Null strings passed in stay unset.
     */
    public StorageMountInfo(String storageNodeId, String mountPoint, long totalSpace, long freeSpace)
    {
        this();
        this.storageNodeId = storageNodeId;
        this.mountPoint = mountPoint;
        this.totalSpace = totalSpace;
        boolean[] arrayOfBoolean = this.__isset_vector;
        arrayOfBoolean[__TOTALSPACE_ISSET_ID] = true;
        this.freeSpace = freeSpace;
        arrayOfBoolean[__FREESPACE_ISSET_ID] = true;
    }

    /**
     * Copies the flags into a new array rather than sharing it, so later set or unset calls on
     * either instance stay independent. The strings are shared references. A null other throws
     * NullPointerException on its flag array.
     */
    public StorageMountInfo(StorageMountInfo other)
    {
        this.__isset_vector = new boolean[2];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.storageNodeId != null) {
            this.storageNodeId = other.storageNodeId;
        }
        if (other.mountPoint != null) {
            this.mountPoint = other.mountPoint;
        }
        this.totalSpace = other.totalSpace;
        this.freeSpace = other.freeSpace;
    }

    public StorageMountInfo deepCopy()
    {
        return new StorageMountInfo(this);
    }

    /**
     * Lowers each flag and zeroes each long, giving the same state as the no-argument constructor.
     */
    public void clear()
    {
        this.storageNodeId = null;
        this.mountPoint = null;
        setTotalSpaceIsSet(false);
        this.totalSpace = 0L;
        setFreeSpaceIsSet(false);
        this.freeSpace = 0L;
    }

    public String getStorageNodeId()
    {
        return this.storageNodeId;
    }

    public void setStorageNodeId(String storageNodeId)
    {
        this.storageNodeId = storageNodeId;
    }

    public void unsetStorageNodeId()
    {
        this.storageNodeId = null;
    }

    public boolean isSetStorageNodeId()
    {
        return this.storageNodeId != null;
    }

    /**
     * Passing true does nothing here: a string only becomes set by assigning a non-null value.
     */
    public void setStorageNodeIdIsSet(boolean value)
    {
        if (!value) {
            this.storageNodeId = null;
        }
    }

    public String getMountPoint()
    {
        return this.mountPoint;
    }

    public void setMountPoint(String mountPoint)
    {
        this.mountPoint = mountPoint;
    }

    public void unsetMountPoint()
    {
        this.mountPoint = null;
    }

    public boolean isSetMountPoint()
    {
        return this.mountPoint != null;
    }

    public void setMountPointIsSet(boolean value)
    {
        if (!value) {
            this.mountPoint = null;
        }
    }

    public long getTotalSpace()
    {
        return this.totalSpace;
    }

    public void setTotalSpace(long totalSpace)
    {
        this.totalSpace = totalSpace;
        this.__isset_vector[__TOTALSPACE_ISSET_ID] = true;
    }

    /**
     * Only lowers the flag. The stored number stays, and getTotalSpace and equals still read it.
     */
    public void unsetTotalSpace()
    {
        this.__isset_vector[__TOTALSPACE_ISSET_ID] = false;
    }

    public boolean isSetTotalSpace()
    {
        return this.__isset_vector[__TOTALSPACE_ISSET_ID];
    }

    public void setTotalSpaceIsSet(boolean value)
    {
        this.__isset_vector[__TOTALSPACE_ISSET_ID] = value;
    }

    public long getFreeSpace()
    {
        return this.freeSpace;
    }

    public void setFreeSpace(long freeSpace)
    {
        this.freeSpace = freeSpace;
        this.__isset_vector[__FREESPACE_ISSET_ID] = true;
    }

    public void unsetFreeSpace()
    {
        this.__isset_vector[__FREESPACE_ISSET_ID] = false;
    }

    public boolean isSetFreeSpace()
    {
        return this.__isset_vector[__FREESPACE_ISSET_ID];
    }

    public void setFreeSpaceIsSet(boolean value)
    {
        this.__isset_vector[__FREESPACE_ISSET_ID] = value;
    }

    public boolean equals(Object that)
    {
        if (that == null) {
            return false;
        }
        if ((that instanceof StorageMountInfo)) {
            return equals((StorageMountInfo)that);
        }
        return false;
    }

    /**
     * Strings match when both are null or both are equal. Longs are compared directly without
     * looking at their flags, so an unset 0 equals a set 0.
     */
    public boolean equals(StorageMountInfo that)
    {
        if (that == null) {
            return false;
        }
        boolean this_present_storageNodeId = this.storageNodeId != null;
        boolean that_present_storageNodeId = that.storageNodeId != null;
        if ((this_present_storageNodeId) || (that_present_storageNodeId)) {
            if ((!this_present_storageNodeId) || (!that_present_storageNodeId)) {
                return false;
            }
            if (!this.storageNodeId.equals(that.storageNodeId)) {
                return false;
            }
        }
        boolean this_present_mountPoint = this.mountPoint != null;
        boolean that_present_mountPoint = that.mountPoint != null;
        if ((this_present_mountPoint) || (that_present_mountPoint)) {
            if ((!this_present_mountPoint) || (!that_present_mountPoint)) {
                return false;
            }
            if (!this.mountPoint.equals(that.mountPoint)) {
                return false;
            }
        }
        if (this.totalSpace != that.totalSpace) {
            return false;
        }
        if (this.freeSpace != that.freeSpace) {
            return false;
        }
        return true;
    }

    /**
     * Each string adds a presence flag and then, only if present, its value, so null and an empty
     * string hash differently. Each long always adds a fixed true before its value, in step with
     * equals, which ignores their flags.
     */
    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_storageNodeId = this.storageNodeId != null;
        builder.append(present_storageNodeId);
        if (present_storageNodeId) {
            builder.append(this.storageNodeId);
        }
        boolean present_mountPoint = this.mountPoint != null;
        builder.append(present_mountPoint);
        if (present_mountPoint) {
            builder.append(this.mountPoint);
        }
        builder.append(true);
        builder.append(this.totalSpace);
        builder.append(true);
        builder.append(this.freeSpace);

        return builder.toHashCode();
    }

    /**
     * Orders by class name when the types differ, then field by field in id order. For each field
     * an unset value sorts before a set one (false before true), and values are compared only when
     * both are set. Example: totalSpace set to 5 against totalSpace unset gives a positive result
     * before freeSpace is examined. A null argument throws NullPointerException.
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
        lastComparison = TBaseHelper.compareTo(isSetTotalSpace(), other.isSetTotalSpace());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTotalSpace()) {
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
            lastComparison = TBaseHelper.compareTo(this.freeSpace, other.freeSpace);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Longs are printed whether or not their flag is set, so "totalSpace:0" can mean either unset
     * or zero.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("StorageMountInfo(");

        sb.append("storageNodeId:");
        if (this.storageNodeId == null) {
            sb.append("null");
        } else {
            sb.append(this.storageNodeId);
        }
        sb.append(", ");
        sb.append("mountPoint:");
        if (this.mountPoint == null) {
            sb.append("null");
        } else {
            sb.append(this.mountPoint);
        }
        sb.append(", ");
        sb.append("totalSpace:");
        sb.append(this.totalSpace);
        sb.append(", ");

        sb.append("freeSpace:");
        sb.append(this.freeSpace);

        sb.append(")");
        return sb.toString();
    }

    /**
     * Has no checks, so it never throws and treats no field as required.
     */
    public void validate()
            throws TException
    {
    }
}
