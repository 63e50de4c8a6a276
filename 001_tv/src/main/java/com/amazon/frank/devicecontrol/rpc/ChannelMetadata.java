/*
 * Holds one channel's description: three string identifiers, four numeric readings and an optional
 * string-to-string map of extra entries. String and map fields count as unset when null. The four
 * primitives can't be null, so each has a slot in a boolean array that the setters, unsetters and
 * constructors keep in step with the value. Copying, equality, hashing, ordering and text output
 * all walk the fields in the same declared order. The validation hook has an empty body.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

public class ChannelMetadata {

	/**
	 * Field ids run 1 through 8 in declaration order. Only the four primitive fields carry an
	 * isSetIndex, and its values 0 to 3 match the slot constants declared below.
	 */
	@TFieldMetadata(id = 1)
	public String channelId;

	@TFieldMetadata(id = 2)
	public String callSign;

	@TFieldMetadata(id = 3)
	public String tsid;

	@TFieldMetadata(id = 4, isSetIndex = 0)
	public int majorNumber;

	@TFieldMetadata(id = 5, isSetIndex = 1)
	public int minorNumber;

	@TFieldMetadata(id = 6, isSetIndex = 2)
	public int signalStrength;

	@TFieldMetadata(id = 7, isSetIndex = 3)
	public double signalToNoiseRatio;

	@TFieldMetadata(id = 8)
	public Map<String, String> extendedInfo;

	/**
	 * Each constant is the index of one primitive field's flag in __isset_vector. The compareTo
	 * method reads the flags through these constants directly.
	 */
	private static final int __MAJORNUMBER_ISSET_ID = 0;

	private static final int __MINORNUMBER_ISSET_ID = 1;

	private static final int __SIGNALSTRENGTH_ISSET_ID = 2;

	private static final int __SIGNALTONOISERATIO_ISSET_ID = 3;

	/**
	 * Length 4 covers slot indices 0 to 3. A new primitive field would need a new constant here, a
	 * longer array, and the same length in the copy constructor.
	 */
	private boolean[] __isset_vector = new boolean[4];

	/**
	 * Field initializers alone run here, so every reference is null, every flag is false and every
	 * primitive is 0. Every field therefore reports unset.
	 */
	public ChannelMetadata() {
	}

	public ChannelMetadata(
			String channelId,
			String callSign,
			String tsid,
			int majorNumber,
			int minorNumber,
			int signalStrength,
			double signalToNoiseRatio) {
		// Each primitive assignment is paired with raising its flag, so all four read as set
		// afterwards. extendedInfo is not a parameter and stays null, so isSetExtendedInfo returns
		// false.
		this();
		this.channelId = channelId;
		this.callSign = callSign;
		this.tsid = tsid;
		this.majorNumber = majorNumber;
		setMajorNumberIsSet(true);
		this.minorNumber = minorNumber;
		setMinorNumberIsSet(true);
		this.signalStrength = signalStrength;
		setSignalStrengthIsSet(true);
		this.signalToNoiseRatio = signalToNoiseRatio;
		setSignalToNoiseRatioIsSet(true);
	}

	public ChannelMetadata(ChannelMetadata other) {
		// A fresh flag array is needed so that set or unset calls on the copy do not change the
		// source's flags. The copy length comes from the source array.
		__isset_vector = new boolean[4];
		System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
		// Strings are shared by reference, which is harmless because String is immutable. A null
		// in the source leaves the copy's field null, so its set state is carried over.
		if (other.channelId != null) {
			this.channelId = other.channelId;
		}
		if (other.callSign != null) {
			this.callSign = other.callSign;
		}
		if (other.tsid != null) {
			this.tsid = other.tsid;
		}
		this.majorNumber = other.majorNumber;
		this.minorNumber = other.minorNumber;
		this.signalStrength = other.signalStrength;
		this.signalToNoiseRatio = other.signalToNoiseRatio;
		// The map is rebuilt entry by entry into a new HashMap, so the two objects never share one
		// map instance. For example, if the source holds {"a"->"1"} and the copy then calls
		// putToExtendedInfo("b", "2"), the source still has size 1.
		if (other.extendedInfo != null) {
			Map<String, String> __this__extendedInfo = new HashMap<String, String>();
			for (Map.Entry<String, String> other_element : other.extendedInfo.entrySet()) {

				String other_element_key = other_element.getKey();
				String other_element_value = other_element.getValue();

				String __this__extendedInfo_copy_key = other_element_key;

				String __this__extendedInfo_copy_value = other_element_value;

				__this__extendedInfo.put(__this__extendedInfo_copy_key, __this__extendedInfo_copy_value);
			}
			this.extendedInfo = __this__extendedInfo;
		}
	}

	/**
	 * Delegates to the copy constructor. Only the map gets a new container, since the strings are
	 * immutable and the numbers are primitives.
	 */
	public ChannelMetadata deepCopy() {
		return new ChannelMetadata(this);
	}

	/**
	 * Each flag is lowered next to its value reset, so an is-set check and a get both report the
	 * default afterwards.
	 */
	public void clear() {
		this.channelId = null;
		this.callSign = null;
		this.tsid = null;
		setMajorNumberIsSet(false);
		this.majorNumber = 0;
		setMinorNumberIsSet(false);
		this.minorNumber = 0;
		setSignalStrengthIsSet(false);
		this.signalStrength = 0;
		setSignalToNoiseRatioIsSet(false);
		this.signalToNoiseRatio = 0.0;
		this.extendedInfo = null;
	}

	public String getChannelId() {
		return this.channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void unsetChannelId() {
		this.channelId = null;
	}

	/** Returns true if field channelId is set (has been assigned a value) and false otherwise */
	public boolean isSetChannelId() {
		return this.channelId != null;
	}

	/**
	 * Passing true does nothing, because a string field only counts as set once it holds a
	 * non-null value. Only false has an effect, and it clears the field. The other reference-field
	 * IsSet methods below behave the same way.
	 */
	public void setChannelIdIsSet(boolean value) {
		if (!value) {
			this.channelId = null;
		}
	}

	public String getCallSign() {
		return this.callSign;
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public void unsetCallSign() {
		this.callSign = null;
	}

	/** Returns true if field callSign is set (has been assigned a value) and false otherwise */
	public boolean isSetCallSign() {
		return this.callSign != null;
	}

	public void setCallSignIsSet(boolean value) {
		if (!value) {
			this.callSign = null;
		}
	}

	public String getTsid() {
		return this.tsid;
	}

	public void setTsid(String tsid) {
		this.tsid = tsid;
	}

	public void unsetTsid() {
		this.tsid = null;
	}

	/** Returns true if field tsid is set (has been assigned a value) and false otherwise */
	public boolean isSetTsid() {
		return this.tsid != null;
	}

	public void setTsidIsSet(boolean value) {
		if (!value) {
			this.tsid = null;
		}
	}

	public int getMajorNumber() {
		return this.majorNumber;
	}

	/**
	 * The flag is raised even for 0, so a stored zero can be told apart from never assigned only
	 * through isSetMajorNumber.
	 */
	public void setMajorNumber(int majorNumber) {
		this.majorNumber = majorNumber;
		setMajorNumberIsSet(true);
	}

	/**
	 * Only the flag is lowered; the stored int is kept. getMajorNumber, equals, hashCode and
	 * toString still see the old value, while compareTo skips it. The other three primitive
	 * unsetters work the same way.
	 */
	public void unsetMajorNumber() {
		__isset_vector[__MAJORNUMBER_ISSET_ID] = false;
	}

	/** Returns true if field majorNumber is set (has been assigned a value) and false otherwise */
	public boolean isSetMajorNumber() {
		return __isset_vector[__MAJORNUMBER_ISSET_ID];
	}

	public void setMajorNumberIsSet(boolean value) {
		__isset_vector[__MAJORNUMBER_ISSET_ID] = value;
	}

	public int getMinorNumber() {
		return this.minorNumber;
	}

	public void setMinorNumber(int minorNumber) {
		this.minorNumber = minorNumber;
		setMinorNumberIsSet(true);
	}

	public void unsetMinorNumber() {
		__isset_vector[__MINORNUMBER_ISSET_ID] = false;
	}

	/** Returns true if field minorNumber is set (has been assigned a value) and false otherwise */
	public boolean isSetMinorNumber() {
		return __isset_vector[__MINORNUMBER_ISSET_ID];
	}

	public void setMinorNumberIsSet(boolean value) {
		__isset_vector[__MINORNUMBER_ISSET_ID] = value;
	}

	public int getSignalStrength() {
		return this.signalStrength;
	}

	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
		setSignalStrengthIsSet(true);
	}

	public void unsetSignalStrength() {
		__isset_vector[__SIGNALSTRENGTH_ISSET_ID] = false;
	}

	/** Returns true if field signalStrength is set (has been assigned a value) and false otherwise */
	public boolean isSetSignalStrength() {
		return __isset_vector[__SIGNALSTRENGTH_ISSET_ID];
	}

	public void setSignalStrengthIsSet(boolean value) {
		__isset_vector[__SIGNALSTRENGTH_ISSET_ID] = value;
	}

	public double getSignalToNoiseRatio() {
		return this.signalToNoiseRatio;
	}

	public void setSignalToNoiseRatio(double signalToNoiseRatio) {
		this.signalToNoiseRatio = signalToNoiseRatio;
		setSignalToNoiseRatioIsSet(true);
	}

	public void unsetSignalToNoiseRatio() {
		__isset_vector[__SIGNALTONOISERATIO_ISSET_ID] = false;
	}

	/** Returns true if field signalToNoiseRatio is set (has been assigned a value) and false otherwise */
	public boolean isSetSignalToNoiseRatio() {
		return __isset_vector[__SIGNALTONOISERATIO_ISSET_ID];
	}

	public void setSignalToNoiseRatioIsSet(boolean value) {
		__isset_vector[__SIGNALTONOISERATIO_ISSET_ID] = value;
	}

	/**
	 * Returns 0 both when the map is null and when it is empty. isSetExtendedInfo is the way to
	 * tell those two cases apart.
	 */
	public int getExtendedInfoSize() {
		return (this.extendedInfo == null) ? 0 : this.extendedInfo.size();
	}

	/**
	 * The map is created on the first put, so this call also makes isSetExtendedInfo true. A
	 * repeated key replaces the earlier value, following HashMap.put.
	 */
	public void putToExtendedInfo(String key, String val) {
		if (this.extendedInfo == null) {
			this.extendedInfo = new HashMap<String, String>();
		}
		this.extendedInfo.put(key, val);
	}

	/**
	 * Returns the stored map itself, so changes a caller makes to it show up in this object.
	 * setExtendedInfo likewise keeps the caller's map reference rather than copying it.
	 */
	public Map<String, String> getExtendedInfo() {
		return this.extendedInfo;
	}

	public void setExtendedInfo(Map<String, String> extendedInfo) {
		this.extendedInfo = extendedInfo;
	}

	public void unsetExtendedInfo() {
		this.extendedInfo = null;
	}

	/** Returns true if field extendedInfo is set (has been assigned a value) and false otherwise */
	public boolean isSetExtendedInfo() {
		return this.extendedInfo != null;
	}

	public void setExtendedInfoIsSet(boolean value) {
		if (!value) {
			this.extendedInfo = null;
		}
	}

	/**
	 * A null argument, or any type other than ChannelMetadata, yields false. Otherwise the call is
	 * routed to the typed overload below.
	 */
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof ChannelMetadata)
			return this.equals((ChannelMetadata)that);
		return false;
	}

	/**
	 * Each reference field follows the same three cases. If both sides are unset the field is
	 * skipped; if only one is set the result is false; if both are set their values are compared
	 * with equals. For example, a null tsid here against "x" on the other side returns false.
	 */
	public boolean equals(ChannelMetadata that) {
		if (that == null)
			return false;

		boolean this_present_channelId = true && this.isSetChannelId();
		boolean that_present_channelId = true && that.isSetChannelId();
		if (this_present_channelId || that_present_channelId) {
			if (!(this_present_channelId && that_present_channelId))
				return false;
			if (!this.channelId.equals(that.channelId))
				return false;
		}

		boolean this_present_callSign = true && this.isSetCallSign();
		boolean that_present_callSign = true && that.isSetCallSign();
		if (this_present_callSign || that_present_callSign) {
			if (!(this_present_callSign && that_present_callSign))
				return false;
			if (!this.callSign.equals(that.callSign))
				return false;
		}

		boolean this_present_tsid = true && this.isSetTsid();
		boolean that_present_tsid = true && that.isSetTsid();
		if (this_present_tsid || that_present_tsid) {
			if (!(this_present_tsid && that_present_tsid))
				return false;
			if (!this.tsid.equals(that.tsid))
				return false;
		}

		// Primitives are always treated as present, so only the raw values are compared and the
		// set flags are ignored. An object whose majorNumber was never set (0) equals one
		// explicitly set to 0.
		boolean this_present_majorNumber = true;
		boolean that_present_majorNumber = true;
		if (this_present_majorNumber || that_present_majorNumber) {
			if (!(this_present_majorNumber && that_present_majorNumber))
				return false;
			if (this.majorNumber != that.majorNumber)
				return false;
		}

		boolean this_present_minorNumber = true;
		boolean that_present_minorNumber = true;
		if (this_present_minorNumber || that_present_minorNumber) {
			if (!(this_present_minorNumber && that_present_minorNumber))
				return false;
			if (this.minorNumber != that.minorNumber)
				return false;
		}

		boolean this_present_signalStrength = true;
		boolean that_present_signalStrength = true;
		if (this_present_signalStrength || that_present_signalStrength) {
			if (!(this_present_signalStrength && that_present_signalStrength))
				return false;
			if (this.signalStrength != that.signalStrength)
				return false;
		}

		boolean this_present_signalToNoiseRatio = true;
		boolean that_present_signalToNoiseRatio = true;
		if (this_present_signalToNoiseRatio || that_present_signalToNoiseRatio) {
			if (!(this_present_signalToNoiseRatio && that_present_signalToNoiseRatio))
				return false;
			// The double is compared with !=, so a NaN ratio never matches another NaN, and 0.0
			// matches -0.0.
			if (this.signalToNoiseRatio != that.signalToNoiseRatio)
				return false;
		}

		boolean this_present_extendedInfo = true && this.isSetExtendedInfo();
		boolean that_present_extendedInfo = true && that.isSetExtendedInfo();
		if (this_present_extendedInfo || that_present_extendedInfo) {
			if (!(this_present_extendedInfo && that_present_extendedInfo))
				return false;
			if (!this.extendedInfo.equals(that.extendedInfo))
				return false;
		}

		return true;
	}

	/**
	 * Mirrors equals: for each field it appends a presence flag, then the value only if the field
	 * is present. Primitives always count as present, so any two objects that equals accepts
	 * produce the same hash.
	 */
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();

		boolean present_channelId = true && (isSetChannelId());
		builder.append(present_channelId);
		if (present_channelId)
			builder.append(channelId);

		boolean present_callSign = true && (isSetCallSign());
		builder.append(present_callSign);
		if (present_callSign)
			builder.append(callSign);

		boolean present_tsid = true && (isSetTsid());
		builder.append(present_tsid);
		if (present_tsid)
			builder.append(tsid);

		boolean present_majorNumber = true;
		builder.append(present_majorNumber);
		if (present_majorNumber)
			builder.append(majorNumber);

		boolean present_minorNumber = true;
		builder.append(present_minorNumber);
		if (present_minorNumber)
			builder.append(minorNumber);

		boolean present_signalStrength = true;
		builder.append(present_signalStrength);
		if (present_signalStrength)
			builder.append(signalStrength);

		boolean present_signalToNoiseRatio = true;
		builder.append(present_signalToNoiseRatio);
		if (present_signalToNoiseRatio)
			builder.append(signalToNoiseRatio);

		boolean present_extendedInfo = true && (isSetExtendedInfo());
		builder.append(present_extendedInfo);
		if (present_extendedInfo)
			builder.append(extendedInfo);
		return builder.toHashCode();
	}

	public int compareTo(Object otherObject) {
		// When the classes differ, the result comes from comparing class names. A null argument
		// throws NullPointerException at the getClass call.
		if (!getClass().equals(otherObject.getClass())) {
			return getClass().getName().compareTo(otherObject.getClass().getName());
		}

		int lastComparison = 0;
		ChannelMetadata typedOther = (ChannelMetadata)otherObject;

		// Fields are compared in declaration order, and the first difference decides the result.
		// For each field the presence flags are compared first, and an unset field sorts before a
		// set one. For example, if this object has channelId "A" and the other has none, the
		// boolean comparison gives a positive result before any later field is looked at.
		lastComparison = TBaseHelper.compareTo(isSetChannelId(), typedOther.isSetChannelId());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetChannelId()) {
			lastComparison = TBaseHelper.compareTo(this.channelId, typedOther.channelId);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(isSetCallSign(), typedOther.isSetCallSign());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetCallSign()) {
			lastComparison = TBaseHelper.compareTo(this.callSign, typedOther.callSign);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(isSetTsid(), typedOther.isSetTsid());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTsid()) {
			lastComparison = TBaseHelper.compareTo(this.tsid, typedOther.tsid);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		// Unlike equals, the primitive fields are compared here by their set flags before their
		// values. So an unset 0 and a set 0 are ordered differently here, even though equals
		// treats them as equal.
		lastComparison = TBaseHelper.compareTo(__isset_vector[__MAJORNUMBER_ISSET_ID], typedOther.__isset_vector[__MAJORNUMBER_ISSET_ID]);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (__isset_vector[__MAJORNUMBER_ISSET_ID]) {
			lastComparison = TBaseHelper.compareTo(this.majorNumber, typedOther.majorNumber);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(__isset_vector[__MINORNUMBER_ISSET_ID], typedOther.__isset_vector[__MINORNUMBER_ISSET_ID]);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (__isset_vector[__MINORNUMBER_ISSET_ID]) {
			lastComparison = TBaseHelper.compareTo(this.minorNumber, typedOther.minorNumber);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(__isset_vector[__SIGNALSTRENGTH_ISSET_ID], typedOther.__isset_vector[__SIGNALSTRENGTH_ISSET_ID]);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (__isset_vector[__SIGNALSTRENGTH_ISSET_ID]) {
			lastComparison = TBaseHelper.compareTo(this.signalStrength, typedOther.signalStrength);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(__isset_vector[__SIGNALTONOISERATIO_ISSET_ID], typedOther.__isset_vector[__SIGNALTONOISERATIO_ISSET_ID]);
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (__isset_vector[__SIGNALTONOISERATIO_ISSET_ID]) {
			lastComparison = TBaseHelper.compareTo(this.signalToNoiseRatio, typedOther.signalToNoiseRatio);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = TBaseHelper.compareTo(isSetExtendedInfo(), typedOther.isSetExtendedInfo());
		if (lastComparison != 0) {
			return lastComparison;
		}
		// The map comparison is only reached when both sides hold a non-null map.
		if (isSetExtendedInfo()) {
			lastComparison = TBaseHelper.compareTo(this.extendedInfo, typedOther.extendedInfo);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	/**
	 * The first seven fields are always printed. Null strings appear as "null", and primitives are
	 * printed even when their flags are false. The map appears only when set. For example, new
	 * ChannelMetadata() prints "ChannelMetadata(channelId:null, callSign:null, tsid:null,
	 * majorNumber:0, minorNumber:0, signalStrength:0, signalToNoiseRatio:0.0)".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("ChannelMetadata(");

		sb.append("channelId:");
		if (this.channelId == null) {
			sb.append("null");
		} else {
			sb.append(this.channelId);
		}
		sb.append(", ");
		sb.append("callSign:");
		if (this.callSign == null) {
			sb.append("null");
		} else {
			sb.append(this.callSign);
		}
		sb.append(", ");
		sb.append("tsid:");
		if (this.tsid == null) {
			sb.append("null");
		} else {
			sb.append(this.tsid);
		}
		sb.append(", ");
		sb.append("majorNumber:");
		sb.append(this.majorNumber);
		sb.append(", ");
		sb.append("minorNumber:");
		sb.append(this.minorNumber);
		sb.append(", ");
		sb.append("signalStrength:");
		sb.append(this.signalStrength);
		sb.append(", ");
		sb.append("signalToNoiseRatio:");
		sb.append(this.signalToNoiseRatio);
		if (this.isSetExtendedInfo()) {
			sb.append(", ");
			sb.append("extendedInfo:");
			if (this.extendedInfo == null) {
				sb.append("null");
			} else {
				sb.append(this.extendedInfo);
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * The body is empty, so no field is treated as required and the method never throws.
	 */
	public void validate() throws TException {
	}

}
