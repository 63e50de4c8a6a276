/*
 * Holds a result code together with an optional list of recording instructions, as a value object
 * with copy, equality, hashing, ordering and string forms. The result code's presence is tracked
 * in a one-slot flag array, while the list counts as present whenever it is non-null.
 * Constructors, setters and clear keep that flag in step with the code, and equals, hashCode and
 * compareTo read presence through the isSet methods before comparing values.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * Result code paired with a list of recording instructions.
 */
public class RecordingInstructionListResult {
    /**
     * Index of the result code's flag in __isset_vector; it matches isSetIndex on the field's
     * annotation.
     */
    private static final int __RESULTCODE_ISSET_ID = 0;

    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;

    /**
     * List of recording instructions
     */
    @TFieldMetadata(id = 2)
    public RecordingInstructionList recordingInstructionList;
    /**
     * Set flags for primitive fields, which cannot show absence with null; slot 0 belongs to
     * resultCode.
     */
    private boolean[] __isset_vector = new boolean[1];

    public RecordingInstructionListResult() {
    }

    public RecordingInstructionListResult(
            int resultCode,
            RecordingInstructionList recordingInstructionList) {
        // The code is marked set even when it is 0, so isSetResultCode() returns true afterwards;
        // the list is stored by reference.
        this();
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
        this.recordingInstructionList = recordingInstructionList;
    }

    /**
     * Performs a deep copy on other.
     */
    public RecordingInstructionListResult(RecordingInstructionListResult other) {
        // __isset_vector.length here reads the one-slot array from the field initializer, which
        // runs before this body, so the new array has length 1.
        __isset_vector = new boolean[__isset_vector.length];
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.recordingInstructionList != null) {
            // The nested list is copied through its own copy constructor so the two results share
            // no list; a null list stays null.
            this.recordingInstructionList = new RecordingInstructionList(other.recordingInstructionList);
        }
    }

    public RecordingInstructionListResult deepCopy() {
        return new RecordingInstructionListResult(this);
    }

    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordingInstructionList = null;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
    }

    public void unsetResultCode() {
        // Only the flag is cleared; the stored value stays, and getResultCode still returns it.
        __isset_vector[__RESULTCODE_ISSET_ID] = false;
    }

    public boolean isSetResultCode() {
        return __isset_vector[__RESULTCODE_ISSET_ID];
    }

    public void setResultCodeIsSet(boolean setResultCode) {
        __isset_vector[__RESULTCODE_ISSET_ID] = setResultCode;
    }

    public RecordingInstructionList getRecordingInstructionList() {
        return this.recordingInstructionList;
    }

    public void setRecordingInstructionList(RecordingInstructionList recordingInstructionList) {
        this.recordingInstructionList = recordingInstructionList;
    }

    public void unsetRecordingInstructionList() {
        this.recordingInstructionList = null;
    }

    public boolean isSetRecordingInstructionList() {
        return this.recordingInstructionList != null;
    }

    public void setRecordingInstructionListIsSet(boolean setRecordingInstructionList) {
        // Passing true does nothing, since list presence follows from a non-null reference; only
        // false has an effect, dropping the list.
        if (!setRecordingInstructionList) {
            this.recordingInstructionList = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof RecordingInstructionListResult)
            return this.equals((RecordingInstructionListResult)that);
        return false;
    }

    public boolean equals(RecordingInstructionListResult that) {
        if (that == null)
            return false;

        // Compares the code values alone, not their set flags, so an unset code and a set code of
        // 0 count as equal here.
        if (this.resultCode != that.resultCode)
            return false;

        boolean this_present_recordingInstructionList = true && (this.isSetRecordingInstructionList());
        boolean that_present_recordingInstructionList = true && (that.isSetRecordingInstructionList());
        // Equal when both lists are absent; if only one side has a list the objects differ;
        // otherwise the lists' own equals decides.
        if (this_present_recordingInstructionList || that_present_recordingInstructionList) {
            if (!(this_present_recordingInstructionList && that_present_recordingInstructionList))
                return false;
            if (!this.recordingInstructionList.equals(that.recordingInstructionList))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        // Each field adds a presence marker before its value, so a missing list and a present one
        // hash differently; the code is always marked present.
        builder.append(true);
        builder.append(resultCode);

        boolean present_recordingInstructionList = true && (isSetRecordingInstructionList());
        builder.append(present_recordingInstructionList);
        if (present_recordingInstructionList)
            builder.append(recordingInstructionList);

        return builder.toHashCode();
    }

    public int compareTo(Object otherObject) {
        // Objects of another class order by class name; a null argument throws
        // NullPointerException at getClass.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        int lastComparison = 0;
        RecordingInstructionListResult other = (RecordingInstructionListResult)otherObject;

        // An unset code sorts before a set one because false orders below true: unset against set
        // returns a negative number before either value is read.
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
        lastComparison = TBaseHelper.compareTo(isSetRecordingInstructionList(), other.isSetRecordingInstructionList());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRecordingInstructionList()) {
            // Reached only when this list is present, and the presence check above ensures the
            // other's list is present too.
            lastComparison = this.recordingInstructionList.compareTo(other.recordingInstructionList);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("RecordingInstructionListResult(");

        sb.append("resultCode:");
        // Prints the stored code even when its flag is clear, and the literal null for a missing
        // list.
        sb.append(this.resultCode);
        sb.append(", ");
        sb.append("recordingInstructionList:");
        if (this.recordingInstructionList == null) {
            sb.append("null");
        } else {
            sb.append(this.recordingInstructionList);
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }

}
