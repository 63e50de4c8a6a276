/*
 * Holds the status of a system update install as two strings and an int progress value, in the
 * shape of a Thrift struct. The strings count as set when non-null, but an int cannot be null, so
 * progressPercent's set state lives in a separate one-slot boolean array. The constructors,
 * setters and clear keep that flag in step with the value. equals and hashCode compare
 * progressPercent by value whatever its flag says, while compareTo checks the flags first and
 * compares the values only when this object's flag is true.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class InstallSystemUpdatesStatus  {
  @TFieldMetadata(id=1)
  public String updateState;
  
  @TFieldMetadata(id=2)
  public String otaFailure;
  
  @TFieldMetadata(id=3, isSetIndex=0)
  public int progressPercent;

  /**
   * Index of progressPercent's flag in __isset_vector, matching isSetIndex=0 on the field's
   * annotation.
   */
  private static final int __PROGRESSPERCENT_ISSET_ID = 0;

  /**
   * One flag per primitive field; its length is 1 because progressPercent is the only int.
   */
  private boolean[] __isset_vector = new boolean[1];

  

  public InstallSystemUpdatesStatus() {
  }
  
  /**
   * Marks progressPercent as set even when 0 is passed, so new InstallSystemUpdatesStatus("a",
   * null, 0).isSetProgressPercent() returns true.
   */
  public InstallSystemUpdatesStatus(  String updateState,   String otaFailure,   int progressPercent  ) {
    this();
    this.updateState = updateState;
    this.otaFailure = otaFailure;
    this.progressPercent = progressPercent;
    __isset_vector[__PROGRESSPERCENT_ISSET_ID] = true;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public InstallSystemUpdatesStatus(InstallSystemUpdatesStatus other) {
    // The flags are copied first so the copy reports the same set state as the source, including
    // an unset progressPercent that still holds a number.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.updateState != null) {
      this.updateState = other.updateState;
    }
    if (other.otaFailure != null) {
      this.otaFailure = other.otaFailure;
    }
    this.progressPercent = other.progressPercent;
  }

  public InstallSystemUpdatesStatus deepCopy() {
    return new InstallSystemUpdatesStatus(this);
  }

  public void clear() {
    this.updateState = null;
    this.otaFailure = null;
    // Lowers the flag and zeroes the value, so after clear isSetProgressPercent() is false and
    // getProgressPercent() returns 0.
    setProgressPercentIsSet(false);
    this.progressPercent = 0;
  }

  public String getUpdateState() {
    return this.updateState;
  }

  public void setUpdateState(String updateState) {
    this.updateState = updateState;
  }

  public void unsetUpdateState() {
    this.updateState = null;
  }

  /** Returns true if field updateState is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateState() {
    return this.updateState != null;
  }

  /**
   * Passing true changes nothing, because a string only counts as set once a non-null value is
   * assigned.
   */
  public void setUpdateStateIsSet(boolean __value) {
    if (!__value) {
      this.updateState = null;
    }
  }

  public String getOtaFailure() {
    return this.otaFailure;
  }

  public void setOtaFailure(String otaFailure) {
    this.otaFailure = otaFailure;
  }

  public void unsetOtaFailure() {
    this.otaFailure = null;
  }

  /** Returns true if field otaFailure is set (has been assigned a value) and false otherwise */
  public boolean isSetOtaFailure() {
    return this.otaFailure != null;
  }

  public void setOtaFailureIsSet(boolean __value) {
    if (!__value) {
      this.otaFailure = null;
    }
  }

  public int getProgressPercent() {
    return this.progressPercent;
  }

  public void setProgressPercent(int progressPercent) {
    this.progressPercent = progressPercent;
    __isset_vector[__PROGRESSPERCENT_ISSET_ID] = true;
  }

  /**
   * Only the flag is cleared; the stored number stays, so the getter, equals and hashCode still
   * see the old value.
   */
  public void unsetProgressPercent() {
    __isset_vector[__PROGRESSPERCENT_ISSET_ID] = false;
  }

  /** Returns true if field progressPercent is set (has been assigned a value) and false otherwise */
  public boolean isSetProgressPercent() {
    return __isset_vector[__PROGRESSPERCENT_ISSET_ID];
  }

  public void setProgressPercentIsSet(boolean __value) {
    __isset_vector[__PROGRESSPERCENT_ISSET_ID] = __value;
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof InstallSystemUpdatesStatus)
      return this.equals((InstallSystemUpdatesStatus)that);
    return false;
  }

  /**
   * Two nulls in the same field count as equal; a null on only one side makes the objects unequal.
   */
  public boolean equals(InstallSystemUpdatesStatus that) {
    if (that == null)
      return false;

    boolean this_present_updateState = true && (this.updateState != null);
    boolean that_present_updateState = true && (that.updateState != null);
    if (this_present_updateState || that_present_updateState) {
      if (!(this_present_updateState && that_present_updateState))
        return false;
      if (!this.updateState.equals(that.updateState))
        return false;
    }

    boolean this_present_otaFailure = true && (this.otaFailure != null);
    boolean that_present_otaFailure = true && (that.otaFailure != null);
    if (this_present_otaFailure || that_present_otaFailure) {
      if (!(this_present_otaFailure && that_present_otaFailure))
        return false;
      if (!this.otaFailure.equals(that.otaFailure))
        return false;
    }

    // Presence is fixed at true for the int, so an object with progressPercent 0 and the flag
    // unset equals one with 0 and the flag set.
    boolean this_present_progressPercent = true;
    boolean that_present_progressPercent = true;
    if (this_present_progressPercent || that_present_progressPercent) {
      if (!(this_present_progressPercent && that_present_progressPercent))
        return false;
      if (this.progressPercent != that.progressPercent)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    
    boolean present_updateState = true && (isSetUpdateState());
    builder.append(present_updateState);
    if (present_updateState)
      builder.append(updateState);
    
    boolean present_otaFailure = true && (isSetOtaFailure());
    builder.append(present_otaFailure);
    if (present_otaFailure)
      builder.append(otaFailure);
    
    // progressPercent is hashed without regard to its flag, which keeps hashCode consistent with
    // equals.
    boolean present_progressPercent = true;
    builder.append(present_progressPercent);
    if (present_progressPercent)
      builder.append(progressPercent);
    
    return builder.toHashCode();
  }

  /**
   * An object of another class is ordered by class name; a null argument throws
   * NullPointerException at o.getClass().
   */
  public int compareTo(Object o) {
    if (!getClass().equals(o.getClass())) {
      return getClass().getName().compareTo(o.getClass().getName());
    }

    int lastComparison = 0;
    InstallSystemUpdatesStatus other = (InstallSystemUpdatesStatus)o;

    // For each field the set states are compared first, and an unset field sorts before a set one;
    // the values are compared only when both sides are set.
    lastComparison = TBaseHelper.compareTo(isSetUpdateState(), other.isSetUpdateState());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUpdateState()) {      lastComparison = TBaseHelper.compareTo(this.updateState, other.updateState);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetOtaFailure(), other.isSetOtaFailure());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOtaFailure()) {      lastComparison = TBaseHelper.compareTo(this.otaFailure, other.otaFailure);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Unlike equals, this step reads the flag, so if both flags are false the values are skipped
    // and the result is 0 even when the stored numbers differ.
    lastComparison = TBaseHelper.compareTo(__isset_vector[__PROGRESSPERCENT_ISSET_ID], other.__isset_vector[__PROGRESSPERCENT_ISSET_ID]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[__PROGRESSPERCENT_ISSET_ID]) {
      lastComparison = TBaseHelper.compareTo(this.progressPercent, other.progressPercent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Checks nothing and never throws.
   */
  public void validate() throws TException {
  }

  @Override
  public String toString() {
    // Every field is printed whether set or not, so progressPercent appears even with its flag
    // unset. Because first is false before each test, a separator always precedes the second and
    // third fields.
    StringBuffer sb = new StringBuffer("InstallSystemUpdatesStatus(");
    boolean first = true;

    sb.append("updateState:");
    if (this.updateState == null) {
      sb.append("null");
    } else {
      sb.append(this.updateState);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("otaFailure:");
    if (this.otaFailure == null) {
      sb.append("null");
    } else {
      sb.append(this.otaFailure);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("progressPercent:");
    sb.append(this.progressPercent);
    first = false;
    sb.append(")");
    return sb.toString();
  }

}
