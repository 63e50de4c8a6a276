/*
 * Holds a version string and a string-to-string map as a record whose two fields count as set
 * exactly when they are non-null, so unset, clear and setXIsSet(false) all just null the field.
 * Copying, equality, hashing, ordering and the text form all walk the fields in the same order,
 * version first and then keyValuePairs, and treat a null field as absent rather than as a value.
 * The copy constructor builds a fresh map, while the value constructor and the setters keep the
 * caller's map by reference.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * A versioned map of key value pairs shared between the SmartPlug and the Controller.
 */
public class SmartConnectInfo {
    /**
     * Set exactly when non-null; isSetVersion, equals, hashCode and compareTo all test it that
     * way.
     */
    @TFieldMetadata(id=1) 
    public String version;
    /**
     * Null means unset, which is not the same as an empty map: getKeyValuePairsSize returns 0 for
     * both, but isSetKeyValuePairs, equals and hashCode tell them apart.
     */
    @TFieldMetadata(id=2) 
    public Map<String,String> keyValuePairs;

    public SmartConnectInfo() {
    }

    /**
     * Stores both arguments by reference, so later changes to the passed map show through this
     * object; passing null leaves that field unset.
     */
    public SmartConnectInfo(
      String version,
      Map<String,String> keyValuePairs) {
        this();
        this.version = version;
        this.keyValuePairs = keyValuePairs;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public SmartConnectInfo(SmartConnectInfo other) {
        // Throws NullPointerException if other is null, because isSetVersion is called on it.
        // Sharing the version string is enough because String is immutable.
        if (other.isSetVersion()) {
            this.version = other.version;
        }
        if (other.isSetKeyValuePairs()) {
            // A fresh HashMap filled entry by entry, so later puts on either object do not reach
            // the other; keys and values are the same String objects.
            Map<String,String> __this__keyValuePairs = new HashMap<String,String>();
            for (Map.Entry<String, String> other_element : other.keyValuePairs.entrySet()) {
                __this__keyValuePairs.put(other_element.getKey(), other_element.getValue());
            }
            this.keyValuePairs = __this__keyValuePairs;
        }
    }

    public SmartConnectInfo deepCopy() {
        return new SmartConnectInfo(this);
    }

    /**
     * Returns the object to the state the no-argument constructor gives, with both fields unset.
     */
    public void clear() {
        this.version = null;
        this.keyValuePairs = null;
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

    /**
     * Passing true does nothing: a reference field becomes set only when it is given a non-null
     * value.
     */
    public void setVersionIsSet(boolean value) {
        if (!value) {
            this.version = null;
        }
    }

    public int getKeyValuePairsSize() {
        // Treats an unset map as empty, so callers can read the size without a null check.
        return (this.keyValuePairs == null) ? 0 : this.keyValuePairs.size();
    }

    /**
     * Creates the map on the first put, which makes the field set; a repeated key replaces its
     * earlier value, as in HashMap.
     */
    public void putToKeyValuePairs(String key, String val) {
        if (this.keyValuePairs == null) {
            this.keyValuePairs = new HashMap<String,String>();
        }
        this.keyValuePairs.put(key, val);
    }

    /**
     * Returns the live map, or null when unset, so changes made through the result alter this
     * object.
     */
    public Map<String,String> getKeyValuePairs() {
        return this.keyValuePairs;
    }

    public void setKeyValuePairs(Map<String,String> keyValuePairs) {
        this.keyValuePairs = keyValuePairs;
    }

    public void unsetKeyValuePairs() {
        this.keyValuePairs = null;
    }

    /** Returns true if field keyValuePairs is set (has been assigned a value) and false otherwise */
    public boolean isSetKeyValuePairs() {
        return this.keyValuePairs != null;
    }

    public void setKeyValuePairsIsSet(boolean value) {
        if (!value) {
            this.keyValuePairs = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof SmartConnectInfo)
            return this.equals((SmartConnectInfo)that);
        return false;
    }

    public boolean equals(SmartConnectInfo that) {
        if (that == null)
            return false;

        boolean this_present_version = true && this.isSetVersion();
        boolean that_present_version = true && that.isSetVersion();
        // Skipped when both sides are unset, so two null versions count as equal; if only one side
        // is set, the objects differ.
        if (this_present_version || that_present_version) {
            if (!(this_present_version && that_present_version))
                return false;
            if (!this.version.equals(that.version))
                return false;
        }

        boolean this_present_keyValuePairs = true && this.isSetKeyValuePairs();
        boolean that_present_keyValuePairs = true && that.isSetKeyValuePairs();
        if (this_present_keyValuePairs || that_present_keyValuePairs) {
            if (!(this_present_keyValuePairs && that_present_keyValuePairs))
                return false;
            // Map equality compares entries and ignores insertion order, so two maps holding a=1
            // and b=2 built in different orders are equal.
            if (!this.keyValuePairs.equals(that.keyValuePairs))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Appends a presence flag before each value, so the hash follows the same presence rules
        // as equals and equal objects feed the builder identical sequences.
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_version = true && (isSetVersion());
        builder.append(present_version);
        if (present_version)
            builder.append(version);

        boolean present_keyValuePairs = true && (isSetKeyValuePairs());
        builder.append(present_keyValuePairs);
        if (present_keyValuePairs)
            builder.append(keyValuePairs);

        return builder.toHashCode();
    }

    /**
     * Throws NullPointerException on a null argument and orders objects of other classes by class
     * name. Within this class an unset field sorts before a set one, and values are compared only
     * when both presence flags agree, version before keyValuePairs.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        SmartConnectInfo other = (SmartConnectInfo)otherObject;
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
        lastComparison = TBaseHelper.compareTo(isSetKeyValuePairs(), other.isSetKeyValuePairs());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKeyValuePairs()) {
            // Reached only when both maps are set, because the presence check above has already
            // returned otherwise; the ordering itself is left to TBaseHelper.
            lastComparison = TBaseHelper.compareTo(this.keyValuePairs, other.keyValuePairs);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        // Prints an unset field as the word null, for example SmartConnectInfo(version:1,
        // keyValuePairs:{a=b}); entries appear in the map's own iteration order.
        StringBuffer sb = new StringBuffer("SmartConnectInfo(");
        boolean first = true;

        sb.append("version:");
        if (this.version == null) {
            sb.append("null");
        } else {
            sb.append(this.version);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("keyValuePairs:");
        if (this.keyValuePairs == null) {
            sb.append("null");
        } else {
            sb.append(this.keyValuePairs);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks nothing and returns normally in every field state, including both fields unset.
     */
    public void validate() throws TException {
    }

}
