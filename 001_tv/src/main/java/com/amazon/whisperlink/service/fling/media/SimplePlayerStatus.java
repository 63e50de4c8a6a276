/*
 * Carries a media player's status (state, condition, mute flag and volume) and converts it to and
 * from a Thrift protocol stream. `state` and `condition` count as present when they are non-null.
 * `mute` and `volume` are primitives, so their presence is tracked in a two-slot flag array that
 * their setters switch on. `equals`, `compareTo`, `write` and `toString` all consult those flags,
 * so an unset primitive counts as absent whatever value it holds. `read` fills fields by their
 * numeric id until the stop marker.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TSerializable;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class SimplePlayerStatus implements TSerializable, Comparable, Serializable {
    /**
     * The ids here (state 1, condition 2, mute 3, volume 4) must match the cases in `read`;
     * `write` emits fields in id order, not in the order these constants are declared.
     */
    private static final TField CONDITION_FIELD_DESC = new TField("condition", TType.I32, (short) 2);
    private static final TField MUTE_FIELD_DESC = new TField("mute", TType.BOOL, (short) 3);
    private static final TField STATE_FIELD_DESC = new TField("state", TType.I32, (short) 1);
    /**
     * Slots in `__isset_vector`; the methods below index the array with the literals 0 and 1
     * rather than these constants, so the two must stay in step.
     */
    private static final int __MUTE_ISSET_ID = 0;
    private static final int __VOLUME_ISSET_ID = 1;
    private static final TField VOLUME_FIELD_DESC = new TField("volume", TType.DOUBLE, (short) 4);
    /**
     * Presence flags for the two primitives, which cannot be null: slot 0 means `mute` was set and
     * slot 1 means `volume` was set.
     */
    private boolean[] __isset_vector = new boolean[2];
    public SimplePlayerCondition condition;
    public boolean mute;
    public SimplePlayerState state;
    public double volume;

    public SimplePlayerStatus() {
    }

    /**
     * Leaves both flags false, so `write` on this object emits at most `state` and `condition`.
     */
    public SimplePlayerStatus(SimplePlayerState state, SimplePlayerCondition condition) {
        this();
        this.state = state;
        this.condition = condition;
    }

    /**
     * Gives the copy its own flag array, so changing a flag on one object does not affect the
     * other; the enum references are shared. The primitive values are copied even when unset,
     * which is harmless because the copied flags decide whether they count.
     */
    public SimplePlayerStatus(SimplePlayerStatus __this__copy) {
        this.__isset_vector = new boolean[2];
        boolean[] otherIssetVector = __this__copy.__isset_vector;
        System.arraycopy(otherIssetVector, 0, this.__isset_vector, 0, otherIssetVector.length);
        if (__this__copy.state != null) {
            this.state = __this__copy.state;
        }
        if (__this__copy.condition != null) {
            this.condition = __this__copy.condition;
        }
        this.mute = __this__copy.mute;
        this.volume = __this__copy.volume;
    }

    public SimplePlayerStatus deepCopy() {
        return new SimplePlayerStatus(this);
    }

    /**
     * Returns the object to the same state as the no-argument constructor: both enums null, both
     * flags false and the primitives zeroed.
     */
    public void clear() {
        this.state = null;
        this.condition = null;
        setMuteIsSet(false);
        this.mute = false;
        setVolumeIsSet(false);
        this.volume = 0.0d;
    }

    public SimplePlayerState getState() {
        return this.state;
    }

    public void setState(SimplePlayerState state) {
        this.state = state;
    }

    public void unsetState() {
        this.state = null;
    }

    public boolean isSetState() {
        return this.state != null;
    }

    /**
     * Passing true does nothing, because an enum field is present only by holding a non-null
     * value.
     */
    public void setStateIsSet(boolean value) {
        if (!value) {
            this.state = null;
        }
    }

    public SimplePlayerCondition getCondition() {
        return this.condition;
    }

    public void setCondition(SimplePlayerCondition condition) {
        this.condition = condition;
    }

    public void unsetCondition() {
        this.condition = null;
    }

    public boolean isSetCondition() {
        return this.condition != null;
    }

    public void setConditionIsSet(boolean value) {
        if (!value) {
            this.condition = null;
        }
    }

    public boolean isMute() {
        return this.mute;
    }

    /**
     * Setting the value also marks it present; this is the only way through the setters for `mute`
     * to reach `write`.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        this.__isset_vector[0] = true;
    }

    /**
     * Clears only the flag, so `isMute` still returns the old value while `write`, `equals` and
     * `toString` treat the field as absent.
     */
    public void unsetMute() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetMute() {
        return this.__isset_vector[0];
    }

    public void setMuteIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public double getVolume() {
        return this.volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
        this.__isset_vector[1] = true;
    }

    public void unsetVolume() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetVolume() {
        return this.__isset_vector[1];
    }

    public void setVolumeIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof SimplePlayerStatus) {
            return equals((SimplePlayerStatus) that);
        }
        return false;
    }

    /**
     * For each field: absent on both sides is a match, present on only one side is a mismatch, and
     * present on both sides compares the values. For example, a status with `mute` set to false is
     * not equal to one whose `mute` is unset, even though both fields hold false.
     */
    public boolean equals(SimplePlayerStatus that) {
        if (that == null) {
            return false;
        }
        boolean this_present_state = this.state != null;
        boolean that_present_state = that.state != null;
        if ((this_present_state || that_present_state) && (!this_present_state || !that_present_state || !this.state.equals(that.state))) {
            return false;
        }
        boolean this_present_condition = this.condition != null;
        boolean that_present_condition = that.condition != null;
        if ((this_present_condition || that_present_condition) && (!this_present_condition || !that_present_condition || !this.condition.equals(that.condition))) {
            return false;
        }
        boolean this_present_mute = this.__isset_vector[0];
        boolean that_present_mute = that.__isset_vector[0];
        if ((this_present_mute || that_present_mute) && (!this_present_mute || !that_present_mute || this.mute != that.mute)) {
            return false;
        }
        boolean this_present_volume = this.__isset_vector[1];
        boolean that_present_volume = that.__isset_vector[1];
        if ((this_present_volume || that_present_volume) && (!this_present_volume || !that_present_volume || this.volume != that.volume)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Compares the fields in id order, first by presence (unset sorts before set) and then by
     * value; the first nonzero result decides. Objects of a different class are ordered by class
     * name instead.
     */
    public int compareTo(Object other) {
        int lastComparison;
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        SimplePlayerStatus typedOther = (SimplePlayerStatus) other;
        int lastComparison2 = TBaseHelper.compareTo(isSetState(), typedOther.isSetState());
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        // The value comparison runs only when this side is set, which also means the other side is
        // set, because the presence check above returned zero.
        if (isSetState() && (lastComparison = TBaseHelper.compareTo(this.state, typedOther.state)) != 0) {
            return lastComparison;
        }
        int lastComparison3 = TBaseHelper.compareTo(isSetCondition(), typedOther.isSetCondition());
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (isSetCondition() && (lastComparison = TBaseHelper.compareTo(this.condition, typedOther.condition)) != 0) {
            return lastComparison;
        }
        int lastComparison4 = TBaseHelper.compareTo(this.__isset_vector[0], typedOther.__isset_vector[0]);
        if (lastComparison4 != 0) {
            return lastComparison4;
        }
        if (this.__isset_vector[0] && (lastComparison = TBaseHelper.compareTo(this.mute, typedOther.mute)) != 0) {
            return lastComparison;
        }
        int lastComparison5 = TBaseHelper.compareTo(this.__isset_vector[1], typedOther.__isset_vector[1]);
        if (lastComparison5 != 0) {
            return lastComparison5;
        }
        if (this.__isset_vector[1] && (lastComparison = TBaseHelper.compareTo(this.volume, typedOther.volume)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    /**
     * Loops field by field until the stop marker. A known id that arrives with the expected wire
     * type is stored; anything else is skipped, so input with extra or retyped fields still
     * parses. Fields missing from the input keep whatever this object held before, so reusing an
     * object for a second `read` can mix values from both reads.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.state = SimplePlayerState.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 2:
                    if (field.type == TType.I32) {
                        this.condition = SimplePlayerCondition.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 3:
                    if (field.type == TType.BOOL) {
                        this.mute = iprot.readBool();
                        // The flag is raised only after a successful read, so a missing `mute`
                        // field stays absent rather than being treated as false.
                        setMuteIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 4:
                    if (field.type == TType.DOUBLE) {
                        this.volume = iprot.readDouble();
                        setVolumeIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Runs `validate` first, then writes only the present fields, then the stop marker that ends
     * the loop in `read`.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("SimplePlayerStatus"));
        if (this.state != null) {
            oprot.writeFieldBegin(STATE_FIELD_DESC);
            // The enum goes on the wire as its integer value, the same number that `findByValue`
            // maps back in `read`.
            oprot.writeI32(this.state.getValue());
            oprot.writeFieldEnd();
        }
        if (this.condition != null) {
            oprot.writeFieldBegin(CONDITION_FIELD_DESC);
            oprot.writeI32(this.condition.getValue());
            oprot.writeFieldEnd();
        }
        if (this.__isset_vector[0]) {
            oprot.writeFieldBegin(MUTE_FIELD_DESC);
            oprot.writeBool(this.mute);
            oprot.writeFieldEnd();
        }
        if (this.__isset_vector[1]) {
            oprot.writeFieldBegin(VOLUME_FIELD_DESC);
            oprot.writeDouble(this.volume);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Always prints `state` and `condition`, but prints `mute` and `volume` only when flagged; for
     * example, a cleared object with only volume 0.5 set prints `SimplePlayerStatus(state:null,
     * condition:null, volume:0.5)`.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("SimplePlayerStatus(");
        sb.append("state:");
        if (this.state == null) {
            sb.append("null");
        } else {
            sb.append(this.state);
        }
        sb.append(", ");
        sb.append("condition:");
        if (this.condition == null) {
            sb.append("null");
        } else {
            sb.append(this.condition);
        }
        if (this.__isset_vector[0]) {
            sb.append(", ");
            sb.append("mute:");
            sb.append(this.mute);
        }
        if (this.__isset_vector[1]) {
            sb.append(", ");
            sb.append("volume:");
            sb.append(this.volume);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Called by `read` after the stop marker and by `write` before any output; it checks nothing,
     * so no field is required.
     */
    public void validate() throws TException {
    }
}
