/*
 * Holds a schedule-recording outcome in which conflicts are described by a single
 * ConflictDescription object rather than a list of groups. Alongside it are an int result code, an
 * instruction id and a recording instruction. Presence of the primitive result code is kept in a
 * one-slot boolean array, and each object field is present exactly when non-null. Copying
 * duplicates the description and the instruction. Equality, hashing and ordering check presence
 * before value, field by field in declaration order.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

@SuppressWarnings("all")
public class ScheduleRecordingResult2 
{
    /**
     * Slot of resultCode's flag in __isset_vector, matching isSetIndex=0 on its annotation.
     */
    private static final int __RESULTCODE_ISSET_ID = 0;
    /**
     * Only resultCode needs a flag, since a primitive cannot be null. A new instance has the flag
     * false, so resultCode is 0 yet counted as unset.
     */
    private boolean[] __isset_vector = new boolean[1];
    
    public ScheduleRecordingResult2() {
    }
    
    @TFieldMetadata(id = 1, isSetIndex=0)
    public int resultCode;

    @TFieldMetadata(id = 2)
    public String recordingInstructionId;

    /**
     * Absent when null. equals, hashCode and compareTo all treat a null description as differing
     * from any present one.
     */
    @TFieldMetadata(id = 3)
    public ConflictDescription conflictDescription;

    @TFieldMetadata(id = 4)
    public RecordingInstruction recordingInstruction;
    
    /**
     * Arguments are kept by reference, without copying. resultCode is flagged as set even for a
     * value of 0.
     */
    public ScheduleRecordingResult2(
        int resultCode,
        String recordingInstructionId,
        ConflictDescription conflictDescription,
        RecordingInstruction recordingInstruction) 
    {
        this();
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
        this.recordingInstructionId = recordingInstructionId;
        this.conflictDescription = conflictDescription;
        this.recordingInstruction = recordingInstruction;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public ScheduleRecordingResult2(ScheduleRecordingResult2 other) 
    {
        // A separate flag array keeps the copy's presence state independent of other's.
        __isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);

        this.resultCode = other.resultCode;
        // Sharing the String is enough because strings cannot be changed.
        if (other.recordingInstructionId != null) {
            this.recordingInstructionId = other.recordingInstructionId;
        }
        // The description and the instruction are rebuilt with their own copy constructors, so
        // edits to the copy do not reach other.
        if (other.conflictDescription != null) {
            this.conflictDescription = new ConflictDescription(other.conflictDescription);
        }
        if (other.recordingInstruction != null) {
            this.recordingInstruction = new RecordingInstruction(other.recordingInstruction);
        }
    }

    public ScheduleRecordingResult2 deepCopy()
    {
        return new ScheduleRecordingResult2(this);
    }

    /**
     * Resets to the no-argument state: flag off, resultCode 0 and all three object fields null.
     */
    public void clear() 
    {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordingInstructionId = null;
        this.conflictDescription = null;
        this.recordingInstruction = null;
    }

    public int getResultCode()
    {
        return this.resultCode;
    }

    /**
     * Assigning any value, 0 included, turns the flag on, so a deliberate 0 is distinguishable
     * from an unassigned field.
     */
    public void setResultCode(int resultCode) 
    {
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
    }

    /**
     * Leaves resultCode untouched. After setResultCode(7) then unsetResultCode(), getResultCode()
     * returns 7 while isSetResultCode() reports false.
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
     * True is ignored because presence is just non-nullness; false clears the field.
     */
    public void setRecordingInstructionIdIsSet(boolean __value) 
    {
        if (!__value) {
            this.recordingInstructionId = null;
        }
    }

    public ConflictDescription getConflictDescription()
    {
        return this.conflictDescription;
    }

    /**
     * The caller's object is stored directly, so mutating it afterwards changes this result too.
     */
    public void setConflictDescription(ConflictDescription conflictDescription) 
    {
        this.conflictDescription = conflictDescription;
    }

    public void unsetConflictDescription() 
    {
        this.conflictDescription = null;
    }

    // Returns true if field conflictDescription is set (has been assigned a value) and false otherwise
    public boolean isSetConflictDescription() 
    {
        return this.conflictDescription != null;
    }

    /**
     * Only a false argument acts, nulling the description; true cannot make a null field present.
     */
    public void setConflictDescriptionIsSet(boolean __value) 
    {
        if (!__value) {
            this.conflictDescription = null;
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
        if (that instanceof ScheduleRecordingResult2)
            return this.equals((ScheduleRecordingResult2) that);
        return false;
    }
    
    /**
     * The first differing field in declaration order returns false. resultCode is compared by
     * value alone, so an unset 0 and a set 0 count as equal.
     */
    public boolean equals(ScheduleRecordingResult2 that) 
    {
        if (that == null) {
            return false;
        }

        if (this.resultCode != that.resultCode) {
            return false;
        }

        boolean this_present_recordingInstructionId = true && (this.recordingInstructionId != null);
        boolean that_present_recordingInstructionId = true && (that.recordingInstructionId != null);
        if (this_present_recordingInstructionId || that_present_recordingInstructionId) {
            if (!(this_present_recordingInstructionId && that_present_recordingInstructionId)) {
                return false;
            }
            if (!this.recordingInstructionId.equals(that.recordingInstructionId)) {
                return false;
            }
        }

        boolean this_present_conflictDescription = true && (this.conflictDescription != null);
        boolean that_present_conflictDescription = true && (that.conflictDescription != null);
        // One-sided presence means unequal, both absent means equal, and both present defers to
        // ConflictDescription's equals.
        if (this_present_conflictDescription || that_present_conflictDescription) {
            if (!(this_present_conflictDescription && that_present_conflictDescription)) {
                return false;
            }
            if (!this.conflictDescription.equals(that.conflictDescription)) {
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
     * Each object field contributes a presence bit and then, if present, its value. The leading
     * true marks resultCode as always included, consistent with equals ignoring its flag.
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

        boolean present_conflictDescription = true && (conflictDescription != null);
        hcb.append(present_conflictDescription);
        if (present_conflictDescription) {
            hcb.append(conflictDescription);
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
     * NullPointerException. Otherwise the first nonzero field comparison decides.
     */
    public int compareTo(Object otherObject) 
    {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        int lastComparison = 0;
        ScheduleRecordingResult2 other = (ScheduleRecordingResult2)otherObject;

        // The isset flag is compared before the value, so an unset resultCode sorts ahead of a set
        // one even if both hold 0.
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
        if (this.recordingInstructionId != null) {
            lastComparison = TBaseHelper.compareTo(this.recordingInstructionId, other.recordingInstructionId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.conflictDescription != null, other.conflictDescription != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Both descriptions are non-null here, since a presence mismatch returned above. Ordering
        // comes from ConflictDescription's own compareTo.
        if (this.conflictDescription != null) {
            lastComparison = this.conflictDescription.compareTo(other.conflictDescription);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.recordingInstruction != null, other.recordingInstruction != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Same pattern for the last field: presence first, then RecordingInstruction's own
        // ordering.
        if (this.recordingInstruction != null) {
            lastComparison = this.recordingInstruction.compareTo(other.recordingInstruction);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Every field is printed regardless of its flag, absent ones as null. A fresh instance shows
     * resultCode:0 followed by three null fields.
     */
    public String toString() 
    {
        StringBuffer sb = new StringBuffer("ScheduleRecordingResult2(");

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
        sb.append("conflictDescription:");
        if (this.conflictDescription == null) {
            sb.append("null");
        } else {
            sb.append(this.conflictDescription);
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
     * No checks are made, so even an instance with every field absent passes.
     */
    public void validate() throws TException 
    {
    }

}
