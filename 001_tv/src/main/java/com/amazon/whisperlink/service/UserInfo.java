/*
 * Holds one user record, made of a user id and an optional first and last name, all strings, and
 * moves it to and from a Thrift protocol stream under field ids 1 to 3. A null string means the
 * field is absent, and equals, hashCode, compareTo, write and toString all test presence with that
 * null check. read fills the fields from the stream, and write emits only the present ones, so a
 * round trip into a fresh object keeps absent fields absent.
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

public class UserInfo implements TSerializable, Comparable, Serializable {
    /**
     * All three fields are strings, so read accepts an id only when its wire type is STRING, and
     * write uses these descriptors as the field headers.
     */
    private static final TField USER_ID_FIELD_DESC = new TField("userId", TType.STRING, (short)1);
    private static final TField FIRST_NAME_FIELD_DESC = new TField("firstName", TType.STRING, (short)2);
    private static final TField LAST_NAME_FIELD_DESC = new TField("lastName", TType.STRING, (short)3);
    public String userId;
    public String firstName;
    public String lastName;
    
    public UserInfo() {
    }
    
    /**
     * Sets only the user id, and both names stay absent until set.
     */
    public UserInfo(final String userId) {
        this();
        this.userId = userId;
    }
    
    /**
     * Copies the three references. Because Strings are immutable this gives an independent copy,
     * and absent fields stay null.
     */
    public UserInfo(final UserInfo other) {
        if (other.isSetUserId()) {
            this.userId = other.userId;
        }
        if (other.isSetFirstName()) {
            this.firstName = other.firstName;
        }
        if (other.isSetLastName()) {
            this.lastName = other.lastName;
        }
    }
    
    public UserInfo deepCopy() {
        return new UserInfo(this);
    }
    
    /**
     * Returns every field to absent, the same state the no-argument constructor gives.
     */
    public void clear() {
        this.userId = null;
        this.firstName = null;
        this.lastName = null;
    }
    
    public String getUserId() {
        return this.userId;
    }
    
    public void setUserId(final String userId) {
        this.userId = userId;
    }
    
    public void unsetUserId() {
        this.userId = null;
    }
    
    public boolean isSetUserId() {
        return this.userId != null;
    }
    
    /**
     * Only false does anything, clearing the id. True leaves the field unchanged, because presence
     * is just a non-null value.
     */
    public void setUserIdIsSet(final boolean value) {
        if (!value) {
            this.userId = null;
        }
    }
    
    public String getFirstName() {
        return this.firstName;
    }
    
    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }
    
    public void unsetFirstName() {
        this.firstName = null;
    }
    
    public boolean isSetFirstName() {
        return this.firstName != null;
    }
    
    public void setFirstNameIsSet(final boolean value) {
        if (!value) {
            this.firstName = null;
        }
    }
    
    public String getLastName() {
        return this.lastName;
    }
    
    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }
    
    public void unsetLastName() {
        this.lastName = null;
    }
    
    public boolean isSetLastName() {
        return this.lastName != null;
    }
    
    public void setLastNameIsSet(final boolean value) {
        if (!value) {
            this.lastName = null;
        }
    }
    
    @Override
    public boolean equals(final Object that) {
        return that != null && that instanceof UserInfo && this.equals((UserInfo)that);
    }
    
    /**
     * Each field is compared by presence and then by String.equals, which is case-sensitive, and
     * two absent fields count as equal. Example: ("u1", null, "B") equals ("u1", null, "B") but
     * not ("u1", "", "B"), since an empty first name is present while null is absent.
     */
    public boolean equals(final UserInfo that) {
        if (that == null) {
            return false;
        }
        final boolean this_present_userId = this.userId != null;
        final boolean that_present_userId = that.userId != null;
        if (this_present_userId || that_present_userId) {
            if (!this_present_userId || !that_present_userId) {
                return false;
            }
            if (!this.userId.equals(that.userId)) {
                return false;
            }
        }
        final boolean this_present_firstName = this.firstName != null;
        final boolean that_present_firstName = that.firstName != null;
        if (this_present_firstName || that_present_firstName) {
            if (!this_present_firstName || !that_present_firstName) {
                return false;
            }
            if (!this.firstName.equals(that.firstName)) {
                return false;
            }
        }
        final boolean this_present_lastName = this.lastName != null;
        final boolean that_present_lastName = that.lastName != null;
        if (this_present_lastName || that_present_lastName) {
            if (!this_present_lastName || !that_present_lastName) {
                return false;
            }
            if (!this.lastName.equals(that.lastName)) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        // Each field adds a presence flag and, when present, its value, so the hash agrees with
        // equals and a null name hashes differently from an empty one.
        final HashCodeBuilder hcb = new HashCodeBuilder();
        final boolean present_userId = this.userId != null;
        hcb.append(present_userId);
        if (present_userId) {
            hcb.append((Object)this.userId);
        }
        final boolean present_firstName = this.firstName != null;
        hcb.append(present_firstName);
        if (present_firstName) {
            hcb.append((Object)this.firstName);
        }
        final boolean present_lastName = this.lastName != null;
        hcb.append(present_lastName);
        if (present_lastName) {
            hcb.append((Object)this.lastName);
        }
        return hcb.toHashCode();
    }
    
    @Override
    public int compareTo(final Object otherObject) {
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        }
        final UserInfo other = (UserInfo)otherObject;
        final boolean present_userId = this.userId != null;
        int lastComparison;
        if ((lastComparison = TBaseHelper.compareTo(present_userId, other.userId != null)) != 0) {
            return lastComparison;
        }
        if (present_userId && (lastComparison = TBaseHelper.compareTo(this.userId, other.userId)) != 0) {
            return lastComparison;
        }
        final boolean present_firstName = this.firstName != null;
        if ((lastComparison = TBaseHelper.compareTo(present_firstName, other.firstName != null)) != 0) {
            return lastComparison;
        }
        if (present_firstName && (lastComparison = TBaseHelper.compareTo(this.firstName, other.firstName)) != 0) {
            return lastComparison;
        }
        final boolean present_lastName = this.lastName != null;
        if ((lastComparison = TBaseHelper.compareTo(present_lastName, other.lastName != null)) != 0) {
            return lastComparison;
        }
        if (present_lastName && (lastComparison = TBaseHelper.compareTo(this.lastName, other.lastName)) != 0) {
            return lastComparison;
        }
        return 0;
    }
    
    @Override
    public void read(final TProtocol iprot) throws TException {
        // Reads until the STOP marker without clearing first, so fields missing from the stream
        // keep their earlier values. A known id with the wrong type, or an unknown id, is skipped
        // so the stream stays aligned with the next field.
        iprot.readStructBegin();
        TField field;
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1: {
                    if (field.type == UserInfo.USER_ID_FIELD_DESC.type) {
                        this.userId = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 2: {
                    if (field.type == UserInfo.FIRST_NAME_FIELD_DESC.type) {
                        this.firstName = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 3: {
                    if (field.type == UserInfo.LAST_NAME_FIELD_DESC.type) {
                        this.lastName = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                default: {
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // validate has an empty body, so even a record without a user id passes.
        this.validate();
    }
    
    @Override
    public void write(final TProtocol oprot) throws TException {
        this.validate();
        oprot.writeStructBegin(new TStruct("UserInfo"));
        // Only present fields are written. An absent one is simply missing from the stream rather
        // than sent as an empty string, and a fresh reader leaves it null.
        if (this.userId != null) {
            oprot.writeFieldBegin(UserInfo.USER_ID_FIELD_DESC);
            oprot.writeString(this.userId);
            oprot.writeFieldEnd();
        }
        if (this.firstName != null && this.isSetFirstName()) {
            oprot.writeFieldBegin(UserInfo.FIRST_NAME_FIELD_DESC);
            oprot.writeString(this.firstName);
            oprot.writeFieldEnd();
        }
        if (this.lastName != null && this.isSetLastName()) {
            oprot.writeFieldBegin(UserInfo.LAST_NAME_FIELD_DESC);
            oprot.writeString(this.lastName);
            oprot.writeFieldEnd();
        }
        // The STOP marker ends the struct and ends read's field loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    @Override
    public String toString() {
        // The user id is always printed, as null when absent, while each name appears only when
        // present. Example: UserInfo("u1") with only firstName "A" set prints UserInfo(userId:u1,
        // firstName:A).
        final StringBuffer sb = new StringBuffer("UserInfo(");
        sb.append("userId:");
        if (this.userId == null) {
            sb.append("null");
        }
        else {
            sb.append(this.userId);
        }
        if (this.isSetFirstName()) {
            sb.append(", ");
            sb.append("firstName:");
            if (this.firstName == null) {
                sb.append("null");
            }
            else {
                sb.append(this.firstName);
            }
        }
        if (this.isSetLastName()) {
            sb.append(", ");
            sb.append("lastName:");
            if (this.lastName == null) {
                sb.append("null");
            }
            else {
                sb.append(this.lastName);
            }
        }
        sb.append(")");
        return sb.toString();
    }
    
    public void validate() throws TException {
    }
}
