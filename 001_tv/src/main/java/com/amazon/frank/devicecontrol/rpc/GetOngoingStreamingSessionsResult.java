/*
 * Carries a result code plus an optional list of OngoingStreamingItem. Whether the int was
 * assigned is kept as a flag in __isset_vector. The list counts as present only when it is
 * non-null, so an empty list is present and a null one is not. The item helpers create the list
 * lazily, and equals, hashCode and compareTo check presence before comparing contents.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetOngoingStreamingSessionsResult {
	private static final int __RESULTCODE_ISSET_ID = 0;

	@TFieldMetadata(id = 1, isSetIndex = __RESULTCODE_ISSET_ID)
	public int resultCode;

	@TFieldMetadata(id = 2)
	public List<OngoingStreamingItem> items;

	/**
	 * Holds a single flag, for resultCode; the list's presence is never stored here.
	 */
	private boolean[] __isset_vector = new boolean[1];

	public GetOngoingStreamingSessionsResult() {
	}

	public GetOngoingStreamingSessionsResult(int resultCode,
			List<OngoingStreamingItem> items) {
		this();
		this.resultCode = resultCode;
		setResultCodeIsSet(true);
		this.items = items;
	}

	public GetOngoingStreamingSessionsResult(
			GetOngoingStreamingSessionsResult other) {
		// Allocates its own flag array because this constructor skips this(), then copies the
		// other's flags.
		__isset_vector = new boolean[1];
		System.arraycopy(other.__isset_vector, 0, __isset_vector, 0,
				other.__isset_vector.length);
		this.resultCode = other.resultCode;
		if (other.items != null) {
			// Builds a new ArrayList and copies each element through the OngoingStreamingItem copy
			// constructor, so later adds or removes on either list don't affect the other; a null
			// list stays null.
			List<OngoingStreamingItem> __this__items = new ArrayList<OngoingStreamingItem>();
			for (OngoingStreamingItem other_element : other.items) {
				__this__items.add(new OngoingStreamingItem(other_element));
			}
			this.items = __this__items;
		}
	}

	public GetOngoingStreamingSessionsResult deepCopy() {
		return new GetOngoingStreamingSessionsResult(this);
	}

	public void clear() {
		// Resetting the flag along with the value leaves isSetResultCode() false and the list
		// null, matching a freshly built instance.
		setResultCodeIsSet(false);
		this.resultCode = 0;
		this.items = null;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
		setResultCodeIsSet(true);
	}

	/**
	 * Clears only the flag; resultCode still holds its value for equals, hashCode and toString.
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

	/**
	 * Reports 0 for a null list, the same as for an empty one, so the size can't tell those two
	 * apart.
	 */
	public int getItemsSize() {
		return (this.items == null) ? 0 : this.items.size();
	}

	/**
	 * Returns null rather than an empty iterator when the list is null, so callers must check
	 * before iterating.
	 */
	public Iterator<OngoingStreamingItem> getItemsIterator() {
		return (this.items == null) ? null : this.items.iterator();
	}

	/**
	 * Creates the list on first use, so one add turns an absent list into a present one; the
	 * element is added without a null check.
	 */
	public void addToItems(OngoingStreamingItem elem) {
		if (this.items == null) {
			this.items = new ArrayList<OngoingStreamingItem>();
		}
		this.items.add(elem);
	}

	public List<OngoingStreamingItem> getItems() {
		return this.items;
	}

	public void setItems(List<OngoingStreamingItem> items) {
		this.items = items;
	}

	public void unsetItems() {
		this.items = null;
	}

	public boolean isSetItems() {
		return this.items != null;
	}

	/**
	 * true is a no-op, because list presence follows only from the reference being non-null.
	 */
	public void setItemsIsSet(boolean value) {
		if (!value) {
			this.items = null;
		}
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof GetOngoingStreamingSessionsResult)
			return this.equals((GetOngoingStreamingSessionsResult) that);
		return false;
	}

	public boolean equals(GetOngoingStreamingSessionsResult that) {
		if (that == null)
			return false;

		// resultCode is compared whatever its flag says, so the flag has no effect on equality.
		boolean this_present_resultCode = true;
		boolean that_present_resultCode = true;
		if (this_present_resultCode || that_present_resultCode) {
			if (!(this_present_resultCode && that_present_resultCode))
				return false;
			if (this.resultCode != that.resultCode)
				return false;
		}

		// Two null lists count as equal and one null list fails. Otherwise List.equals compares
		// size and elements in order, using OngoingStreamingItem.equals.
		boolean this_present_items = true && (this.items != null);
		boolean that_present_items = true && (that.items != null);
		if (this_present_items || that_present_items) {
			if (!(this_present_items && that_present_items))
				return false;
			if (!this.items.equals(that.items))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();

		// true stands for resultCode always counting as present, matching equals.
		builder.append(true);
		builder.append(resultCode);

		boolean present_items = true && (this.items != null);
		builder.append(present_items);
		if (present_items)
			builder.append(this.items);
		return builder.toHashCode();
	}

	public int compareTo(Object otherObject) {
		if (!getClass().equals(otherObject.getClass())) {
			return getClass().getName().compareTo(
					otherObject.getClass().getName());
		}

		int lastComparison = 0;
		GetOngoingStreamingSessionsResult other = (GetOngoingStreamingSessionsResult) otherObject;

		// The flag is checked first, so an unset resultCode sorts before a set one even when the
		// ints match. A cleared instance against new GetOngoingStreamingSessionsResult(0, null) is
		// one such case.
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
		// A null list sorts before a non-null one; two non-null lists are then ordered by
		// TBaseHelper.
		lastComparison = TBaseHelper.compareTo(this.items != null,
				other.items != null);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (this.items != null) {
			lastComparison = TBaseHelper.compareTo(this.items, other.items);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("GetOngoingStreamingSessionsResult(");
		buffer.append("resultCode:");
		buffer.append(this.resultCode);
		buffer.append(", ");
		buffer.append("items:");
		if (this.items == null) {
			buffer.append("null");
		} else {
			buffer.append(this.items);
		}
		buffer.append(")");
		return buffer.toString();
	}

	/**
	 * No checks, so any combination of fields passes.
	 */
	public void validate() throws TException {
	}
}
