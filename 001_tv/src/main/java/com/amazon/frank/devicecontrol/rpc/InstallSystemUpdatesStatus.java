/*
 * Holds the state of a system update install as a Thrift-style record: an update state string, a
 * failure text and an int progress percentage. The two strings count as present when non-null. The
 * int's presence is kept in a one-slot boolean vector that the setters and constructors maintain.
 * Copying, equality, hashing, ordering and printing walk the fields in id order: updateState,
 * otaFailure, progressPercent. No range is enforced on the percentage anywhere in this class.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * The progress of a system update: its state, a failure text and the
 * install progress in percent.
 */
public class InstallSystemUpdatesStatus {
  @TFieldMetadata(id = 1)
  public String updateState;
  @TFieldMetadata(id = 2)
  public String otaFailure;
  @TFieldMetadata(id = 3, isSetIndex = 0)
  public int progressPercent;

  /**
   * Slot 0 tells whether progressPercent was explicitly set. The value itself stays in the field
   * even when the flag is off.
   */
  private boolean[] __isset_vector;
  private static final int __PROGRESSPERCENT_ISSET_ID = 0;

  public InstallSystemUpdatesStatus() {
    this.__isset_vector = new boolean[1];
  }

  public InstallSystemUpdatesStatus(
          String updateState,
          String otaFailure,
          int progressPercent) {
    this();
    this.updateState = updateState;
    this.otaFailure = otaFailure;
    this.progressPercent = progressPercent;
    // Marks the percentage set even when 0 is passed, so a 0 given here sorts differently in
    // compareTo from a default 0.
    this.__isset_vector[__PROGRESSPERCENT_ISSET_ID] = true;
  }

  public InstallSystemUpdatesStatus(
          InstallSystemUpdatesStatus other) {
    __isset_vector = new boolean[1];
    // Copies the flag as well, so an unset percentage stays unset in the copy.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // The strings are shared, which is enough because String is immutable. A null stays null.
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
    // Clears the flag and zeroes the value. After this the object equals a freshly constructed
    // one.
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

  public boolean isSetUpdateState() {
    return (this.updateState != null);
  }

  /**
   * Passing true does nothing, since presence follows only from a non-null string.
   */
  public void setUpdateStateIsSet(boolean value) {
    if (!value) {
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

  public boolean isSetOtaFailure() {
    return (this.otaFailure != null);
  }

  /**
   * As with updateState, only false has an effect.
   */
  public void setOtaFailureIsSet(boolean value) {
    if (!value) {
      this.otaFailure = null;
    }
  }

  public int getProgressPercent() {
    return this.progressPercent;
  }

  /**
   * Any int is accepted and marked set, including 0, negatives or values above 100.
   */
  public void setProgressPercent(int progressPercent) {
    this.progressPercent = progressPercent;
    this.__isset_vector[__PROGRESSPERCENT_ISSET_ID] = true;
  }

  /**
   * Turns the flag off but keeps the old number, which equals, hashCode and toString still use.
   */
  public void unsetProgressPercent() {
    this.__isset_vector[__PROGRESSPERCENT_ISSET_ID] = false;
  }

  public boolean isSetProgressPercent() {
    return this.__isset_vector[__PROGRESSPERCENT_ISSET_ID];
  }

  public void setProgressPercentIsSet(boolean value) {
    this.__isset_vector[__PROGRESSPERCENT_ISSET_ID] = value;
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof InstallSystemUpdatesStatus)
      return this.equals((InstallSystemUpdatesStatus) that);
    return false;
  }

  public boolean equals(InstallSystemUpdatesStatus that) {
    if (that == null)
      return false;

    boolean this_present_updateState = true && (this.updateState != null);
    boolean that_present_updateState = true && (that.updateState != null);
    // A null state on one side and a non-null one on the other makes the objects unequal. Two
    // nulls are equal.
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

    // The raw values are compared and the flag is ignored. So an unset default 0 equals a set 0,
    // while unset 40 and set 40 also count as equal.
    if (this.progressPercent != that.progressPercent)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_updateState = true && (updateState != null);
    builder.append(present_updateState);
    if (present_updateState)
      builder.append(updateState);

    boolean present_otaFailure = true && (otaFailure != null);
    builder.append(present_otaFailure);
    if (present_otaFailure)
      builder.append(otaFailure);

    // A constant true stands in for the int's presence, matching equals, which ignores the flag.
    builder.append(true);
    builder.append(progressPercent);

    return builder.toHashCode();
  }

  public int compareTo(Object otherObject) {
    // Another class is ordered by class name. A null argument throws NullPointerException.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    InstallSystemUpdatesStatus other = (InstallSystemUpdatesStatus) otherObject;
    int lastComparison = 0;

    // Nulls sort before non-null values. Present strings are compared with String.compareTo, so
    // "FAILED" sorts before "INSTALLING".
    lastComparison = TBaseHelper.compareTo(this.updateState != null, other.updateState != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.updateState != null) {
      lastComparison = TBaseHelper.compareTo(this.updateState, other.updateState);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(this.otaFailure != null, other.otaFailure != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.otaFailure != null) {
      lastComparison = TBaseHelper.compareTo(this.otaFailure, other.otaFailure);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // An unset percentage sorts before a set one. By this point the flags are equal, so the values
    // are compared only when both are set, e.g. set 30 before set 75.
    lastComparison = TBaseHelper.compareTo(__isset_vector[0], other.__isset_vector[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (__isset_vector[0]) {
      lastComparison = TBaseHelper.compareTo(progressPercent, other.progressPercent);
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
    StringBuffer sb = new StringBuffer("InstallSystemUpdatesStatus(");

    sb.append("updateState:");
    if (this.updateState == null) {
      sb.append("null");
    } else {
      sb.append(this.updateState);
    }
    sb.append(", ");
    sb.append("otaFailure:");
    if (this.otaFailure == null) {
      sb.append("null");
    } else {
      sb.append(this.otaFailure);
    }
    sb.append(", ");
    sb.append("progressPercent:");
    // The stored number is printed even when unset, and with no range check, so a set value of 150
    // shows as progressPercent:150.
    sb.append(this.progressPercent);
    sb.append(")");
    return sb.toString();
  }
}
