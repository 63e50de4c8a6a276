/*
 * Holds one program's guide data as a Thrift-style struct with six optional fields: two long
 * times, an id, a title, a string map of extra info and an airdate. A long can't be null, so each
 * long has a slot in a private boolean vector that records whether it was assigned. The reference
 * fields count as present when non-null. Setters, unsetters and the copy constructor keep these
 * presence rules, and equals, hashCode, compareTo and toString walk the fields in id order.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are public, so callers can write them directly; assigning a long that way leaves its
 * isset slot unchanged, unlike the setters.
 */
public class EPGMetadata
{
    /**
     * id is the field's wire number; isSetIndex names the slot in __isset_vector that records
     * whether this long was assigned.
     */
    @TFieldMetadata(id=1, isSetIndex=0)
    public long programStartTime;
    @TFieldMetadata(id=2, isSetIndex=1)
    public long programEndTime;
    /**
     * Reference fields carry no isSetIndex: each one counts as present exactly when it is
     * non-null.
     */
    @TFieldMetadata(id=3)
    public String programId;
    @TFieldMetadata(id=4)
    public String programTitle;
    /**
     * May be null; putToExtendedInfo creates a HashMap on first use.
     */
    @TFieldMetadata(id=5)
    public Map<String, String> extendedInfo;
    @TFieldMetadata(id=6)
    public String airdate;

    private static final int __PROGRAMSTARTTIME_ISSET_ID = 0;
    private static final int __PROGRAMENDTIME_ISSET_ID = 1;
    /**
     * Two slots, indexed by the constants above: slot 0 for the start time, slot 1 for the end
     * time. Both start false.
     */
    private boolean[] __isset_vector = new boolean[2];

    /**
     * The start time begins at 1 but its isset slot stays false, so getProgramStartTime() returns
     * 1 while isSetProgramStartTime() returns false. The end time keeps the Java default of 0.
     */
    public EPGMetadata() {
        this.programStartTime = 1L;
    }

    /**
     * Marks both longs as set. airdate is not a parameter and stays null. The map is stored as
     * given, so later changes made through the caller's reference show up here.
     */
    public EPGMetadata(long programStartTime, long programEndTime, String programId, String programTitle, Map<String, String> extendedInfo)
    {
        this();
        this.programStartTime = programStartTime;
        this.__isset_vector[__PROGRAMSTARTTIME_ISSET_ID] = true;
        this.programEndTime = programEndTime;
        this.__isset_vector[__PROGRAMENDTIME_ISSET_ID] = true;
        this.programId = programId;
        this.programTitle = programTitle;
        this.extendedInfo = extendedInfo;
    }

    /**
     * Copies presence bits and values. Strings are immutable and are shared. The map is rebuilt,
     * so the two objects don't share map state. A null field in other stays null here.
     */
    public EPGMetadata(EPGMetadata other)
    {
        // Copies all slots (two) so the copy reports the same isset state for both longs.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.programStartTime = other.programStartTime;

        this.programEndTime = other.programEndTime;

        if (other.programId != null) {
            this.programId = other.programId;
        }
        if (other.programTitle != null) {
            this.programTitle = other.programTitle;
        }
        if (other.extendedInfo != null) {
            // A fresh HashMap means a later put on either object does not appear in the other. The
            // key and value entries still refer to the same String objects.
            Map<String, String> __this__extendedInfo = new HashMap();
            for (Map.Entry<String, String> other_element : other.extendedInfo.entrySet()) {
                String other_element_key = other_element.getKey();
                String other_element_value = other_element.getValue();

                String __this__extendedInfo_copy_key = other_element_key;

                String __this__extendedInfo_copy_value = other_element_value;

                __this__extendedInfo.put(__this__extendedInfo_copy_key, __this__extendedInfo_copy_value);
            }
            this.extendedInfo = __this__extendedInfo;
        }
        if (other.airdate != null) {
            this.airdate = other.airdate;
        }
    }

    /**
     * Delegates to the copy constructor, so it follows the same copying rules: a new map, shared
     * strings.
     */
    public EPGMetadata deepCopy()
    {
        return new EPGMetadata(this);
    }

    /**
     * The start time goes back to 1 and only its value is reset here. The end time's isset slot is
     * also cleared before its value goes back to 0. Reference fields become null, which makes them
     * unset.
     */
    public void clear() {
        this.programStartTime = 1L;
        setProgramEndTimeIsSet(false);
        this.programEndTime = 0L;
        this.programId = null;
        this.programTitle = null;
        this.extendedInfo = null;
        this.airdate = null;
    }

    public long getProgramStartTime()
    {
        return this.programStartTime;
    }

    /**
     * Assigning through the setter is what marks the long as present for compareTo and
     * isSetProgramStartTime.
     */
    public void setProgramStartTime(long programStartTime) {
        this.programStartTime = programStartTime;
        this.__isset_vector[__PROGRAMSTARTTIME_ISSET_ID] = true;
    }

    /**
     * Clears only the flag. The stored value is kept, so the getter still returns it.
     */
    public void unsetProgramStartTime()
    {
        this.__isset_vector[__PROGRAMSTARTTIME_ISSET_ID] = false;
    }

    public boolean isSetProgramStartTime()
    {
        return this.__isset_vector[__PROGRAMSTARTTIME_ISSET_ID];
    }

    /**
     * Changes the flag without touching the value; true marks whatever value is currently held as
     * present.
     */
    public void setProgramStartTimeIsSet(boolean value) {
        this.__isset_vector[__PROGRAMSTARTTIME_ISSET_ID] = value;
    }

    public long getProgramEndTime()
    {
        return this.programEndTime;
    }

    public void setProgramEndTime(long programEndTime) {
        this.programEndTime = programEndTime;
        this.__isset_vector[__PROGRAMENDTIME_ISSET_ID] = true;
    }

    public void unsetProgramEndTime()
    {
        this.__isset_vector[__PROGRAMENDTIME_ISSET_ID] = false;
    }

    public boolean isSetProgramEndTime()
    {
        return this.__isset_vector[__PROGRAMENDTIME_ISSET_ID];
    }

    public void setProgramEndTimeIsSet(boolean value) {
        this.__isset_vector[__PROGRAMENDTIME_ISSET_ID] = value;
    }

    public String getProgramId()
    {
        return this.programId;
    }

    /**
     * Presence of programId follows the value: null means unset.
     */
    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void unsetProgramId()
    {
        this.programId = null;
    }

    public boolean isSetProgramId()
    {
        return this.programId != null;
    }

    /**
     * Passing true has no effect, because a reference field only becomes set by assigning a
     * non-null value.
     */
    public void setProgramIdIsSet(boolean value) {
        if (!value)
            this.programId = null;
    }

    public String getProgramTitle()
    {
        return this.programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public void unsetProgramTitle()
    {
        this.programTitle = null;
    }

    public boolean isSetProgramTitle()
    {
        return this.programTitle != null;
    }

    public void setProgramTitleIsSet(boolean value) {
        if (!value)
            this.programTitle = null;
    }

    /**
     * Returns 0 both when the map is null and when it is empty.
     */
    public int getExtendedInfoSize()
    {
        return this.extendedInfo == null ? 0 : this.extendedInfo.size();
    }

    /**
     * Creates the map on first call. Putting an existing key replaces its value, so the size grows
     * only for new keys.
     */
    public void putToExtendedInfo(String key, String val) {
        if (this.extendedInfo == null) {
            this.extendedInfo = new HashMap();
        }
        this.extendedInfo.put(key, val);
    }

    /**
     * Returns the held map itself, not a copy, so changes through it change this object. The
     * result may be null.
     */
    public Map<String, String> getExtendedInfo()
    {
        return this.extendedInfo;
    }

    public void setExtendedInfo(Map<String, String> extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    public void unsetExtendedInfo()
    {
        this.extendedInfo = null;
    }

    public boolean isSetExtendedInfo()
    {
        return this.extendedInfo != null;
    }

    public void setExtendedInfoIsSet(boolean value) {
        if (!value)
            this.extendedInfo = null;
    }

    public String getAirdate()
    {
        return this.airdate;
    }

    public void setAirdate(String airdate) {
        this.airdate = airdate;
    }

    public void unsetAirdate()
    {
        this.airdate = null;
    }

    public boolean isSetAirdate()
    {
        return this.airdate != null;
    }

    public void setAirdateIsSet(boolean value) {
        if (!value)
            this.airdate = null;
    }

    /**
     * Any non-EPGMetadata argument, including null, gives false. Otherwise it defers to the typed
     * overload.
     */
    public boolean equals(Object that)
    {
        if (that == null) {
            return false;
        }
        if ((that instanceof EPGMetadata)) {
            return equals((EPGMetadata)that);
        }
        return false;
    }

    /**
     * Compares both longs by value whatever their isset slots say. For each reference field, both
     * null counts as equal, one null as unequal, and otherwise equals() decides. Example: two
     * objects from the no-arg constructor compare equal, since both hold start 1, end 0 and all
     * nulls.
     */
    public boolean equals(EPGMetadata that)
    {
        if (that == null) {
            return false;
        }
        // Presence is fixed at true for the longs, so the early return on mismatched presence can
        // never fire for them and only the value check matters.
        boolean this_present_programStartTime = true;
        boolean that_present_programStartTime = true;
        if ((this_present_programStartTime) || (that_present_programStartTime)) {
            if ((!this_present_programStartTime) || (!that_present_programStartTime)) {
                return false;
            }if (this.programStartTime != that.programStartTime) {
                return false;
            }
        }
        boolean this_present_programEndTime = true;
        boolean that_present_programEndTime = true;
        if ((this_present_programEndTime) || (that_present_programEndTime)) {
            if ((!this_present_programEndTime) || (!that_present_programEndTime)) {
                return false;
            }if (this.programEndTime != that.programEndTime) {
                return false;
            }
        }
        boolean this_present_programId = this.programId != null;
        boolean that_present_programId = that.programId != null;
        if ((this_present_programId) || (that_present_programId)) {
            if ((!this_present_programId) || (!that_present_programId)) {
                return false;
            }if (!this.programId.equals(that.programId)) {
                return false;
            }
        }
        boolean this_present_programTitle = this.programTitle != null;
        boolean that_present_programTitle = that.programTitle != null;
        if ((this_present_programTitle) || (that_present_programTitle)) {
            if ((!this_present_programTitle) || (!that_present_programTitle)) {
                return false;
            }if (!this.programTitle.equals(that.programTitle)) {
                return false;
            }
        }
        boolean this_present_extendedInfo = this.extendedInfo != null;
        boolean that_present_extendedInfo = that.extendedInfo != null;
        if ((this_present_extendedInfo) || (that_present_extendedInfo)) {
            if ((!this_present_extendedInfo) || (!that_present_extendedInfo)) {
                return false;
            }if (!this.extendedInfo.equals(that.extendedInfo)) {
                return false;
            }
        }
        boolean this_present_airdate = this.airdate != null;
        boolean that_present_airdate = that.airdate != null;
        if ((this_present_airdate) || (that_present_airdate)) {
            if ((!this_present_airdate) || (!that_present_airdate)) {
                return false;
            }if (!this.airdate.equals(that.airdate)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors equals: for each field in id order it appends a presence flag and then the value
     * when present. The longs always contribute, so objects that are equal build the same sequence
     * and get the same hash.
     */
    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_programStartTime = true;
        builder.append(present_programStartTime);
        if (present_programStartTime) {
            builder.append(this.programStartTime);
        }

        boolean present_programEndTime = true;
        builder.append(present_programEndTime);
        if (present_programEndTime) {
            builder.append(this.programEndTime);
        }

        boolean present_programId = this.programId != null;
        builder.append(present_programId);
        if (present_programId) {
            builder.append(this.programId);
        }

        boolean present_programTitle = this.programTitle != null;
        builder.append(present_programTitle);
        if (present_programTitle) {
            builder.append(this.programTitle);
        }

        boolean present_extendedInfo = this.extendedInfo != null;
        builder.append(present_extendedInfo);
        if (present_extendedInfo) {
            builder.append(this.extendedInfo);
        }

        boolean present_airdate = this.airdate != null;
        builder.append(present_airdate);
        if (present_airdate) {
            builder.append(this.airdate);
        }
        return builder.toHashCode();
    }

    /**
     * Orders by class name when the classes differ. A null argument throws NullPointerException
     * from getClass(). Otherwise, for each field in id order, it compares presence first and then
     * the value, and returns the first non-zero result.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        EPGMetadata other = (EPGMetadata)otherObject;
        int lastComparison = 0;

        // For the longs, presence here comes from the isset slots, not from the always-true flags
        // used in equals.
        lastComparison = TBaseHelper.compareTo(this.__isset_vector[__PROGRAMSTARTTIME_ISSET_ID], other.__isset_vector[__PROGRAMSTARTTIME_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Only this side's flag is tested, because reaching this line means both flags were equal.
        if (__isset_vector[__PROGRAMSTARTTIME_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.programStartTime, other.programStartTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.__isset_vector[__PROGRAMENDTIME_ISSET_ID], other.__isset_vector[__PROGRAMENDTIME_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__PROGRAMENDTIME_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.programEndTime, other.programEndTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Comparing the booleans first means two objects that differ only in whether programId is
        // null are ordered without dereferencing null.
        lastComparison = TBaseHelper.compareTo(this.programId != null, other.programId != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.programId != null) {
            lastComparison = TBaseHelper.compareTo(this.programId, other.programId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.programTitle != null, other.programTitle != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.programTitle != null) {
            lastComparison = TBaseHelper.compareTo(this.programTitle, other.programTitle);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.extendedInfo != null, other.extendedInfo != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.extendedInfo != null) {
            lastComparison = TBaseHelper.compareTo(this.extendedInfo, other.extendedInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.airdate != null, other.airdate != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.airdate != null) {
            lastComparison = TBaseHelper.compareTo(this.airdate, other.airdate);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Example: a no-arg instance prints EPGMetadata(programStartTime:1, programEndTime:0,
     * programId:null, programTitle:null, extendedInfo:null).
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("EPGMetadata(");
        boolean first = true;

        sb.append("programStartTime:");
        sb.append(this.programStartTime);
        first = false;
        // first was just set to false, so the separator is always written. The first five fields
        // always appear, null ones printed as null.
        if (!first) sb.append(", ");
        sb.append("programEndTime:");
        sb.append(this.programEndTime);
        first = false;
        if (!first) sb.append(", ");
        sb.append("programId:");
        if (this.programId == null)
            sb.append("null");
        else {
            sb.append(this.programId);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("programTitle:");
        if (this.programTitle == null)
            sb.append("null");
        else {
            sb.append(this.programTitle);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("extendedInfo:");
        if (this.extendedInfo == null)
            sb.append("null");
        else {
            sb.append(this.extendedInfo);
        }
        first = false;
        // airdate is printed only when non-null; otherwise the airdate entry and its separator are
        // omitted.
        if (isSetAirdate()) {
            if (!first) sb.append(", ");
            sb.append("airdate:");
            if (this.airdate == null)
                sb.append("null");
            else {
                sb.append(this.airdate);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate()
            throws TException
    {
    }
}
