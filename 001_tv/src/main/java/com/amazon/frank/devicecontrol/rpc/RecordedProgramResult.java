/*
 * Pairs an int result code with an optional single RecordedProgram. The code's presence is kept in
 * a one-element boolean vector referenced by isSetIndex 0, while the program is present when
 * non-null. Copying duplicates the flag vector and copies the program through RecordedProgram's
 * own copy constructor. equals and hashCode always include the result code, while compareTo orders
 * by presence and then value, field by field.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class RecordedProgramResult {
    /**
     * Because this is a primitive, assignment is recorded separately in __isset_vector slot 0, not
     * by a null check.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public RecordedProgram recordedProgram;
    private static final int __RESULTCODE_ISSET_ID = 0;
    /**
     * The vector is private, so each copy needs its own array, as the copy constructor ensures.
     */
    private boolean[] __isset_vector = new boolean[1];

    public RecordedProgramResult() {
    }

    /**
     * The flag is raised even for a code of 0, so the result counts as set; the program reference
     * is stored as is.
     */
    public RecordedProgramResult(int resultCode, RecordedProgram recordedProgram) {
        this();
        this.resultCode = resultCode;
        this.__isset_vector[0] = true;
        this.recordedProgram = recordedProgram;
    }

    /**
     * The flags are copied into a newly allocated array rather than shared, and the program is
     * duplicated only when the source has one.
     */
    public RecordedProgramResult(RecordedProgramResult other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.isSetRecordedProgram()) {
            this.recordedProgram = new RecordedProgram(other.recordedProgram);
        }
    }

    public RecordedProgramResult deepCopy() {
        return new RecordedProgramResult(this);
    }

    /**
     * After this the flag is false, the code is 0 and the program is null, the same state as a
     * newly constructed instance.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordedProgram = null;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        this.__isset_vector[0] = true;
    }

    public void unsetResultCode() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetResultCode() {
        return this.__isset_vector[0];
    }

    /**
     * Passing true marks the current value as assigned without changing it, for example the
     * default 0.
     */
    public void setResultCodeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public RecordedProgram getRecordedProgram() {
        return this.recordedProgram;
    }

    public void setRecordedProgram(RecordedProgram recordedProgram) {
        this.recordedProgram = recordedProgram;
    }

    public void unsetRecordedProgram() {
        this.recordedProgram = null;
    }

    public boolean isSetRecordedProgram() {
        return this.recordedProgram != null;
    }

    public void setRecordedProgramIsSet(boolean value) {
        if (!value) {
            this.recordedProgram = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof RecordedProgramResult) {
            return this.equals((RecordedProgramResult) that);
        }
        return false;
    }

    /**
     * The result code always takes part by value, ignoring its flag. The program must be present
     * on both sides or absent on both, and when present it is compared through
     * RecordedProgram.equals.
     */
    public boolean equals(RecordedProgramResult that) {
        if (that == null) {
            return false;
        }

        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if (this_present_resultCode || that_present_resultCode) {
            if (!(this_present_resultCode && that_present_resultCode)) {
                return false;
            }
            if (this.resultCode != that.resultCode) {
                return false;
            }
        }

        boolean this_present_recordedProgram = true && this.isSetRecordedProgram();
        boolean that_present_recordedProgram = true && that.isSetRecordedProgram();
        if (this_present_recordedProgram || that_present_recordedProgram) {
            if (!(this_present_recordedProgram && that_present_recordedProgram)) {
                return false;
            }
            if (!this.recordedProgram.equals(that.recordedProgram)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The code is hashed unconditionally to stay consistent with equals; the program's presence
     * flag precedes its hash.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode) {
            builder.append(resultCode);
        }

        boolean present_recordedProgram = true && (isSetRecordedProgram());
        builder.append(present_recordedProgram);
        if (present_recordedProgram) {
            builder.append(recordedProgram);
        }

        return builder.toHashCode();
    }

    /**
     * The unset result code sorts before a set one, then codes are compared numerically, then the
     * program by presence and RecordedProgram.compareTo; the first nonzero step decides.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        RecordedProgramResult other = (RecordedProgramResult) otherObject;
        int lastComparison = 0;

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
        lastComparison = TBaseHelper.compareTo(isSetRecordedProgram(), other.isSetRecordedProgram());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRecordedProgram()) {
            lastComparison = this.recordedProgram.compareTo(other.recordedProgram);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * The code is printed as its raw int even when unset, and a missing program prints as "null".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("RecordedProgramResult(");

        buffer.append("resultCode:");
        buffer.append(this.resultCode);
        buffer.append(", ");

        buffer.append("recordedProgram:");
        if (this.recordedProgram == null) {
            buffer.append("null");
        } else {
            buffer.append(this.recordedProgram);
        }
        buffer.append(")");

        return buffer.toString();
    }

    public void validate() throws TException {
        // check for required fields
    }

}
