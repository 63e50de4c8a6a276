/*
 * Pairs an int resultCode with an optional String callId. Whether the int was assigned is recorded
 * in slot 0 of __isset_vector, while callId counts as present only when it is non-null.
 * Construction, clear and the unset and isSet methods maintain these presence states, and equals,
 * hashCode, compareTo and toString read them.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class GetRecordingsRequest {
	private static final int __RESULTCODE_ISSET_ID = 0;

	@TFieldMetadata(id = 1, isSetIndex = __RESULTCODE_ISSET_ID)
	public int resultCode;

	@TFieldMetadata(id = 2)
	public String callId;

	private boolean[] __isset_vector = new boolean[1];

	public GetRecordingsRequest() {
	}

	public GetRecordingsRequest(int resultCode, String callId) {
		this();
		this.resultCode = resultCode;
		// Marks the flag, so a resultCode of 0 given here still counts as assigned.
		setResultCodeIsSet(true);
		this.callId = callId;
	}

	public GetRecordingsRequest(GetRecordingsRequest other) {
		__isset_vector = new boolean[1];
		System.arraycopy(other.__isset_vector, 0, __isset_vector, 0,
				other.__isset_vector.length);
		this.resultCode = other.resultCode;
		// Strings are immutable, so sharing the reference is enough for the copy; a null callId
		// stays null.
		if (other.callId != null)
			this.callId = other.callId;
	}

	public GetRecordingsRequest deepCopy() {
		return new GetRecordingsRequest(this);
	}

	public void clear() {
		// Clearing the flag too turns isSetResultCode() false, rather than only setting resultCode
		// to 0.
		setResultCodeIsSet(false);
		this.resultCode = 0;
		this.callId = null;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
		setResultCodeIsSet(true);
	}

	/**
	 * Drops only the flag; the old resultCode remains and still affects equals and hashCode.
	 */
	public void unsetResultCode() {
		__isset_vector[__RESULTCODE_ISSET_ID] = false;
	}

	public boolean isSetResultCode() {
		return __isset_vector[__RESULTCODE_ISSET_ID];
	}

	public void setResultCodeIsSet(boolean value) {
		__isset_vector[__RESULTCODE_ISSET_ID] = value;
	}

	public String getCallId() {
		return this.callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public void unsetCallId() {
		this.callId = null;
	}

	public boolean isSetCallId() {
		return this.callId != null;
	}

	/**
	 * Only false does anything; true can't bring back a callId that was nulled.
	 */
	public void setCallIdIsSet(boolean value) {
		if (!value) {
			this.callId = null;
		}
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof GetRecordingsRequest)
			return this.equals((GetRecordingsRequest) that);
		return false;
	}

	public boolean equals(GetRecordingsRequest that) {
		if (that == null)
			return false;

		// resultCode is always treated as present, so equality ignores its flag.
		boolean this_present_resultCode = true;
		boolean that_present_resultCode = true;
		if (this_present_resultCode || that_present_resultCode) {
			if (!(this_present_resultCode && that_present_resultCode))
				return false;
			if (this.resultCode != that.resultCode)
				return false;
		}

		// Two null callIds match and one null returns false before String.equals would see null;
		// otherwise the case-sensitive String.equals decides.
		boolean this_present_callId = true && (this.callId != null);
		boolean that_present_callId = true && (that.callId != null);
		if (this_present_callId || that_present_callId) {
			if (!(this_present_callId && that_present_callId))
				return false;
			if (!this.callId.equals(that.callId))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();

		// The constant true keeps hashCode in line with equals, which always counts resultCode as
		// present.
		builder.append(true);
		builder.append(resultCode);

		boolean present_callId = true && (this.callId != null);
		builder.append(present_callId);
		if (present_callId)
			builder.append(this.callId);
		return builder.toHashCode();
	}

	public int compareTo(Object otherObject) {
		// otherObject must not be null; objects of other classes are ordered by class name.
		if (!getClass().equals(otherObject.getClass())) {
			return getClass().getName().compareTo(
					otherObject.getClass().getName());
		}

		int lastComparison = 0;
		GetRecordingsRequest other = (GetRecordingsRequest) otherObject;

		// The flag is compared before the value, so an unset resultCode sorts before a set one
		// even when both are 0.
		lastComparison = TBaseHelper.compareTo(__isset_vector[0],
				other.__isset_vector[0]);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (__isset_vector[0]) {
			lastComparison = TBaseHelper.compareTo(this.resultCode,
					other.resultCode);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		// A null callId sorts before a non-null one, and two non-null callIds are then ordered by
		// TBaseHelper.
		lastComparison = TBaseHelper.compareTo(this.callId != null,
				other.callId != null);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (this.callId != null) {
			lastComparison = TBaseHelper
					.compareTo(this.callId, other.callId);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("GetRecordingsRequest(");
		buffer.append("resultCode:");
		buffer.append(this.resultCode);
		buffer.append(", ");
		buffer.append("callId:");
		if (this.callId == null) {
			buffer.append("null");
		} else {
			buffer.append(this.callId);
		}
		buffer.append(")");
		return buffer.toString();
	}

	/**
	 * Empty, so validation never fails.
	 */
	public void validate() throws TException {
	}
}
