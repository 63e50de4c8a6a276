/*
 * Holds a Thrift-style record of a server's feature names, protocol version, force-upgrade flag
 * and minimum client version, and tracks whether each field is present. The list counts as present
 * when it is non-null. Each of the three primitives has a slot in a private boolean array, which
 * its setter raises and its unset method lowers. Copying, comparison and validation read that
 * presence state, so a primitive holding 0 or false can still count as absent. Callers must fill
 * every field, through the four-argument constructor or the setters, before validate will pass.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;
import org.apache.thrift.protocol.TProtocolException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Describes the features and versions supported by Lightning.
 */
public class LFeatureSupportInfo {
    private static final int __SERVERVERSION_ISSET_ID = 0;
    private static final int __FORCEUPGRADE_ISSET_ID = 1;
    private static final int __MINCLIENTVERSION_ISSET_ID = 2;

    /**
     * Names of the features supported by Lightning.
     */
    @TFieldMetadata(id=1)
    public List<String> featureList;

    /**
     * Protocol version of the Lightning server.
     */
    @TFieldMetadata(id=2,isSetIndex=__SERVERVERSION_ISSET_ID)
    public int serverVersion;

    /**
     * true for forcing the upgrade.
     */
    @TFieldMetadata(id=3,isSetIndex=__FORCEUPGRADE_ISSET_ID)
    public boolean forceUpgrade;

    /**
     * Lightning's minimumClientVersion
     */
    @TFieldMetadata(id=4,isSetIndex=__MINCLIENTVERSION_ISSET_ID)
    public int minClientVersion;

    /**
     * Presence flags for serverVersion, forceUpgrade and minClientVersion, which as an int or
     * boolean cannot be null. The list needs no slot.
     */
    private boolean[] __isset_vector;

    public LFeatureSupportInfo() {
        // Every slot starts false, so a fresh object has no field set and validate would fail on
        // featureList first.
        this.__isset_vector = new boolean[3];
    }

    public LFeatureSupportInfo(List<String> featureList, int serverVersion,
            boolean forceUpgrade, int minClientVersion) {
        // Chaining to the no-argument constructor allocates the flag array before the flags below
        // are raised. A null featureList passed here still counts as unset.
        this();
        this.featureList = featureList;
        this.serverVersion = serverVersion;
        this.__isset_vector[__SERVERVERSION_ISSET_ID] = true;
        this.forceUpgrade = forceUpgrade;
        this.__isset_vector[__FORCEUPGRADE_ISSET_ID] = true;
        this.minClientVersion = minClientVersion;
        this.__isset_vector[__MINCLIENTVERSION_ISSET_ID] = true;
    }

    public LFeatureSupportInfo(LFeatureSupportInfo that) {
        this.__isset_vector = new boolean[3];
        // Flags are copied as they are, so a copy keeps the same set and unset fields even when
        // the primitive values are defaults.
        System.arraycopy(that.__isset_vector, 0, this.__isset_vector, 0, that.__isset_vector.length);
        if (that.featureList != null) {
            // The list is rebuilt element by element so later adds or removes on either object
            // leave the other alone. The String elements themselves are shared.
            List<String> __this__featureList = new ArrayList<String>();
            for (String other_element : that.featureList) {
                __this__featureList.add(other_element);
            }
            this.featureList = __this__featureList;
        }
        this.serverVersion = that.serverVersion;
        this.forceUpgrade = that.forceUpgrade;
        this.minClientVersion = that.minClientVersion;
    }

    public LFeatureSupportInfo deepCopy() {
        return new LFeatureSupportInfo(this);
    }

    /**
     * Each primitive has its flag lowered and is reset to its default, and the list is dropped,
     * leaving the object like a freshly built one.
     */
    public void clear() {
        this.featureList = null;
        setServerVersionIsSet(false);
        this.serverVersion = 0;
        setForceUpgradeIsSet(false);
        this.forceUpgrade = false;
        setMinClientVersionIsSet(false);
        this.minClientVersion = 0;
    }

    public int getFeatureListSize() {
        return (this.featureList == null) ? 0 : this.featureList.size();
    }

    public Iterator<String> getFeatureListIterator() {
        // Returns null rather than an empty iterator when no list is held, so callers must check
        // for null, unlike getFeatureListSize, which reports 0.
        return (this.featureList == null) ? null : this.featureList.iterator();
    }

    public void addToFeatureList(String elem) {
        // Creates the list lazily on the first add, which also makes featureList count as set.
        if (this.featureList == null) {
            this.featureList = new ArrayList<String>();
        }
        this.featureList.add(elem);
    }

    /**
     * Names of the features supported by Lightning.
     */
    public List<String> getFeatureList() {
        return this.featureList;
    }

    /**
     * Names of the features supported by Lightning.
     */
    public void setFeatureList(List<String> featureList) {
        // Stores the caller's list reference directly, so changes the caller makes to that list
        // later show through this object.
        this.featureList = featureList;
    }

    public void unsetFeatureList() {
        this.featureList = null;
    }

    /** Returns true if field featureList is set (has been assigned a value) and false otherwise */
    public boolean isSetFeatureList() {
        return this.featureList != null;
    }

    public void setFeatureListIsSet(boolean value) {
        // Passing true does nothing, because presence of the list is just its non-nullness. Only
        // false has an effect, clearing the list.
        if (!value) {
            this.featureList = null;
        }
    }

    /**
     * Protocol version of the Lightning server.
     */
    public int getServerVersion() {
        return this.serverVersion;
    }

    /**
     * Protocol version of the Lightning server.
     */
    public void setServerVersion(int serverVersion) {
        this.serverVersion = serverVersion;
        // Raising the flag is what lets validate and compareTo treat the value as present, even
        // when it is 0.
        this.__isset_vector[__SERVERVERSION_ISSET_ID] = true;
    }

    public void unsetServerVersion() {
        // Only the flag drops. The stored value stays, is still returned by getServerVersion and
        // is still printed by toString.
        this.__isset_vector[__SERVERVERSION_ISSET_ID] = false;
    }

    /** Returns true if field serverVersion is set (has been assigned a value) and false otherwise */
    public boolean isSetServerVersion() {
        return this.__isset_vector[__SERVERVERSION_ISSET_ID];
    }

    public void setServerVersionIsSet(boolean value) {
        this.__isset_vector[__SERVERVERSION_ISSET_ID] = value;
    }

    /**
     * true for forcing the upgrade.
     */
    public boolean isForceUpgrade() {
        return this.forceUpgrade;
    }

    /**
     * true for forcing the upgrade.
     */
    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
        this.__isset_vector[__FORCEUPGRADE_ISSET_ID] = true;
    }

    public void unsetForceUpgrade() {
        this.__isset_vector[__FORCEUPGRADE_ISSET_ID] = false;
    }

    /** Returns true if field forceUpgrade is set (has been assigned a value) and false otherwise */
    public boolean isSetForceUpgrade() {
        return this.__isset_vector[__FORCEUPGRADE_ISSET_ID];
    }

    public void setForceUpgradeIsSet(boolean value) {
        this.__isset_vector[__FORCEUPGRADE_ISSET_ID] = value;
    }

    /**
     * Lightning's minimumClientVersion
     */
    public int getMinClientVersion() {
        return this.minClientVersion;
    }

    /**
     * Lightning's minimumClientVersion
     */
    public void setMinClientVersion(int minClientVersion) {
        this.minClientVersion = minClientVersion;
        this.__isset_vector[__MINCLIENTVERSION_ISSET_ID] = true;
    }

    public void unsetMinClientVersion() {
        this.__isset_vector[__MINCLIENTVERSION_ISSET_ID] = false;
    }

    /** Returns true if field minClientVersion is set (has been assigned a value) and false otherwise */
    public boolean isSetMinClientVersion() {
        return this.__isset_vector[__MINCLIENTVERSION_ISSET_ID];
    }

    public void setMinClientVersionIsSet(boolean value) {
        this.__isset_vector[__MINCLIENTVERSION_ISSET_ID] = value;
    }

    /**
     * Delegates to the typed overload for any LFeatureSupportInfo, and returns false for null or
     * any other type.
     */
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof LFeatureSupportInfo)
            return this.equals((LFeatureSupportInfo)that);
        return false;
    }

    public boolean equals(LFeatureSupportInfo that) {
        if (that == null)
            return false;

        // The lists are compared only when at least one side holds one. Both null counts as equal,
        // and exactly one null counts as different.
        boolean this_present_featureList = true && this.isSetFeatureList();
        boolean that_present_featureList = true && that.isSetFeatureList();
        if (this_present_featureList || that_present_featureList) {
            if (!(this_present_featureList && that_present_featureList))
                return false;
            if (!this.featureList.equals(that.featureList))
                return false;
        }

        // Both presence values are fixed to true, so the primitives are compared by value alone
        // and their flags play no part in equality.
        boolean this_present_serverVersion = true;
        boolean that_present_serverVersion = true;
        if (this_present_serverVersion || that_present_serverVersion) {
            if (!(this_present_serverVersion && that_present_serverVersion))
                return false;
            if (this.serverVersion != that.serverVersion)
                return false;
        }

        boolean this_present_forceUpgrade = true;
        boolean that_present_forceUpgrade = true;
        if (this_present_forceUpgrade || that_present_forceUpgrade) {
            if (!(this_present_forceUpgrade && that_present_forceUpgrade))
                return false;
            if (this.forceUpgrade != that.forceUpgrade)
                return false;
        }

        boolean this_present_minClientVersion = true;
        boolean that_present_minClientVersion = true;
        if (this_present_minClientVersion || that_present_minClientVersion) {
            if (!(this_present_minClientVersion && that_present_minClientVersion))
                return false;
            if (this.minClientVersion != that.minClientVersion)
                return false;
        }

        return true;
    }

    public int hashCode() {
        // A constant hash stays consistent with equals, since equal objects always return the same
        // value.
        return 0;
    }

    public int compareTo(Object otherObject) {
        // Objects of different classes are ordered by class name rather than by field contents.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        int lastComparison = 0;
        LFeatureSupportInfo typedOther = (LFeatureSupportInfo)otherObject;

        // Each field is compared first by presence, where an unset field sorts before a set one,
        // and then by value. For example, with equal lists, this serverVersion set and the other's
        // unset, the result is positive without reading either version.
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetFeatureList(), typedOther.isSetFeatureList());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.featureList != null) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.featureList, typedOther.featureList);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(__isset_vector[__SERVERVERSION_ISSET_ID], typedOther.__isset_vector[__SERVERVERSION_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // The presence flags already matched above, so checking only this side's flag means both
        // values are set.
        if (__isset_vector[__SERVERVERSION_ISSET_ID]) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.serverVersion, typedOther.serverVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(__isset_vector[__FORCEUPGRADE_ISSET_ID], typedOther.__isset_vector[__FORCEUPGRADE_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__FORCEUPGRADE_ISSET_ID]) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.forceUpgrade, typedOther.forceUpgrade);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(__isset_vector[__MINCLIENTVERSION_ISSET_ID], typedOther.__isset_vector[__MINCLIENTVERSION_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__MINCLIENTVERSION_ISSET_ID]) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.minClientVersion, typedOther.minClientVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /** Returns a string representation of this object. */
    public String toString() {
        // Prints every primitive value whether or not its flag is set, so an unset serverVersion
        // appears as whatever value it still holds.
        StringBuffer sb = new StringBuffer("LFeatureSupportInfo(");

        sb.append("featureList:");
        if (this.featureList == null) {
            sb.append("null");
        } else {
            sb.append(this.featureList);
        }
        sb.append(", ");
        sb.append("serverVersion:");
        sb.append(this.serverVersion);
        sb.append(", ");
        sb.append("forceUpgrade:");
        sb.append(this.forceUpgrade);
        sb.append(", ");
        sb.append("minClientVersion:");
        sb.append(this.minClientVersion);
        sb.append(")");
        return sb.toString();
    }

    /**
     * The checks run in field order and throw on the first missing field, with the toString output
     * in the message. The list is judged by null and the primitives by their flags.
     */
    public void validate() throws TException {
        if (this.featureList == null)
            throw new TProtocolException("Required field 'featureList' is unset! Struct:" + toString());
        if (!this.__isset_vector[__SERVERVERSION_ISSET_ID])
            throw new TProtocolException("Required field 'serverVersion' is unset! Struct:" + toString());
        if (!this.__isset_vector[__FORCEUPGRADE_ISSET_ID])
            throw new TProtocolException("Required field 'forceUpgrade' is unset! Struct:" + toString());
        if (!this.__isset_vector[__MINCLIENTVERSION_ISSET_ID])
            throw new TProtocolException("Required field 'minClientVersion' is unset! Struct:" + toString());
    }

}
