/*
 * Holds a pair of int codes, resultCode (id 1) and executionResult (id 2), in the same
 * Thrift-style struct layout. Both fields are primitives, so presence is tracked only in a
 * two-slot boolean array indexed by the ISSET_ID constants; the all-args constructor, the setters
 * and clear keep that array current. equals and hashCode use the two values alone, while compareTo
 * orders by each flag first and then by value.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class DiskFormatResult {
	@TFieldMetadata(id = 1, isSetIndex = 0)
	public int resultCode;

	@TFieldMetadata(id = 2, isSetIndex = 1)
	public int executionResult;
	/**
	 * Slot indexes into __isset_vector; each must equal the isSetIndex on its annotated field.
	 */
	private static final int __RESULTCODE_ISSET_ID = 0;
	private static final int __EXECUTIONRESULT_ISSET_ID = 1;

	/**
	 * Both flags start false, so a no-arg instance reports both codes unset while both read 0.
	 */
	private boolean[] __isset_vector = new boolean[2];

	public DiskFormatResult() {
	}

	public DiskFormatResult(int resultCode, int executionResult) {
		this();
		this.resultCode = resultCode;
		__isset_vector[__RESULTCODE_ISSET_ID] = true;
		this.executionResult = executionResult;
		__isset_vector[__EXECUTIONRESULT_ISSET_ID] = true;
	}

	/**
	 * Copies both flags into this instance's own array, so the original and the copy keep separate
	 * flags; the ints are copied by value.
	 */
	public DiskFormatResult(DiskFormatResult other) {
		System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0,
				other.__isset_vector.length);
		this.resultCode = other.resultCode;

		this.executionResult = other.executionResult;
	}

	public DiskFormatResult deepCopy() {
		return new DiskFormatResult(this);
	}

	/**
	 * Drops both flags and zeroes both values, which leaves the same state as a new no-arg
	 * instance.
	 */
	public void clear() {
		setResultCodeIsSet(false);
		this.resultCode = 0;
		setExecutionResultIsSet(false);
		this.executionResult = 0;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
		__isset_vector[__RESULTCODE_ISSET_ID] = true;
	}

	/**
	 * Clears only the flag; getResultCode still returns the last value stored.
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

	public int getExecutionResult() {
		return this.executionResult;
	}

	public void setExecutionResult(int executionResult) {
		this.executionResult = executionResult;
		__isset_vector[__EXECUTIONRESULT_ISSET_ID] = true;
	}

	public void unsetExecutionResult() {
		__isset_vector[__EXECUTIONRESULT_ISSET_ID] = false;
	}

	public boolean isSetExecutionResult() {
		return __isset_vector[__EXECUTIONRESULT_ISSET_ID];
	}

	public void setExecutionResultIsSet(boolean value) {
		__isset_vector[__EXECUTIONRESULT_ISSET_ID] = value;
	}

	public boolean equals(Object that) {
		if (that == null) {
			return false;
		}
		if (that instanceof DiskFormatResult) {
			return equals((DiskFormatResult) that);
		}
		return false;
	}

	public boolean equals(DiskFormatResult that) {
		if (that == null) {
			return false;
		}

		// Both codes are treated as always present, so equality depends only on the two int
		// values. For example, a cleared instance equals new DiskFormatResult(0, 0) even though
		// their flags differ.
		boolean this_present_resultCode = true;
		boolean that_present_resultCode = true;
		if ((this_present_resultCode) || (that_present_resultCode)) {
			if ((!(this_present_resultCode))
					|| (!(that_present_resultCode)))
				return false;
			if (this.resultCode != that.resultCode)
				return false;
		}

		boolean this_present_executionResult = true;
		boolean that_present_executionResult = true;
		if ((this_present_executionResult)
				|| (that_present_executionResult)) {
			if ((!(this_present_executionResult))
					|| (!(that_present_executionResult)))
				return false;
			if (this.executionResult != that.executionResult)
				return false;
		}

		return true;
	}

	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();

		boolean present_resultCode = true;
		builder.append(present_resultCode);
		if (present_resultCode)
			builder.append(this.resultCode);

		boolean present_executionResult = true;
		builder.append(present_executionResult);
		if (present_executionResult)
			builder.append(this.executionResult);

		return builder.toHashCode();
	}

	/**
	 * Objects of a different class are ordered by class name. Otherwise an unset flag sorts before
	 * a set one, resultCode first and then executionResult, and values are compared only when both
	 * flags are set. For example, (1, 5) sorts before (2, 0) because resultCode decides first.
	 */
	public int compareTo(Object otherObject) {
		if (!(getClass().equals(otherObject.getClass()))) {
			return getClass().getName()
					.compareTo(otherObject.getClass().getName());
		}

		DiskFormatResult other = (DiskFormatResult) otherObject;

		int lastComparison = 0;
		int typedComparison = 0;

		typedComparison = TBaseHelper.compareTo(__isset_vector[__RESULTCODE_ISSET_ID],
				other.__isset_vector[__RESULTCODE_ISSET_ID]);
		if (typedComparison != 0) {
			return typedComparison;
		}
		if (__isset_vector[__RESULTCODE_ISSET_ID]) {
			lastComparison = TBaseHelper.compareTo(this.resultCode,
					other.resultCode);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		typedComparison = TBaseHelper.compareTo(__isset_vector[__EXECUTIONRESULT_ISSET_ID],
				other.__isset_vector[__EXECUTIONRESULT_ISSET_ID]);
		if (typedComparison != 0) {
			return typedComparison;
		}
		if (__isset_vector[__EXECUTIONRESULT_ISSET_ID]) {
			lastComparison = TBaseHelper.compareTo(this.executionResult,
					other.executionResult);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	/**
	 * Prints both values even when unset, for example DiskFormatResult(resultCode:0,
	 * executionResult:0) for a new no-arg instance.
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer("DiskFormatResult(");
		boolean first = true;

		ret.append("resultCode:");
		ret.append(this.resultCode);
		first = false;
		if (!first)
			ret.append(", ");
		ret.append("executionResult:");
		ret.append(this.executionResult);
		first = false;
		ret.append(")");
		return ret.toString();
	}

	/**
	 * Makes no checks, so instances with unset codes also pass.
	 */
	public void validate() throws TException {
	}
}
