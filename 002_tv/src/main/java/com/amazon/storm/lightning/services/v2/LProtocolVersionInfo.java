/*
 * Holds a protocol version record: major, minor and sub version numbers, a version string, and an
 * extra query string. The field ids are given by annotations, and for the three ints an isSetIndex
 * ties each one to a slot in __isset_vector. The constructor and clear both fill in fixed default
 * values, but neither marks the ints as set, so equals, compareTo and toString treat them as
 * absent until a setter or set-flag method runs. The two strings count as present whenever they
 * are non-null. There is no read or write method here, and validate checks nothing.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class LProtocolVersionInfo {

    /**
     * isSetIndex names this field's slot in __isset_vector, which is 0 for major, 1 for minor and
     * 2 for sub. The strings have no index, because null marks them absent.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int majorVersion;
    @TFieldMetadata(id = 2, isSetIndex = 1)
    public int minorVersion;
    @TFieldMetadata(id = 3, isSetIndex = 2)
    public int subVersion;
    @TFieldMetadata(id = 4)
    public String versionString;
    @TFieldMetadata(id = 5)
    public String queryExtra;
    private static final int __MAJORVERSION_ISSET_ID = 0;
    private static final int __MINORVERSION_ISSET_ID = 1;
    private static final int __SUBVERSION_ISSET_ID = 2;
    /**
     * Three slots, one per int field. The accessors index the array with literal 0, 1 and 2, which
     * match the constants above.
     */
    private boolean[] __isset_vector = new boolean[3];

    /**
     * Defaults are assigned without setting any presence flag. A fresh instance's toString
     * therefore shows only versionString and queryExtra.
     */
    public LProtocolVersionInfo() {
        this.majorVersion = 2;
        this.minorVersion = 8;
        this.subVersion = 0;
        this.versionString = "Lightning 2.8.0";
        this.queryExtra = "";
    }

    /**
     * The flags are copied with arraycopy so presence matches the source. A null string in other
     * stays null here, because this constructor does not run the defaulting constructor.
     */
    public LProtocolVersionInfo(LProtocolVersionInfo other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.majorVersion = other.majorVersion;
        this.minorVersion = other.minorVersion;
        this.subVersion = other.subVersion;
        if (other.versionString != null) {
            this.versionString = other.versionString;
        }
        if (other.queryExtra != null) {
            this.queryExtra = other.queryExtra;
        }
    }

    public LProtocolVersionInfo deepCopy() {
        return new LProtocolVersionInfo(this);
    }

    /**
     * Only values are reset, and __isset_vector is left alone. An int that was flagged before
     * clear stays flagged, now holding its default value.
     */
    public void clear() {
        this.majorVersion = 2;
        this.minorVersion = 8;
        this.subVersion = 0;
        this.versionString = "Lightning 2.8.0";
        this.queryExtra = "";
    }

    public int getMajorVersion() {
        return this.majorVersion;
    }

    /**
     * Each int setter stores the value and raises its flag. The matching unset method lowers the
     * flag and keeps the old value.
     */
    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
        this.__isset_vector[0] = true;
    }

    public void unsetMajorVersion() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetMajorVersion() {
        return this.__isset_vector[0];
    }

    public void setMajorVersionIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getMinorVersion() {
        return this.minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
        this.__isset_vector[1] = true;
    }

    public void unsetMinorVersion() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetMinorVersion() {
        return this.__isset_vector[1];
    }

    public void setMinorVersionIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public int getSubVersion() {
        return this.subVersion;
    }

    public void setSubVersion(int subVersion) {
        this.subVersion = subVersion;
        this.__isset_vector[2] = true;
    }

    public void unsetSubVersion() {
        this.__isset_vector[2] = false;
    }

    public boolean isSetSubVersion() {
        return this.__isset_vector[2];
    }

    public void setSubVersionIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public String getVersionString() {
        return this.versionString;
    }

    /**
     * Passing null here makes versionString unset, the same as calling unsetVersionString.
     */
    public void setVersionString(String versionString) {
        this.versionString = versionString;
    }

    public void unsetVersionString() {
        this.versionString = null;
    }

    public boolean isSetVersionString() {
        return this.versionString != null;
    }

    /**
     * Passing true does nothing. Only false clears the string.
     */
    public void setVersionStringIsSet(boolean value) {
        if (!value) {
            this.versionString = null;
        }
    }

    public String getQueryExtra() {
        return this.queryExtra;
    }

    public void setQueryExtra(String queryExtra) {
        this.queryExtra = queryExtra;
    }

    public void unsetQueryExtra() {
        this.queryExtra = null;
    }

    public boolean isSetQueryExtra() {
        return this.queryExtra != null;
    }

    public void setQueryExtraIsSet(boolean value) {
        if (!value) {
            this.queryExtra = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof LProtocolVersionInfo) {
            return this.equals((LProtocolVersionInfo) that);
        }
        return false;
    }

    /**
     * An int is compared only if it is flagged on at least one side, and a flag mismatch means not
     * equal. For example, two instances with both flags clear and majorVersion values 2 and 3
     * still match on that field. Strings match when both are null or both are equal.
     */
    public boolean equals(LProtocolVersionInfo that) {
        if (that == null) {
            return false;
        }

        boolean this_present_majorVersion = this.__isset_vector[0];
        boolean that_present_majorVersion = that.__isset_vector[0];
        if (this_present_majorVersion || that_present_majorVersion) {
            if (!(this_present_majorVersion && that_present_majorVersion)) {
                return false;
            }

            if (this.majorVersion != that.majorVersion) {
                return false;
            }
        }

        boolean this_present_minorVersion = this.__isset_vector[1];
        boolean that_present_minorVersion = that.__isset_vector[1];
        if (this_present_minorVersion || that_present_minorVersion) {
            if (!(this_present_minorVersion && that_present_minorVersion)) {
                return false;
            }

            if (this.minorVersion != that.minorVersion) {
                return false;
            }
        }

        boolean this_present_subVersion = this.__isset_vector[2];
        boolean that_present_subVersion = that.__isset_vector[2];
        if (this_present_subVersion || that_present_subVersion) {
            if (!(this_present_subVersion && that_present_subVersion)) {
                return false;
            }

            if (this.subVersion != that.subVersion) {
                return false;
            }
        }

        boolean this_present_versionString = this.versionString != null;
        boolean that_present_versionString = that.versionString != null;
        if (this_present_versionString || that_present_versionString) {
            if (!(this_present_versionString && that_present_versionString)) {
                return false;
            }

            if (!this.versionString.equals(that.versionString)) {
                return false;
            }
        }

        boolean this_present_queryExtra = this.queryExtra != null;
        boolean that_present_queryExtra = that.queryExtra != null;
        if (this_present_queryExtra || that_present_queryExtra) {
            if (!(this_present_queryExtra && that_present_queryExtra)) {
                return false;
            }

            if (!this.queryExtra.equals(that.queryExtra)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Objects of another class are ordered by class name. Otherwise each field is compared in id
     * order: its presence first, with unset before set, and then its value when present. Checking
     * the class beforehand means the cast below cannot fail for a non-null argument.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        LProtocolVersionInfo other = (LProtocolVersionInfo) otherObject;
        int lastComparison = 0;

        lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[0]) {
            lastComparison = TBaseHelper.compareTo(majorVersion, other.majorVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[1], other.__isset_vector[1]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[1]) {
            lastComparison = TBaseHelper.compareTo(minorVersion, other.minorVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[2], other.__isset_vector[2]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[2]) {
            lastComparison = TBaseHelper.compareTo(subVersion, other.subVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(versionString != null, other.versionString != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (versionString != null) {
            lastComparison = TBaseHelper.compareTo(versionString, other.versionString);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(queryExtra != null, other.queryExtra != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (queryExtra != null) {
            lastComparison = TBaseHelper.compareTo(queryExtra, other.queryExtra);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Unflagged ints and null strings are left out. firstField makes sure ", " appears only
     * between fields that were actually appended.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("LProtocolVersionInfo(");
        boolean firstField = true;
        if (__isset_vector[0]) {
            sb.append("majorVersion:");
            sb.append(this.majorVersion);
            firstField = false;
        }
        if (__isset_vector[1]) {
            if (!firstField) {
                sb.append(", ");
            }
            sb.append("minorVersion:");
            sb.append(this.minorVersion);
            firstField = false;
        }
        if (__isset_vector[2]) {
            if (!firstField) {
                sb.append(", ");
            }
            sb.append("subVersion:");
            sb.append(this.subVersion);
            firstField = false;
        }
        if (this.versionString != null) {
            if (!firstField) {
                sb.append(", ");
            }
            sb.append("versionString:");
            if (this.versionString == null) {
                sb.append("null");
            } else {
                sb.append(this.versionString);
            }
            firstField = false;
        }
        if (this.queryExtra != null) {
            if (!firstField) {
                sb.append(", ");
            }
            sb.append("queryExtra:");
            if (this.queryExtra == null) {
                sb.append("null");
            } else {
                sb.append(this.queryExtra);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Left empty because no field here is required, so every combination of set and unset fields
     * is accepted.
     */
    public void validate() throws TException {
    }
}
