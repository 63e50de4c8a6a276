/*
 * Holds a Thrift struct that pairs a Device with a Description of a callback service, plus two
 * optional strings, and moves it to and from a TProtocol. A field counts as set when it is
 * non-null, and equals, hashCode, compareTo, write and toString all branch on that test. read
 * fills fields by their wire id (1 device, 2 callbackService, 3 commChannelId, 4 connInfo) and
 * skips ids or types it does not expect. The copy constructor and deepCopy build new Device and
 * Description objects but share the strings, which are immutable.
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

public class DeviceCallback implements Serializable, TSerializable, Comparable {
    /**
     * Each public field can be read or assigned directly; a null value is what marks the field as
     * unset for every other method here.
     */
    public Device device;
    public Description callbackService;
    public String commChannelId;
    public String connInfo;
    /**
     * Descriptors are written ahead of each value. read matches on the short id, not on the name,
     * so both ends must agree on the ids.
     */
    private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short) 1);
    private static final TField CALLBACK_SERVICE_FIELD_DESC = new TField("callbackService", TType.STRUCT, (short) 2);
    private static final TField COMM_CHANNEL_ID_FIELD_DESC = new TField("commChannelId", TType.STRING, (short) 3);
    private static final TField CONN_INFO_FIELD_DESC = new TField("connInfo", TType.STRING, (short) 4);

    public DeviceCallback() {
    }

    /**
     * Sets only the two struct fields; commChannelId and connInfo stay null and are left out of
     * write output until they are set.
     */
    public DeviceCallback(Device device, Description callbackService) {
        this();
        this.device = device;
        this.callbackService = callbackService;
    }

    /**
     * Device and Description are rebuilt through their own copy constructors so that later edits
     * to either object do not reach the other. A null field in other is skipped and stays null
     * here, because fields start out null.
     */
    public DeviceCallback(DeviceCallback other) {
        if (other.device != null) {
            this.device = new Device(other.device);
        }

        if (other.callbackService != null) {
            this.callbackService = new Description(other.callbackService);
        }

        if (other.commChannelId != null) {
            this.commChannelId = other.commChannelId;
        }

        if (other.connInfo != null) {
            this.connInfo = other.connInfo;
        }

    }

    /**
     * Delegates to the copy constructor, so the result shares no Device or Description object with
     * this one.
     */
    public DeviceCallback deepCopy() {
        return new DeviceCallback(this);
    }

    /**
     * Resets every field to null, which is the unset state that all the isSet methods report.
     */
    public void clear() {
        this.device = null;
        this.callbackService = null;
        this.commChannelId = null;
        this.connInfo = null;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void unsetDevice() {
        this.device = null;
    }

    /**
     * The isSet helpers are the presence tests that compareTo uses. They mirror the null checks
     * that equals, hashCode and write perform inline.
     */
    public boolean isSetDevice() {
        return this.device != null;
    }

    /**
     * Only false has an effect, because a flag cannot create a value; passing true leaves device
     * unchanged. The other setXxxIsSet methods follow the same rule.
     */
    public void setDeviceIsSet(boolean value) {
        if (!value) {
            this.device = null;
        }

    }

    public Description getCallbackService() {
        return this.callbackService;
    }

    public void setCallbackService(Description callbackService) {
        this.callbackService = callbackService;
    }

    public void unsetCallbackService() {
        this.callbackService = null;
    }

    public boolean isSetCallbackService() {
        return this.callbackService != null;
    }

    public void setCallbackServiceIsSet(boolean value) {
        if (!value) {
            this.callbackService = null;
        }

    }

    public String getCommChannelId() {
        return this.commChannelId;
    }

    public void setCommChannelId(String commChannelId) {
        this.commChannelId = commChannelId;
    }

    public void unsetCommChannelId() {
        this.commChannelId = null;
    }

    public boolean isSetCommChannelId() {
        return this.commChannelId != null;
    }

    public void setCommChannelIdIsSet(boolean value) {
        if (!value) {
            this.commChannelId = null;
        }

    }

    public String getConnInfo() {
        return this.connInfo;
    }

    public void setConnInfo(String connInfo) {
        this.connInfo = connInfo;
    }

    public void unsetConnInfo() {
        this.connInfo = null;
    }

    public boolean isSetConnInfo() {
        return this.connInfo != null;
    }

    public void setConnInfoIsSet(boolean value) {
        if (!value) {
            this.connInfo = null;
        }

    }

    /**
     * Any argument that is not a DeviceCallback, null included, gives false; a match is passed to
     * the typed overload.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof DeviceCallback ? this.equals((DeviceCallback) that) : false;
        }
    }

    public boolean equals(DeviceCallback that) {
        if (that == null) {
            return false;
        } else {
            // Each field is checked in id order. Both null counts as equal, exactly one null gives
            // false, and otherwise the values' own equals decides. The first mismatch returns at
            // once.
            boolean this_present_device = this.device != null;
            boolean that_present_device = that.device != null;
            if (this_present_device || that_present_device) {
                if (!this_present_device || !that_present_device) {
                    return false;
                }

                if (!this.device.equals(that.device)) {
                    return false;
                }
            }

            boolean this_present_callbackService = this.callbackService != null;
            boolean that_present_callbackService = that.callbackService != null;
            if (this_present_callbackService || that_present_callbackService) {
                if (!this_present_callbackService || !that_present_callbackService) {
                    return false;
                }

                if (!this.callbackService.equals(that.callbackService)) {
                    return false;
                }
            }

            boolean this_present_commChannelId = this.commChannelId != null;
            boolean that_present_commChannelId = that.commChannelId != null;
            if (this_present_commChannelId || that_present_commChannelId) {
                if (!this_present_commChannelId || !that_present_commChannelId) {
                    return false;
                }

                if (!this.commChannelId.equals(that.commChannelId)) {
                    return false;
                }
            }

            boolean this_present_connInfo = this.connInfo != null;
            boolean that_present_connInfo = that.connInfo != null;
            if (this_present_connInfo || that_present_connInfo) {
                if (!this_present_connInfo || !that_present_connInfo) {
                    return false;
                }

                if (!this.connInfo.equals(that.connInfo)) {
                    return false;
                }
            }

            return true;
        }
    }

    public int hashCode() {
        // A presence flag is appended before each value, so a null field and a set field feed
        // different inputs. This keeps hashCode consistent with equals, which also treats presence
        // as part of equality.
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_device = this.device != null;
        builder.append(present_device);
        if (present_device) {
            builder.append(this.device);
        }

        boolean present_callbackService = this.callbackService != null;
        builder.append(present_callbackService);
        if (present_callbackService) {
            builder.append(this.callbackService);
        }

        boolean present_commChannelId = this.commChannelId != null;
        builder.append(present_commChannelId);
        if (present_commChannelId) {
            builder.append(this.commChannelId);
        }

        boolean present_connInfo = this.connInfo != null;
        builder.append(present_connInfo);
        if (present_connInfo) {
            builder.append(this.connInfo);
        }

        return builder.toHashCode();
    }

    /**
     * An object of another class sorts by class name. Otherwise fields are compared in id order,
     * presence first and then value, and the first non-zero result wins. For example, if only this
     * object has device set, TBaseHelper.compareTo(true, false) is positive, so it sorts after the
     * other whatever the later fields hold. A null argument throws NullPointerException from
     * getClass.
     */
    public int compareTo(Object otherObject) {
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        } else {
            DeviceCallback typedOther = (DeviceCallback) otherObject;
            int lastComparison = 0;
            lastComparison = TBaseHelper.compareTo(this.isSetDevice(), typedOther.isSetDevice());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                // This is reached only when both sides have the same presence, so if this.device
                // is set then typedOther.device is set too.
                if (this.isSetDevice()) {
                    lastComparison = this.device.compareTo(typedOther.device);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = TBaseHelper.compareTo(this.isSetCallbackService(), typedOther.isSetCallbackService());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetCallbackService()) {
                        lastComparison = this.callbackService.compareTo(typedOther.callbackService);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = TBaseHelper.compareTo(this.isSetCommChannelId(), typedOther.isSetCommChannelId());
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.isSetCommChannelId()) {
                            lastComparison = TBaseHelper.compareTo(this.commChannelId, typedOther.commChannelId);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = TBaseHelper.compareTo(this.isSetConnInfo(), typedOther.isSetConnInfo());
                        if (lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if (this.isSetConnInfo()) {
                                lastComparison = TBaseHelper.compareTo(this.connInfo, typedOther.connInfo);
                                if (lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            return 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads fields until the STOP marker, in whatever order they arrive. Fields absent from the
     * input keep their current values, so reading into a reused object can keep earlier data
     * unless clear is called first.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while(true) {
            TField field = iprot.readFieldBegin();
            // readStructEnd balances the readStructBegin above, and validate runs only after the
            // whole struct has been consumed.
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            switch (field.id) {
                case 1:
                    // A known id that arrives with an unexpected wire type is skipped rather than
                    // rejected, and the field keeps its previous value.
                    if (field.type == TType.STRUCT) {
                        this.device = new Device();
                        this.device.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.callbackService = new Description();
                        this.callbackService.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    // Strings are accepted only when the incoming type is STRING, which matches
                    // the type write declares for ids 3 and 4.
                    if (field.type == TType.STRING) {
                        this.commChannelId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.connInfo = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // TProtocolUtil.skip consumes the whole value of the given type, so the next
                // readFieldBegin starts at the following field even for ids this class does not
                // know.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            // Runs after every field, skipped ones included, to pair with each readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes only the non-null fields, each framed by writeFieldBegin and writeFieldEnd, and then
     * a STOP field that tells read where the struct ends.
     */
    public void write(TProtocol oprot) throws TException {
        this.validate();
        oprot.writeStructBegin(new TStruct("DeviceCallback"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }

        if (this.callbackService != null) {
            oprot.writeFieldBegin(CALLBACK_SERVICE_FIELD_DESC);
            this.callbackService.write(oprot);
            oprot.writeFieldEnd();
        }

        if (this.commChannelId != null && this.commChannelId != null) {
            oprot.writeFieldBegin(COMM_CHANNEL_ID_FIELD_DESC);
            oprot.writeString(this.commChannelId);
            oprot.writeFieldEnd();
        }

        if (this.connInfo != null && this.connInfo != null) {
            oprot.writeFieldBegin(CONN_INFO_FIELD_DESC);
            oprot.writeString(this.connInfo);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * device and callbackService always appear, printed as null when unset, while commChannelId
     * and connInfo appear only when set. For example, with only a device and commChannelId "c1"
     * set, the result is DeviceCallback(device:<device text>, callbackService:null,
     * commChannelId:c1).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("DeviceCallback(");
        boolean first = true;
        sb.append("device:");
        if (this.device == null) {
            sb.append("null");
        } else {
            sb.append(this.device);
        }

        first = false;
        if (!first) {
            sb.append(", ");
        }

        sb.append("callbackService:");
        if (this.callbackService == null) {
            sb.append("null");
        } else {
            sb.append(this.callbackService);
        }

        first = false;
        if (this.isSetCommChannelId()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("commChannelId:");
            if (this.commChannelId == null) {
                sb.append("null");
            } else {
                sb.append(this.commChannelId);
            }

            first = false;
        }

        if (this.isSetConnInfo()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("connInfo:");
            if (this.connInfo == null) {
                sb.append("null");
            } else {
                sb.append(this.connInfo);
            }

            first = false;
        }

        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}
