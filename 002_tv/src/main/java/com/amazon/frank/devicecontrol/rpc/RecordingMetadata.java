/*
 * Holds the recording settings for one item as a Thrift-style record: two padding times, a channel
 * ID, a rule ID, type and priority, two retention values, and an open string-to-string map for
 * anything else. Five primitive fields track whether they are set through a boolean flag array.
 * The string and map fields count as set whenever they are non-null. Setters, unset methods and
 * clear() keep those flags in step with the values. The copy constructor, equals, hashCode,
 * compareTo and toString each walk the nine fields in the same declared order, and that order
 * decides which difference counts first when sorting.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Provides the recording metadata for a device.
 * 
 */
public class RecordingMetadata {
  
  /**
   * 
   * Start padding period.
   * 
   */
  @TFieldMetadata(id=1, isSetIndex=0)
  public long startPadTime;

  /**
   * 
   * End padding period.
   * 
   */
  @TFieldMetadata(id=2, isSetIndex=1)
  public long endPadTime;

  /**
   * 
   * ID of channel being recorded.
   * 
   */
  @TFieldMetadata(id=3)
  public String channelId;

  /**
   * 
   * ID of rule for given recording.
   * 
   */
  @TFieldMetadata(id=4)
  public String ruleId;

  /**
   * 
   * Type of rule for given recording.
   * 
   */
  @TFieldMetadata(id=5)
  public String ruleType;

  /**
   * 
   * Priority of the rule.
   * 
   */
  @TFieldMetadata(id=6, isSetIndex=2)
  public int rulePriority;

  /**
   * 
   * Keep until condition for the recording.
   * 
   */
  @TFieldMetadata(id=7, isSetIndex=3)
  public long keepUntil;

  /**
   * 
   * Keep forever condition for the recording.
   * 
   */
  @TFieldMetadata(id=8, isSetIndex=4)
  public boolean keepForever;

  /**
   * 
   * Extended recording information that is not defined as an explicit field
   * of RecordingMetadata.
   * 
   */
  @TFieldMetadata(id=9)
  public Map<String,String> extendedInfo;
  /**
   * Each index picks one slot in __isset_vector and matches the isSetIndex in that field's
   * annotation, so renumbering one side alone would make the flags point at the wrong field.
   */
  private static final int __STARTPADTIME_ISSET_ID = 0;
  private static final int __ENDPADTIME_ISSET_ID = 1;
  private static final int __RULEPRIORITY_ISSET_ID = 2;
  private static final int __KEEPUNTIL_ISSET_ID = 3;
  private static final int __KEEPFOREVER_ISSET_ID = 4;
  /**
   * Five slots, one per primitive field, since a long, int or boolean cannot be null to show
   * absence; all start false, so a new object reports every primitive as unset while holding 0 or
   * false.
   */
  private boolean[] __isset_vector = new boolean[5];
  
  public RecordingMetadata() {
  }
  
  /**
   * Marks all five primitives as set even when a value passed in is 0 or false. String arguments
   * may be null and then count as absent; extendedInfo is not a parameter and stays null.
   */
  public RecordingMetadata(
    long startPadTime,
    long endPadTime,
    String channelId,
    String ruleId,
    String ruleType,
    int rulePriority,
    long keepUntil,
    boolean keepForever)
  {
    // The no-arg constructor does nothing itself; the flag array already exists from its field
    // initializer before this body runs.
    this();
    this.startPadTime = startPadTime;
    __isset_vector[__STARTPADTIME_ISSET_ID] = true;
    this.endPadTime = endPadTime;
    __isset_vector[__ENDPADTIME_ISSET_ID] = true;
    this.channelId = channelId;
    this.ruleId = ruleId;
    this.ruleType = ruleType;
    this.rulePriority = rulePriority;
    __isset_vector[__RULEPRIORITY_ISSET_ID] = true;
    this.keepUntil = keepUntil;
    __isset_vector[__KEEPUNTIL_ISSET_ID] = true;
    this.keepForever = keepForever;
    __isset_vector[__KEEPFOREVER_ISSET_ID] = true;
  }
  
  /**
   * Performs a deep copy on <i>other</i>.
   */
  public RecordingMetadata(RecordingMetadata other) {
    // Copies every presence flag, so a primitive left unset in the source stays unset in the copy
    // even though its value is copied too.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.startPadTime = other.startPadTime;
    this.endPadTime = other.endPadTime;
    // The strings are shared rather than duplicated, which is enough because Java strings cannot
    // change; a null source field is skipped and stays null here.
    if (other.channelId != null) {
      this.channelId = other.channelId;
    }
    if (other.ruleId != null) {
      this.ruleId = other.ruleId;
    }
    if (other.ruleType != null) {
      this.ruleType = other.ruleType;
    }
    this.rulePriority = other.rulePriority;
    this.keepUntil = other.keepUntil;
    this.keepForever = other.keepForever;
    if (other.extendedInfo != null) {
      // A fresh HashMap is built so that puts or removes on the copy's map never reach the
      // source's map; keys and values are the same String objects.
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
  
  /**
   * Delegates to the copy constructor, so the result owns its own flag array and map but shares
   * the immutable strings.
   */
  public RecordingMetadata deepCopy() {
    return new RecordingMetadata(this);
  }
  
  /**
   * Resets both the flag and the value for each primitive, so after this call isSetX() is false
   * and getX() returns 0 or false; references simply become null.
   */
  public void clear() {
    setStartPadTimeIsSet(false);
    this.startPadTime = 0;
    setEndPadTimeIsSet(false);
    this.endPadTime = 0;
    this.channelId = null;
    this.ruleId = null;
    this.ruleType = null;
    setRulePriorityIsSet(false);
    this.rulePriority = 0;
    setKeepUntilIsSet(false);
    this.keepUntil = 0;
    setKeepForeverIsSet(false);
    this.keepForever = false;
    this.extendedInfo = null;
  }
  
  /**
   * 
   * Start padding period.
   * 
   */
  public long getStartPadTime() {
    // Returns the stored value whether or not the flag is set, so callers that need to tell "0"
    // from "never given" must check isSetStartPadTime() first.
    return this.startPadTime;
  }
  
  /**
   * 
   * Start padding period.
   * 
   */
  public void setStartPadTime(long startPadTime) {
    this.startPadTime = startPadTime;
    __isset_vector[__STARTPADTIME_ISSET_ID] = true;
  }
  
  /**
   * Clears only the flag; the old number stays in the field and getStartPadTime() still returns
   * it.
   */
  public void unsetStartPadTime() {
    __isset_vector[__STARTPADTIME_ISSET_ID] = false;
  }
  
  /** Returns true if field startPadTime is set (has been asigned a value) and false otherwise */
  public boolean isSetStartPadTime() {
    return __isset_vector[__STARTPADTIME_ISSET_ID];
  }
  
  /**
   * Changes only the flag and leaves the number alone, so passing true on a fresh object reports 0
   * as a set value.
   */
  public void setStartPadTimeIsSet(boolean value) {
    __isset_vector[__STARTPADTIME_ISSET_ID] = value;
  }
  
  /**
   * 
   * End padding period.
   * 
   */
  public long getEndPadTime() {
    return this.endPadTime;
  }
  
  /**
   * 
   * End padding period.
   * 
   */
  public void setEndPadTime(long endPadTime) {
    this.endPadTime = endPadTime;
    __isset_vector[__ENDPADTIME_ISSET_ID] = true;
  }
  
  public void unsetEndPadTime() {
    __isset_vector[__ENDPADTIME_ISSET_ID] = false;
  }
  
  /** Returns true if field endPadTime is set (has been asigned a value) and false otherwise */
  public boolean isSetEndPadTime() {
    return __isset_vector[__ENDPADTIME_ISSET_ID];
  }
  
  /**
   * Same flag-only behaviour as setStartPadTimeIsSet, applied to the end padding slot.
   */
  public void setEndPadTimeIsSet(boolean value) {
    __isset_vector[__ENDPADTIME_ISSET_ID] = value;
  }
  
  /**
   * 
   * ID of channel being recorded.
   * 
   */
  public String getChannelId() {
    return this.channelId;
  }
  
  /**
   * 
   * ID of channel being recorded.
   * 
   */
  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }
  
  /**
   * For reference fields presence is just non-null, so unsetting means storing null and the old
   * value is dropped.
   */
  public void unsetChannelId() {
    this.channelId = null;
  }
  
  /** Returns true if field channelId is set (has been asigned a value) and false otherwise */
  public boolean isSetChannelId() {
    return this.channelId != null;
  }
  
  /**
   * Passing true has no effect, because a reference field can only become present by being given a
   * non-null value.
   */
  public void setChannelIdIsSet(boolean value) {
    if (!value) {
      this.channelId = null;
    }
  }
  
  /**
   * 
   * ID of rule for given recording.
   * 
   */
  public String getRuleId() {
    return this.ruleId;
  }
  
  /**
   * 
   * ID of rule for given recording.
   * 
   */
  public void setRuleId(String ruleId) {
    this.ruleId = ruleId;
  }
  
  public void unsetRuleId() {
    this.ruleId = null;
  }
  
  /** Returns true if field ruleId is set (has been asigned a value) and false otherwise */
  public boolean isSetRuleId() {
    return this.ruleId != null;
  }
  
  /**
   * Same rule as setChannelIdIsSet: only false changes anything, by nulling ruleId.
   */
  public void setRuleIdIsSet(boolean value) {
    if (!value) {
      this.ruleId = null;
    }
  }
  
  /**
   * 
   * Type of rule for given recording.
   * 
   */
  public String getRuleType() {
    return this.ruleType;
  }
  
  /**
   * 
   * Type of rule for given recording.
   * 
   */
  public void setRuleType(String ruleType) {
    this.ruleType = ruleType;
  }
  
  public void unsetRuleType() {
    this.ruleType = null;
  }
  
  /** Returns true if field ruleType is set (has been asigned a value) and false otherwise */
  public boolean isSetRuleType() {
    return this.ruleType != null;
  }
  
  /**
   * As with the other string fields, true leaves ruleType as it is and false nulls it.
   */
  public void setRuleTypeIsSet(boolean value) {
    if (!value) {
      this.ruleType = null;
    }
  }
  
  /**
   * 
   * Priority of the rule.
   * 
   */
  public int getRulePriority() {
    return this.rulePriority;
  }
  
  /**
   * 
   * Priority of the rule.
   * 
   */
  public void setRulePriority(int rulePriority) {
    this.rulePriority = rulePriority;
    __isset_vector[__RULEPRIORITY_ISSET_ID] = true;
  }
  
  /**
   * Clears the flag only; the priority number itself is kept.
   */
  public void unsetRulePriority() {
    __isset_vector[__RULEPRIORITY_ISSET_ID] = false;
  }
  
  /** Returns true if field rulePriority is set (has been asigned a value) and false otherwise */
  public boolean isSetRulePriority() {
    return __isset_vector[__RULEPRIORITY_ISSET_ID];
  }
  
  public void setRulePriorityIsSet(boolean value) {
    __isset_vector[__RULEPRIORITY_ISSET_ID] = value;
  }
  
  /**
   * 
   * Keep until condition for the recording.
   * 
   */
  public long getKeepUntil() {
    return this.keepUntil;
  }
  
  /**
   * 
   * Keep until condition for the recording.
   * 
   */
  public void setKeepUntil(long keepUntil) {
    this.keepUntil = keepUntil;
    __isset_vector[__KEEPUNTIL_ISSET_ID] = true;
  }
  
  /**
   * Clears the flag only; getKeepUntil() keeps returning the last stored value.
   */
  public void unsetKeepUntil() {
    __isset_vector[__KEEPUNTIL_ISSET_ID] = false;
  }
  
  /** Returns true if field keepUntil is set (has been asigned a value) and false otherwise */
  public boolean isSetKeepUntil() {
    return __isset_vector[__KEEPUNTIL_ISSET_ID];
  }
  
  public void setKeepUntilIsSet(boolean value) {
    __isset_vector[__KEEPUNTIL_ISSET_ID] = value;
  }
  
  /**
   * 
   * Keep forever condition for the recording.
   * 
   */
  public boolean isKeepForever() {
    return this.keepForever;
  }
  
  /**
   * 
   * Keep forever condition for the recording.
   * 
   */
  public void setKeepForever(boolean keepForever) {
    this.keepForever = keepForever;
    __isset_vector[__KEEPFOREVER_ISSET_ID] = true;
  }
  
  /**
   * Clears the flag only; isKeepForever() still returns the last stored boolean.
   */
  public void unsetKeepForever() {
    __isset_vector[__KEEPFOREVER_ISSET_ID] = false;
  }
  
  /** Returns true if field keepForever is set (has been asigned a value) and false otherwise */
  public boolean isSetKeepForever() {
    return __isset_vector[__KEEPFOREVER_ISSET_ID];
  }
  
  public void setKeepForeverIsSet(boolean value) {
    __isset_vector[__KEEPFOREVER_ISSET_ID] = value;
  }
  
  /**
   * A missing map counts as zero entries, so callers need no null check just to get a count.
   */
  public int getExtendedInfoSize() {
    return (this.extendedInfo == null) ? 0 : this.extendedInfo.size();
  }
  
  /**
   * Creates the map on first use so an unset field becomes set by its first entry; putting an
   * existing key replaces its value, as HashMap does.
   */
  public void putToExtendedInfo(String key, String val) {
    if (this.extendedInfo == null) {
      this.extendedInfo = new HashMap<String,String>();
    }
    this.extendedInfo.put(key, val);
  }
  
  /**
   * 
   * Extended recording information that is not defined as an explicit field
   * of RecordingMetadata.
   * 
   */
  public Map<String,String> getExtendedInfo() {
    return this.extendedInfo;
  }
  
  /**
   * 
   * Extended recording information that is not defined as an explicit field
   * of RecordingMetadata.
   * 
   */
  public void setExtendedInfo(Map<String,String> extendedInfo) {
    // Keeps the caller's map object itself, so later changes the caller makes to that map show up
    // here; passing null makes the field unset.
    this.extendedInfo = extendedInfo;
  }
  
  public void unsetExtendedInfo() {
    this.extendedInfo = null;
  }
  
  /** Returns true if field extendedInfo is set (has been asigned a value) and false otherwise */
  public boolean isSetExtendedInfo() {
    return this.extendedInfo != null;
  }
  
  public void setExtendedInfoIsSet(boolean value) {
    if (!value) {
      this.extendedInfo = null;
    }
  }
  
  /**
   * Routes to the typed overload for RecordingMetadata instances, subclasses included; any other
   * type or null gives false.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof RecordingMetadata)
      return this.equals((RecordingMetadata)that);
    return false;
  }
  
  /**
   * For every field, both absent skips it, one absent gives false, and both present compares
   * values. For the primitives presence is fixed at true, so their values are always compared and
   * the flags play no part. For example, a new object and one given setStartPadTime(0) compare
   * equal here.
   */
  public boolean equals(RecordingMetadata that) {
    if (that == null)
      return false;
  
    boolean this_present_startPadTime = true;
    boolean that_present_startPadTime = true;
    if (this_present_startPadTime || that_present_startPadTime) {
      if (!(this_present_startPadTime && that_present_startPadTime))
        return false;
      if (this.startPadTime != that.startPadTime)
        return false;
    }
  
    boolean this_present_endPadTime = true;
    boolean that_present_endPadTime = true;
    if (this_present_endPadTime || that_present_endPadTime) {
      if (!(this_present_endPadTime && that_present_endPadTime))
        return false;
      if (this.endPadTime != that.endPadTime)
        return false;
    }
  
    boolean this_present_channelId = this.channelId != null;
    boolean that_present_channelId = that.channelId != null;
    if (this_present_channelId || that_present_channelId) {
      if (!(this_present_channelId && that_present_channelId))
        return false;
      // Reached only when both strings are non-null, so the call cannot meet a null receiver.
      if (!this.channelId.equals(that.channelId))
        return false;
    }
  
    boolean this_present_ruleId = this.ruleId != null;
    boolean that_present_ruleId = that.ruleId != null;
    if (this_present_ruleId || that_present_ruleId) {
      if (!(this_present_ruleId && that_present_ruleId))
        return false;
      if (!this.ruleId.equals(that.ruleId))
        return false;
    }
  
    boolean this_present_ruleType = this.ruleType != null;
    boolean that_present_ruleType = that.ruleType != null;
    if (this_present_ruleType || that_present_ruleType) {
      if (!(this_present_ruleType && that_present_ruleType))
        return false;
      if (!this.ruleType.equals(that.ruleType))
        return false;
    }
  
    boolean this_present_rulePriority = true;
    boolean that_present_rulePriority = true;
    if (this_present_rulePriority || that_present_rulePriority) {
      if (!(this_present_rulePriority && that_present_rulePriority))
        return false;
      if (this.rulePriority != that.rulePriority)
        return false;
    }
  
    boolean this_present_keepUntil = true;
    boolean that_present_keepUntil = true;
    if (this_present_keepUntil || that_present_keepUntil) {
      if (!(this_present_keepUntil && that_present_keepUntil))
        return false;
      if (this.keepUntil != that.keepUntil)
        return false;
    }
  
    boolean this_present_keepForever = true;
    boolean that_present_keepForever = true;
    if (this_present_keepForever || that_present_keepForever) {
      if (!(this_present_keepForever && that_present_keepForever))
        return false;
      if (this.keepForever != that.keepForever)
        return false;
    }
  
    boolean this_present_extendedInfo = this.extendedInfo != null;
    boolean that_present_extendedInfo = that.extendedInfo != null;
    if (this_present_extendedInfo || that_present_extendedInfo) {
      if (!(this_present_extendedInfo && that_present_extendedInfo))
        return false;
      // Uses Map.equals, so two maps match when they hold the same key-value pairs, whatever map
      // class or insertion order.
      if (!this.extendedInfo.equals(that.extendedInfo))
        return false;
    }
  
    return true;
  }
  
  @Override
  public int hashCode() {
    // Feeds a presence boolean and then the value for each field in declared order. The primitives
    // always count as present, so objects equal under equals() feed the same sequence and get the
    // same hash.
    HashCodeBuilder builder = new HashCodeBuilder();
  
    boolean present_startPadTime = true;
    builder.append(present_startPadTime);
    if (present_startPadTime)
      builder.append(startPadTime);
  
    boolean present_endPadTime = true;
    builder.append(present_endPadTime);
    if (present_endPadTime)
      builder.append(endPadTime);
  
    boolean present_channelId = this.channelId != null;
    builder.append(present_channelId);
    if (present_channelId)
      builder.append(channelId);
  
    boolean present_ruleId = this.ruleId != null;
    builder.append(present_ruleId);
    if (present_ruleId)
      builder.append(ruleId);
  
    boolean present_ruleType = this.ruleType != null;
    builder.append(present_ruleType);
    if (present_ruleType)
      builder.append(ruleType);
  
    boolean present_rulePriority = true;
    builder.append(present_rulePriority);
    if (present_rulePriority)
      builder.append(rulePriority);
  
    boolean present_keepUntil = true;
    builder.append(present_keepUntil);
    if (present_keepUntil)
      builder.append(keepUntil);
  
    boolean present_keepForever = true;
    builder.append(present_keepForever);
    if (present_keepForever)
      builder.append(keepForever);
  
    boolean present_extendedInfo = this.extendedInfo != null;
    builder.append(present_extendedInfo);
    if (present_extendedInfo)
      builder.append(extendedInfo);
  
    return builder.toHashCode();
  }
  
  /**
   * Objects of different classes are ordered by class name alone. A null argument throws
   * NullPointerException at otherObject.getClass().
   */
  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }
  
    RecordingMetadata other = (RecordingMetadata)otherObject;
    int lastComparison = 0;
  
    // Presence is compared before value for each primitive, so an unset startPadTime and one
    // explicitly set to 0 give a non-zero result here although equals() treats them as the same.
    lastComparison = TBaseHelper.compareTo(__isset_vector[__STARTPADTIME_ISSET_ID], other.__isset_vector[__STARTPADTIME_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Both flags are known equal at this point, so checking only this object's flag is enough to
    // decide whether both values exist.
    if (__isset_vector[__STARTPADTIME_ISSET_ID]) {
    lastComparison = TBaseHelper.compareTo(this.startPadTime, other.startPadTime);
    if (lastComparison != 0) {
      return lastComparison;
    }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[__ENDPADTIME_ISSET_ID], other.__isset_vector[__ENDPADTIME_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__ENDPADTIME_ISSET_ID]) {
    lastComparison = TBaseHelper.compareTo(this.endPadTime, other.endPadTime);
    if (lastComparison != 0) {
      return lastComparison;
    }
    }
    // String fields use nullness as presence; the lexical comparison below runs only when both
    // sides are non-null.
    lastComparison = TBaseHelper.compareTo(this.channelId != null, other.channelId != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.channelId != null) {
    lastComparison = TBaseHelper.compareTo(this.channelId, other.channelId);
    if (lastComparison != 0) {
      return lastComparison;
    }
    }
    lastComparison = TBaseHelper.compareTo(this.ruleId != null, other.ruleId != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.ruleId != null) {
    lastComparison = TBaseHelper.compareTo(this.ruleId, other.ruleId);
    if (lastComparison != 0) {
      return lastComparison;
    }
    }
    lastComparison = TBaseHelper.compareTo(this.ruleType != null, other.ruleType != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.ruleType != null) {
    lastComparison = TBaseHelper.compareTo(this.ruleType, other.ruleType);
    if (lastComparison != 0) {
      return lastComparison;
    }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[__RULEPRIORITY_ISSET_ID], other.__isset_vector[__RULEPRIORITY_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__RULEPRIORITY_ISSET_ID]) {
    lastComparison = TBaseHelper.compareTo(this.rulePriority, other.rulePriority);
    if (lastComparison != 0) {
      return lastComparison;
    }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[__KEEPUNTIL_ISSET_ID], other.__isset_vector[__KEEPUNTIL_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__KEEPUNTIL_ISSET_ID]) {
    lastComparison = TBaseHelper.compareTo(this.keepUntil, other.keepUntil);
    if (lastComparison != 0) {
      return lastComparison;
    }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[__KEEPFOREVER_ISSET_ID], other.__isset_vector[__KEEPFOREVER_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__KEEPFOREVER_ISSET_ID]) {
    lastComparison = TBaseHelper.compareTo(this.keepForever, other.keepForever);
    if (lastComparison != 0) {
      return lastComparison;
    }
    }
    // The map is the last tie-breaker; two objects differing only in extendedInfo are ordered by
    // it.
    lastComparison = TBaseHelper.compareTo(this.extendedInfo != null, other.extendedInfo != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.extendedInfo != null) {
    lastComparison = TBaseHelper.compareTo(this.extendedInfo, other.extendedInfo);
    if (lastComparison != 0) {
      return lastComparison;
    }
    }
    return 0;
  }
  
  @Override
  public String toString() {
    // Prints every primitive and string field in declared order, with each field after the first
    // preceded by ", ". A new object prints "RecordingMetadata(startPadTime:0, endPadTime:0,
    // channelId:null, ruleId:null, ruleType:null, rulePriority:0, keepUntil:0,
    // keepForever:false)".
    StringBuffer sb = new StringBuffer("RecordingMetadata(");
    boolean first = true;
  
    sb.append("startPadTime:");
    // Primitives print their raw value even when their flag is unset, so the text cannot tell
    // "unset" apart from 0 or false.
    sb.append(this.startPadTime);
    first = false;
    if (!first) sb.append(", ");
    sb.append("endPadTime:");
    sb.append(this.endPadTime);
    if (!first) sb.append(", ");
    first = false;
    sb.append("channelId:");
    if (this.channelId == null) {
      sb.append("null");
    } else {
      sb.append(this.channelId);
    }
    if (!first) sb.append(", ");
    first = false;
    sb.append("ruleId:");
    if (this.ruleId == null) {
      sb.append("null");
    } else {
      sb.append(this.ruleId);
    }
    if (!first) sb.append(", ");
    first = false;
    sb.append("ruleType:");
    if (this.ruleType == null) {
      sb.append("null");
    } else {
      sb.append(this.ruleType);
    }
    if (!first) sb.append(", ");
    first = false;
    sb.append("rulePriority:");
    sb.append(this.rulePriority);
    if (!first) sb.append(", ");
    first = false;
    sb.append("keepUntil:");
    sb.append(this.keepUntil);
    if (!first) sb.append(", ");
    first = false;
    sb.append("keepForever:");
    sb.append(this.keepForever);
    first = false;
    // The map is left out entirely when null rather than printed as "null", unlike the string
    // fields.
    if (this.extendedInfo != null) {
      if (!first) sb.append(", ");
      first = false;
      sb.append("extendedInfo:");
      if (this.extendedInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.extendedInfo);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }
  
  /**
   * Every field is optional, so any combination of set and unset fields passes without an
   * exception.
   */
  public void validate() throws TException {
    // no required fields to check
  }

}
