/*
 * Holds the outcome of a schedule-recording request as a Thrift-style structure: an int result
 * code, an instruction id string, a list of conflict groups and a recording instruction. The
 * result code is a primitive, so whether it was assigned is tracked in a one-slot boolean array.
 * Each object field counts as present exactly when it is non-null. The copy constructor and
 * deepCopy rebuild the nested groups and the instruction, so a copy can be changed without
 * touching its source. equals, hashCode and compareTo walk the fields in the same order, checking
 * presence before value.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("all")
public class ScheduleRecordingResult 
{
    /**
     * Index of resultCode's flag in __isset_vector; it matches isSetIndex=0 on the resultCode
     * annotation.
     */
    private static final int __RESULTCODE_ISSET_ID = 0;
    /**
     * One slot is enough because resultCode is the only primitive field. A fresh instance starts
     * with the flag false, so resultCode reads 0 but is reported unset.
     */
    private boolean[] __isset_vector = new boolean[1];
    
    public ScheduleRecordingResult() {
    }
    
    /**
     * isSetIndex links this field to slot 0 of __isset_vector; the object fields below carry no
     * such index because null already marks them absent.
     */
    @TFieldMetadata(id = 1, isSetIndex=0)
    public int resultCode;

    @TFieldMetadata(id = 2)
    public String recordingInstructionId;

    /**
     * A null list means the field is absent, while an empty list is present with no groups; equals
     * treats the two as different.
     */
    @TFieldMetadata(id = 3)
    public List<ScheduleRecordingConflictGroup> conflictGroups;

    @TFieldMetadata(id = 4)
    public RecordingInstruction recordingInstruction;
    
    /**
     * Object arguments are stored by reference, not copied, so later changes made by the caller
     * show through. resultCode is marked set even when it is 0.
     */
    public ScheduleRecordingResult(
        int resultCode,
        String recordingInstructionId,
        List<ScheduleRecordingConflictGroup> conflictGroups,
        RecordingInstruction recordingInstruction) 
    {
        this();
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
        this.recordingInstructionId = recordingInstructionId;
        this.conflictGroups = conflictGroups;
        this.recordingInstruction = recordingInstruction;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public ScheduleRecordingResult(ScheduleRecordingResult other) 
    {
        // A new array is allocated rather than sharing other's, so unsetting resultCode on the
        // copy leaves the source's flag alone.
        __isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);

        this.resultCode = other.resultCode;
        // Strings are immutable, so sharing the reference is enough here.
        if (other.recordingInstructionId != null) {
            this.recordingInstructionId = other.recordingInstructionId;
        }
        if (other.conflictGroups != null) {
            // Each group is rebuilt through its own copy constructor, so neither the new list nor
            // its elements are shared with other.
            List<ScheduleRecordingConflictGroup> __this__conflictGroups = new ArrayList<ScheduleRecordingConflictGroup>();
            for (ScheduleRecordingConflictGroup other_element : other.conflictGroups) {
                __this__conflictGroups.add(new ScheduleRecordingConflictGroup(other_element));
            }
            this.conflictGroups = __this__conflictGroups;
        }
        // The instruction is duplicated as well, completing the deep copy of every object field.
        if (other.recordingInstruction != null) {
            this.recordingInstruction = new RecordingInstruction(other.recordingInstruction);
        }
    }

    public ScheduleRecordingResult deepCopy()
    {
        return new ScheduleRecordingResult(this);
    }

    /**
     * Returns the object to the state left by the no-argument constructor: flag off, resultCode 0
     * and every object field null.
     */
    public void clear() 
    {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordingInstructionId = null;
        this.conflictGroups = null;
        this.recordingInstruction = null;
    }

    public int getResultCode()
    {
        return this.resultCode;
    }

    /**
     * Setting 0 still marks the field present, which is how an assigned 0 is told apart from an
     * unset field.
     */
    public void setResultCode(int resultCode) 
    {
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
    }

    /**
     * Only the flag is cleared and resultCode keeps its value. For example, after setResultCode(5)
     * then unsetResultCode(), isSetResultCode() is false but getResultCode() still returns 5.
     */
    public void unsetResultCode() 
    {
        __isset_vector[__RESULTCODE_ISSET_ID] = false;
    }

    // Returns true if field resultCode is set (has been assigned a value) and false otherwise
    public boolean isSetResultCode() 
    {
        return __isset_vector[__RESULTCODE_ISSET_ID];
    }

    public void setResultCodeIsSet(boolean __value) 
    {
        __isset_vector[__RESULTCODE_ISSET_ID] = __value;
    }

    public String getRecordingInstructionId()
    {
        return this.recordingInstructionId;
    }

    public void setRecordingInstructionId(String recordingInstructionId) 
    {
        this.recordingInstructionId = recordingInstructionId;
    }

    public void unsetRecordingInstructionId() 
    {
        this.recordingInstructionId = null;
    }

    // Returns true if field recordingInstructionId is set (has been assigned a value) and false otherwise
    public boolean isSetRecordingInstructionId() 
    {
        return this.recordingInstructionId != null;
    }

    /**
     * Passing true does nothing, because presence follows from the field being non-null; only
     * false has an effect, by nulling the field.
     */
    public void setRecordingInstructionIdIsSet(boolean __value) 
    {
        if (!__value) {
            this.recordingInstructionId = null;
        }
    }

    /**
     * Returns 0 both for an absent list and for an empty one, so use isSetConflictGroups to tell
     * them apart.
     */
    public int getConflictGroupsSize() 
    {
        return (this.conflictGroups == null) ? 0 : this.conflictGroups.size();
    }

    /**
     * Unlike the size getter, this returns null when the list is absent, so callers must check
     * before iterating.
     */
    public Iterator<ScheduleRecordingConflictGroup> getConflictGroupsIterator() 
    {
        return (this.conflictGroups == null) ? null : this.conflictGroups.iterator();
    }

    /**
     * Creates the list on first use, so adding to an absent field makes it present with one
     * element. The element is added as given, without copying.
     */
    public void addToConflictGroups(ScheduleRecordingConflictGroup __element) 
    {
        if (this.conflictGroups == null) {
            this.conflictGroups = new ArrayList<ScheduleRecordingConflictGroup>();
        }
        this.conflictGroups.add(__element);
    }

    public List<ScheduleRecordingConflictGroup> getConflictGroups()
    {
        return this.conflictGroups;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are visible through this
     * object.
     */
    public void setConflictGroups(List<ScheduleRecordingConflictGroup> conflictGroups) 
    {
        this.conflictGroups = conflictGroups;
    }

    public void unsetConflictGroups() 
    {
        this.conflictGroups = null;
    }

    // Returns true if field conflictGroups is set (has been assigned a value) and false otherwise
    public boolean isSetConflictGroups() 
    {
        return this.conflictGroups != null;
    }

    public void setConflictGroupsIsSet(boolean __value) 
    {
        if (!__value) {
            this.conflictGroups = null;
        }
    }

    public RecordingInstruction getRecordingInstruction()
    {
        return this.recordingInstruction;
    }

    public void setRecordingInstruction(RecordingInstruction recordingInstruction) 
    {
        this.recordingInstruction = recordingInstruction;
    }

    public void unsetRecordingInstruction() 
    {
        this.recordingInstruction = null;
    }

    // Returns true if field recordingInstruction is set (has been assigned a value) and false otherwise
    public boolean isSetRecordingInstruction() 
    {
        return this.recordingInstruction != null;
    }

    public void setRecordingInstructionIsSet(boolean __value) 
    {
        if (!__value) {
            this.recordingInstruction = null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object that)
    {
        if (that == null) {
            return false;
        }
        if (that instanceof ScheduleRecordingResult)
            return this.equals((ScheduleRecordingResult) that);
        return false;
    }
    
    /**
     * Fields are compared in declaration order and the first difference returns false. resultCode
     * is compared by value only, so its isset flag plays no part: two objects both holding 0, one
     * set and one unset, are equal here.
     */
    public boolean equals(ScheduleRecordingResult that) 
    {
        if (that == null) {
            return false;
        }

        if (this.resultCode != that.resultCode) {
            return false;
        }

        boolean this_present_recordingInstructionId = true && (this.recordingInstructionId != null);
        boolean that_present_recordingInstructionId = true && (that.recordingInstructionId != null);
        // A field absent on one side and present on the other makes the objects unequal; absent on
        // both counts as a match.
        if (this_present_recordingInstructionId || that_present_recordingInstructionId) {
            if (!(this_present_recordingInstructionId && that_present_recordingInstructionId)) {
                return false;
            }
            if (!this.recordingInstructionId.equals(that.recordingInstructionId)) {
                return false;
            }
        }

        boolean this_present_conflictGroups = true && (this.conflictGroups != null);
        boolean that_present_conflictGroups = true && (that.conflictGroups != null);
        if (this_present_conflictGroups || that_present_conflictGroups) {
            if (!(this_present_conflictGroups && that_present_conflictGroups)) {
                return false;
            }
            // List equality, so the groups must match element by element in the same order.
            if (!this.conflictGroups.equals(that.conflictGroups)) {
                return false;
            }
        }

        boolean this_present_recordingInstruction = true && (this.recordingInstruction != null);
        boolean that_present_recordingInstruction = true && (that.recordingInstruction != null);
        if (this_present_recordingInstruction || that_present_recordingInstruction) {
            if (!(this_present_recordingInstruction && that_present_recordingInstruction)) {
                return false;
            }
            if (!this.recordingInstruction.equals(that.recordingInstruction)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A presence bit is appended before each object field so an absent field hashes differently
     * from a present one. The constant true stands in for resultCode's presence, since resultCode
     * is always included, just as equals ignores its flag.
     */
    @Override
    public int hashCode() 
    {
        HashCodeBuilder hcb = new HashCodeBuilder();

        hcb.append(true);
        hcb.append(resultCode);

        boolean present_recordingInstructionId = true && (recordingInstructionId != null);
        hcb.append(present_recordingInstructionId);
        if (present_recordingInstructionId) {
            hcb.append(recordingInstructionId);
        }

        boolean present_conflictGroups = true && (conflictGroups != null);
        hcb.append(present_conflictGroups);
        if (present_conflictGroups) {
            hcb.append(conflictGroups);
        }

        boolean present_recordingInstruction = true && (recordingInstruction != null);
        hcb.append(present_recordingInstruction);
        if (present_recordingInstruction) {
            hcb.append(recordingInstruction);
        }

        return hcb.toHashCode();
    }

    /**
     * Objects of different classes are ordered by class name, and a null argument throws
     * NullPointerException at getClass. Within this class, fields are compared in declaration
     * order and the first nonzero result is returned.
     */
    public int compareTo(Object otherObject) 
    {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        int lastComparison = 0;
        ScheduleRecordingResult other = (ScheduleRecordingResult)otherObject;

        // Unlike equals, the isset flag is compared first. Because false sorts below true, an
        // object with resultCode unset comes before one with it set, whatever the values.
        lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[0]) {
            lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.recordingInstructionId != null, other.recordingInstructionId != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Reached only when both sides have the field, because a presence mismatch has already
        // returned above, so the value comparison never sees null.
        if (this.recordingInstructionId != null) {
            lastComparison = TBaseHelper.compareTo(this.recordingInstructionId, other.recordingInstructionId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.conflictGroups != null, other.conflictGroups != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.conflictGroups != null) {
            // List ordering is delegated to TBaseHelper.
            lastComparison = TBaseHelper.compareTo(this.conflictGroups, other.conflictGroups);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.recordingInstruction != null, other.recordingInstruction != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.recordingInstruction != null) {
            // RecordingInstruction supplies its own ordering for the last field.
            lastComparison = this.recordingInstruction.compareTo(other.recordingInstruction);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Prints every field whether set or not, with absent ones shown as null. A fresh instance
     * prints resultCode:0 followed by three null fields. The groups appear through the list's own
     * toString.
     */
    public String toString() 
    {
        StringBuffer sb = new StringBuffer("ScheduleRecordingResult(");

        sb.append("resultCode:");
        sb.append(this.resultCode);
        sb.append(", ");
        sb.append("recordingInstructionId:");
        if (this.recordingInstructionId == null) {
            sb.append("null");
        } else {
            sb.append(this.recordingInstructionId);
        }
        sb.append(", ");
        sb.append("conflictGroups:");
        if (this.conflictGroups == null) {
            sb.append("null");
        } else {
            sb.append(this.conflictGroups);
        }
        sb.append(", ");
        sb.append("recordingInstruction:");
        if (this.recordingInstruction == null) {
            sb.append("null");
        } else {
            sb.append(this.recordingInstruction);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so any combination of fields, including all absent, passes without an
     * exception.
     */
    public void validate() throws TException 
    {
    }

}
