/*
 * Pairs a result code with an optional single recording instruction, giving value semantics: deep
 * copy, clearing, equality, hashing, ordering and a string form. The code's presence is held in a
 * one-element boolean array indexed by __RESULTCODE_ISSET_ID, and the instruction is present
 * exactly when its reference is non-null. Every comparison method checks presence first and looks
 * at values only when a field is present.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * Result code paired with a recording instruction.
 */
public class RecordingInstructionResult {
    private static final int __RESULTCODE_ISSET_ID = 0;

    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;

    @TFieldMetadata(id = 2)
    public RecordingInstruction recordingInstruction;
    /**
     * Primitive resultCode cannot be null, so this slot records whether it was assigned.
     */
    private boolean[] __isset_vector = new boolean[1];

    public RecordingInstructionResult() {
    }

    public RecordingInstructionResult(
            int resultCode,
            RecordingInstruction recordingInstruction) {
        this();
        this.resultCode = resultCode;
        // A code passed here is flagged set whatever its value, including 0.
        setResultCodeIsSet(true);
        this.recordingInstruction = recordingInstruction;
    }

    /**
     * Performs a deep copy on other.
     */
    public RecordingInstructionResult(RecordingInstructionResult other) {
        __isset_vector = new boolean[__isset_vector.length];
        // The flag array is copied, not shared, so unsetting the code on the copy leaves the
        // source flagged.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.recordingInstruction != null) {
            // The instruction is duplicated through its copy constructor rather than shared; if
            // the source has none the copy keeps null.
            this.recordingInstruction = new RecordingInstruction(other.recordingInstruction);
        }
    }

    public RecordingInstructionResult deepCopy() {
        return new RecordingInstructionResult(this);
    }

    public void clear() {
        // Both the flag and the value are reset, so after clear the object matches a freshly built
        // default one.
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordingInstruction = null;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
    }

    public void unsetResultCode() {
        // The field keeps its last value; only isSetResultCode() changes to false.
        __isset_vector[__RESULTCODE_ISSET_ID] = false;
    }

    public boolean isSetResultCode() {
        return __isset_vector[__RESULTCODE_ISSET_ID];
    }

    public void setResultCodeIsSet(boolean setResultCode) {
        __isset_vector[__RESULTCODE_ISSET_ID] = setResultCode;
    }

    public RecordingInstruction getRecordingInstruction() {
        return this.recordingInstruction;
    }

    public void setRecordingInstruction(RecordingInstruction recordingInstruction) {
        this.recordingInstruction = recordingInstruction;
    }

    public void unsetRecordingInstruction() {
        this.recordingInstruction = null;
    }

    public boolean isSetRecordingInstruction() {
        return this.recordingInstruction != null;
    }

    public void setRecordingInstructionIsSet(boolean setRecordingInstruction) {
        // A true argument is ignored because presence depends on the reference being non-null;
        // false nulls the instruction.
        if (!setRecordingInstruction) {
            this.recordingInstruction = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof RecordingInstructionResult)
            return this.equals((RecordingInstructionResult)that);
        return false;
    }

    public boolean equals(RecordingInstructionResult that) {
        if (that == null)
            return false;

        // The set flag is not consulted, so a default object and one given code 0 pass this check
        // alike.
        if (this.resultCode != that.resultCode)
            return false;

        boolean this_present_recordingInstruction = true && (this.isSetRecordingInstruction());
        boolean that_present_recordingInstruction = true && (that.isSetRecordingInstruction());
        // Both absent means equal; exactly one absent means unequal; both present defers to
        // RecordingInstruction.equals.
        if (this_present_recordingInstruction || that_present_recordingInstruction) {
            if (!(this_present_recordingInstruction && that_present_recordingInstruction))
                return false;
            if (!this.recordingInstruction.equals(that.recordingInstruction))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        // The constant true marks resultCode as always contributing; the instruction's presence
        // flag is added before its value so null and non-null hash apart.
        builder.append(true);
        builder.append(resultCode);

        boolean present_recordingInstruction = true && (isSetRecordingInstruction());
        builder.append(present_recordingInstruction);
        if (present_recordingInstruction)
            builder.append(recordingInstruction);

        return builder.toHashCode();
    }

    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            // Different classes order by fully qualified class name.
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        int lastComparison = 0;
        RecordingInstructionResult other = (RecordingInstructionResult)otherObject;

        // Presence flags are compared before values; for example a set code against an unset one
        // returns a positive number whatever the values are.
        lastComparison = TBaseHelper.compareTo(isSetResultCode(), other.isSetResultCode());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetResultCode()) {
            lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetRecordingInstruction(), other.isSetRecordingInstruction());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRecordingInstruction()) {
            // Both instructions are known present here because unequal presence already returned
            // above.
            lastComparison = this.recordingInstruction.compareTo(other.recordingInstruction);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("RecordingInstructionResult(");

        sb.append("resultCode:");
        // The code is printed even if unset, so an unset code and a set 0 both show as
        // resultCode:0.
        sb.append(this.resultCode);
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

    public void validate() throws TException {
    }

}
