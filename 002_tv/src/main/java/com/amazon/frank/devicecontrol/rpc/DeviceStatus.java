/*
 * Holds a device status snapshot: one long timestamp and six version strings, laid out as a
 * Thrift-style struct whose field ids 1 to 7 come from the TFieldMetadata annotations. The
 * primitive timestamp records whether it was assigned in a one-slot boolean array, while each
 * string counts as present exactly when it is non-null. Constructors, clear and the set/unset
 * methods keep these two kinds of presence up to date. equals, hashCode, compareTo and toString
 * all walk the fields in the same id order. validate makes no checks.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class DeviceStatus {
	/**
	 * Field id 1. isSetIndex 0 ties it to slot 0 of __isset_vector, because a primitive long has
	 * no null to mark that it is absent.
	 */
	@TFieldMetadata(id = 1, isSetIndex = 0)
	public long currentTimestamp;

	/**
	 * The string fields carry no isSetIndex, since each one counts as set whenever it is non-null.
	 */
	@TFieldMetadata(id = 2)
	public String deviceInfoVersion;

	@TFieldMetadata(id = 3)
	public String channelListVersion;

	@TFieldMetadata(id = 4)
	public String recordedProgramListVersion;

	@TFieldMetadata(id = 5)
	public String storageInfoVersion;

	@TFieldMetadata(id = 6)
	public String recordingSettingsVersion;

	@TFieldMetadata(id = 7)
	public String recordingInstructionListVersion;

	/**
	 * Index of the timestamp's flag in __isset_vector; it must stay equal to the isSetIndex on
	 * currentTimestamp.
	 */
	private static final int __CURRENTTIMESTAMP_ISSET_ID = 0;

	/**
	 * One slot per primitive field, starting false, so a no-arg instance reports the timestamp
	 * unset even though it reads 0.
	 */
	private boolean[] __isset_vector = new boolean[1];

	public DeviceStatus() {
	}

	public DeviceStatus(long currentTimestamp, String deviceInfoVersion,
			String channelListVersion, String recordedProgramListVersion,
			String storageInfoVersion, String recordingSettingsVersion,
			String recordingInstructionListVersion) {
		this();
		this.currentTimestamp = currentTimestamp;
		// Marks the timestamp as assigned so compareTo orders by its value. Without this line a
		// value passed here would be stored but treated as unset, and compareTo would skip it.
		__isset_vector[__CURRENTTIMESTAMP_ISSET_ID] = true;
		this.deviceInfoVersion = deviceInfoVersion;
		this.channelListVersion = channelListVersion;
		this.recordedProgramListVersion = recordedProgramListVersion;
		this.storageInfoVersion = storageInfoVersion;
		this.recordingSettingsVersion = recordingSettingsVersion;
		this.recordingInstructionListVersion = recordingInstructionListVersion;
	}

	/**
	 * Copies the flags into this instance's own array, so a later set or unset call on one object
	 * does not change the other. The strings are shared by reference, which is enough because
	 * String is immutable. A null source field leaves the target field at its default null.
	 */
	public DeviceStatus(DeviceStatus other) {
		System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0,
				other.__isset_vector.length);
		this.currentTimestamp = other.currentTimestamp;
		if (other.deviceInfoVersion != null) {
			this.deviceInfoVersion = other.deviceInfoVersion;
		}
		if (other.channelListVersion != null) {
			this.channelListVersion = other.channelListVersion;
		}
		if (other.recordedProgramListVersion != null) {
			this.recordedProgramListVersion = other.recordedProgramListVersion;
		}
		if (other.storageInfoVersion != null) {
			this.storageInfoVersion = other.storageInfoVersion;
		}
		if (other.recordingSettingsVersion != null) {
			this.recordingSettingsVersion = other.recordingSettingsVersion;
		}
		if (other.recordingInstructionListVersion != null) {
			this.recordingInstructionListVersion = other.recordingInstructionListVersion;
		}
	}

	/**
	 * Returns a separate instance built by the copy constructor, with the same flag and the same
	 * seven values.
	 */
	public DeviceStatus deepCopy() {
		return new DeviceStatus(this);
	}

	/**
	 * Returns the object to the no-arg state: the flag is false, the timestamp is 0, and every
	 * string is null, so every isSet method reports false.
	 */
	public void clear() {
		setCurrentTimestampIsSet(false);
		this.currentTimestamp = 0L;
		this.deviceInfoVersion = null;
		this.channelListVersion = null;
		this.recordedProgramListVersion = null;
		this.storageInfoVersion = null;
		this.recordingSettingsVersion = null;
		this.recordingInstructionListVersion = null;
	}

	/**
	 * Returns the stored value whether or not the flag is set; callers that need to tell 0 apart
	 * from "never assigned" must check isSetCurrentTimestamp.
	 */
	public long getCurrentTimestamp() {
		return this.currentTimestamp;
	}

	public void setCurrentTimestamp(long currentTimestamp) {
		this.currentTimestamp = currentTimestamp;
		__isset_vector[__CURRENTTIMESTAMP_ISSET_ID] = true;
	}

	/**
	 * Clears only the flag. The old value stays in the field and is still returned by the getter
	 * and printed by toString.
	 */
	public void unsetCurrentTimestamp() {
		__isset_vector[__CURRENTTIMESTAMP_ISSET_ID] = false;
	}

	public boolean isSetCurrentTimestamp() {
		return __isset_vector[__CURRENTTIMESTAMP_ISSET_ID];
	}

	/**
	 * Writes the flag without touching the value; clear uses this to drop presence before it
	 * zeroes the field.
	 */
	public void setCurrentTimestampIsSet(boolean value) {
		__isset_vector[__CURRENTTIMESTAMP_ISSET_ID] = value;
	}

	public String getDeviceInfoVersion() {
		return this.deviceInfoVersion;
	}

	/**
	 * Passing null here has the same effect as unsetDeviceInfoVersion, because presence is derived
	 * from the field being non-null.
	 */
	public void setDeviceInfoVersion(String deviceInfoVersion) {
		this.deviceInfoVersion = deviceInfoVersion;
	}

	public void unsetDeviceInfoVersion() {
		this.deviceInfoVersion = null;
	}

	public boolean isSetDeviceInfoVersion() {
		return this.deviceInfoVersion != null;
	}

	/**
	 * Only false has an effect, setting the field to null. True cannot make a null string present,
	 * so a value must be assigned to mark the field set. The other five string fields below follow
	 * the same rule.
	 */
	public void setDeviceInfoVersionIsSet(boolean value) {
		if (!(value))
			this.deviceInfoVersion = null;
	}

	public String getChannelListVersion() {
		return this.channelListVersion;
	}

	public void setChannelListVersion(String channelListVersion) {
		this.channelListVersion = channelListVersion;
	}

	public void unsetChannelListVersion() {
		this.channelListVersion = null;
	}

	public boolean isSetChannelListVersion() {
		return this.channelListVersion != null;
	}

	public void setChannelListVersionIsSet(boolean value) {
		if (!(value))
			this.channelListVersion = null;
	}

	public String getRecordedProgramListVersion() {
		return this.recordedProgramListVersion;
	}

	public void setRecordedProgramListVersion(String recordedProgramListVersion) {
		this.recordedProgramListVersion = recordedProgramListVersion;
	}

	public void unsetRecordedProgramListVersion() {
		this.recordedProgramListVersion = null;
	}

	public boolean isSetRecordedProgramListVersion() {
		return this.recordedProgramListVersion != null;
	}

	public void setRecordedProgramListVersionIsSet(boolean value) {
		if (!(value))
			this.recordedProgramListVersion = null;
	}

	public String getStorageInfoVersion() {
		return this.storageInfoVersion;
	}

	public void setStorageInfoVersion(String storageInfoVersion) {
		this.storageInfoVersion = storageInfoVersion;
	}

	public void unsetStorageInfoVersion() {
		this.storageInfoVersion = null;
	}

	public boolean isSetStorageInfoVersion() {
		return this.storageInfoVersion != null;
	}

	public void setStorageInfoVersionIsSet(boolean value) {
		if (!(value))
			this.storageInfoVersion = null;
	}

	public String getRecordingSettingsVersion() {
		return this.recordingSettingsVersion;
	}

	public void setRecordingSettingsVersion(String recordingSettingsVersion) {
		this.recordingSettingsVersion = recordingSettingsVersion;
	}

	public void unsetRecordingSettingsVersion() {
		this.recordingSettingsVersion = null;
	}

	public boolean isSetRecordingSettingsVersion() {
		return this.recordingSettingsVersion != null;
	}

	public void setRecordingSettingsVersionIsSet(boolean value) {
		if (!(value))
			this.recordingSettingsVersion = null;
	}

	public String getRecordingInstructionListVersion() {
		return this.recordingInstructionListVersion;
	}

	public void setRecordingInstructionListVersion(
			String recordingInstructionListVersion) {
		this.recordingInstructionListVersion = recordingInstructionListVersion;
	}

	public void unsetRecordingInstructionListVersion() {
		this.recordingInstructionListVersion = null;
	}

	public boolean isSetRecordingInstructionListVersion() {
		return this.recordingInstructionListVersion != null;
	}

	public void setRecordingInstructionListVersionIsSet(boolean value) {
		if (!(value))
			this.recordingInstructionListVersion = null;
	}

	/**
	 * Any argument that is not a DeviceStatus, including null, gives false; otherwise the call
	 * goes to the typed overload.
	 */
	public boolean equals(Object that) {
		if (that == null) {
			return false;
		}
		if (that instanceof DeviceStatus) {
			return equals((DeviceStatus) that);
		}
		return false;
	}

	/**
	 * Compares field by field in id order and returns false at the first difference.
	 */
	public boolean equals(DeviceStatus that) {
		if (that == null) {
			return false;
		}

		// Both presence values are fixed to true, so the isset flag plays no part and only the two
		// long values are compared. For example, an instance after clear() and one after
		// setCurrentTimestamp(0) both hold 0 and pass this check.
		boolean this_present_currentTimestamp = true;
		boolean that_present_currentTimestamp = true;
		if ((this_present_currentTimestamp)
				|| (that_present_currentTimestamp)) {
			if ((!(this_present_currentTimestamp))
					|| (!(that_present_currentTimestamp)))
				return false;
			if (this.currentTimestamp != that.currentTimestamp)
				return false;
		}

		// A string field matches when both sides are null, or both are non-null and String.equals
		// agrees. If exactly one side is null the method returns false before equals is called, so
		// no NullPointerException can occur.
		boolean this_present_deviceInfoVersion = this.deviceInfoVersion != null;
		boolean that_present_deviceInfoVersion = that.deviceInfoVersion != null;
		if ((this_present_deviceInfoVersion)
				|| (that_present_deviceInfoVersion)) {
			if ((!(this_present_deviceInfoVersion))
					|| (!(that_present_deviceInfoVersion)))
				return false;
			if (!(this.deviceInfoVersion.equals(that.deviceInfoVersion)))
				return false;
		}

		boolean this_present_channelListVersion = this.channelListVersion != null;
		boolean that_present_channelListVersion = that.channelListVersion != null;
		if ((this_present_channelListVersion)
				|| (that_present_channelListVersion)) {
			if ((!(this_present_channelListVersion))
					|| (!(that_present_channelListVersion)))
				return false;
			if (!(this.channelListVersion.equals(that.channelListVersion)))
				return false;
		}

		boolean this_present_recordedProgramListVersion = this.recordedProgramListVersion != null;
		boolean that_present_recordedProgramListVersion = that.recordedProgramListVersion != null;
		if ((this_present_recordedProgramListVersion)
				|| (that_present_recordedProgramListVersion)) {
			if ((!(this_present_recordedProgramListVersion))
					|| (!(that_present_recordedProgramListVersion)))
				return false;
			if (!(this.recordedProgramListVersion
					.equals(that.recordedProgramListVersion)))
				return false;
		}

		boolean this_present_storageInfoVersion = this.storageInfoVersion != null;
		boolean that_present_storageInfoVersion = that.storageInfoVersion != null;
		if ((this_present_storageInfoVersion)
				|| (that_present_storageInfoVersion)) {
			if ((!(this_present_storageInfoVersion))
					|| (!(that_present_storageInfoVersion)))
				return false;
			if (!(this.storageInfoVersion.equals(that.storageInfoVersion)))
				return false;
		}

		boolean this_present_recordingSettingsVersion = this.recordingSettingsVersion != null;
		boolean that_present_recordingSettingsVersion = that.recordingSettingsVersion != null;
		if ((this_present_recordingSettingsVersion)
				|| (that_present_recordingSettingsVersion)) {
			if ((!(this_present_recordingSettingsVersion))
					|| (!(that_present_recordingSettingsVersion)))
				return false;
			if (!(this.recordingSettingsVersion
					.equals(that.recordingSettingsVersion)))
				return false;
		}

		boolean this_present_recordingInstructionListVersion = this.recordingInstructionListVersion != null;
		boolean that_present_recordingInstructionListVersion = that.recordingInstructionListVersion != null;
		if ((this_present_recordingInstructionListVersion)
				|| (that_present_recordingInstructionListVersion)) {
			if ((!(this_present_recordingInstructionListVersion))
					|| (!(that_present_recordingInstructionListVersion)))
				return false;
			if (!(this.recordingInstructionListVersion
					.equals(that.recordingInstructionListVersion)))
				return false;
		}

		return true;
	}

	/**
	 * Appends a presence flag before each present value, in the same field order equals uses. Two
	 * instances that are equal under equals therefore feed the builder identical sequences and get
	 * the same hash.
	 */
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();

		// As in equals, the timestamp is always treated as present, whatever its flag says.
		boolean present_currentTimestamp = true;
		builder.append(present_currentTimestamp);
		if (present_currentTimestamp)
			builder.append(this.currentTimestamp);

		boolean present_deviceInfoVersion = this.deviceInfoVersion != null;
		builder.append(present_deviceInfoVersion);
		if (present_deviceInfoVersion)
			builder.append(this.deviceInfoVersion);

		boolean present_channelListVersion = this.channelListVersion != null;
		builder.append(present_channelListVersion);
		if (present_channelListVersion)
			builder.append(this.channelListVersion);

		boolean present_recordedProgramListVersion = this.recordedProgramListVersion != null;
		builder.append(present_recordedProgramListVersion);
		if (present_recordedProgramListVersion)
			builder.append(this.recordedProgramListVersion);

		boolean present_storageInfoVersion = this.storageInfoVersion != null;
		builder.append(present_storageInfoVersion);
		if (present_storageInfoVersion)
			builder.append(this.storageInfoVersion);

		boolean present_recordingSettingsVersion = this.recordingSettingsVersion != null;
		builder.append(present_recordingSettingsVersion);
		if (present_recordingSettingsVersion)
			builder.append(this.recordingSettingsVersion);

		boolean present_recordingInstructionListVersion = this.recordingInstructionListVersion != null;
		builder.append(present_recordingInstructionListVersion);
		if (present_recordingInstructionListVersion)
			builder.append(this.recordingInstructionListVersion);

		return builder.toHashCode();
	}

	/**
	 * Objects of a different class are ordered by class name. Two DeviceStatus objects are
	 * compared field by field in id order, first by presence and then by value, and the first
	 * non-zero result is returned.
	 */
	public int compareTo(Object otherObject) {
		if (!(getClass().equals(otherObject.getClass()))) {
			return getClass().getName()
					.compareTo(otherObject.getClass().getName());
		}

		DeviceStatus other = (DeviceStatus) otherObject;

		int lastComparison = 0;
		int typedComparison = 0;

		// The timestamp's isset flag is used here: TBaseHelper orders false before true, so an
		// unset timestamp sorts first. The values are compared only when the flags agree and are
		// set.
		typedComparison = TBaseHelper.compareTo(__isset_vector[__CURRENTTIMESTAMP_ISSET_ID],
				other.__isset_vector[__CURRENTTIMESTAMP_ISSET_ID]);
		if (typedComparison != 0) {
			return typedComparison;
		}
		if (__isset_vector[__CURRENTTIMESTAMP_ISSET_ID]) {
			lastComparison = TBaseHelper.compareTo(this.currentTimestamp,
					other.currentTimestamp);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		// For a string, presence means non-null, so a null field sorts before a non-null one. Two
		// non-null values are ordered by TBaseHelper's string comparison.
		lastComparison = TBaseHelper.compareTo(isSetDeviceInfoVersion(),
				other.isSetDeviceInfoVersion());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDeviceInfoVersion()) {
			lastComparison = TBaseHelper.compareTo(this.deviceInfoVersion,
					other.deviceInfoVersion);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(isSetChannelListVersion(),
				other.isSetChannelListVersion());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetChannelListVersion()) {
			lastComparison = TBaseHelper.compareTo(this.channelListVersion,
					other.channelListVersion);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(
				isSetRecordedProgramListVersion(),
				other.isSetRecordedProgramListVersion());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetRecordedProgramListVersion()) {
			lastComparison = TBaseHelper.compareTo(
					this.recordedProgramListVersion,
					other.recordedProgramListVersion);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(isSetStorageInfoVersion(),
				other.isSetStorageInfoVersion());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetStorageInfoVersion()) {
			lastComparison = TBaseHelper.compareTo(this.storageInfoVersion,
					other.storageInfoVersion);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(
				isSetRecordingSettingsVersion(),
				other.isSetRecordingSettingsVersion());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetRecordingSettingsVersion()) {
			lastComparison = TBaseHelper.compareTo(
					this.recordingSettingsVersion,
					other.recordingSettingsVersion);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(
				isSetRecordingInstructionListVersion(),
				other.isSetRecordingInstructionListVersion());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetRecordingInstructionListVersion()) {
			lastComparison = TBaseHelper.compareTo(
					this.recordingInstructionListVersion,
					other.recordingInstructionListVersion);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		// Reached only when all seven fields tie in both presence and value.
		return 0;
	}

	/**
	 * A fresh instance prints as DeviceStatus(currentTimestamp:0, deviceInfoVersion:null, ...).
	 * The timestamp is printed even when its flag is unset, and a null string prints as the word
	 * null.
	 */
	public String toString() {
		StringBuffer ret = new StringBuffer("DeviceStatus(");
		boolean first = true;

		ret.append("currentTimestamp:");
		ret.append(this.currentTimestamp);
		// Because first is false at each test, every later field is preceded by a comma and a
		// space.
		first = false;
		if (!first)
			ret.append(", ");
		ret.append("deviceInfoVersion:");
		if (this.deviceInfoVersion == null)
			ret.append("null");
		else {
			ret.append(this.deviceInfoVersion);
		}
		first = false;
		if (!first)
			ret.append(", ");
		ret.append("channelListVersion:");
		if (this.channelListVersion == null)
			ret.append("null");
		else {
			ret.append(this.channelListVersion);
		}
		first = false;
		if (!first)
			ret.append(", ");
		ret.append("recordedProgramListVersion:");
		if (this.recordedProgramListVersion == null)
			ret.append("null");
		else {
			ret.append(this.recordedProgramListVersion);
		}
		first = false;
		if (!first)
			ret.append(", ");
		ret.append("storageInfoVersion:");
		if (this.storageInfoVersion == null)
			ret.append("null");
		else {
			ret.append(this.storageInfoVersion);
		}
		first = false;
		if (!first)
			ret.append(", ");
		ret.append("recordingSettingsVersion:");
		if (this.recordingSettingsVersion == null)
			ret.append("null");
		else {
			ret.append(this.recordingSettingsVersion);
		}
		first = false;
		if (!first)
			ret.append(", ");
		ret.append("recordingInstructionListVersion:");
		if (this.recordingInstructionListVersion == null)
			ret.append("null");
		else {
			ret.append(this.recordingInstructionListVersion);
		}
		first = false;
		ret.append(")");
		return ret.toString();
	}

	/**
	 * Makes no checks, so every state passes, including null strings and an unset timestamp.
	 */
	public void validate() throws TException {
	}
}
