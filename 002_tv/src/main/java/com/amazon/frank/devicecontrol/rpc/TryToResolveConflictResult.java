/*
 * Carries a result code and an optional ConflictDescription. The int code's assignment sits in
 * slot 0 of __isset_vector, and the description counts as present only when non-null. Copying,
 * equals, hashCode and compareTo hand the nested object's own work to ConflictDescription's copy
 * constructor, equals and compareTo, after handling the code.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class TryToResolveConflictResult {
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;
    /**
     * This reference field has no isset slot; null alone marks it absent.
     */
    @TFieldMetadata(id = 2)
    public ConflictDescription conflictResolution;
    private static final int __RESULTCODE_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];

    public TryToResolveConflictResult() {
    }

    /**
     * Marks the code as set; the description is kept as the same instance the caller passed, so
     * later changes to it show here too.
     */
    public TryToResolveConflictResult(int resultCode, ConflictDescription conflictResolution) {
        this();
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
        this.conflictResolution = conflictResolution;
    }

    public TryToResolveConflictResult(TryToResolveConflictResult other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.conflictResolution != null) {
            // Builds a separate ConflictDescription through its copy constructor instead of
            // sharing the one held by other.
            this.conflictResolution = new ConflictDescription(other.conflictResolution);
        }
    }

    public TryToResolveConflictResult deepCopy() {
        return new TryToResolveConflictResult(this);
    }

    /**
     * Resets to the default state: flag off, code 0, no description.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.conflictResolution = null;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
    }

    /**
     * Turns only the flag off; getResultCode keeps returning the last stored code.
     */
    public void unsetResultCode() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetResultCode() {
        return this.__isset_vector[0];
    }

    public void setResultCodeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public ConflictDescription getConflictResolution() {
        return this.conflictResolution;
    }

    /**
     * Stores the reference as given; passing null is the same as unsetConflictResolution.
     */
    public void setConflictResolution(ConflictDescription conflictResolution) {
        this.conflictResolution = conflictResolution;
    }

    public void unsetConflictResolution() {
        this.conflictResolution = null;
    }

    public boolean isSetConflictResolution() {
        return this.conflictResolution != null;
    }

    public void setConflictResolutionIsSet(boolean value) {
        if (!value) {
            this.conflictResolution = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof TryToResolveConflictResult) {
            return equals((TryToResolveConflictResult) that);
        }
        return false;
    }

    /**
     * Codes must be equal whatever their flags. Two null descriptions match, one null against one
     * present fails, and two present ones match when ConflictDescription.equals says so.
     */
    public boolean equals(TryToResolveConflictResult that) {
        if (that == null) {
            return false;
        }
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if ((this_present_resultCode || that_present_resultCode) && !(this_present_resultCode && that_present_resultCode && this.resultCode == that.resultCode)) {
            return false;
        }
        boolean this_present_conflictResolution = this.conflictResolution != null;
        boolean that_present_conflictResolution = that.conflictResolution != null;
        if ((this_present_conflictResolution || that_present_conflictResolution) && !(this_present_conflictResolution && that_present_conflictResolution && this.conflictResolution.equals(that.conflictResolution))) {
            return false;
        }
        return true;
    }

    /**
     * The description's own hash goes in only when it is non-null, after a presence flag that is
     * there in both cases.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode) {
            builder.append(this.resultCode);
        }
        boolean present_conflictResolution = this.conflictResolution != null;
        builder.append(present_conflictResolution);
        if (present_conflictResolution) {
            builder.append(this.conflictResolution);
        }
        return builder.toHashCode();
    }

    /**
     * Ordering steps are code flag, code, description presence, description; a class mismatch is
     * settled by comparing class names.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        int lastComparison = 0;
        TryToResolveConflictResult other = (TryToResolveConflictResult) otherObject;
        int lastComparison2 = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (this.__isset_vector[0] && (lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode)) != 0) {
            return lastComparison;
        }
        int lastComparison3 = TBaseHelper.compareTo(this.conflictResolution != null, other.conflictResolution != null);
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        // Called only when both descriptions are non-null, as the presence step above has already
        // returned otherwise.
        if (this.conflictResolution != null && (lastComparison = this.conflictResolution.compareTo(other.conflictResolution)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    /**
     * Prints the description through its own toString, or null, e.g.
     * TryToResolveConflictResult(resultCode:0, conflictResolution:null).
     */
    public String toString() {
        StringBuffer ret = new StringBuffer("TryToResolveConflictResult(");
        boolean first = true;
        ret.append("resultCode:");
        ret.append(this.resultCode);
        boolean first2 = false;
        if (!false) {
            ret.append(", ");
        }
        ret.append("conflictResolution:");
        if (this.conflictResolution == null) {
            ret.append("null");
        } else {
            ret.append(this.conflictResolution);
        }
        ret.append(")");
        return ret.toString();
    }

    public void validate() throws TException {
    }
}
