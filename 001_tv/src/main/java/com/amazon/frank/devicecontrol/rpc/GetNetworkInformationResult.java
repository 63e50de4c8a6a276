/*
 * Holds the reply to a network-information query: an int result code and an optional
 * NetworkInformation. The int can't be null, so whether it was assigned is tracked as a flag in
 * slot 0 of __isset_vector. The object field counts as present only when it is non-null. Setters,
 * unset methods and clear keep both kinds of presence in step, and equals, hashCode, compareTo and
 * toString read them to compare, hash, order and print instances.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class GetNetworkInformationResult {
	/**
	 * Index of resultCode's presence flag in __isset_vector; one slot is enough because resultCode
	 * is the only primitive field.
	 */
	private static final int __RESULTCODE_ISSET_ID = 0;

	@TFieldMetadata(id = 1, isSetIndex = __RESULTCODE_ISSET_ID)
	public int resultCode;

	@TFieldMetadata(id = 2)
	public NetworkInformation networkInformation;

	/**
	 * Flags start false, so a no-arg instance reports resultCode as unset even though it reads 0.
	 */
	private boolean[] __isset_vector = new boolean[1];

	public GetNetworkInformationResult() {
	}

	public GetNetworkInformationResult(int resultCode,
			NetworkInformation networkInformation) {
		this();
		this.resultCode = resultCode;
		// Setting the flag here means a resultCode of 0 passed in still counts as assigned, unlike
		// with the no-arg constructor.
		setResultCodeIsSet(true);
		this.networkInformation = networkInformation;
	}

	/**
	 * This constructor skips this(), so it allocates its own flag array and copies the other's
	 * flags so presence carries over. The NetworkInformation is rebuilt through its copy
	 * constructor rather than shared, and a null stays null.
	 */
	public GetNetworkInformationResult(GetNetworkInformationResult other) {
		__isset_vector = new boolean[1];
		System.arraycopy(other.__isset_vector, 0, __isset_vector, 0,
				other.__isset_vector.length);
		this.resultCode = other.resultCode;
		if (other.networkInformation != null)
			this.networkInformation = new NetworkInformation(
					other.networkInformation);
	}

	public GetNetworkInformationResult deepCopy() {
		return new GetNetworkInformationResult(this);
	}

	public void clear() {
		// Clearing the flag as well as zeroing the value makes isSetResultCode() false afterwards,
		// and compareTo then treats resultCode as absent.
		setResultCodeIsSet(false);
		this.resultCode = 0;
		this.networkInformation = null;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
		setResultCodeIsSet(true);
	}

	/**
	 * Drops only the flag; resultCode keeps its old value, which equals, hashCode and toString
	 * still use.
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

	public NetworkInformation getNetworkInformation() {
		return this.networkInformation;
	}

	public void setNetworkInformation(NetworkInformation networkInformation) {
		this.networkInformation = networkInformation;
	}

	public void unsetNetworkInformation() {
		this.networkInformation = null;
	}

	public boolean isSetNetworkInformation() {
		return this.networkInformation != null;
	}

	/**
	 * Passing true does nothing, since an object field is present exactly when its reference is
	 * non-null; only false has an effect, and it nulls the field.
	 */
	public void setNetworkInformationIsSet(boolean value) {
		if (!value) {
			this.networkInformation = null;
		}
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof GetNetworkInformationResult)
			return this.equals((GetNetworkInformationResult) that);
		return false;
	}

	public boolean equals(GetNetworkInformationResult that) {
		if (that == null)
			return false;

		// resultCode is always treated as present here, so the flag is ignored and two instances
		// match whenever their ints are equal.
		boolean this_present_resultCode = true;
		boolean that_present_resultCode = true;
		if (this_present_resultCode || that_present_resultCode) {
			if (!(this_present_resultCode && that_present_resultCode))
				return false;
			if (this.resultCode != that.resultCode)
				return false;
		}

		// Both null counts as equal, and exactly one null returns false before
		// NetworkInformation.equals could be called on null.
		boolean this_present_networkInformation = true && (this.networkInformation != null);
		boolean that_present_networkInformation = true && (that.networkInformation != null);
		if (this_present_networkInformation || that_present_networkInformation) {
			if (!(this_present_networkInformation && that_present_networkInformation))
				return false;
			if (!this.networkInformation.equals(that.networkInformation))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();

		// The constant true mirrors resultCode always counting as present in equals, which keeps
		// hashCode consistent with it.
		builder.append(true);
		builder.append(resultCode);

		boolean present_networkInformation = true && (this.networkInformation != null);
		builder.append(present_networkInformation);
		if (present_networkInformation)
			builder.append(this.networkInformation);
		return builder.toHashCode();
	}

	public int compareTo(Object otherObject) {
		// otherObject must be non-null, because getClass() is called on it; an object of another
		// class is ordered by class name.
		if (!getClass().equals(otherObject.getClass())) {
			return getClass().getName().compareTo(
					otherObject.getClass().getName());
		}

		int lastComparison = 0;
		GetNetworkInformationResult other = (GetNetworkInformationResult) otherObject;

		// Ordering starts with the presence flag, and an unset resultCode sorts before a set one.
		// For example, new GetNetworkInformationResult() and new GetNetworkInformationResult(0,
		// null) are equal by equals, yet compareTo gives a nonzero result because only the second
		// has the flag set.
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
		// A null NetworkInformation sorts before a non-null one; NetworkInformation.compareTo is
		// consulted only when both are non-null.
		lastComparison = TBaseHelper.compareTo(
				this.networkInformation != null, other.networkInformation != null);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (this.networkInformation != null) {
			lastComparison = this.networkInformation
					.compareTo(other.networkInformation);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("GetNetworkInformationResult(");
		buffer.append("resultCode:");
		buffer.append(this.resultCode);
		buffer.append(", ");
		buffer.append("networkInformation:");
		if (this.networkInformation == null) {
			buffer.append("null");
		} else {
			buffer.append(this.networkInformation);
		}
		buffer.append(")");
		return buffer.toString();
	}

	/**
	 * Performs no checks, so it never throws, even for an instance with no field set.
	 */
	public void validate() throws TException {
	}
}
