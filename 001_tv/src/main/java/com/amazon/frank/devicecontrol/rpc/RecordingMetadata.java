/*
 * Holds one record of nine fields (two long pad times, three strings, an int priority, a long and
 * a boolean keep setting, and a string-to-string map), each tagged with a field id from 1 to 9 for
 * the serialization layer. The five primitive fields record presence in a shared boolean array
 * through index constants, while the strings and the map count as present when non-null. Primitive
 * setters raise their flag, and unset methods only lower it. equals and hashCode compare primitive
 * values without reading the flags, whereas compareTo orders on each flag before its value. The
 * copy constructor and deepCopy duplicate the flags and rebuild the map.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

public class RecordingMetadata {

    /**
     * Slot of startPadTime's presence flag in __isset_vector; slots 0 to 4 must stay distinct and
     * below the length 5 used by the constructors, and compareTo reads the vector by these literal
     * slot numbers.
     */
    private static final int __STARTPADTIME_ISSET_ID = 0;

    private static final int __ENDPADTIME_ISSET_ID = 1;

    private static final int __RULEPRIORITY_ISSET_ID = 2;

    private static final int __KEEPUNTIL_ISSET_ID = 3;

    private static final int __KEEPFOREVER_ISSET_ID = 4;

    public RecordingMetadata() {
        // The length 5 matches the five primitive fields; a new primitive field needs another
        // index constant and a larger array here and in the copy constructor.
        __isset_vector = new boolean[5];
    }

    public RecordingMetadata(
        long startPadTime,
        long endPadTime,
        String channelId,
        String ruleId,
        String ruleType,
        int rulePriority,
        long keepUntil,
        boolean keepForever)
    {
        // this() must run first so the flag array exists before the setXxxIsSet calls write into
        // it. Every primitive flag ends up true, so even an argument of 0 or false counts as set.
        // The strings are present only if passed non-null, and extendedInfo stays null.
        this();
        this.startPadTime = startPadTime;
        setStartPadTimeIsSet(true);
        this.endPadTime = endPadTime;
        setEndPadTimeIsSet(true);
        this.channelId = channelId;
        this.ruleId = ruleId;
        this.ruleType = ruleType;
        this.rulePriority = rulePriority;
        setRulePriorityIsSet(true);
        this.keepUntil = keepUntil;
        setKeepUntilIsSet(true);
        this.keepForever = keepForever;
        setKeepForeverIsSet(true);
    }

    public RecordingMetadata(RecordingMetadata other) {
        __isset_vector = new boolean[5];
        // Copies other's flags slot for slot, so an unset field in the source stays unset in the
        // copy.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.startPadTime = other.startPadTime;
        this.endPadTime = other.endPadTime;
        // A null source string leaves this field at its null default, so presence is carried over
        // unchanged; the String reference itself is shared.
        if (other.getChannelId() != null) {
            this.channelId = other.channelId;
        }
        if (other.getRuleId() != null) {
            this.ruleId = other.ruleId;
        }
        if (other.getRuleType() != null) {
            this.ruleType = other.ruleType;
        }
        this.rulePriority = other.rulePriority;
        this.keepUntil = other.keepUntil;
        this.keepForever = other.keepForever;
        // Rebuilds the map as a new HashMap, so later puts on either object do not show in the
        // other; keys and values are the same String references. A null source map stays null
        // here.
        if (other.extendedInfo != null) {
            HashMap<String,String> __this__extendedInfo = new HashMap<String,String>();
            for (Map.Entry<String, String> other_element : other.extendedInfo.entrySet()) {

                String other_element_key = other_element.getKey();
                String other_element_value = other_element.getValue();

                String __this__extendedInfo_copy_key = other_element_key;

                String __this__extendedInfo_copy_value = other_element_value;

                __this__extendedInfo.put(__this__extendedInfo_copy_key, __this__extendedInfo_copy_value);
            }
            this.extendedInfo = __this__extendedInfo;
        }
    }

    public RecordingMetadata deepCopy() {
        return new RecordingMetadata(this);
    }

    /**
     * Afterwards every isSet method returns false, and each field holds the same value as in an
     * instance from the no-argument constructor.
     */
    public void clear() {
        setStartPadTimeIsSet(false);
        this.startPadTime = 0;
        setEndPadTimeIsSet(false);
        this.endPadTime = 0;
        this.channelId = null;
        this.ruleId = null;
        this.ruleType = null;
        setRulePriorityIsSet(false);
        this.rulePriority = 0;
        setKeepUntilIsSet(false);
        this.keepUntil = 0;
        setKeepForeverIsSet(false);
        this.keepForever = false;
        this.extendedInfo = null;
    }

    /**
     * isSetIndex ties this field to slot 0 of __isset_vector.
     */
    @TFieldMetadata(id = 1, isSetIndex = RecordingMetadata.__STARTPADTIME_ISSET_ID)
    public long startPadTime;

    public long getStartPadTime() {
        return this.startPadTime;
    }

    public void setStartPadTime(long startPadTime) {
        this.startPadTime = startPadTime;
        setStartPadTimeIsSet(true);
    }

    /**
     * Lowers only the flag and keeps the stored value, so getStartPadTime still returns it, and
     * equals, hashCode and toString still use it; the other primitive unset methods behave the
     * same.
     */
    public void unsetStartPadTime() {
        this.__isset_vector[RecordingMetadata.__STARTPADTIME_ISSET_ID] = false;
    }

    public boolean isSetStartPadTime() {
        return  this.__isset_vector[RecordingMetadata.__STARTPADTIME_ISSET_ID];
    }

    public void setStartPadTimeIsSet(boolean value) {
        this.__isset_vector[RecordingMetadata.__STARTPADTIME_ISSET_ID] = value;
    }

    @TFieldMetadata(id = 2, isSetIndex = RecordingMetadata.__ENDPADTIME_ISSET_ID)
    public long endPadTime;

    public long getEndPadTime() {
        return this.endPadTime;
    }

    public void setEndPadTime(long endPadTime) {
        this.endPadTime = endPadTime;
        setEndPadTimeIsSet(true);
    }

    public void unsetEndPadTime() {
        this.__isset_vector[RecordingMetadata.__ENDPADTIME_ISSET_ID] = false;
    }

    public boolean isSetEndPadTime() {
        return  this.__isset_vector[RecordingMetadata.__ENDPADTIME_ISSET_ID];
    }

    public void setEndPadTimeIsSet(boolean value) {
        this.__isset_vector[RecordingMetadata.__ENDPADTIME_ISSET_ID] = value;
    }

    /**
     * Reference fields have no flag slot; presence is just non-null, so setChannelId(null) acts as
     * an unset.
     */
    @TFieldMetadata(id = 3)
    public String channelId = null;

    public String getChannelId() {
        return this.channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void unsetChannelId() {
        this.channelId = null;
    }

    public boolean isSetChannelId() {
        return this.channelId != null;
    }

    /**
     * Passing true has no effect; only assigning a non-null string makes the field present. The
     * ruleId, ruleType and extendedInfo versions work the same way.
     */
    public void setChannelIdIsSet(boolean value) {
        if (!value) {
            this.channelId = null;
        }
    }

    @TFieldMetadata(id = 4)
    public String ruleId = null;

    public String getRuleId() {
        return this.ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void unsetRuleId() {
        this.ruleId = null;
    }

    public boolean isSetRuleId() {
        return this.ruleId != null;
    }

    public void setRuleIdIsSet(boolean value) {
        if (!value) {
            this.ruleId = null;
        }
    }

    @TFieldMetadata(id = 5)
    public String ruleType = null;

    public String getRuleType() {
        return this.ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public void unsetRuleType() {
        this.ruleType = null;
    }

    public boolean isSetRuleType() {
        return this.ruleType != null;
    }

    public void setRuleTypeIsSet(boolean value) {
        if (!value) {
            this.ruleType = null;
        }
    }

    @TFieldMetadata(id = 6, isSetIndex = RecordingMetadata.__RULEPRIORITY_ISSET_ID)
    public int rulePriority;

    public int getRulePriority() {
        return this.rulePriority;
    }

    public void setRulePriority(int rulePriority) {
        this.rulePriority = rulePriority;
        setRulePriorityIsSet(true);
    }

    public void unsetRulePriority() {
        this.__isset_vector[RecordingMetadata.__RULEPRIORITY_ISSET_ID] = false;
    }

    public boolean isSetRulePriority() {
        return  this.__isset_vector[RecordingMetadata.__RULEPRIORITY_ISSET_ID];
    }

    public void setRulePriorityIsSet(boolean value) {
        this.__isset_vector[RecordingMetadata.__RULEPRIORITY_ISSET_ID] = value;
    }

    @TFieldMetadata(id = 7, isSetIndex = RecordingMetadata.__KEEPUNTIL_ISSET_ID)
    public long keepUntil;

    public long getKeepUntil() {
        return this.keepUntil;
    }

    public void setKeepUntil(long keepUntil) {
        this.keepUntil = keepUntil;
        setKeepUntilIsSet(true);
    }

    public void unsetKeepUntil() {
        this.__isset_vector[RecordingMetadata.__KEEPUNTIL_ISSET_ID] = false;
    }

    public boolean isSetKeepUntil() {
        return  this.__isset_vector[RecordingMetadata.__KEEPUNTIL_ISSET_ID];
    }

    public void setKeepUntilIsSet(boolean value) {
        this.__isset_vector[RecordingMetadata.__KEEPUNTIL_ISSET_ID] = value;
    }

    @TFieldMetadata(id = 8, isSetIndex = RecordingMetadata.__KEEPFOREVER_ISSET_ID)
    public boolean keepForever;

    public boolean isKeepForever() {
        return this.keepForever;
    }

    public void setKeepForever(boolean keepForever) {
        this.keepForever = keepForever;
        setKeepForeverIsSet(true);
    }

    public void unsetKeepForever() {
        this.__isset_vector[RecordingMetadata.__KEEPFOREVER_ISSET_ID] = false;
    }

    public boolean isSetKeepForever() {
        return  this.__isset_vector[RecordingMetadata.__KEEPFOREVER_ISSET_ID];
    }

    public void setKeepForeverIsSet(boolean value) {
        this.__isset_vector[RecordingMetadata.__KEEPFOREVER_ISSET_ID] = value;
    }

    /**
     * Presence means non-null, so an empty map is present, and equals tells it apart from a null
     * map.
     */
    @TFieldMetadata(id = 9)
    public Map<String,String> extendedInfo = null;

    /**
     * Returns 0 both for a null map and for an empty one, so callers cannot use it to test
     * presence.
     */
    public int getExtendedInfoSize() {
        return (this.extendedInfo == null) ? 0 : this.extendedInfo.size();
    }

    /**
     * Creates the HashMap on first use, which also makes the field present; a repeated key
     * replaces the earlier value.
     */
    public void putToExtendedInfo(String key, String val) {
        if (this.extendedInfo == null) {
            this.extendedInfo = new HashMap<String,String>();
        }
        this.extendedInfo.put(key, val);
    }

    public Map<String,String> getExtendedInfo() {
        return this.extendedInfo;
    }

    /**
     * Keeps the caller's map reference, so later changes the caller makes to that map show up in
     * this object.
     */
    public void setExtendedInfo(Map<String,String> extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    public void unsetExtendedInfo() {
        this.extendedInfo = null;
    }

    public boolean isSetExtendedInfo() {
        return this.extendedInfo != null;
    }

    public void setExtendedInfoIsSet(boolean value) {
        if (!value) {
            this.extendedInfo = null;
        }
    }

    /**
     * Any argument that is not a RecordingMetadata compares unequal; the rest go to the typed
     * overload.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof RecordingMetadata)
            return this.equals((RecordingMetadata)that);
        return false;
    }

    public boolean equals(RecordingMetadata that) {
        if (that == null) {
            return false;
        }

        // The presence values for primitive fields are the constant true, so the stored values are
        // compared whatever the flags say: an instance with startPadTime unset and equal to 0
        // equals one where it was set to 0.
        boolean this_present_startPadTime = true;
        boolean that_present_startPadTime = true;
        if (this_present_startPadTime || that_present_startPadTime) {
            if (!(this_present_startPadTime && that_present_startPadTime)) {
                return false;
            }
            if (this.startPadTime != that.startPadTime) {
                return false;
            }
        }

        boolean this_present_endPadTime = true;
        boolean that_present_endPadTime = true;
        if (this_present_endPadTime || that_present_endPadTime) {
            if (!(this_present_endPadTime && that_present_endPadTime)) {
                return false;
            }
            if (this.endPadTime != that.endPadTime) {
                return false;
            }
        }

        // Two null strings count as equal and exactly one null as unequal; String.equals runs only
        // when both are non-null.
        boolean this_present_channelId = true && (this.getChannelId() != null);
        boolean that_present_channelId = true && (that.getChannelId() != null);
        if (this_present_channelId || that_present_channelId) {
            if (!(this_present_channelId && that_present_channelId)) {
                return false;
            }
            if (!this.channelId.equals(that.channelId)) {
                return false;
            }
        }

        boolean this_present_ruleId = true && (this.getRuleId() != null);
        boolean that_present_ruleId = true && (that.getRuleId() != null);
        if (this_present_ruleId || that_present_ruleId) {
            if (!(this_present_ruleId && that_present_ruleId)) {
                return false;
            }
            if (!this.ruleId.equals(that.ruleId)) {
                return false;
            }
        }

        boolean this_present_ruleType = true && (this.getRuleType() != null);
        boolean that_present_ruleType = true && (that.getRuleType() != null);
        if (this_present_ruleType || that_present_ruleType) {
            if (!(this_present_ruleType && that_present_ruleType)) {
                return false;
            }
            if (!this.ruleType.equals(that.ruleType)) {
                return false;
            }
        }

        boolean this_present_rulePriority = true;
        boolean that_present_rulePriority = true;
        if (this_present_rulePriority || that_present_rulePriority) {
            if (!(this_present_rulePriority && that_present_rulePriority)) {
                return false;
            }
            if (this.rulePriority != that.rulePriority) {
                return false;
            }
        }

        boolean this_present_keepUntil = true;
        boolean that_present_keepUntil = true;
        if (this_present_keepUntil || that_present_keepUntil) {
            if (!(this_present_keepUntil && that_present_keepUntil)) {
                return false;
            }
            if (this.keepUntil != that.keepUntil) {
                return false;
            }
        }

        boolean this_present_keepForever = true;
        boolean that_present_keepForever = true;
        if (this_present_keepForever || that_present_keepForever) {
            if (!(this_present_keepForever && that_present_keepForever)) {
                return false;
            }
            if (this.keepForever != that.keepForever) {
                return false;
            }
        }

        // Map.equals compares entries regardless of insertion order.
        boolean this_present_extendedInfo = true && (this.getExtendedInfo() != null);
        boolean that_present_extendedInfo = true && (that.getExtendedInfo() != null);
        if (this_present_extendedInfo || that_present_extendedInfo) {
            if (!(this_present_extendedInfo && that_present_extendedInfo)) {
                return false;
            }
            if (!this.extendedInfo.equals(that.extendedInfo)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Appends a presence boolean before each value under the same rules as equals: it is
        // always true for primitives and true for references only when non-null.
        HashCodeBuilder hcb = new HashCodeBuilder();

        boolean present_startPadTime = true;
        hcb.append(present_startPadTime);
        if (present_startPadTime)
            hcb.append(startPadTime);
        boolean present_endPadTime = true;
        hcb.append(present_endPadTime);
        if (present_endPadTime)
            hcb.append(endPadTime);
        boolean present_channelId = true && (getChannelId() != null);
        hcb.append(present_channelId);
        if (present_channelId)
            hcb.append(channelId);
        boolean present_ruleId = true && (getRuleId() != null);
        hcb.append(present_ruleId);
        if (present_ruleId)
            hcb.append(ruleId);
        boolean present_ruleType = true && (getRuleType() != null);
        hcb.append(present_ruleType);
        if (present_ruleType)
            hcb.append(ruleType);
        boolean present_rulePriority = true;
        hcb.append(present_rulePriority);
        if (present_rulePriority)
            hcb.append(rulePriority);
        boolean present_keepUntil = true;
        hcb.append(present_keepUntil);
        if (present_keepUntil)
            hcb.append(keepUntil);
        boolean present_keepForever = true;
        hcb.append(present_keepForever);
        if (present_keepForever)
            hcb.append(keepForever);
        boolean present_extendedInfo = true && (getExtendedInfo() != null);
        hcb.append(present_extendedInfo);
        if (present_extendedInfo)
            hcb.append(extendedInfo);

        return hcb.toHashCode();
    }

    /**
     * otherObject must be non-null, because getClass is called on it. Objects of another class are
     * ordered by class name. Otherwise the fields are compared in field-id order, and the first
     * difference decides.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        int lastComparison = 0;
        RecordingMetadata other = (RecordingMetadata)otherObject;

        // The flag is compared first; TBaseHelper orders false before true, so an instance with
        // startPadTime unset sorts before one with it set, whatever the two values are.
        lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Since the flags matched above, the values are compared only when both are set.
        if (__isset_vector[0]) {
            lastComparison = TBaseHelper.compareTo(this.startPadTime, other.startPadTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = TBaseHelper.compareTo(__isset_vector[1], other.__isset_vector[1]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[1]) {
            lastComparison = TBaseHelper.compareTo(this.endPadTime, other.endPadTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        // Non-null is ranked the same way, so an absent string sorts before any present one.
        lastComparison = TBaseHelper.compareTo(this.getChannelId() != null, other.getChannelId() != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.getChannelId() != null) {
            lastComparison = TBaseHelper.compareTo(this.channelId, other.channelId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = TBaseHelper.compareTo(this.getRuleId() != null, other.getRuleId() != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.getRuleId() != null) {
            lastComparison = TBaseHelper.compareTo(this.ruleId, other.ruleId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = TBaseHelper.compareTo(this.getRuleType() != null, other.getRuleType() != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.getRuleType() != null) {
            lastComparison = TBaseHelper.compareTo(this.ruleType, other.ruleType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = TBaseHelper.compareTo(__isset_vector[2], other.__isset_vector[2]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[2]) {
            lastComparison = TBaseHelper.compareTo(this.rulePriority, other.rulePriority);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = TBaseHelper.compareTo(__isset_vector[3], other.__isset_vector[3]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[3]) {
            lastComparison = TBaseHelper.compareTo(this.keepUntil, other.keepUntil);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = TBaseHelper.compareTo(__isset_vector[4], other.__isset_vector[4]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[4]) {
            lastComparison = TBaseHelper.compareTo(this.keepForever, other.keepForever);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = TBaseHelper.compareTo(this.getExtendedInfo() != null, other.getExtendedInfo() != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.getExtendedInfo() != null) {
            lastComparison = TBaseHelper.compareTo(this.extendedInfo, other.extendedInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        return 0;
    }

    /**
     * Performs no checks, so any mix of set and unset fields passes.
     */
    public void validate() throws TException {
    }

    /**
     * Primitive values are printed even when their flags are off, and extendedInfo is left out
     * entirely when null. For example, a fresh instance prints RecordingMetadata(startPadTime:0,
     * endPadTime:0, channelId:null, ruleId:null, ruleType:null, rulePriority:0, keepUntil:0,
     * keepForever:false).
     */
    public String toString() {
        StringBuffer ret = new StringBuffer("RecordingMetadata(");

        ret.append("startPadTime:");
        ret.append(startPadTime);

        ret.append(", ");

        ret.append("endPadTime:");
        ret.append(endPadTime);

        ret.append(", ");

        ret.append("channelId:");
        if (this.channelId == null) {
            ret.append("null");
        } else {
            ret.append(this.channelId);
        }

        ret.append(", ");

        ret.append("ruleId:");
        if (this.ruleId == null) {
            ret.append("null");
        } else {
            ret.append(this.ruleId);
        }

        ret.append(", ");

        ret.append("ruleType:");
        if (this.ruleType == null) {
            ret.append("null");
        } else {
            ret.append(this.ruleType);
        }

        ret.append(", ");

        ret.append("rulePriority:");
        ret.append(rulePriority);

        ret.append(", ");

        ret.append("keepUntil:");
        ret.append(keepUntil);

        ret.append(", ");

        ret.append("keepForever:");
        ret.append(keepForever);

        if (this.extendedInfo != null) {
            ret.append(", ");
            ret.append("extendedInfo:");
            if (this.extendedInfo == null) {
                ret.append("null");
            } else {
                ret.append(this.extendedInfo);
            }
        }

        ret.append(")");

        return ret.toString();
    }

    /**
     * Presence flags for the five primitive fields, indexed by the ISSET_ID constants; every
     * constructor path allocates it with length 5 before any flag is written.
     */
    private boolean[] __isset_vector;

}
