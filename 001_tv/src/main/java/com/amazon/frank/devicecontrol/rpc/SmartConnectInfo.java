/*
 * Carries a version string and a string-to-string map as a data record with field ids 1 and 2, and
 * each field counts as absent when it is null. The plain constructor and the setters store the
 * caller's references. The copy constructor builds a fresh HashMap, so the copy's map can change
 * without touching the source. putToKeyValuePairs creates the map on first use, and equals,
 * hashCode and compareTo check presence first and value second, field by field in id order.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SmartConnectInfo {

    @TFieldMetadata(id = 1)
    public String version;
    @TFieldMetadata(id = 2)
    public Map<String, String> keyValuePairs;

    public SmartConnectInfo() {
    }

    public SmartConnectInfo(String version, Map<String, String> keyValuePairs) {
        this();
        this.version = version;
        // The map is stored by reference, so later changes the caller makes to it show through
        // this object.
        this.keyValuePairs = keyValuePairs;
    }

    public SmartConnectInfo(SmartConnectInfo from) {
        if (from.version != null)
            this.version = from.version;
        // The entries go into a new HashMap; keys and values are Strings and are shared, and any
        // iteration order the source had, as in a TreeMap, is not kept.
        if (from.keyValuePairs != null) {
            Map<String, String> __this__keyValuePairs;
            __this__keyValuePairs = new HashMap<String, String>();
            Entry<String, String> entry;
            // The loop body reads the next entry and the update clause puts it, so each entry is
            // copied once, right after it is read.
            for (Iterator iterator = from.keyValuePairs.entrySet().iterator(); iterator.hasNext(); __this__keyValuePairs.put(entry.getKey(), entry.getValue()))
                entry = (Entry) iterator.next();

            this.keyValuePairs = __this__keyValuePairs;
        }
    }

    public SmartConnectInfo deepCopy() {
        return new SmartConnectInfo(this);
    }

    public void clear() {
        // Both fields become null, which is the unset state for each.
        this.version = null;
        this.keyValuePairs = null;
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
        // Passing true does nothing; only false clears the field.
        if (!isSet)
            this.version = null;
    }

    public int getKeyValuePairsSize() {
        // Returns 0 both when the map is null and when it is empty, so use isSetKeyValuePairs to
        // tell the two apart.
        return keyValuePairs != null ? keyValuePairs.size() : 0;
    }

    public void putToKeyValuePairs(String key, String val) {
        // The map is created lazily on the first put, and a repeated key replaces the earlier
        // value, as HashMap does.
        if (keyValuePairs == null)
            keyValuePairs = new HashMap<String, String>();
        keyValuePairs.put(key, val);
    }

    public Map<String, String> getKeyValuePairs() {
        // Returns the live map or null, not a copy, so changes made through it alter this object.
        return keyValuePairs;
    }

    public void setKeyValuePairs(Map<String, String> keyValuePairs) {
        this.keyValuePairs = keyValuePairs;
    }

    public void unsetKeyValuePairs() {
        this.keyValuePairs = null;
    }

    public boolean isSetKeyValuePairs() {
        return keyValuePairs != null;
    }

    public void setKeyValuePairsIsSet(boolean isSet) {
        if (!isSet)
            this.keyValuePairs = null;
    }

    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof SmartConnectInfo)
            return this.equals((SmartConnectInfo) that);
        return false;
    }

    public boolean equals(SmartConnectInfo that) {
        if (that == null)
            return false;
        boolean this_present_version = version != null;
        boolean that_present_version = that.version != null;
        // A field missing on both sides matches, but one missing on one side only does not, so a
        // null map and an empty map are unequal.
        if (this_present_version || that_present_version) {
            if (!(this_present_version && that_present_version))
                return false;
            if (!version.equals(that.version))
                return false;
        }
        boolean this_present_keyValuePairs = keyValuePairs != null;
        boolean that_present_keyValuePairs = that.keyValuePairs != null;
        if (this_present_keyValuePairs || that_present_keyValuePairs) {
            if (!(this_present_keyValuePairs && that_present_keyValuePairs))
                return false;
            // Map.equals compares the entries regardless of their order or of the Map
            // implementation.
            if (!keyValuePairs.equals(that.keyValuePairs))
                return false;
        }

        return true;
    }

    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        boolean present_version = version != null;
        // A presence flag goes in before each value, matching the presence checks in equals.
        hcb.append(present_version);
        if (present_version)
            hcb.append(version);
        boolean present_keyValuePairs = keyValuePairs != null;
        hcb.append(present_keyValuePairs);
        if (present_keyValuePairs)
            hcb.append(keyValuePairs);
        return hcb.toHashCode();
    }

    public int compareTo(Object o) {
        // A null argument throws NullPointerException; objects of another class are ordered by
        // class name.
        if (!getClass().equals(o.getClass())) {
            return getClass().getName().compareTo(o.getClass().getName());
        }
        int lastComparison = 0;
        SmartConnectInfo typedOther = (SmartConnectInfo) o;
        // For each field an absent value sorts before a present one, and values are compared only
        // when both are present; version is compared before the map.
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
        lastComparison = TBaseHelper.compareTo(this.keyValuePairs != null, typedOther.keyValuePairs != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.keyValuePairs != null) {
            // How the two maps are ordered is left to TBaseHelper.
            lastComparison = TBaseHelper.compareTo(this.keyValuePairs, typedOther.keyValuePairs);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public String toString() {
        StringBuffer res = new StringBuffer("SmartConnectInfo(");
        res.append("version:");
        if (this.version == null)
            res.append("null");
        else
            res.append(this.version);
        res.append(", ");
        res.append("keyValuePairs:");
        // A non-null map is printed with its own toString, so the entries appear in the map's
        // iteration order.
        if (this.keyValuePairs == null)
            res.append("null");
        else
            res.append(this.keyValuePairs);
        res.append(")");
        return res.toString();
    }

    /**
     * No field is required, so nothing is checked and this returns normally.
     */
    public void validate() throws TException {
    }

}
