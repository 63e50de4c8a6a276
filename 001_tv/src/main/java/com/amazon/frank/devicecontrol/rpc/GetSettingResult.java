/*
 * Holds an int result code and an optional String value. Whether the int was assigned is tracked
 * by a flag in __isset_vector, while the String counts as present only when it is non-null.
 * Setters, unset methods and clear update these presence states, and equals, hashCode, compareTo
 * and toString then read them.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class GetSettingResult {
	private static final int __RESULTCODE_ISSET_ID = 0;

	@TFieldMetadata(id = 1, isSetIndex = __RESULTCODE_ISSET_ID)
	public int resultCode;

	@TFieldMetadata(id = 2)
	public String value;

	private boolean[] __isset_vector = new boolean[1];

	public GetSettingResult() {
	}

	public GetSettingResult(int resultCode, String value) {
		this();
		this.resultCode = resultCode;
		// Setting the flag lets a result code of 0 count as assigned.
		setResultCodeIsSet(true);
		this.value = value;
	}

	public GetSettingResult(GetSettingResult other) {
		__isset_vector = new boolean[1];
		System.arraycopy(other.__isset_vector, 0, __isset_vector, 0,
				other.__isset_vector.length);
		this.resultCode = other.resultCode;
		// The String reference is shared, which is enough because Strings are immutable.
		if (other.value != null)
			this.value = other.value;
	}

	public GetSettingResult deepCopy() {
		return new GetSettingResult(this);
	}

	public void clear() {
		// Also resets the flag, leaving the instance in the same state as new GetSettingResult().
		setResultCodeIsSet(false);
		this.resultCode = 0;
		this.value = null;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
		setResultCodeIsSet(true);
	}

	/**
	 * resultCode keeps its value after this; only the flag is dropped.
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

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void unsetValue() {
		this.value = null;
	}

	public boolean isSetValue() {
		return this.value != null;
	}

	/**
	 * A true argument is ignored, since value is present exactly when it is non-null.
	 */
	public void setValueIsSet(boolean value) {
		if (!value) {
			this.value = null;
		}
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof GetSettingResult)
			return this.equals((GetSettingResult) that);
		return false;
	}

	public boolean equals(GetSettingResult that) {
		if (that == null)
			return false;

		// The flag isn't consulted, so two instances with the same resultCode match even if only
		// one has it set.
		boolean this_present_resultCode = true;
		boolean that_present_resultCode = true;
		if (this_present_resultCode || that_present_resultCode) {
			if (!(this_present_resultCode && that_present_resultCode))
				return false;
			if (this.resultCode != that.resultCode)
				return false;
		}

		// Null on both sides matches and null on one side returns false; otherwise String.equals
		// decides.
		boolean this_present_value = true && (this.value != null);
		boolean that_present_value = true && (that.value != null);
		if (this_present_value || that_present_value) {
			if (!(this_present_value && that_present_value))
				return false;
			if (!this.value.equals(that.value))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();

		// true mirrors the always-present resultCode in equals, so equal instances hash alike.
		builder.append(true);
		builder.append(resultCode);

		boolean present_value = true && (this.value != null);
		builder.append(present_value);
		if (present_value)
			builder.append(this.value);
		return builder.toHashCode();
	}

	public int compareTo(Object otherObject) {
		// otherObject must be non-null, since getClass() is called on it; objects of other classes
		// are ordered by class name.
		if (!getClass().equals(otherObject.getClass())) {
			return getClass().getName().compareTo(
					otherObject.getClass().getName());
		}

		int lastComparison = 0;
		GetSettingResult other = (GetSettingResult) otherObject;

		// An unset flag sorts before a set one. For example, new GetSettingResult() against new
		// GetSettingResult(0, null) gives a nonzero result even though equals returns true.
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
		// A null value sorts before a non-null one.
		lastComparison = TBaseHelper.compareTo(this.value != null,
				other.value != null);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (this.value != null) {
			lastComparison = TBaseHelper.compareTo(this.value, other.value);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("GetSettingResult(");
		buffer.append("resultCode:");
		buffer.append(this.resultCode);
		buffer.append(", ");
		buffer.append("value:");
		// Prints the text null for a missing value, and resultCode is printed even when its flag
		// is unset.
		if (this.value == null) {
			buffer.append("null");
		} else {
			buffer.append(this.value);
		}
		buffer.append(")");
		return buffer.toString();
	}

	/**
	 * Has no checks, so it accepts any state.
	 */
	public void validate() throws TException {
	}
}
