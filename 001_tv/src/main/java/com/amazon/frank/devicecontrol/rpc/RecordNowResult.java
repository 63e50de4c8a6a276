/*
 * Holds a Thrift-style pair: an int resultCode whose presence is tracked in a one-slot flag
 * vector, and a recordingId string that is present when non-null. equals and hashCode read
 * resultCode by value alone, while compareTo first orders by whether resultCode is set. The copy
 * constructor carries the flag across along with both values.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class RecordNowResult  {
    private static final int __RESULTCODE_ISSET_ID = 0;
    @TFieldMetadata(isSetIndex = __RESULTCODE_ISSET_ID, id = 1)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public String recordingId;
    /**
     * Only slot 0 is used, and the array length of 1 must cover __RESULTCODE_ISSET_ID.
     */
    private boolean[] __isset_vector;

    public RecordNowResult() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * resultCode is marked set even when it is 0, while recordingId counts as present only if it
     * is non-null.
     */
    public RecordNowResult(int resultCode, String recordingId) {
        this();
        this.resultCode = resultCode;
        this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
        this.recordingId = recordingId;
    }

    public RecordNowResult(RecordNowResult recordNowResult) {
        this.__isset_vector = new boolean[1];
        // Copying the flag keeps isSetResultCode the same on the copy; the String is shared
        // because it is immutable.
        System.arraycopy(recordNowResult.__isset_vector, 0, this.__isset_vector, 0, recordNowResult.__isset_vector.length);
        this.resultCode = recordNowResult.resultCode;
        if (recordNowResult.recordingId != null) {
            this.recordingId = recordNowResult.recordingId;
        }
    }

    public RecordNowResult deepCopy() {
        return new RecordNowResult(this);
    }

    /**
     * The object returns to its default-built state: flag false, resultCode 0 and recordingId
     * null.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordingId = null;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
    }

    /**
     * Only the flag drops; the stored number stays, and getResultCode, equals and toString still
     * return it.
     */
    public void unsetResultCode() {
        this.__isset_vector[__RESULTCODE_ISSET_ID] = false;
    }

    public boolean isSetResultCode() {
        return this.__isset_vector[__RESULTCODE_ISSET_ID];
    }

    public void setResultCodeIsSet(boolean value) {
        this.__isset_vector[__RESULTCODE_ISSET_ID] = value;
    }

    public String getRecordingId() {
        return this.recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public void unsetRecordingId() {
        this.recordingId = null;
    }

    public boolean isSetRecordingId() {
        return this.recordingId != null;
    }

    public void setRecordingIdIsSet(boolean value) {
        if (!value) {
            this.recordingId = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof RecordNowResult)) {
            return false;
        }
        return equals((RecordNowResult) obj);
    }

    public boolean equals(RecordNowResult recordNowResult) {
        // resultCode is compared first and by value only, so a default item (unset, 0) equals one
        // built with resultCode 0 and the same recordingId.
        if (recordNowResult == null || this.resultCode != recordNowResult.resultCode) {
            return false;
        }
        boolean isSetRecordingId = isSetRecordingId();
        boolean isSetRecordingId2 = recordNowResult.isSetRecordingId();
        if (isSetRecordingId || isSetRecordingId2) {
            if (!isSetRecordingId || !isSetRecordingId2 || !this.recordingId.equals(recordNowResult.recordingId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        // The constant true stands in for resultCode's presence, which the hash ignores just as
        // equals does.
        hashCodeBuilder.append(true);
        hashCodeBuilder.append(this.resultCode);
        boolean present = this.recordingId != null;
        hashCodeBuilder.append(present);
        if (present) {
            hashCodeBuilder.append(this.recordingId);
        }
        return hashCodeBuilder.toHashCode();
    }

    /**
     * obj must not be null. An unset resultCode sorts before a set one, so in the example above
     * the default item orders before the one built with 0 even though equals returns true.
     * recordingId breaks ties, with null first.
     */
    public int compareTo(Object obj) {
        int compareTo;
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        RecordNowResult recordNowResult = (RecordNowResult) obj;
        compareTo = TBaseHelper.compareTo(this.__isset_vector[__RESULTCODE_ISSET_ID], recordNowResult.__isset_vector[__RESULTCODE_ISSET_ID]);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.__isset_vector[__RESULTCODE_ISSET_ID] && (compareTo = TBaseHelper.compareTo(this.resultCode, recordNowResult.resultCode)) != 0) {
            return compareTo;
        }
        compareTo = TBaseHelper.compareTo(this.recordingId != null, recordNowResult.recordingId != null);
        if (compareTo != 0) {
            return compareTo;
        }
        // Presence has already matched, so a null recordingId here means both are null and the
        // items compare equal.
        return (this.recordingId == null || (compareTo = TBaseHelper.compareTo(this.recordingId, recordNowResult.recordingId)) == 0) ? 0 : compareTo;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("RecordNowResult(");
        stringBuffer.append("resultCode:");
        stringBuffer.append(this.resultCode);
        stringBuffer.append(", ");
        stringBuffer.append("recordingId:");
        if (this.recordingId == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.recordingId);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    /**
     * It performs no checks, so neither field is required and it never throws.
     */
    public void validate() throws TException {
    }
}
