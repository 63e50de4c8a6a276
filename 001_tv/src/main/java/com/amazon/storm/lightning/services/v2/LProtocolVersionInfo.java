/*
 * Holds the command protocol's version numbers and two strings as a plain data object that records
 * which fields have been assigned. The three int fields keep their set state in __isset_vector,
 * while each string counts as set whenever it is non-null. A new instance, or one reset by
 * clear(), carries 2, 8 and 0, a default version string and an empty queryExtra. None of the int
 * fields is marked set until a setter or setXxxIsSet(true) runs. equals, compareTo and toString
 * all skip unset fields, so they see only values that were assigned or copied.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * Version information of the command protocol: major/minor/sub version numbers,
 * a descriptive version string and an extra query payload.
 */
public class LProtocolVersionInfo {
	/**
	 * The id values are the field numbers, and each isSetIndex matches the __*_ISSET_ID constant
	 * below that holds that int's set flag.
	 */
	@TFieldMetadata(id=1, isSetIndex=0)
	public int majorVersion;
	@TFieldMetadata(id=2, isSetIndex=1)
	public int minorVersion;
	@TFieldMetadata(id=3, isSetIndex=2)
	public int subVersion;
	
	/**
	 * Strings carry no isSetIndex because null itself marks them unset.
	 */
	@TFieldMetadata(id=4)
	public String versionString;
	
	@TFieldMetadata(id=5)
	public String queryExtra;									

	
	/**
	 * Slot numbers into __isset_vector, one per int field; the array length of 3 must cover the
	 * highest slot.
	 */
	private static final int __MAJORVERSION_ISSET_ID = 0;
	private static final int __MINORVERSION_ISSET_ID = 1;
	private static final int __SUBVERSION_ISSET_ID = 2;
	private boolean[] __isset_vector = new boolean[3];
	
	
	/**
	 * Assigns the defaults directly rather than through the setters, so isSetMajorVersion and the
	 * other int flags stay false. Two fresh instances therefore compare equal through their
	 * strings alone.
	 */
	public LProtocolVersionInfo() {
		this.majorVersion = 2;
		this.minorVersion = 8;
		this.subVersion = 0;
		this.versionString = "Lightning 2.8.0";
		this.queryExtra = "";
	}

	/**
	 * Performs a deep copy on <i>other</i>.
	 */
	public LProtocolVersionInfo(LProtocolVersionInfo other) {
		// Copies the set flags first so the copy reports the same fields as set. Strings are
		// copied only when non-null; otherwise they stay null, because this constructor does not
		// run the default one, so an unset string is not replaced by a default.
		System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
		this.majorVersion = other.majorVersion;
		this.minorVersion = other.minorVersion;
		this.subVersion = other.subVersion;
		if (other.isSetVersionString()) {
			this.versionString = other.versionString;
		}
		if (other.isSetQueryExtra()) {
			this.queryExtra = other.queryExtra;
		}
	}

	public LProtocolVersionInfo deepCopy() {
		return new LProtocolVersionInfo(this);
	}

	/**
	 * Restores the default values but writes no set flags. An int flag that is already true stays
	 * true, and that field keeps counting in equals, compareTo and toString with its reset value.
	 */
	public void clear() {
		this.majorVersion = 2;
		this.minorVersion = 8;
		this.subVersion = 0;
		this.versionString = "Lightning 2.8.0";
		this.queryExtra = "";
	}

	public int getMajorVersion() {
		return this.majorVersion;
	}

	/**
	 * Setting a value also marks it set. unsetMajorVersion clears only the flag and leaves the
	 * stored number in place, so getMajorVersion still returns it.
	 */
	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
		setMajorVersionIsSet(true);
	}

	public void unsetMajorVersion() {
		this.__isset_vector[__MAJORVERSION_ISSET_ID] = false;
	}

	/** Returns true if field majorVersion is set (has been assigned a value) and false otherwise */
	public boolean isSetMajorVersion() {
		return this.__isset_vector[__MAJORVERSION_ISSET_ID];
	}

	public void setMajorVersionIsSet(boolean value) {
		this.__isset_vector[__MAJORVERSION_ISSET_ID] = value;
	}

	public int getMinorVersion() {
		return this.minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
		setMinorVersionIsSet(true);
	}

	public void unsetMinorVersion() {
		this.__isset_vector[__MINORVERSION_ISSET_ID] = false;
	}

	/** Returns true if field minorVersion is set (has been assigned a value) and false otherwise */
	public boolean isSetMinorVersion() {
		return this.__isset_vector[__MINORVERSION_ISSET_ID];
	}

	public void setMinorVersionIsSet(boolean value) {
		this.__isset_vector[__MINORVERSION_ISSET_ID] = value;
	}

	public int getSubVersion() {
		return this.subVersion;
	}

	public void setSubVersion(int subVersion) {
		this.subVersion = subVersion;
		setSubVersionIsSet(true);
	}

	public void unsetSubVersion() {
		this.__isset_vector[__SUBVERSION_ISSET_ID] = false;
	}

	/** Returns true if field subVersion is set (has been assigned a value) and false otherwise */
	public boolean isSetSubVersion() {
		return this.__isset_vector[__SUBVERSION_ISSET_ID];
	}

	public void setSubVersionIsSet(boolean value) {
		this.__isset_vector[__SUBVERSION_ISSET_ID] = value;
	}

	public String getVersionString() {
		return this.versionString;
	}

	public void setVersionString(String versionString) {
		this.versionString = versionString;
	}

	public void unsetVersionString() {
		this.versionString = null;
	}

	/** Returns true if field versionString is set (has been assigned a value) and false otherwise */
	public boolean isSetVersionString() {
		return this.versionString != null;
	}

	/**
	 * Passing true has no effect; the field becomes set only by storing a non-null string.
	 */
	public void setVersionStringIsSet(boolean value) {
		if (!value) {
			this.versionString = null;
		}
	}

	public String getQueryExtra() {
		return this.queryExtra;
	}

	public void setQueryExtra(String queryExtra) {
		this.queryExtra = queryExtra;
	}

	public void unsetQueryExtra() {
		this.queryExtra = null;
	}

	/** Returns true if field queryExtra is set (has been assigned a value) and false otherwise */
	public boolean isSetQueryExtra() {
		return this.queryExtra != null;
	}

	public void setQueryExtraIsSet(boolean value) {
		if (!value) {
			this.queryExtra = null;
		}
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof LProtocolVersionInfo)
			return this.equals((LProtocolVersionInfo)that);
		return false;
	}

	/**
	 * Each field is compared only when at least one side has it set, and if only one side does,
	 * the objects differ. For example, a default instance and one after setMajorVersion(2) both
	 * hold 2, but they are unequal because only the second has the flag.
	 */
	public boolean equals(LProtocolVersionInfo that) {
		if (that == null)
			return false;

		boolean this_present_majorVersion = this.isSetMajorVersion();
		boolean that_present_majorVersion = that.isSetMajorVersion();
		if (this_present_majorVersion || that_present_majorVersion) {
			if (!(this_present_majorVersion && that_present_majorVersion))
				return false;
			if (this.majorVersion != that.majorVersion)
				return false;
		}

		boolean this_present_minorVersion = this.isSetMinorVersion();
		boolean that_present_minorVersion = that.isSetMinorVersion();
		if (this_present_minorVersion || that_present_minorVersion) {
			if (!(this_present_minorVersion && that_present_minorVersion))
				return false;
			if (this.minorVersion != that.minorVersion)
				return false;
		}

		boolean this_present_subVersion = this.isSetSubVersion();
		boolean that_present_subVersion = that.isSetSubVersion();
		if (this_present_subVersion || that_present_subVersion) {
			if (!(this_present_subVersion && that_present_subVersion))
				return false;
			if (this.subVersion != that.subVersion)
				return false;
		}

		boolean this_present_versionString = true && this.isSetVersionString();
		boolean that_present_versionString = true && that.isSetVersionString();
		if (this_present_versionString || that_present_versionString) {
			if (!(this_present_versionString && that_present_versionString))
				return false;
			if (!this.versionString.equals(that.versionString))
				return false;
		}

		boolean this_present_queryExtra = true && this.isSetQueryExtra();
		boolean that_present_queryExtra = true && that.isSetQueryExtra();
		if (this_present_queryExtra || that_present_queryExtra) {
			if (!(this_present_queryExtra && that_present_queryExtra))
				return false;
			if (!this.queryExtra.equals(that.queryExtra))
				return false;
		}

		return true;
	}

	/**
	 * Every instance hashes to 0, which stays consistent with equals because equal objects always
	 * share that hash.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

	/**
	 * Orders by class name when the classes differ, then field by field in id order. For each
	 * field the set flag is compared first, with unset before set, and the values are compared
	 * only when both are set. The first nonzero result wins, so an instance with majorVersion set
	 * sorts after one without it, whatever the later fields hold.
	 */
	public int compareTo(Object otherObject) {
		if (getClass() != otherObject.getClass()) {
			return getClass().getName().compareTo(otherObject.getClass().getName());
		}
		LProtocolVersionInfo other = (LProtocolVersionInfo)otherObject;
		int lastComparison = 0;

		lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (__isset_vector[0]) {
			lastComparison = TBaseHelper.compareTo(this.majorVersion, other.majorVersion);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(__isset_vector[1], other.__isset_vector[1]);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (__isset_vector[1]) {
			lastComparison = TBaseHelper.compareTo(this.minorVersion, other.minorVersion);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(__isset_vector[2], other.__isset_vector[2]);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (__isset_vector[2]) {
			lastComparison = TBaseHelper.compareTo(this.subVersion, other.subVersion);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(isSetVersionString(), other.isSetVersionString());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetVersionString()) {
			// Strings compare lexicographically, for example "2.10" sorts before "2.8" because '1'
			// precedes '8'.
			lastComparison = TBaseHelper.compareTo(this.versionString, other.versionString);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(isSetQueryExtra(), other.isSetQueryExtra());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetQueryExtra()) {
			lastComparison = TBaseHelper.compareTo(this.queryExtra, other.queryExtra);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}


	@Override
	public String toString() {
		// Lists only set fields, using first to avoid a leading ", ". A default instance therefore
		// prints just versionString and queryExtra, the latter as nothing after "queryExtra:".
		StringBuffer sb = new StringBuffer("LProtocolVersionInfo(");
		boolean first = true;

		if (__isset_vector[0]){
			sb.append("majorVersion:");
			sb.append(this.majorVersion);
			first = false;
		}
		if (__isset_vector[1]){
			if (!first) sb.append(", ");
			sb.append("minorVersion:");
			sb.append(this.minorVersion);
			first = false;
		}
		if (__isset_vector[2]){
			if (!first) sb.append(", ");
			sb.append("subVersion:");
			sb.append(this.subVersion);
			first = false;
		}
		if (this.versionString != null){
			if (!first) sb.append(", ");
			sb.append("versionString:");
			if (this.versionString == null) {
				sb.append("null");
			} else {
				sb.append(this.versionString);
			}
			first = false;
		}
		if (this.queryExtra != null){
			if (!first) sb.append(", ");
			sb.append("queryExtra:");
			if (this.queryExtra == null) {
				sb.append("null");
			} else {
				sb.append(this.queryExtra);
			}
		}
		sb.append(")");
		return sb.toString();
	}

	public void validate() throws TException {
		// no required fields
	}

}
