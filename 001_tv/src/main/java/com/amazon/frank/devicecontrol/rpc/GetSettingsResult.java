/*
 * Holds an integer result code and a string-to-string settings map as a Thrift-style record whose
 * field ids come from the TFieldMetadata annotations. An int cannot be null, so whether the result
 * code was set is tracked in a one-slot boolean vector. The map counts as present whenever it is
 * non-null. Copying, equality, hashing, ordering and printing all walk the fields in id order,
 * result code first.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Result holding a result code and a map of settings.
 */
public class GetSettingsResult {
  @TFieldMetadata(id = 1, isSetIndex = 0)
  public int resultCode;
  @TFieldMetadata(id = 2)
  public Map<String, String> settings;

  /**
   * Slot 0 is on after the two-argument constructor or setResultCode. It is off after the default
   * constructor, clear or unsetResultCode, and unsetResultCode leaves the stored value in place.
   */
  private boolean[] __isset_vector;
  private static final int __RESULTCODE_ISSET_ID = 0;

  public GetSettingsResult() {
    this.__isset_vector = new boolean[1];
  }

  public GetSettingsResult(
          int resultCode,
          Map<String, String> settings) {
    this();
    this.resultCode = resultCode;
    // The code is marked set even when it is 0. So new GetSettingsResult(0, null) equals a
    // default-constructed object but sorts after it in compareTo, because only compareTo looks at
    // the flag.
    this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
    // The caller's map is stored by reference, so later changes to that map show through this
    // object.
    this.settings = settings;
  }

  public GetSettingsResult(
          GetSettingsResult other) {
    __isset_vector = new boolean[1];
    // Flags are copied along with the value, so an unset result code stays unset in the copy.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.resultCode = other.resultCode;
    if (other.settings != null) {
      // A fresh HashMap keeps the copy's map separate from the source's. Keys and values are
      // reused as they are, which is enough because String is immutable. A null map stays null.
      Map<String, String> __this__settings = new HashMap<String, String>();
      for (Map.Entry<String, String> other_element : other.settings.entrySet()) {

        String other_element_key = other_element.getKey();
        String other_element_value = other_element.getValue();

        String __this__settings_copy_key = other_element_key;

        String __this__settings_copy_value = other_element_value;

        __this__settings.put(__this__settings_copy_key, __this__settings_copy_value);
      }
      this.settings = __this__settings;
    }
  }

  public GetSettingsResult deepCopy() {
    return new GetSettingsResult(this);
  }

  public void clear() {
    setResultCodeIsSet(false);
    this.resultCode = 0;
    this.settings = null;
  }

  public int getResultCode() {
    return this.resultCode;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
    this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
  }

  public void unsetResultCode() {
    this.__isset_vector[__RESULTCODE_ISSET_ID] = false;
  }

  public boolean isSetResultCode() {
    return this.__isset_vector[__RESULTCODE_ISSET_ID];
  }

  public void setResultCodeIsSet(boolean value) {
    this.__isset_vector[__RESULTCODE_ISSET_ID] = value;
  }

  public int getSettingsSize() {
    return (this.settings == null) ? 0 : this.settings.size();
  }

  public void putToSettings(String key, String val) {
    // The map is created on the first put, so putting into a result without settings makes
    // settings present.
    if (this.settings == null) {
      this.settings = new HashMap<String, String>();
    }
    this.settings.put(key, val);
  }

  public Map<String, String> getSettings() {
    return this.settings;
  }

  public void setSettings(Map<String, String> settings) {
    this.settings = settings;
  }

  public void unsetSettings() {
    this.settings = null;
  }

  public boolean isSetSettings() {
    return (this.settings != null);
  }

  /**
   * Passing true does nothing, since presence of the map follows only from it being non-null.
   */
  public void setSettingsIsSet(boolean value) {
    if (!value) {
      this.settings = null;
    }
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof GetSettingsResult)
      return this.equals((GetSettingsResult) that);
    return false;
  }

  public boolean equals(GetSettingsResult that) {
    if (that == null)
      return false;

    // The raw values are compared and the presence flag is ignored.
    if (this.resultCode != that.resultCode)
      return false;

    boolean this_present_settings = true && (this.settings != null);
    boolean that_present_settings = true && (that.settings != null);
    // Two absent maps are equal. One absent and one present map are not, even if the present one
    // is empty.
    if (this_present_settings || that_present_settings) {
      if (!(this_present_settings && that_present_settings))
        return false;
      if (!this.settings.equals(that.settings))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    // A constant true stands in for the int's presence, which keeps hashCode consistent with
    // equals, which ignores the flag too.
    builder.append(true);
    builder.append(resultCode);

    boolean present_settings = true && (settings != null);
    builder.append(present_settings);
    if (present_settings)
      builder.append(settings);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    // An object of another class is ordered by class name. A null argument throws
    // NullPointerException at getClass.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    GetSettingsResult other = (GetSettingsResult) otherObject;
    int lastComparison = 0;

    // Presence is compared first, so an unset code sorts before a set one whatever the values are.
    // The values are compared only when both flags are on.
    lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[0]) {
      lastComparison = TBaseHelper.compareTo(resultCode, other.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.settings != null, other.settings != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.settings != null) {
      lastComparison = TBaseHelper.compareTo(this.settings, other.settings);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Accepts any state; nothing is checked.
   */
  public void validate() throws TException {
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("GetSettingsResult(");

    sb.append("resultCode:");
    // The stored value is printed even when the code is unset.
    sb.append(this.resultCode);
    sb.append(", ");
    sb.append("settings:");
    if (this.settings == null) {
      sb.append("null");
    } else {
      sb.append(this.settings);
    }
    sb.append(")");
    return sb.toString();
  }
}
