/*
 * Holds one record of eight fields (three strings, three ints, two shorts) and reads and writes it
 * through a Thrift protocol. Presence is tracked in two ways. The string fields count as present
 * when they are non-null. The five numeric fields each have a bit in a boolean array, and the
 * setters and read set those bits. equals, hashCode and compareTo walk the fields in the same
 * sequence, but they do not agree on which numeric fields need their bit set before the value
 * counts. read and write must use the same field ids and wire types, which the static TField
 * descriptors fix.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class Description implements TBase, Serializable {
    /**
     * These fields are public, so code can assign them directly. Doing that to a numeric field
     * leaves its presence bit unchanged; only the setters, the four-value constructor and read
     * update the bits.
     */
    public String sid;
    public String friendlyName;
    public int accessLevel;
    public int security;
    public int flags;
    public short version;
    public short minSupportedVersion;
    public String appData;
    /**
     * Each descriptor holds the wire name, the wire type and the numeric id that read's switch
     * matches on. The ids are 1, 2, 3, 6, 7, 4, 8 and 9, so id 5 has no field, and read skips it
     * through its default branch.
     */
    private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);
    private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short) 2);
    private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.I32, (short) 3);
    private static final TField SECURITY_FIELD_DESC = new TField("security", TType.I32, (short) 6);
    private static final TField FLAGS_FIELD_DESC = new TField("flags", TType.I32, (short) 7);
    private static final TField VERSION_FIELD_DESC = new TField("version", TType.I16, (short) 4);
    private static final TField MIN_SUPPORTED_VERSION_FIELD_DESC = new TField("minSupportedVersion", TType.I16, (short) 8);
    private static final TField APP_DATA_FIELD_DESC = new TField("appData", TType.STRING, (short) 9);
    /**
     * These are indexes into __isset_vector, one per numeric field, five in all, matching the
     * array length of 5 used in both constructors. A new numeric field needs a new index and a
     * larger array in both places.
     */
    private static final int __ACCESSLEVEL_ISSET_ID = 0;
    private static final int __SECURITY_ISSET_ID = 1;
    private static final int __FLAGS_ISSET_ID = 2;
    private static final int __VERSION_ISSET_ID = 3;
    private static final int __MINSUPPORTEDVERSION_ISSET_ID = 4;
    /**
     * The isset_vector is used to keep track of which fields have been set.
     */
    private boolean[] __isset_vector;

    /**
     * All five presence bits start false. The four assignments only restate Java's zero defaults,
     * and minSupportedVersion is left at its default of 0.
     */
    public Description() {
        __isset_vector = new boolean[5];
        accessLevel = 0;
        security = 0;
        flags = 0;
        version = 0;
    }

    /**
     * Marks the presence bits for accessLevel, security, flags and version. The
     * minSupportedVersion bit stays false, so write omits that field unless setMinSupportedVersion
     * is called later.
     */
    public Description(String sid, String friendlyName, int accessLevel, int security, int flags, short version) {
        this();
        this.sid = sid;
        this.friendlyName = friendlyName;
        this.accessLevel = accessLevel;
        __isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
        this.security = security;
        __isset_vector[__SECURITY_ISSET_ID] = true;
        this.flags = flags;
        __isset_vector[__FLAGS_ISSET_ID] = true;
        this.version = version;
        __isset_vector[__VERSION_ISSET_ID] = true;
    }

    /**
     * Performs deep copy on other.
     */
    public Description(Description other) {
        __isset_vector = new boolean[5];
        // Copies the source's presence bits so the copy reports the same set or unset state. Both
        // arrays have length 5, so the whole array is copied.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        if (other.isSetSid()) {
            // Java strings are immutable, so sharing the reference gives the copy a value that
            // cannot change underneath it.
            this.sid = other.sid;
        }
        if (other.isSetFriendlyName()) {
            this.friendlyName = other.friendlyName;
        }
        // The numeric values are copied unconditionally, because their presence bits were already
        // copied above.
        this.accessLevel = other.accessLevel;
        this.security = other.security;
        this.flags = other.flags;
        this.version = other.version;
        this.minSupportedVersion = other.minSupportedVersion;
        if (other.isSetAppData()) {
            this.appData = other.appData;
        }
    }

    public Description deepCopy() {
        return new Description(this);
    }

    /**
     * Resets every value, but clears only the minSupportedVersion presence bit. The bits for
     * accessLevel, security, flags and version keep whatever state they had, so their isSet
     * methods report the same after clear as before it.
     */
    public void clear() {
        this.sid = null;
        this.friendlyName = null;
        this.accessLevel = 0;
        this.security = 0;
        this.flags = 0;
        this.version = 0;
        setMinSupportedVersionIsSet(false);
        this.minSupportedVersion = 0;

        this.appData = null;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void unsetSid() {
        this.sid = null;
    }

    // Returns true if field sid is set (has been assigned a value) and false otherwise
    public boolean isSetSid() {
        return this.sid != null;
    }

    /**
     * Passing true does nothing here, because a string field counts as present only when it is
     * non-null. Only false has an effect, and it nulls the field.
     */
    public void setSidIsSet(boolean value) {
        if (!value) {
            this.sid = null;
        }
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void unsetFriendlyName() {
        this.friendlyName = null;
    }

    // Returns true if field friendlyName is set (has been assigned a value) and false otherwise
    public boolean isSetFriendlyName() {
        return this.friendlyName != null;
    }

    /**
     * As with setSidIsSet, only false has an effect: it nulls the field. true cannot mark a null
     * name as present.
     */
    public void setFriendlyNameIsSet(boolean value) {
        if (!value) {
            this.friendlyName = null;
        }
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        __isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
    }

    /**
     * Clears only the bit. The stored value remains, and equals, hashCode and write still use it,
     * because those ignore this bit.
     */
    public void unsetAccessLevel() {
        __isset_vector[__ACCESSLEVEL_ISSET_ID] = false;
    }

    // Returns true if field accessLevel is set (has been assigned a value) and false otherwise
    public boolean isSetAccessLevel() {
        return __isset_vector[__ACCESSLEVEL_ISSET_ID];
    }

    public void setAccessLevelIsSet(boolean value) {
        __isset_vector[__ACCESSLEVEL_ISSET_ID] = value;
    }

    public int getSecurity() {
        return this.security;
    }

    public void setSecurity(int security) {
        this.security = security;
        __isset_vector[__SECURITY_ISSET_ID] = true;
    }

    public void unsetSecurity() {
        __isset_vector[__SECURITY_ISSET_ID] = false;
    }

    // Returns true if field security is set (has been assigned a value) and false otherwise
    public boolean isSetSecurity() {
        return __isset_vector[__SECURITY_ISSET_ID];
    }

    public void setSecurityIsSet(boolean value) {
        __isset_vector[__SECURITY_ISSET_ID] = value;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
        __isset_vector[__FLAGS_ISSET_ID] = true;
    }

    public void unsetFlags() {
        __isset_vector[__FLAGS_ISSET_ID] = false;
    }

    // Returns true if field flags is set (has been assigned a value) and false otherwise
    public boolean isSetFlags() {
        return __isset_vector[__FLAGS_ISSET_ID];
    }

    public void setFlagsIsSet(boolean value) {
        __isset_vector[__FLAGS_ISSET_ID] = value;
    }

    public short getVersion() {
        return this.version;
    }

    public void setVersion(short version) {
        this.version = version;
        __isset_vector[__VERSION_ISSET_ID] = true;
    }

    public void unsetVersion() {
        __isset_vector[__VERSION_ISSET_ID] = false;
    }

    // Returns true if field version is set (has been assigned a value) and false otherwise
    public boolean isSetVersion() {
        return __isset_vector[__VERSION_ISSET_ID];
    }

    public void setVersionIsSet(boolean value) {
        __isset_vector[__VERSION_ISSET_ID] = value;
    }

    public short getMinSupportedVersion() {
        return this.minSupportedVersion;
    }

    public void setMinSupportedVersion(short minSupportedVersion) {
        this.minSupportedVersion = minSupportedVersion;
        __isset_vector[__MINSUPPORTEDVERSION_ISSET_ID] = true;
    }

    public void unsetMinSupportedVersion() {
        __isset_vector[__MINSUPPORTEDVERSION_ISSET_ID] = false;
    }

    public boolean isSetMinSupportedVersion() {
        return __isset_vector[__MINSUPPORTEDVERSION_ISSET_ID];
    }

    public void setMinSupportedVersionIsSet(boolean value) {
        __isset_vector[__MINSUPPORTEDVERSION_ISSET_ID] = value;
    }

    public String getAppData() {
        return this.appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public void unsetAppData() {
        this.appData = null;
    }

    // Returns true if field appData is set (has been assigned a value) and false otherwise
    public boolean isSetAppData() {
        return this.appData != null;
    }

    /**
     * Only false has an effect, and it nulls appData. true does not make a null value present.
     */
    public void setAppDataIsSet(boolean value) {
        if (!value) {
            this.appData = null;
        }
    }

    /**
     * Routes to the typed overload below when the argument is a Description. Any other type, or
     * null, gives false.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof Description) {
            return this.equals((Description) that);
        }
        return false;
    }

    public boolean equals(Description that) {
        if (that == null) {
            return false;
        }
        // The "true &&" has no effect. For each optional field, both sides must be present or both
        // absent; if both are present, the values are compared. For example, sid "a" against a
        // null sid returns false before any value comparison.
        boolean this_present_sid = true && this.isSetSid();
        boolean that_present_sid = true && that.isSetSid();
        if (this_present_sid || that_present_sid) {
            if (!(this_present_sid && that_present_sid)) {
                return false;
            }
            if (!this.sid.equals(that.sid)) {
                return false;
            }
        }
        boolean this_present_friendlyName = true && this.isSetFriendlyName();
        boolean that_present_friendlyName = true && that.isSetFriendlyName();
        if (this_present_friendlyName || that_present_friendlyName) {
            if (!(this_present_friendlyName && that_present_friendlyName)) {
                return false;
            }
            if (!this.friendlyName.equals(that.friendlyName)) {
                return false;
            }
        }
        // These four fields are compared by value alone, without their presence bits. After
        // unsetAccessLevel on one of two objects with equal values, they still compare equal.
        if (this.accessLevel != that.accessLevel) {
            return false;
        }
        if (this.security != that.security) {
            return false;
        }
        if (this.flags != that.flags) {
            return false;
        }
        if (this.version != that.version) {
            return false;
        }
        // Unlike the four fields above, this field uses its presence bit. If both bits are false,
        // the stored values are ignored: values 3 and 5 with both bits unset still pass.
        boolean this_present_minSupportedVersion = this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID];
        boolean that_present_minSupportedVersion = that.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID];
        if (this_present_minSupportedVersion || that_present_minSupportedVersion) {
            if (!(this_present_minSupportedVersion && that_present_minSupportedVersion)) {
                return false;
            }
            if (this.minSupportedVersion != that.minSupportedVersion) {
                return false;
            }
        }
        boolean this_present_appData = true && this.isSetAppData();
        boolean that_present_appData = true && that.isSetAppData();
        if (this_present_appData || that_present_appData) {
            if (!(this_present_appData && that_present_appData)) {
                return false;
            }
            if (!this.appData.equals(that.appData)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // For each field, a presence flag is appended and then, if present, the value. This
        // matches equals: a field that equals skips when absent adds no value to the hash. The
        // four numeric fields that equals always compares are always treated as present here.
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_sid = true && (isSetSid());
        builder.append(present_sid);
        if (present_sid) {
            builder.append(sid);
        }
        boolean present_friendlyName = true && (isSetFriendlyName());
        builder.append(present_friendlyName);
        if (present_friendlyName) {
            builder.append(friendlyName);
        }
        boolean present_accessLevel = true;
        builder.append(present_accessLevel);
        if (present_accessLevel) {
            builder.append(accessLevel);
        }
        boolean present_security = true;
        builder.append(present_security);
        if (present_security) {
            builder.append(security);
        }
        boolean present_flags = true;
        builder.append(present_flags);
        if (present_flags) {
            builder.append(flags);
        }
        boolean present_version = true;
        builder.append(present_version);
        if (present_version) {
            builder.append(version);
        }
        // The value is hashed only when the presence bit is set, mirroring equals. Two objects
        // with both bits false therefore hash alike whatever the stored values are.
        boolean present_minSupportedVersion = true && (__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID]);
        builder.append(present_minSupportedVersion);
        if (present_minSupportedVersion) {
            builder.append(minSupportedVersion);
        }
        boolean present_appData = true && (isSetAppData());
        builder.append(present_appData);
        if (present_appData) {
            builder.append(appData);
        }

        return builder.toHashCode();
    }

    /**
     * Orders field by field: first by whether the field is set, then by its value.
     */
    public int compareTo(Object otherObject) {
        // An argument of another class is ordered by class name. A null argument throws
        // NullPointerException from getClass.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        Description other = (Description) otherObject;
        int lastComparison = 0;
        boolean thisSidIsSet = this.isSetSid();
        boolean thatSidisSet = other.isSetSid();
        // Presence is compared first, using Boolean ordering, so an object whose sid is absent
        // sorts before one whose sid is present. The values are compared only when both are
        // present.
        lastComparison = TBaseHelper.compareTo(thisSidIsSet, thatSidisSet);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetSid()) {
            lastComparison = TBaseHelper.compareTo(this.sid, other.sid);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        boolean thisFriendlyNameIsSet = this.isSetFriendlyName();
        boolean thatFriendlyNameisSet = other.isSetFriendlyName();
        lastComparison = TBaseHelper.compareTo(thisFriendlyNameIsSet, thatFriendlyNameisSet);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetFriendlyName()) {
            lastComparison = TBaseHelper.compareTo(this.friendlyName, other.friendlyName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Unlike equals, compareTo checks the presence bits for the four numeric fields. Two
        // objects that equals reports equal can therefore compare nonzero when one of these bits
        // differs.
        boolean thisAccessLevelIsSet = this.__isset_vector[__ACCESSLEVEL_ISSET_ID];
        boolean thatAccessLevelisSet = other.__isset_vector[__ACCESSLEVEL_ISSET_ID];
        lastComparison = TBaseHelper.compareTo(thisAccessLevelIsSet, thatAccessLevelisSet);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[__ACCESSLEVEL_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.accessLevel, other.accessLevel);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        boolean thisSecurityIsSet = this.__isset_vector[__SECURITY_ISSET_ID];
        boolean thatSecurityisSet = other.__isset_vector[__SECURITY_ISSET_ID];
        lastComparison = TBaseHelper.compareTo(thisSecurityIsSet, thatSecurityisSet);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[__SECURITY_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.security, other.security);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        boolean thisFlagsIsSet = this.__isset_vector[__FLAGS_ISSET_ID];
        boolean thatFlagsisSet = other.__isset_vector[__FLAGS_ISSET_ID];
        lastComparison = TBaseHelper.compareTo(thisFlagsIsSet, thatFlagsisSet);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[__FLAGS_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.flags, other.flags);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        boolean thisVersionIsSet = this.__isset_vector[__VERSION_ISSET_ID];
        boolean thatVersionisSet = other.__isset_vector[__VERSION_ISSET_ID];
        lastComparison = TBaseHelper.compareTo(thisVersionIsSet, thatVersionisSet);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[__VERSION_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.version, other.version);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        boolean thisMinSupportedVersionIsSet = this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID];
        boolean thatMinSupportedVersionIsSet = other.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID];
        lastComparison = TBaseHelper.compareTo(thisMinSupportedVersionIsSet, thatMinSupportedVersionIsSet);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.minSupportedVersion, other.minSupportedVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        // appData is compared last, so it only decides the order when every earlier field tied.
        boolean thisAppDataIsSet = this.isSetAppData();
        boolean thatAppDataisSet = other.isSetAppData();
        lastComparison = TBaseHelper.compareTo(thisAppDataIsSet, thatAppDataisSet);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetAppData()) {
            lastComparison = TBaseHelper.compareTo(this.appData, other.appData);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Fields may arrive in any order and are matched by id. Fields missing from the stream keep
     * whatever values this object already held, because read resets nothing first.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        // Loops until the STOP marker that write emits after its last field.
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A known id is accepted only with its expected wire type. Any other type for that id
            // is skipped, so a mismatched field leaves the current value and presence bit
            // unchanged.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.sid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.friendlyName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.accessLevel = iprot.readI32();
                        // The bit is set only on a successful read of the matching type. That is
                        // how decoded numeric fields become present for compareTo and the isSet
                        // methods.
                        __isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I16) {
                        this.version = iprot.readI16();
                        __isset_vector[__VERSION_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I32) {
                        this.security = iprot.readI32();
                        __isset_vector[__SECURITY_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.I32) {
                        this.flags = iprot.readI32();
                        __isset_vector[__FLAGS_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.I16) {
                        this.minSupportedVersion = iprot.readI16();
                        __isset_vector[__MINSUPPORTEDVERSION_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRING) {
                        this.appData = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids, including 5, are consumed and discarded, so the decoder can read
                // streams that carry extra fields.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            // Called once per field, for known and skipped fields alike, so the protocol stays
            // aligned before the next readFieldBegin.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // validate has an empty body, so no required-field check runs after decoding.
        validate();
    }

    /**
     * The fields are written in id order 1, 2, 3, 4, 6, 7, 8, 9, which differs from the order of
     * the descriptors above. read accepts any order.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("Description"));
        // A string field is written only when it is non-null, so a null value is simply absent on
        // the wire and stays null after read.
        if (this.sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }
        if (this.friendlyName != null) {
            oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
            oprot.writeString(this.friendlyName);
            oprot.writeFieldEnd();
        }
        // accessLevel, version, security and flags are written every time, whatever their presence
        // bits say. A reader therefore always gets them and sets their bits.
        oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
        oprot.writeI32(this.accessLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(VERSION_FIELD_DESC);
        oprot.writeI16(this.version);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(SECURITY_FIELD_DESC);
        oprot.writeI32(this.security);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(FLAGS_FIELD_DESC);
        oprot.writeI32(this.flags);
        oprot.writeFieldEnd();
        // minSupportedVersion goes on the wire only when its bit is set, so a value stored with
        // the bit false is not sent.
        if (__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID]) {
            oprot.writeFieldBegin(MIN_SUPPORTED_VERSION_FIELD_DESC);
            oprot.writeI16(this.minSupportedVersion);
            oprot.writeFieldEnd();
        }
        if (this.appData != null) {
            if (this.appData != null) {
                oprot.writeFieldBegin(APP_DATA_FIELD_DESC);
                oprot.writeString(this.appData);
                oprot.writeFieldEnd();
            }
        }
        // The stop marker ends the struct. read's loop depends on it to finish.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Produces text such as "Description(sid:abc, friendlyName:null, accessLevel:0, security:0,
     * flags:0, version:1)". A null string is shown as null, and the last two fields are added only
     * when present.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("Description(");
        sb.append("sid:");
        if (this.sid == null) {
            sb.append("null");
        } else {
            sb.append(this.sid);
        }
        sb.append(", ");
        sb.append("friendlyName:");
        if (this.friendlyName == null) {
            sb.append("null");
        } else {
            sb.append(this.friendlyName);
        }
        sb.append(", ");
        sb.append("accessLevel:");
        sb.append(this.accessLevel);
        sb.append(", ");
        sb.append("security:");
        sb.append(this.security);
        sb.append(", ");
        sb.append("flags:");
        sb.append(this.flags);
        sb.append(", ");
        sb.append("version:");
        sb.append(this.version);
        // The pair is appended only when the presence bit is set, matching write, so an unset
        // value does not appear.
        if (__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID]) {
            sb.append(", ");
            sb.append("minSupportedVersion:");
            sb.append(this.minSupportedVersion);
        }
        if (appData != null) {
            sb.append(", ");
            sb.append("appData:");
            if (this.appData == null) {
                sb.append("null");
            } else {
                sb.append(this.appData);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * The body is empty, so the calls from read and write check nothing. A check added here would
     * run after every read and before every write.
     */
    public void validate() throws TException {
    }

}
