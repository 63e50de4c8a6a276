/*
 * Holds a feature-support record of a list of feature strings plus three scalar values
 * (serverVersion, forceUpgrade, minClientVersion), with get/set/unset/isSet accessors for each.
 * Presence of the list is simply its being non-null, while each scalar has its own slot in a
 * boolean array that setters mark true and unsetters mark false. The copy constructor, clear,
 * equals, compareTo and toString each walk the four fields in id order. validate demands that all
 * four be present and throws a TProtocolException naming the first missing one.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;
import org.apache.thrift.protocol.TProtocolException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LFeatureSupportInfo
{

    /**
     * featureList carries no isSetIndex because its presence is tracked by null rather than by a
     * slot in __isset_vector.
     */
    @TFieldMetadata(id=1)
    public List<String> featureList;

    /**
     * isSetIndex here matches the slot number of __SERVERVERSION_ISSET_ID in __isset_vector, and
     * likewise for the next two fields.
     */
    @TFieldMetadata(id=2, isSetIndex=0)
    public int serverVersion;

    @TFieldMetadata(id=3, isSetIndex=1)
    public boolean forceUpgrade;

    @TFieldMetadata(id=4, isSetIndex=2)
    public int minClientVersion;

    private static final int __SERVERVERSION_ISSET_ID = 0;
    private static final int __FORCEUPGRADE_ISSET_ID = 1;
    private static final int __MINCLIENTVERSION_ISSET_ID = 2;
    /**
     * One flag per scalar field, because a value of 0 or false cannot be told apart from a field
     * that was never assigned; each flag flips only through the setters, unsetters, setXxxIsSet
     * and the constructors.
     */
    private boolean __isset_vector[] = new boolean[3];

    public LFeatureSupportInfo(){}

    /**
     * Marks all three scalar flags as set; the list is stored by reference, so later changes
     * through the caller's list show up here, and passing null leaves featureList unset.
     */
    public LFeatureSupportInfo(List<String> featureList, int serverVersion, boolean forceUpgrade, int minClientVersion)
    {
        this();
        this.featureList = featureList;
        this.serverVersion = serverVersion;
        __isset_vector[__SERVERVERSION_ISSET_ID] = true;
        this.forceUpgrade = forceUpgrade;
        __isset_vector[__FORCEUPGRADE_ISSET_ID] = true;
        this.minClientVersion = minClientVersion;
        __isset_vector[__MINCLIENTVERSION_ISSET_ID] = true;
    }

    public LFeatureSupportInfo(LFeatureSupportInfo other)
    {
        // Presence flags are copied first; both arrays have length 3, so the whole vector is
        // carried over.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetFeatureList())
        {
            // A fresh ArrayList is built so that adding to or removing from the copy's list leaves
            // the source's list alone; the String elements themselves are shared, which is
            // harmless since strings are immutable.
            List<String> __this__featureList = new ArrayList<String>();
            for (Iterator other_element_iterator = other.featureList.iterator(); other_element_iterator.hasNext();)
            {
                String other_element = (String)other_element_iterator.next();
                __this__featureList.add(other_element);
            }

            this.featureList = __this__featureList;
        }
        // Scalar values are copied whether or not they are set; the copied flags decide whether
        // they count as present.
        this.serverVersion = other.serverVersion;
        this.forceUpgrade = other.forceUpgrade;
        this.minClientVersion = other.minClientVersion;
    }

    public LFeatureSupportInfo deepCopy()
    {
        return new LFeatureSupportInfo(this);
    }

    /**
     * Returns every field to its default and clears every flag, so validate throws on the first
     * check until the fields are filled again.
     */
    public void clear()
    {
        this.featureList = null;
        setServerVersionIsSet(false);
        this.serverVersion = 0;
        setForceUpgradeIsSet(false);
        this.forceUpgrade = false;
        setMinClientVersionIsSet(false);
        this.minClientVersion = 0;
    }

    public int getFeatureListSize()
    {
        // Reports 0 for both a null list and an empty one, so callers must use isSetFeatureList to
        // tell the two apart.
        return this.featureList != null ? this.featureList.size() : 0;
    }

    public Iterator<String> getFeatureListIterator()
    {
        // Returns null, not an empty iterator, when the list is unset, so callers must null-check
        // before iterating.
        return this.featureList != null ? this.featureList.iterator() : null;
    }

    public void addToFeatureList(String elem)
    {
        // The list is created on first add, so adding "a" to a cleared record leaves a one-element
        // list and the field counts as set.
        if (this.featureList == null)
            this.featureList = new ArrayList<String>();
        this.featureList.add(elem);
    }

    public List<String> getFeatureList()
    {
        return this.featureList;
    }

    public void setFeatureList(List<String> featureList)
    {
        this.featureList = featureList;
    }

    public void unsetFeatureList()
    {
        this.featureList = null;
    }

    public boolean isSetFeatureList()
    {
        return this.featureList != null;
    }

    /**
     * Passing true does nothing because only a non-null list makes the field present; only false
     * has an effect, and it discards the list.
     */
    public void setFeatureListIsSet(boolean value)
    {
        if (!value)
            this.featureList = null;
    }

    public int getServerVersion()
    {
        return this.serverVersion;
    }

    public void setServerVersion(int serverVersion)
    {
        this.serverVersion = serverVersion;
        __isset_vector[__SERVERVERSION_ISSET_ID] = true;
    }

    /**
     * Only the flag is cleared; getServerVersion keeps returning the old value, while validate and
     * compareTo treat the field as absent.
     */
    public void unsetServerVersion()
    {
        __isset_vector[__SERVERVERSION_ISSET_ID] = false;
    }

    public boolean isSetServerVersion()
    {
        return __isset_vector[__SERVERVERSION_ISSET_ID];
    }

    public void setServerVersionIsSet(boolean value)
    {
        __isset_vector[__SERVERVERSION_ISSET_ID] = value;
    }

    public boolean isForceUpgrade()
    {
        return this.forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade)
    {
        this.forceUpgrade = forceUpgrade;
        __isset_vector[__FORCEUPGRADE_ISSET_ID] = true;
    }

    public void unsetForceUpgrade()
    {
        __isset_vector[__FORCEUPGRADE_ISSET_ID] = false;
    }

    public boolean isSetForceUpgrade()
    {
        return __isset_vector[__FORCEUPGRADE_ISSET_ID];
    }

    public void setForceUpgradeIsSet(boolean value)
    {
        __isset_vector[__FORCEUPGRADE_ISSET_ID] = value;
    }

    public int getMinClientVersion()
    {
        return this.minClientVersion;
    }

    public void setMinClientVersion(int minClientVersion)
    {
        this.minClientVersion = minClientVersion;
        __isset_vector[__MINCLIENTVERSION_ISSET_ID] = true;
    }

    public void unsetMinClientVersion()
    {
        __isset_vector[__MINCLIENTVERSION_ISSET_ID] = false;
    }

    public boolean isSetMinClientVersion()
    {
        return __isset_vector[__MINCLIENTVERSION_ISSET_ID];
    }

    public void setMinClientVersionIsSet(boolean value)
    {
        __isset_vector[__MINCLIENTVERSION_ISSET_ID] = value;
    }

    /**
     * Anything that is not an LFeatureSupportInfo, null included, is unequal; instances are handed
     * to the typed overload.
     */
    public boolean equals(Object that)
    {
        if (that == null)
            return false;
        if (that instanceof LFeatureSupportInfo)
            return equals((LFeatureSupportInfo)that);
        return false;
    }

    public boolean equals(LFeatureSupportInfo that)
    {
        if (that == null)
            return false;

        // For the list: both absent counts as equal, one absent as unequal, and both present
        // defers to List.equals, which is order-sensitive, so [a,b] and [b,a] differ.
        boolean this_present_featureList = isSetFeatureList();
        boolean that_present_featureList = that.isSetFeatureList();
        if (this_present_featureList || that_present_featureList)
        {
            if (!this_present_featureList || !that_present_featureList)
                return false;
            if (!this.featureList.equals(that.featureList))
                return false;
        }

        // Presence is fixed at true for each scalar, so scalars are compared by value alone and
        // the isset flags are ignored: an unset serverVersion of 0 equals a set serverVersion of
        // 0.
        boolean this_present_serverVersion = true;
        boolean that_present_serverVersion = true;
        if (this_present_serverVersion || that_present_serverVersion)
        {
            if (!this_present_serverVersion || !that_present_serverVersion)
                return false;
            if (this.serverVersion != that.serverVersion)
                return false;
        }

        boolean this_present_forceUpgrade = true;
        boolean that_present_forceUpgrade = true;
        if (this_present_forceUpgrade || that_present_forceUpgrade)
        {
            if (!this_present_forceUpgrade || !that_present_forceUpgrade)
                return false;
            if (this.forceUpgrade != that.forceUpgrade)
                return false;
        }

        boolean this_present_minClientVersion = true;
        boolean that_present_minClientVersion = true;
        if (this_present_minClientVersion || that_present_minClientVersion)
        {
            if (!this_present_minClientVersion || !that_present_minClientVersion)
                return false;
            if (this.minClientVersion != that.minClientVersion)
                return false;
        }

        return true;
    }

    public int hashCode()
    {
        return 0;
    }

    /**
     * Objects of a different class are ordered by class name; otherwise fields are compared in id
     * order, presence first and value second, and the first nonzero result is returned.
     */
    public int compareTo(Object otherObject)
    {
        if (!getClass().equals(otherObject.getClass()))
            return getClass().getName().compareTo(otherObject.getClass().getName());
        LFeatureSupportInfo other = (LFeatureSupportInfo)otherObject;
        int lastComparison = 0;
        lastComparison = TBaseHelper.compareTo(isSetFeatureList(), other.isSetFeatureList());
        if (lastComparison != 0)
            return lastComparison;
        if (isSetFeatureList())
        {
            lastComparison = TBaseHelper.compareTo(this.featureList, other.featureList);
            if (lastComparison != 0)
                return lastComparison;
        }
        // Unlike equals, the scalar comparisons look at the isset flags, so two records with equal
        // values but different flags do not compare as 0.
        lastComparison = TBaseHelper.compareTo(__isset_vector[__SERVERVERSION_ISSET_ID], other.__isset_vector[__SERVERVERSION_ISSET_ID]);
        if (lastComparison != 0)
            return lastComparison;
        if (__isset_vector[__SERVERVERSION_ISSET_ID])
        {
            lastComparison = TBaseHelper.compareTo(this.serverVersion, other.serverVersion);
            if (lastComparison != 0)
                return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[__FORCEUPGRADE_ISSET_ID], other.__isset_vector[__FORCEUPGRADE_ISSET_ID]);
        if (lastComparison != 0)
            return lastComparison;
        if (__isset_vector[__FORCEUPGRADE_ISSET_ID])
        {
            lastComparison = TBaseHelper.compareTo(this.forceUpgrade, other.forceUpgrade);
            if (lastComparison != 0)
                return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[__MINCLIENTVERSION_ISSET_ID], other.__isset_vector[__MINCLIENTVERSION_ISSET_ID]);
        if (lastComparison != 0)
            return lastComparison;
        if (__isset_vector[__MINCLIENTVERSION_ISSET_ID])
        {
            lastComparison = TBaseHelper.compareTo(this.minClientVersion, other.minClientVersion);
            if (lastComparison != 0)
                return lastComparison;
        }
        return 0;
    }

    /**
     * All four values are printed whether or not their flags are set, and since first becomes
     * false after the list, every later field is preceded by ", ".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("LFeatureSupportInfo(");
        boolean first = true;
        sb.append("featureList:");
        if (this.featureList == null)
            sb.append("null");
        else
            sb.append(this.featureList);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("serverVersion:");
        sb.append(this.serverVersion);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("forceUpgrade:");
        sb.append(this.forceUpgrade);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("minClientVersion:");
        sb.append(this.minClientVersion);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks run in field order, so only the first missing field is reported; the message appends
     * this record's toString.
     */
    public void validate() throws TException
    {
        if (this.featureList == null)
            throw new TProtocolException((new StringBuilder()).append("Required field 'featureList' is unset! Struct:").append(toString()).toString());
        if (!__isset_vector[__SERVERVERSION_ISSET_ID])
            throw new TProtocolException((new StringBuilder()).append("Required field 'serverVersion' is unset! Struct:").append(toString()).toString());
        if (!__isset_vector[__FORCEUPGRADE_ISSET_ID])
            throw new TProtocolException((new StringBuilder()).append("Required field 'forceUpgrade' is unset! Struct:").append(toString()).toString());
        if (!__isset_vector[__MINCLIENTVERSION_ISSET_ID])
            throw new TProtocolException((new StringBuilder()).append("Required field 'minClientVersion' is unset! Struct:").append(toString()).toString());
        else
            return;
    }
}
