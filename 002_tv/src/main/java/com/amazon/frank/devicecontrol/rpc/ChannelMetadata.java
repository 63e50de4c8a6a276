/*
 * Holds one channel's description as a Thrift-style struct: three string identifiers, four numeric
 * readings and an optional string-to-string map. A string or map field counts as set when it is
 * non-null. Each of the four numeric fields has a slot in a boolean vector that records whether it
 * is set; the slot indexes match the isSetIndex values in the field annotations. Setters raise
 * these flags, while the unset methods and clear lower them, and the copy constructor copies the
 * flags together with the values. equals and hashCode treat the numeric fields as always present,
 * while compareTo orders field by field, in declaration order, first by whether each field is set
 * and then by its value.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields are public, so code that writes them directly skips the isset bookkeeping that the
 * setters do for the numeric fields.
 */
public class ChannelMetadata  {
  @TFieldMetadata(id = 1) 
  public String channelId;
  @TFieldMetadata(id = 2) 
  public String callSign;
  @TFieldMetadata(id = 3) 
  public String tsid;
  /**
   * isSetIndex names the slot in __isset_vector that tracks this primitive, because an int or
   * double cannot be null to show it is absent.
   */
  @TFieldMetadata(id = 4, isSetIndex = 0) 
  public int majorNumber;
  @TFieldMetadata(id = 5, isSetIndex = 1) 
  public int minorNumber;
  @TFieldMetadata(id = 6, isSetIndex = 2) 
  public int signalStrength;
  @TFieldMetadata(id = 7, isSetIndex = 3) 
  public double signalToNoiseRatio;
  /**
   * A null map means the field is unset, while an empty map counts as set.
   */
  @TFieldMetadata(id = 8) 
  public Map<String,String> extendedInfo;
  
  private static final int __MAJORNUMBER_ISSET_ID = 0;
  private static final int __MINORNUMBER_ISSET_ID = 1;
  private static final int __SIGNALSTRENGTH_ISSET_ID = 2;
  private static final int __SIGNALTONOISERATIO_ISSET_ID = 3;
  /**
   * Holds four flags indexed by the constants above (0 to 3), one per numeric field, and all start
   * false.
   */
  private boolean[] __isset_vector = new boolean[4];
  
  /**
   * Default Constructor
   */
  public ChannelMetadata() {
  }
  
  /**
   * Full Constructor
   */
  public ChannelMetadata(
    String channelId, 
    String callSign, 
    String tsid, 
    int majorNumber, 
    int minorNumber, 
    int signalStrength, 
    double signalToNoiseRatio) {
    this();
    this.channelId = channelId;
    this.callSign = callSign;
    this.tsid = tsid;
    this.majorNumber = majorNumber;
    // Each numeric assignment is paired with raising its flag, so a fully constructed object
    // reports all four numbers as set, while extendedInfo stays null and unset.
    __isset_vector[__MAJORNUMBER_ISSET_ID] = true;
    this.minorNumber = minorNumber;
    __isset_vector[__MINORNUMBER_ISSET_ID] = true;
    this.signalStrength = signalStrength;
    __isset_vector[__SIGNALSTRENGTH_ISSET_ID] = true;
    this.signalToNoiseRatio = signalToNoiseRatio;
    __isset_vector[__SIGNALTONOISERATIO_ISSET_ID] = true;
  }
  
  /**
   * Shallow Copy Constructor
   */
  public ChannelMetadata(ChannelMetadata other) {
    // Copy primitive isset
    System.arraycopy(other.__isset_vector, 0, __isset_vector,0, other.__isset_vector.length);
    
    // Copy non-primitive Objects; the map is copied into a new HashMap
    if(other.channelId != null) {
      // When the source string is null the target keeps its default null, so the copy matches
      // either way; the String objects are shared, not duplicated.
      this.channelId = other.channelId;
    }
    if(other.callSign != null) {
      this.callSign = other.callSign;
    }
    if(other.tsid != null) {
      this.tsid = other.tsid;
    }
    // Primitive values are copied even when unset, so the copy keeps both the stale value and the
    // matching false flag from the arraycopy above.
    this.majorNumber = other.majorNumber;
    this.minorNumber = other.minorNumber;
    this.signalStrength = other.signalStrength;
    this.signalToNoiseRatio = other.signalToNoiseRatio;
    if(other.extendedInfo != null) {
      // A fresh HashMap is built, so adding to or removing from the copy's map does not touch the
      // original; keys and values are the same String instances.
      Map<String,String> __this__extendedInfo = new HashMap<String,String>();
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
  
  public ChannelMetadata deepCopy() {
    // Relies on the copy constructor, so it gets a new map and new flags but shares the immutable
    // strings.
    return new ChannelMetadata(this);
  }
  
  public void clear() {
    // Resets every field to its Java default and lowers all four flags, so afterward every isSet
    // method returns false.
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
    this.signalToNoiseRatio = 0.0d;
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
   * Passing true does nothing here, because a string field counts as set only when it holds a
   * non-null value; only false has an effect, which is to clear it.
   */
  public void setChannelIdIsSet(boolean __value) {
    if (!__value) {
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
  
  public void setCallSignIsSet(boolean __value) {
    if (!__value) {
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
  
  public void setTsidIsSet(boolean __value) {
    if (!__value) {
      this.tsid = null;
    }
  }
  
  public int getMajorNumber() {
    return this.majorNumber;
  }
  
  /**
   * Setting the value and raising its flag together keep isSetMajorNumber in step; writing the
   * public field directly would leave the flag false.
   */
  public void setMajorNumber(int majorNumber) {
    this.majorNumber = majorNumber;
    __isset_vector[__MAJORNUMBER_ISSET_ID] = true;
  }
  
  /**
   * Only the flag is lowered and the old number stays in the field, so getMajorNumber still
   * returns it after the unset.
   */
  public void unsetMajorNumber() {
    __isset_vector[__MAJORNUMBER_ISSET_ID] = false;
  }
  
  /** Returns true if field majorNumber is set (has been assigned a value) and false otherwise */
  public boolean isSetMajorNumber() {
    return __isset_vector[__MAJORNUMBER_ISSET_ID];
  }
  
  public void setMajorNumberIsSet(boolean __value) {
    __isset_vector[__MAJORNUMBER_ISSET_ID] = __value;
  }
  
  public int getMinorNumber() {
    return this.minorNumber;
  }
  
  public void setMinorNumber(int minorNumber) {
    this.minorNumber = minorNumber;
    __isset_vector[__MINORNUMBER_ISSET_ID] = true;
  }
  
  public void unsetMinorNumber() {
    __isset_vector[__MINORNUMBER_ISSET_ID] = false;
  }
  
  /** Returns true if field minorNumber is set (has been assigned a value) and false otherwise */
  public boolean isSetMinorNumber() {
    return __isset_vector[__MINORNUMBER_ISSET_ID];
  }
  
  public void setMinorNumberIsSet(boolean __value) {
    __isset_vector[__MINORNUMBER_ISSET_ID] = __value;
  }
  
  public int getSignalStrength() {
    return this.signalStrength;
  }
  
  public void setSignalStrength(int signalStrength) {
    this.signalStrength = signalStrength;
    __isset_vector[__SIGNALSTRENGTH_ISSET_ID] = true;
  }
  
  public void unsetSignalStrength() {
    __isset_vector[__SIGNALSTRENGTH_ISSET_ID] = false;
  }
  
  /** Returns true if field signalStrength is set (has been assigned a value) and false otherwise */
  public boolean isSetSignalStrength() {
    return __isset_vector[__SIGNALSTRENGTH_ISSET_ID];
  }
  
  public void setSignalStrengthIsSet(boolean __value) {
    __isset_vector[__SIGNALSTRENGTH_ISSET_ID] = __value;
  }
  
  public double getSignalToNoiseRatio() {
    return this.signalToNoiseRatio;
  }
  
  public void setSignalToNoiseRatio(double signalToNoiseRatio) {
    this.signalToNoiseRatio = signalToNoiseRatio;
    __isset_vector[__SIGNALTONOISERATIO_ISSET_ID] = true;
  }
  
  public void unsetSignalToNoiseRatio() {
    __isset_vector[__SIGNALTONOISERATIO_ISSET_ID] = false;
  }
  
  /** Returns true if field signalToNoiseRatio is set (has been assigned a value) and false otherwise */
  public boolean isSetSignalToNoiseRatio() {
    return __isset_vector[__SIGNALTONOISERATIO_ISSET_ID];
  }
  
  public void setSignalToNoiseRatioIsSet(boolean __value) {
    __isset_vector[__SIGNALTONOISERATIO_ISSET_ID] = __value;
  }
  
  public int getExtendedInfoSize() {
    // Returns 0 both for a null map and for an empty one, so callers cannot use it to tell unset
    // from empty.
    return (this.extendedInfo == null) ? 0 : this.extendedInfo.size();
  }
  
  public void putToExtendedInfo(String key, String val) {
    // The map is created on the first put, which makes the field set; a null key or value is
    // accepted as HashMap allows.
    if (this.extendedInfo == null) {
      this.extendedInfo = new HashMap<String,String>();
    }
    this.extendedInfo.put(key, val);
  }
  
  public Map<String,String> getExtendedInfo() {
    // Returns the stored map itself, so changes made through it change this object.
    return this.extendedInfo;
  }
  
  public void setExtendedInfo(Map<String,String> extendedInfo) {
    // Stores the caller's map reference; passing null unsets the field.
    this.extendedInfo = extendedInfo;
  }
  
  public void unsetExtendedInfo() {
    this.extendedInfo = null;
  }
  
  /** Returns true if field extendedInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetExtendedInfo() {
    return this.extendedInfo != null;
  }
  
  public void setExtendedInfoIsSet(boolean __value) {
    if (!__value) {
      this.extendedInfo = null;
    }
  }
  
  @Override
  public boolean equals(Object that) {
    // Non-null arguments of this class go to the typed overload, and anything else is unequal.
    if (that == null)
      return false;
    if(that instanceof ChannelMetadata)
      return this.equals((ChannelMetadata)that);
    return false;
  }
  
  public boolean equals(ChannelMetadata that) {
    if (that == null)
      return false;
    
    // Both absent counts as a match and exactly one absent is a mismatch; for example, null versus
    // "5" returns false, while null versus null moves on to the next field.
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
    
    // Presence is fixed at true, so the isset flags are ignored: an unset majorNumber holding 0
    // equals a set one holding 0.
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
      // Uses primitive comparison, so a NaN ratio never matches, even against itself, and 0.0
      // matches -0.0.
      if (this.signalToNoiseRatio != that.signalToNoiseRatio)
        return false;
    }
    
    boolean this_present_extendedInfo = true && this.isSetExtendedInfo();
    boolean that_present_extendedInfo = true && that.isSetExtendedInfo();
    if (this_present_extendedInfo || that_present_extendedInfo) {
      if (!(this_present_extendedInfo && that_present_extendedInfo))
        return false;
      // Uses Map equality, so the two maps match when they hold the same key-value pairs, whatever
      // the iteration order.
      if (!this.extendedInfo.equals(that.extendedInfo))
        return false;
    }
    
    return true;
  }

  @Override
  public int hashCode() {
    // Appends a presence flag before each value, so a null string and a present one hash
    // differently, in step with equals.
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

    // Always true, as in equals, so the numeric flags never change the hash and equal objects hash
    // alike.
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
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public int compareTo(Object otherObject) {
    // Objects of a different class are ordered by class name; a null argument throws
    // NullPointerException at getClass.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    ChannelMetadata typedOther = (ChannelMetadata)otherObject;

    // Setness is compared first, and false orders before true, so an object whose channelId is
    // null sorts before one that has a value.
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
    // Here the numeric fields are ordered by their isset flags before their values, so an unset
    // majorNumber sorts first even if the stored numbers are equal.
    lastComparison = TBaseHelper.compareTo(isSetMajorNumber(), typedOther.isSetMajorNumber());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMajorNumber()) {
      lastComparison = TBaseHelper.compareTo(this.majorNumber, typedOther.majorNumber);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetMinorNumber(), typedOther.isSetMinorNumber());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMinorNumber()) {
      lastComparison = TBaseHelper.compareTo(this.minorNumber, typedOther.minorNumber);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetSignalStrength(), typedOther.isSetSignalStrength());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSignalStrength()) {
      lastComparison = TBaseHelper.compareTo(this.signalStrength, typedOther.signalStrength);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetSignalToNoiseRatio(), typedOther.isSetSignalToNoiseRatio());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSignalToNoiseRatio()) {
      lastComparison = TBaseHelper.compareTo(this.signalToNoiseRatio, typedOther.signalToNoiseRatio);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetExtendedInfo(), typedOther.isSetExtendedInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExtendedInfo()) {
      // Both maps are known to be non-null here, because the setness check above already returned
      // unless both are set.
      lastComparison = TBaseHelper.compareTo(this.extendedInfo, typedOther.extendedInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Reached only when every field matched in setness and in value.
    return 0;
  }
  
  /**
   * Does not check any field, so it never throws and accepts an object with every field unset.
   */
  public void validate() throws TException {
  }

  @Override
  public String toString() {
    // Null strings print as the text null rather than being left out, so all three string labels
    // always appear.
    StringBuffer sb = new StringBuffer("ChannelMetadata("); boolean first = true;

    sb.append("channelId:");
    if (this.channelId == null) {
      sb.append("null");
    } else {
      sb.append(this.channelId);
    }

    first = false;
    if (!first) sb.append(", ");
    sb.append("callSign:");
    if (this.callSign == null) {
      sb.append("null");
    } else {
      sb.append(this.callSign);
    }

    first = false;
    if (!first) sb.append(", ");
    sb.append("tsid:");
    if (this.tsid == null) {
      sb.append("null");
    } else {
      sb.append(this.tsid);
    }

    first = false;
    if (!first) sb.append(", ");
    // Numeric fields print whether or not their flag is set, so an unset field shows its stored
    // value, 0 after clear.
    sb.append("majorNumber:");
    sb.append(this.majorNumber);

    first = false;
    if (!first) sb.append(", ");
    sb.append("minorNumber:");
    sb.append(this.minorNumber);

    first = false;
    if (!first) sb.append(", ");
    sb.append("signalStrength:");
    sb.append(this.signalStrength);

    first = false;
    if (!first) sb.append(", ");
    sb.append("signalToNoiseRatio:");
    sb.append(this.signalToNoiseRatio);

    // The map and its label appear only when the map is non-null, so an unset map leaves no trace
    // in the output.
    if (isSetExtendedInfo()) {
      first = false;
      if (!first) sb.append(", ");
      sb.append("extendedInfo:");
      if (this.extendedInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.extendedInfo);
      }

    }
    // Closes the parenthesis opened after the class name, giving for example
    // ChannelMetadata(channelId:null, callSign:null, tsid:null, majorNumber:0, ...).
    sb.append(")");
    return sb.toString();
  }

}
