/*
 * Pairs an int result code with an optional RecordedProgramList. An int cannot be null, so the
 * result code's presence lives in a one-slot boolean vector, which the field metadata points at
 * through isSetIndex 0. The list counts as present when it is non-null. The copy constructor
 * copies the flag vector and deep-copies the nested list through RecordedProgramList's copy
 * constructor. equals and hashCode always take the result code into account, whereas compareTo
 * consults its set flag first.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class RecordedProgramListResult {
    /**
     * The value alone cannot show whether it was assigned, since 0 is also the default; slot 0 of
     * __isset_vector records that.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public RecordedProgramList recordedProgramList;
    private static final int __RESULTCODE_ISSET_ID = 0;
    /**
     * Slot 0 is the result code's set flag. It is raised by the two-argument constructor and
     * setResultCode, and lowered by clear, unsetResultCode and setResultCodeIsSet(false).
     */
    private boolean[] __isset_vector = new boolean[1];

    public RecordedProgramListResult() {
    }

    /**
     * The result code is marked set even when it is 0, so an instance built here always reports
     * isSetResultCode true; the list is kept by reference, not copied.
     */
    public RecordedProgramListResult(int resultCode, RecordedProgramList recordedProgramList) {
        this();
        this.resultCode = resultCode;
        this.__isset_vector[0] = true;
        this.recordedProgramList = recordedProgramList;
    }

    /**
     * A new vector is allocated before copying the flags so the two instances do not share
     * presence state; the list is deep-copied only when present.
     */
    public RecordedProgramListResult(RecordedProgramListResult other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.isSetRecordedProgramList()) {
            this.recordedProgramList = new RecordedProgramList(other.recordedProgramList);
        }
    }

    public RecordedProgramListResult deepCopy() {
        return new RecordedProgramListResult(this);
    }

    /**
     * Both the flag and the value are reset, so a cleared instance matches one made by the
     * no-argument constructor: code 0, unset, and no list.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordedProgramList = null;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        this.__isset_vector[0] = true;
    }

    /**
     * Only the flag changes, so getResultCode still returns the old value afterwards.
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

    public RecordedProgramList getRecordedProgramList() {
        return this.recordedProgramList;
    }

    public void setRecordedProgramList(RecordedProgramList recordedProgramList) {
        this.recordedProgramList = recordedProgramList;
    }

    public void unsetRecordedProgramList() {
        this.recordedProgramList = null;
    }

    public boolean isSetRecordedProgramList() {
        return this.recordedProgramList != null;
    }

    public void setRecordedProgramListIsSet(boolean value) {
        if (!value) {
            this.recordedProgramList = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof RecordedProgramListResult) {
            return this.equals((RecordedProgramListResult) that);
        }
        return false;
    }

    /**
     * The result code is compared by value whatever its set flag, so an unset code of 0 equals a
     * set code of 0. The list follows the present-on-both rule and is then compared with
     * RecordedProgramList.equals.
     */
    public boolean equals(RecordedProgramListResult that) {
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

        boolean this_present_recordedProgramList = true && this.isSetRecordedProgramList();
        boolean that_present_recordedProgramList = true && that.isSetRecordedProgramList();
        if (this_present_recordedProgramList || that_present_recordedProgramList) {
            if (!(this_present_recordedProgramList && that_present_recordedProgramList)) {
                return false;
            }
            if (!this.recordedProgramList.equals(that.recordedProgramList)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The result code is always appended, matching equals, while the list is appended only after
     * its presence flag.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode) {
            builder.append(resultCode);
        }

        boolean present_recordedProgramList = true && (isSetRecordedProgramList());
        builder.append(present_recordedProgramList);
        if (present_recordedProgramList) {
            builder.append(recordedProgramList);
        }

        return builder.toHashCode();
    }

    /**
     * Ordering is by the result code's set flag and value, then by the list's presence and
     * RecordedProgramList.compareTo. With codes 1 and 2, both set, the result is negative before
     * the lists are reached.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        RecordedProgramListResult other = (RecordedProgramListResult) otherObject;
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
        lastComparison = TBaseHelper.compareTo(isSetRecordedProgramList(), other.isSetRecordedProgramList());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRecordedProgramList()) {
            lastComparison = this.recordedProgramList.compareTo(other.recordedProgramList);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * The raw int is printed even when unset, so an unset code shows as 0, or as its earlier value
     * after unsetResultCode.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("RecordedProgramListResult(");

        buffer.append("resultCode:");
        buffer.append(this.resultCode);
        buffer.append(", ");

        buffer.append("recordedProgramList:");
        if (this.recordedProgramList == null) {
            buffer.append("null");
        } else {
            buffer.append(this.recordedProgramList);
        }
        buffer.append(")");

        return buffer.toString();
    }

    public void validate() throws TException {
        // check for required fields
    }

}
