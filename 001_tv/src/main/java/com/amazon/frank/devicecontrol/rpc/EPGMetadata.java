/*
 * Holds one program-guide entry as a Thrift-style struct whose six public fields carry the wire
 * ids given in their TFieldMetadata annotations. The two long times record presence in a private
 * flag array indexed by the isSetIndex constants, while the string and map fields count as present
 * exactly when non-null. Callers build an instance through a constructor or the setters, and
 * equals, hashCode, compareTo and toString then read the fields in id order. deepCopy goes through
 * the copy constructor, so a copy never shares its extended-info map with the original.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

public class EPGMetadata {

    /**
     * Slot in __isset_vector that records whether programStartTime was assigned; the field's
     * annotation names the same index.
     */
    private static final int __PROGRAMSTARTTIME_ISSET_ID = 0;

    /**
     * Slot in __isset_vector for programEndTime, matching that field's isSetIndex.
     */
    private static final int __PROGRAMENDTIME_ISSET_ID = 1;

    @TFieldMetadata(id = 1, isSetIndex = __PROGRAMSTARTTIME_ISSET_ID)
    public long programStartTime;

    @TFieldMetadata(id = 2, isSetIndex = __PROGRAMENDTIME_ISSET_ID)
    public long programEndTime;

    @TFieldMetadata(id = 3)
    public String programId;

    @TFieldMetadata(id = 4)
    public String programTitle;

    @TFieldMetadata(id = 5)
    public Map<String, String> extendedInfo;

    @TFieldMetadata(id = 6)
    public String airdate;

    /**
     * Presence flags for the two primitive fields, which cannot use null to mean absent; there is
     * one slot per isSetIndex constant, so its length must grow if another primitive field gets a
     * flag.
     */
    private boolean[] __isset_vector = new boolean[2];

    /**
     * Starts programStartTime at 1 rather than 0 but leaves both flags false, so a fresh instance
     * reports the start time as unset while getProgramStartTime returns 1; programEndTime keeps
     * the Java default of 0.
     */
    public EPGMetadata() {
        this.programStartTime = 1L;
    }

    /**
     * Sets both time flags because the times are passed explicitly, and leaves airdate null; the
     * map argument is stored as given, not copied, so later changes to it show through this
     * object.
     */
    public EPGMetadata(long programStartTime, long programEndTime, String programId,
            String programTitle, Map<String, String> extendedInfo) {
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
     * Copies the flags into a fresh array so the two instances never share presence state.
     */
    public EPGMetadata(EPGMetadata other) {
        this.__isset_vector = new boolean[2];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0,
                other.__isset_vector.length);
        this.programStartTime = other.programStartTime;
        this.programEndTime = other.programEndTime;
        if (other.programId != null) {
            this.programId = other.programId;
        }
        if (other.programTitle != null) {
            this.programTitle = other.programTitle;
        }
        if (other.extendedInfo != null) {
            // Builds a new HashMap so that puts on the copy do not reach the original; the String
            // keys and values themselves are reused as is.
            Map<String, String> __this__extendedInfo = new HashMap<String, String>();
            for (Map.Entry<String, String> other_element : other.extendedInfo.entrySet()) {
                String other_element_key = other_element.getKey();
                String other_element_value = other_element.getValue();
                String __this__extendedInfo_copy_key = other_element_key;
                String __this__extendedInfo_copy_value = other_element_value;
                __this__extendedInfo.put(__this__extendedInfo_copy_key,
                        __this__extendedInfo_copy_value);
            }
            this.extendedInfo = __this__extendedInfo;
        }
        if (other.airdate != null) {
            this.airdate = other.airdate;
        }
    }

    public EPGMetadata deepCopy() {
        return new EPGMetadata(this);
    }

    /**
     * Resets the values to those the no-arg constructor gives: start time 1, end time 0 with its
     * flag cleared, and every reference field null.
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

    public long getProgramStartTime() {
        return this.programStartTime;
    }

    public void setProgramStartTime(long programStartTime) {
        this.programStartTime = programStartTime;
        this.__isset_vector[__PROGRAMSTARTTIME_ISSET_ID] = true;
    }

    /**
     * Clears only the flag; the stored value stays, and equals and hashCode still compare it.
     */
    public void unsetProgramStartTime() {
        this.__isset_vector[__PROGRAMSTARTTIME_ISSET_ID] = false;
    }

    public boolean isSetProgramStartTime() {
        return this.__isset_vector[__PROGRAMSTARTTIME_ISSET_ID];
    }

    /**
     * Changes the flag without touching the value, so passing true marks whatever value is stored
     * as present.
     */
    public void setProgramStartTimeIsSet(boolean value) {
        this.__isset_vector[__PROGRAMSTARTTIME_ISSET_ID] = value;
    }

    public long getProgramEndTime() {
        return this.programEndTime;
    }

    public void setProgramEndTime(long programEndTime) {
        this.programEndTime = programEndTime;
        this.__isset_vector[__PROGRAMENDTIME_ISSET_ID] = true;
    }

    public void unsetProgramEndTime() {
        this.__isset_vector[__PROGRAMENDTIME_ISSET_ID] = false;
    }

    public boolean isSetProgramEndTime() {
        return this.__isset_vector[__PROGRAMENDTIME_ISSET_ID];
    }

    public void setProgramEndTimeIsSet(boolean value) {
        this.__isset_vector[__PROGRAMENDTIME_ISSET_ID] = value;
    }

    public String getProgramId() {
        return this.programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void unsetProgramId() {
        this.programId = null;
    }

    public boolean isSetProgramId() {
        return this.programId != null;
    }

    /**
     * Presence of programId follows nullness, so passing true does nothing; only false has an
     * effect, by dropping the value.
     */
    public void setProgramIdIsSet(boolean value) {
        if (!value) {
            this.programId = null;
        }
    }

    public String getProgramTitle() {
        return this.programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public void unsetProgramTitle() {
        this.programTitle = null;
    }

    public boolean isSetProgramTitle() {
        return this.programTitle != null;
    }

    public void setProgramTitleIsSet(boolean value) {
        if (!value) {
            this.programTitle = null;
        }
    }

    /**
     * Reports 0 when the map is absent, so callers need not null-check before reading the size.
     */
    public int getExtendedInfoSize() {
        return (this.extendedInfo == null) ? 0 : this.extendedInfo.size();
    }

    /**
     * Creates a HashMap on first use, so calling this on a fresh instance makes extendedInfo
     * present; an existing key has its value replaced.
     */
    public void putToExtendedInfo(String key, String val) {
        if (this.extendedInfo == null) {
            this.extendedInfo = new HashMap<String, String>();
        }
        this.extendedInfo.put(key, val);
    }

    /**
     * Returns the stored map itself, so changes made through it alter this object.
     */
    public Map<String, String> getExtendedInfo() {
        return this.extendedInfo;
    }

    public void setExtendedInfo(Map<String, String> extendedInfo) {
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

    public String getAirdate() {
        return this.airdate;
    }

    public void setAirdate(String airdate) {
        this.airdate = airdate;
    }

    public void unsetAirdate() {
        this.airdate = null;
    }

    public boolean isSetAirdate() {
        return this.airdate != null;
    }

    public void setAirdateIsSet(boolean value) {
        if (!value) {
            this.airdate = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        // Delegates to the typed overload for this class and its subclasses; any other type yields
        // false.
        if (that instanceof EPGMetadata)
            return this.equals((EPGMetadata) that);
        return false;
    }

    public boolean equals(EPGMetadata that) {
        if (that == null) {
            return false;
        }
        // The two times are compared by value whether or not their flags are set, so an unset time
        // still decides equality.
        if (this.programStartTime != that.programStartTime)
            return false;
        if (this.programEndTime != that.programEndTime)
            return false;
        // The true && prefix does not change the result. For each reference field, both absent
        // counts as equal, exactly one present as unequal, and both present falls to String or Map
        // equals; for example programId "a" against null returns false here.
        boolean this_present_programId = true && this.isSetProgramId();
        boolean that_present_programId = true && that.isSetProgramId();
        if (this_present_programId || that_present_programId) {
            if (!(this_present_programId && that_present_programId))
                return false;
            if (!this.programId.equals(that.programId))
                return false;
        }
        boolean this_present_programTitle = true && this.isSetProgramTitle();
        boolean that_present_programTitle = true && that.isSetProgramTitle();
        if (this_present_programTitle || that_present_programTitle) {
            if (!(this_present_programTitle && that_present_programTitle))
                return false;
            if (!this.programTitle.equals(that.programTitle))
                return false;
        }
        boolean this_present_extendedInfo = true && this.isSetExtendedInfo();
        boolean that_present_extendedInfo = true && that.isSetExtendedInfo();
        if (this_present_extendedInfo || that_present_extendedInfo) {
            if (!(this_present_extendedInfo && that_present_extendedInfo))
                return false;
            if (!this.extendedInfo.equals(that.extendedInfo))
                return false;
        }
        boolean this_present_airdate = true && this.isSetAirdate();
        boolean that_present_airdate = true && that.isSetAirdate();
        if (this_present_airdate || that_present_airdate) {
            if (!(this_present_airdate && that_present_airdate))
                return false;
            if (!this.airdate.equals(that.airdate))
                return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: the times are hashed unconditionally behind a constant true, and each
        // reference field adds its presence flag and, only when present, its value, so objects
        // equal under equals hash alike.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(true);
        builder.append(programStartTime);
        builder.append(true);
        builder.append(programEndTime);
        boolean present_programId = true && (isSetProgramId());
        builder.append(present_programId);
        if (present_programId)
            builder.append(programId);
        boolean present_programTitle = true && (isSetProgramTitle());
        builder.append(present_programTitle);
        if (present_programTitle)
            builder.append(programTitle);
        boolean present_extendedInfo = true && (isSetExtendedInfo());
        builder.append(present_extendedInfo);
        if (present_extendedInfo)
            builder.append(extendedInfo);
        boolean present_airdate = true && (isSetAirdate());
        builder.append(present_airdate);
        if (present_airdate)
            builder.append(airdate);
        return builder.toHashCode();
    }

    /**
     * Orders field by field in id order, first by presence flag and then, only when this side's
     * flag is set, by value; the first nonzero result wins. Objects of another class are ordered
     * by class name, and a null argument throws NullPointerException from getClass.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        int lastComparison = 0;
        EPGMetadata other = (EPGMetadata) otherObject;
        // Unlike equals, the times are read through their flags, so two instances whose flags are
        // both false compare as 0 here even if the stored times differ.
        lastComparison = TBaseHelper.compareTo(this.__isset_vector[0],
                other.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[0]) {
            lastComparison = TBaseHelper.compareTo(this.programStartTime, other.programStartTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.__isset_vector[1],
                other.__isset_vector[1]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[1]) {
            lastComparison = TBaseHelper.compareTo(this.programEndTime, other.programEndTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetProgramId(),
                other.isSetProgramId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetProgramId()) {
            lastComparison = TBaseHelper.compareTo(this.programId, other.programId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetProgramTitle(),
                other.isSetProgramTitle());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetProgramTitle()) {
            lastComparison = TBaseHelper.compareTo(this.programTitle, other.programTitle);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetExtendedInfo(),
                other.isSetExtendedInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetExtendedInfo()) {
            lastComparison = TBaseHelper.compareTo(this.extendedInfo, other.extendedInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.isSetAirdate(), other.isSetAirdate());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetAirdate()) {
            lastComparison = TBaseHelper.compareTo(this.airdate, other.airdate);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        // With no fields set this yields EPGMetadata(programStartTime:1, programEndTime:0,
        // programId:null, programTitle:null, extendedInfo:null); the times print even when unset.
        StringBuffer ret = new StringBuffer("EPGMetadata(");
        ret.append("programStartTime:");
        ret.append(this.programStartTime);
        ret.append(", ");
        ret.append("programEndTime:");
        ret.append(this.programEndTime);
        ret.append(", ");
        ret.append("programId:");
        if (this.programId == null) {
            ret.append("null");
        } else {
            ret.append(this.programId);
        }
        ret.append(", ");
        ret.append("programTitle:");
        if (this.programTitle == null) {
            ret.append("null");
        } else {
            ret.append(this.programTitle);
        }
        ret.append(", ");
        ret.append("extendedInfo:");
        if (this.extendedInfo == null) {
            ret.append("null");
        } else {
            ret.append(this.extendedInfo);
        }
        // airdate is left out entirely, separator included, whenever it is null, unlike the other
        // fields, which print null.
        if (isSetAirdate()) {
            ret.append(", ");
            ret.append("airdate:");
            if (this.airdate == null) {
                ret.append("null");
            } else {
                ret.append(this.airdate);
            }
        }
        ret.append(")");
        return ret.toString();
    }

    /**
     * Performs no checks, so it never throws; no field is required.
     */
    public void validate() throws TException {
    }

}
