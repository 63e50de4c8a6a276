/*
 * Holds one service description record and converts it to and from an Apache Thrift protocol
 * stream. read fills the public fields from a struct by field id, and write emits them in id order
 * using the static field descriptors. String fields count as present when non-null, while the five
 * numeric fields track presence in a shared boolean vector that the setters, unset methods, read,
 * write, compareTo and toString consult. equals and hashCode apply the same presence rules, so
 * equal records hash alike. validate runs before every write and after every completed read, so a
 * check added there guards both directions.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Serializable covers Java serialization and TSerializable the protocol read/write pair;
 * Comparable is used raw, so compareTo accepts any Object and casts it itself.
 */
public class Description implements Serializable, TSerializable, Comparable {
    /**
     * Each descriptor pairs a wire name, a wire type and the field id that write emits and read
     * matches on; the ids run 1 to 4 and 6 to 9, so id 5 has no case in read and falls into its
     * skip branch.
     */
    private static final TField SID_FIELD_DESC = new TField("sid", TType.STRING, (short) 1);
    private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short) 2);
    private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", TType.I32, (short) 3);
    private static final TField SECURITY_FIELD_DESC = new TField("security", TType.I32, (short) 6);
    private static final TField FLAGS_FIELD_DESC = new TField("flags", TType.I32, (short) 7);
    /**
     * version travels as a 16-bit value with id 4, so although it is declared after flags it is
     * written right after accessLevel, ahead of security and flags.
     */
    private static final TField VERSION_FIELD_DESC = new TField("version", TType.I16, (short) 4);
    private static final TField MIN_SUPPORTED_VERSION_FIELD_DESC = new TField("minSupportedVersion", TType.I16, (short) 8);
    private static final TField APP_DATA_FIELD_DESC = new TField("appData", TType.STRING, (short) 9);
    /**
     * The fields are public and can be assigned directly, which bypasses the presence bits that
     * the numeric setters maintain.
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
     * Indexes into the presence vector, one per primitive field; the string fields need no slot
     * because null already marks them absent.
     */
    private static final int __ACCESSLEVEL_ISSET_ID = 0;
    private static final int __SECURITY_ISSET_ID = 1;
    private static final int __FLAGS_ISSET_ID = 2;
    private static final int __VERSION_ISSET_ID = 3;
    private static final int __MINSUPPORTEDVERSION_ISSET_ID = 4;
    /**
     * Sized to the five indexes above; every slot starts false, so a freshly built record reports
     * each numeric field as unset.
     */
    private boolean[] __isset_vector = new boolean[5];

    /**
     * Leaves the strings null and every presence bit false; minSupportedVersion keeps its Java
     * default of zero.
     */
    public Description() {
        this.accessLevel = 0;
        this.security = 0;
        this.flags = 0;
        this.version = 0;
    }

    /**
     * Marks the four numeric arguments present but not minSupportedVersion, so write omits that
     * field, and appData stays null until it is set separately.
     */
    public Description(String sid, String friendlyName, int accessLevel, int security, int flags, short version) {
        // Runs the no-argument constructor first so the field defaults are in place before the
        // arguments and their presence bits are stored.
        this();
        this.sid = sid;
        this.friendlyName = friendlyName;
        this.accessLevel = accessLevel;
        this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
        this.security = security;
        this.__isset_vector[__SECURITY_ISSET_ID] = true;
        this.flags = flags;
        this.__isset_vector[__FLAGS_ISSET_ID] = true;
        this.version = version;
        this.__isset_vector[__VERSION_ISSET_ID] = true;
    }

    /**
     * Strings are immutable, so sharing their references with the source is enough; the presence
     * array itself is not shared, so later set or unset calls on either object do not affect the
     * other.
     */
    public Description(Description other) {
        // Copies all five presence bits first, so a numeric field unset in the source stays unset
        // here even though its stored number is copied below.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.sid != null) {
            this.sid = other.sid;
        }

        if (other.friendlyName != null) {
            this.friendlyName = other.friendlyName;
        }

        this.accessLevel = other.accessLevel;
        this.security = other.security;
        this.flags = other.flags;
        this.version = other.version;
        this.minSupportedVersion = other.minSupportedVersion;
        if (other.appData != null) {
            this.appData = other.appData;
        }

    }

    /**
     * Delegates to the copy constructor, so the result holds the same values and presence bits as
     * this record.
     */
    public Description deepCopy() {
        return new Description(this);
    }

    /**
     * Returns the fields to their default values: strings null, numbers zero, and
     * minSupportedVersion explicitly marked unset so write stops sending it.
     */
    public void clear() {
        this.sid = null;
        this.friendlyName = null;
        this.accessLevel = 0;
        this.security = 0;
        this.flags = 0;
        this.version = 0;
        this.setMinSupportedVersionIsSet(false);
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

    /**
     * Presence of sid is just non-null, so an empty string still counts as set and is written.
     */
    public boolean isSetSid() {
        return this.sid != null;
    }

    /**
     * Passing true changes nothing, because a string field can only become present by assigning a
     * non-null value; false discards the value.
     */
    public void setSidIsSet(boolean value) {
        if(!value) {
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

    /**
     * Same null-based presence rule as sid.
     */
    public boolean isSetFriendlyName() {
        return this.friendlyName != null;
    }

    public void setFriendlyNameIsSet(boolean value) {
        if(!value) {
            this.friendlyName = null;
        }

    }

    /**
     * The getter ignores the presence bit and returns the stored number either way.
     */
    public int getAccessLevel() {
        return this.accessLevel;
    }

    /**
     * Storing a value always marks it present; the value and the bit are updated together so write
     * and compareTo see a consistent field.
     */
    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
    }

    /**
     * Only the bit is cleared; the old number stays in the field, so getAccessLevel still returns
     * it after this call.
     */
    public void unsetAccessLevel() {
        this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = false;
    }

    public boolean isSetAccessLevel() {
        return this.__isset_vector[__ACCESSLEVEL_ISSET_ID];
    }

    /**
     * Toggles only the bit without touching the value; read calls this right after storing a
     * decoded number.
     */
    public void setAccessLevelIsSet(boolean value) {
        this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = value;
    }

    public int getSecurity() {
        return this.security;
    }

    /**
     * Same value-then-bit pattern as accessLevel, using presence slot 1.
     */
    public void setSecurity(int security) {
        this.security = security;
        this.__isset_vector[__SECURITY_ISSET_ID] = true;
    }

    public void unsetSecurity() {
        this.__isset_vector[__SECURITY_ISSET_ID] = false;
    }

    public boolean isSetSecurity() {
        return this.__isset_vector[__SECURITY_ISSET_ID];
    }

    public void setSecurityIsSet(boolean value) {
        this.__isset_vector[__SECURITY_ISSET_ID] = value;
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * Presence slot 2 tracks flags.
     */
    public void setFlags(int flags) {
        this.flags = flags;
        this.__isset_vector[__FLAGS_ISSET_ID] = true;
    }

    public void unsetFlags() {
        this.__isset_vector[__FLAGS_ISSET_ID] = false;
    }

    public boolean isSetFlags() {
        return this.__isset_vector[__FLAGS_ISSET_ID];
    }

    public void setFlagsIsSet(boolean value) {
        this.__isset_vector[__FLAGS_ISSET_ID] = value;
    }

    public short getVersion() {
        return this.version;
    }

    /**
     * Presence slot 3 tracks version; the value is a short because it travels as a 16-bit field.
     */
    public void setVersion(short version) {
        this.version = version;
        this.__isset_vector[__VERSION_ISSET_ID] = true;
    }

    public void unsetVersion() {
        this.__isset_vector[__VERSION_ISSET_ID] = false;
    }

    public boolean isSetVersion() {
        return this.__isset_vector[__VERSION_ISSET_ID];
    }

    public void setVersionIsSet(boolean value) {
        this.__isset_vector[__VERSION_ISSET_ID] = value;
    }

    /**
     * Returns zero both for an explicit zero and for a field never set, so
     * isSetMinSupportedVersion is the way to tell them apart.
     */
    public short getMinSupportedVersion() {
        return this.minSupportedVersion;
    }

    /**
     * Presence slot 4; this bit decides whether write, toString, equals and hashCode include
     * minSupportedVersion at all.
     */
    public void setMinSupportedVersion(short minSupportedVersion) {
        this.minSupportedVersion = minSupportedVersion;
        this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID] = true;
    }

    public void unsetMinSupportedVersion() {
        this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID] = false;
    }

    public boolean isSetMinSupportedVersion() {
        return this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID];
    }

    public void setMinSupportedVersionIsSet(boolean value) {
        this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID] = value;
    }

    public String getAppData() {
        return this.appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    /**
     * appData presence is null-based, so unsetting it drops the value entirely.
     */
    public void unsetAppData() {
        this.appData = null;
    }

    public boolean isSetAppData() {
        return this.appData != null;
    }

    /**
     * As with the other strings, true is a no-op and false discards the value.
     */
    public void setAppDataIsSet(boolean value) {
        if(!value) {
            this.appData = null;
        }

    }

    /**
     * Routes to the typed overload only for Description instances; null or any other type compares
     * unequal.
     */
    @Override
    public boolean equals(Object that) {
        if(that == null) {
            return false;
        } else if(that instanceof Description) {
            return this.equals((Description) that);
        } else {
            return false;
        }
    }

    /**
     * Compares field by field and returns false at the first difference; for each field both sides
     * must agree on presence before their values are compared.
     */
    public boolean equals(Description that) {
        if(that == null) {
            return false;
        } else {
            // Two null sids match; a null sid against a non-null one is unequal even when that one
            // is an empty string.
            boolean this_present_sid = true && this.isSetSid();
            boolean that_present_sid = true && that.isSetSid();
            if(this_present_sid || that_present_sid) {
                if(!this_present_sid || !that_present_sid) {
                    return false;
                }

                if(!this.sid.equals(that.sid)) {
                    return false;
                }
            }

            boolean this_present_friendlyName = true && this.isSetFriendlyName();
            boolean that_present_friendlyName = true && that.isSetFriendlyName();
            if(this_present_friendlyName || that_present_friendlyName) {
                if(!this_present_friendlyName || !that_present_friendlyName) {
                    return false;
                }

                if(!this.friendlyName.equals(that.friendlyName)) {
                    return false;
                }
            }

            // accessLevel, security, flags and version are treated as present on both sides
            // whatever their bits say, so only their stored values decide; hashCode follows the
            // same rule.
            boolean this_present_accessLevel = true;
            boolean that_present_accessLevel = true;
            if(this_present_accessLevel || that_present_accessLevel) {
                if(!this_present_accessLevel || !that_present_accessLevel) {
                    return false;
                }

                if(this.accessLevel != that.accessLevel) {
                    return false;
                }
            }

            boolean this_present_security = true;
            boolean that_present_security = true;
            if(this_present_security && that_present_security) {
                if(this.security != that.security) {
                    return false;
                }
            } else if(this_present_security || that_present_security) {
                return false;
            }

            boolean this_present_flags = true;
            boolean that_present_flags = true;
            if(this_present_flags || that_present_flags) {
                if(!this_present_flags || !that_present_flags) {
                    return false;
                }

                if(this.flags != that.flags) {
                    return false;
                }
            }

            boolean this_present_version = true;
            boolean that_present_version = true;
            if(this_present_version || that_present_version) {
                if(!this_present_version || !that_present_version) {
                    return false;
                }

                if(this.version != that.version) {
                    return false;
                }
            }

            // Here the presence bit counts: two records holding the same number differ if only one
            // marks it set, and with both unset the stored numbers are ignored.
            boolean this_present_minSupportedVersion = this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID];
            boolean that_present_minSupportedVersion = that.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID];
            if(this_present_minSupportedVersion || that_present_minSupportedVersion) {
                if(!this_present_minSupportedVersion || !that_present_minSupportedVersion) {
                    return false;
                }

                if(this.minSupportedVersion != that.minSupportedVersion) {
                    return false;
                }
            }

            // appData is compared like sid, with null on both sides counting as a match.
            boolean this_present_appData = true && this.isSetAppData();
            boolean that_present_appData = true && that.isSetAppData();
            if(this_present_appData || that_present_appData) {
                if(!this_present_appData || !that_present_appData) {
                    return false;
                }

                if(!this.appData.equals(that.appData)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Feeds each field's presence flag and then, when present, its value into the builder, in the
     * same order and under the same presence rules as equals, so equal records produce equal
     * hashes.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // Appending the flag even when it is false keeps an absent field from hashing the same as
        // a present one.
        boolean present_sid = true && this.isSetSid();
        builder.append(present_sid);
        if(present_sid) {
            builder.append(this.sid);
        }

        boolean present_friendlyName = true && this.isSetFriendlyName();
        builder.append(present_friendlyName);
        if(present_friendlyName) {
            builder.append(this.friendlyName);
        }

        boolean present_accessLevel = true;
        builder.append(present_accessLevel);
        if(present_accessLevel) {
            builder.append(this.accessLevel);
        }

        boolean present_security = true;
        builder.append(present_security);
        if(present_security) {
            builder.append(this.security);
        }

        boolean present_flags = true;
        builder.append(present_flags);
        if(present_flags) {
            builder.append(this.flags);
        }

        boolean present_version = true;
        builder.append(present_version);
        if(present_version) {
            builder.append(this.version);
        }

        // An unset minSupportedVersion contributes only the false flag, so its stored number never
        // affects the hash.
        boolean present_minSupportedVersion = this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID];
        builder.append(present_minSupportedVersion);
        if(present_minSupportedVersion) {
            builder.append(this.minSupportedVersion);
        }

        boolean present_appData = true && this.isSetAppData();
        builder.append(present_appData);
        if(present_appData) {
            builder.append(this.appData);
        }

        return builder.toHashCode();
    }

    /**
     * Objects of another class sort by class name; within this class the fields are compared in
     * declaration order, each by presence and then by value, and the first nonzero result is
     * returned.
     */
    @Override
    public int compareTo(Object otherObject) {
        // A null argument throws NullPointerException from getClass before any field is compared.
        if(!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        } else {
            Description other = (Description)otherObject;
            // Presence is compared before value, with unset ordering ahead of set; for example a
            // record whose sid is null sorts before one whose sid is set, whatever its other
            // fields hold.
            int lastComparison = TBaseHelper.compareTo(this.isSetSid(), other.isSetSid());
            if(lastComparison != 0) {
                return lastComparison;
            } else {
                if(this.isSetSid()) {
                    lastComparison = TBaseHelper.compareTo(this.sid, other.sid);
                    if(lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = TBaseHelper.compareTo(this.isSetFriendlyName(), other.isSetFriendlyName());
                if(lastComparison != 0) {
                    return lastComparison;
                } else {
                    if(this.isSetFriendlyName()) {
                        lastComparison = TBaseHelper.compareTo(this.friendlyName, other.friendlyName);
                        if(lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    // The numeric fields are ordered by their presence bits first; the value
                    // comparison runs only when this side's bit is set, and since unequal bits
                    // already returned, the other side's bit is set too.
                    lastComparison = TBaseHelper.compareTo(this.__isset_vector[__ACCESSLEVEL_ISSET_ID], other.__isset_vector[__ACCESSLEVEL_ISSET_ID]);
                    if(lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if(this.__isset_vector[__ACCESSLEVEL_ISSET_ID]) {
                            lastComparison = TBaseHelper.compareTo(this.accessLevel, other.accessLevel);
                            if(lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = TBaseHelper.compareTo(this.__isset_vector[__SECURITY_ISSET_ID], other.__isset_vector[__SECURITY_ISSET_ID]);
                        if(lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if(this.__isset_vector[__SECURITY_ISSET_ID]) {
                                lastComparison = TBaseHelper.compareTo(this.security, other.security);
                                if(lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            lastComparison = TBaseHelper.compareTo(this.__isset_vector[__FLAGS_ISSET_ID], other.__isset_vector[__FLAGS_ISSET_ID]);
                            if(lastComparison != 0) {
                                return lastComparison;
                            } else {
                                if(this.__isset_vector[__FLAGS_ISSET_ID]) {
                                    lastComparison = TBaseHelper.compareTo(this.flags, other.flags);
                                    if(lastComparison != 0) {
                                        return lastComparison;
                                    }
                                }

                                // version is compared after flags, following declaration order
                                // rather than wire id order.
                                lastComparison = TBaseHelper.compareTo(this.__isset_vector[__VERSION_ISSET_ID], other.__isset_vector[__VERSION_ISSET_ID]);
                                if(lastComparison != 0) {
                                    return lastComparison;
                                } else {
                                    if(this.__isset_vector[__VERSION_ISSET_ID]) {
                                        lastComparison = TBaseHelper.compareTo(this.version, other.version);
                                        if(lastComparison != 0) {
                                            return lastComparison;
                                        }
                                    }

                                    lastComparison = TBaseHelper.compareTo(this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID], other.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID]);
                                    if(lastComparison != 0) {
                                        return lastComparison;
                                    } else {
                                        if(this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID]) {
                                            lastComparison = TBaseHelper.compareTo(this.minSupportedVersion, other.minSupportedVersion);
                                            if(lastComparison != 0) {
                                                return lastComparison;
                                            }
                                        }

                                        // appData comes last, with a null value sorting before any
                                        // string.
                                        lastComparison = TBaseHelper.compareTo(this.isSetAppData(), other.isSetAppData());
                                        if(lastComparison != 0) {
                                            return lastComparison;
                                        } else {
                                            if(this.isSetAppData()) {
                                                lastComparison = TBaseHelper.compareTo(this.appData, other.appData);
                                                if(lastComparison != 0) {
                                                    return lastComparison;
                                                }
                                            }

                                            // Reached only when every field matched in both
                                            // presence and value.
                                            return 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes fields until the stop marker, dispatching on field id; fields absent from the stream
     * keep whatever this object already held, so reading into a reused record mixes old and new
     * values unless clear is called first.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        TField field = null;
        iprot.readStructBegin();

        while(true) {
            // Each iteration consumes one field header, and readFieldEnd at the bottom must pair
            // with it before the next header is read.
            field = iprot.readFieldBegin();
            // The stop marker ends the struct; validate runs only on this path, after every field
            // has been read.
            if(field.type == TType.STOP) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            // A known id arriving with an unexpected wire type is skipped rather than read, so
            // that field keeps its previous value and, for numbers, its previous presence bit.
            switch(field.id) {
                case 1:
                    if(field.type == TType.STRING) {
                        this.sid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if(field.type == TType.STRING) {
                        this.friendlyName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if(field.type == TType.I32) {
                        this.accessLevel = iprot.readI32();
                        // Setting the bit after the value makes a decoded field count as present
                        // for compareTo, toString and later writes.
                        this.setAccessLevelIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if(field.type == TType.I16) {
                        // Id 4 is version; the case order follows ids, not declaration order.
                        this.version = iprot.readI16();
                        this.setVersionIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if(field.type == TType.I32) {
                        this.security = iprot.readI32();
                        this.setSecurityIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if(field.type == TType.I32) {
                        this.flags = iprot.readI32();
                        this.setFlagsIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if(field.type == TType.I16) {
                        this.minSupportedVersion = iprot.readI16();
                        this.setMinSupportedVersionIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if(field.type == TType.STRING) {
                        this.appData = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids, such as 5 or anything above 9, are skipped whole, so extra fields
                // from a sender do not break decoding.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
        }
    }

    /**
     * Validates, then emits fields in ascending id order: strings only when non-null, accessLevel,
     * version, security and flags unconditionally, minSupportedVersion only when its bit is set,
     * and appData only when non-null.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        // Runs before any bytes are written, so a failing check leaves the protocol untouched.
        this.validate();
        oprot.writeStructBegin(new TStruct("Description"));
        if(this.sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }

        if(this.friendlyName != null) {
            oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
            oprot.writeString(this.friendlyName);
            oprot.writeFieldEnd();
        }

        // These four are written even when their presence bits are false, so a default record
        // still sends zeros for them, and a reader then marks them present.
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
        // An unset minSupportedVersion is left off the wire, so the reading side keeps its own
        // value and bit for that field.
        if(this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID]) {
            oprot.writeFieldBegin(MIN_SUPPORTED_VERSION_FIELD_DESC);
            oprot.writeI16(this.minSupportedVersion);
            oprot.writeFieldEnd();
        }

        if(this.appData != null && this.isSetAppData()) {
            oprot.writeFieldBegin(APP_DATA_FIELD_DESC);
            oprot.writeString(this.appData);
            oprot.writeFieldEnd();
        }

        // The stop marker is what read's loop waits for to finish the struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Always lists sid, friendlyName and the four numeric fields, then minSupportedVersion and
     * appData only when present; for example a default record prints Description(sid:null,
     * friendlyName:null, accessLevel:0, security:0, flags:0, version:0).
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Description(");
        boolean first = true;
        sb.append("sid:");
        if(this.sid == null) {
            sb.append("null");
        } else {
            sb.append(this.sid);
        }
        // first becomes false after sid, so every later field is preceded by a comma and a space.
        first = false;

        if(!first) {
            sb.append(", ");
        }

        sb.append("friendlyName:");
        if(this.friendlyName == null) {
            sb.append("null");
        } else {
            sb.append(this.friendlyName);
        }
        first = false;

        if(!first) {
            sb.append(", ");
        }

        sb.append("accessLevel:");
        sb.append(this.accessLevel);
        first = false;
        if(!first) {
            sb.append(", ");
        }

        sb.append("security:");
        sb.append(this.security);
        first = false;
        if(!first) {
            sb.append(", ");
        }

        sb.append("flags:");
        sb.append(this.flags);
        first = false;
        if(!first) {
            sb.append(", ");
        }

        sb.append("version:");
        sb.append(this.version);
        first = false;
        // Left out entirely when its bit is false rather than printed as zero.
        if(this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID]) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("minSupportedVersion:");
            sb.append(this.minSupportedVersion);
            first = false;
        }

        if(this.isSetAppData()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("appData:");
            if(this.appData == null) {
                sb.append("null");
            } else {
                sb.append(this.appData);
            }

            first = false;
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Currently accepts every record; because read and write both call it, any check added here
     * will reject incoming data and block outgoing data alike.
     */
    public void validate() throws TException {
    }
}
