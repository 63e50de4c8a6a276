/*
 * Holds a snapshot of system-update state as a Thrift-style struct of thirteen numbered fields,
 * with five ActionStatus fields placed among the data fields. Presence is tracked two ways.
 * Strings, statuses and the list count as set when non-null. The five primitives (two millisecond
 * longs, manifestId and two booleans) each own a slot in __isset_vector; their setters raise that
 * slot and their unset methods lower it without touching the value. equals, hashCode and toString
 * read primitive values directly, while compareTo walks the fields in id order and checks each
 * one's presence before its value.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SystemUpdatesInfo {
  /**
   * Ids run from 1 to 13 in declaration order, and equals, hashCode, compareTo and toString all
   * visit fields in that order; the isSetIndex values 0 to 4 on the primitive fields match the
   * slots their setters write in __isset_vector.
   */
  @TFieldMetadata(id = 1)
  public ActionStatus roBuildVersionNameStatus;

  @TFieldMetadata(id = 2)
  public String roBuildVersionName;

  @TFieldMetadata(id = 3)
  public ActionStatus lastOSInstallationMillisStatus;

  /**
   * A long can't be null, so whether this was supplied lives in __isset_vector[0]; a stored 0 by
   * itself doesn't mean the field is unset.
   */
  @TFieldMetadata(id = 4, isSetIndex = 0)
  public long lastOSInstallationMillis;

  @TFieldMetadata(id = 5)
  public ActionStatus lastCheckedMillisStatus;

  @TFieldMetadata(id = 6, isSetIndex = 1)
  public long lastCheckedMillis;

  @TFieldMetadata(id = 7)
  public ActionStatus checkedForUpdatesStatus;

  @TFieldMetadata(id = 8, isSetIndex = 2)
  public boolean updateExists;

  @TFieldMetadata(id = 9, isSetIndex = 3)
  public long manifestId;

  @TFieldMetadata(id = 10, isSetIndex = 4)
  public boolean shouldForceInstall;

  @TFieldMetadata(id = 11)
  public String packageVersionFriendlyName;

  @TFieldMetadata(id = 12)
  public ActionStatus getReasonsNotToInstallStatus;

  /**
   * Null means unset, while an empty list counts as set, and equals and compareTo treat the two as
   * different.
   */
  @TFieldMetadata(id = 13)
  public List<String> reasonsNotToInstall;

  /**
   * Holds one flag per primitive field and is sized 5 in each constructor; the index constants
   * below name the slots, though the methods index the array with literal numbers.
   */
  private boolean[] __isset_vector;
  private static final int __LASTOSINSTALLATIONMILLIS_ISSET_ID = 0;
  private static final int __LASTCHECKEDMILLIS_ISSET_ID = 1;
  private static final int __UPDATEEXISTS_ISSET_ID = 2;
  private static final int __MANIFESTID_ISSET_ID = 3;
  private static final int __SHOULDFORCEINSTALL_ISSET_ID = 4;

  /**
   * Status fields start at DID_NOT_ATTEMPT rather than null, so each isSet...Status method returns
   * true on a fresh object. Every data field starts unset: the strings and the list are null and
   * all five flags are false.
   */
  public SystemUpdatesInfo() {
    __isset_vector = new boolean[5];
    this.roBuildVersionNameStatus = ActionStatus.DID_NOT_ATTEMPT;
    this.lastOSInstallationMillisStatus = ActionStatus.DID_NOT_ATTEMPT;
    this.lastCheckedMillisStatus = ActionStatus.DID_NOT_ATTEMPT;
    this.checkedForUpdatesStatus = ActionStatus.DID_NOT_ATTEMPT;
    this.getReasonsNotToInstallStatus = ActionStatus.DID_NOT_ATTEMPT;
  }

  /**
   * Calls this() first so the flag array exists before slots 0 to 4 are written. Passing null for
   * a status here replaces the DID_NOT_ATTEMPT default with null. All five primitives are marked
   * set whatever values are passed, so a 0 or false argument still counts as supplied.
   */
  public SystemUpdatesInfo(ActionStatus roBuildVersionNameStatus, String roBuildVersionName, ActionStatus lastOSInstallationMillisStatus, long lastOSInstallationMillis, ActionStatus lastCheckedMillisStatus, long lastCheckedMillis, ActionStatus checkedForUpdatesStatus, boolean updateExists, long manifestId, boolean shouldForceInstall, String packageVersionFriendlyName, ActionStatus getReasonsNotToInstallStatus, List<String> reasonsNotToInstall) {
    this();
    this.roBuildVersionNameStatus = roBuildVersionNameStatus;
    this.roBuildVersionName = roBuildVersionName;
    this.lastOSInstallationMillisStatus = lastOSInstallationMillisStatus;
    this.lastOSInstallationMillis = lastOSInstallationMillis;
    this.__isset_vector[0] = true;
    this.lastCheckedMillisStatus = lastCheckedMillisStatus;
    this.lastCheckedMillis = lastCheckedMillis;
    this.__isset_vector[1] = true;
    this.checkedForUpdatesStatus = checkedForUpdatesStatus;
    this.updateExists = updateExists;
    this.__isset_vector[2] = true;
    this.manifestId = manifestId;
    this.__isset_vector[3] = true;
    this.shouldForceInstall = shouldForceInstall;
    this.__isset_vector[4] = true;
    this.packageVersionFriendlyName = packageVersionFriendlyName;
    this.getReasonsNotToInstallStatus = getReasonsNotToInstallStatus;
    this.reasonsNotToInstall = reasonsNotToInstall;
  }

  /**
   * Doesn't call this(), so a status that is null in other stays null here instead of taking the
   * DID_NOT_ATTEMPT default. Status and string fields are copied by reference; only the reasons
   * list is rebuilt.
   */
  public SystemUpdatesInfo(SystemUpdatesInfo other) {
    ActionStatus __this__roBuildVersionNameStatus;
    String __this__roBuildVersionName;
    ActionStatus __this__lastOSInstallationMillisStatus;
    ActionStatus __this__lastCheckedMillisStatus;
    ActionStatus __this__checkedForUpdatesStatus;
    String __this__packageVersionFriendlyName;
    ActionStatus __this__getReasonsNotToInstallStatus;
    String __this_reasonsNotToInstall_element;
    List<String> __this__reasonsNotToInstall;
    this.__isset_vector = new boolean[5];
    // Flags are copied as they are, so a primitive that is unset in other stays unset here even
    // though its value is copied too.
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if ((__this__roBuildVersionNameStatus = other.roBuildVersionNameStatus) != null) {
      this.roBuildVersionNameStatus = __this__roBuildVersionNameStatus;
    }
    if ((__this__roBuildVersionName = other.roBuildVersionName) != null) {
      this.roBuildVersionName = __this__roBuildVersionName;
    }
    if ((__this__lastOSInstallationMillisStatus = other.lastOSInstallationMillisStatus) != null) {
      this.lastOSInstallationMillisStatus = __this__lastOSInstallationMillisStatus;
    }
    // Primitive values are copied without any check; their presence already came across with the
    // flag array.
    this.lastOSInstallationMillis = other.lastOSInstallationMillis;
    if ((__this__lastCheckedMillisStatus = other.lastCheckedMillisStatus) != null) {
      this.lastCheckedMillisStatus = __this__lastCheckedMillisStatus;
    }
    this.lastCheckedMillis = other.lastCheckedMillis;
    if ((__this__checkedForUpdatesStatus = other.checkedForUpdatesStatus) != null) {
      this.checkedForUpdatesStatus = __this__checkedForUpdatesStatus;
    }
    this.updateExists = other.updateExists;
    this.manifestId = other.manifestId;
    this.shouldForceInstall = other.shouldForceInstall;
    if ((__this__packageVersionFriendlyName = other.packageVersionFriendlyName) != null) {
      this.packageVersionFriendlyName = __this__packageVersionFriendlyName;
    }
    if ((__this__getReasonsNotToInstallStatus = other.getReasonsNotToInstallStatus) != null) {
      this.getReasonsNotToInstallStatus = __this__getReasonsNotToInstallStatus;
    }
    // Rebuilds the list element by element into a new ArrayList, so later adds or removes on
    // either object's list don't affect the other, while the String elements themselves are
    // shared. A null list stays null, and an empty list becomes a new empty list, which still
    // counts as set.
    if (other.reasonsNotToInstall != null) {
      __this__reasonsNotToInstall = new ArrayList<String>();
      for (String other_element : other.reasonsNotToInstall) {
        __this_reasonsNotToInstall_element = other_element;
        __this__reasonsNotToInstall.add(__this_reasonsNotToInstall_element);
      }
      this.reasonsNotToInstall = __this__reasonsNotToInstall;
    }
  }

  /**
   * Copies only as deeply as the copy constructor does: the reasons list is new, and every other
   * reference is shared with this object.
   */
  public SystemUpdatesInfo deepCopy() {
    return new SystemUpdatesInfo(this);
  }

  /**
   * Returns the object to its default-constructed state. Statuses go back to DID_NOT_ATTEMPT, so
   * they still report as set, and the strings and list go to null. Each primitive is both
   * unflagged and zeroed; the zeroing matters because equals, hashCode and toString read the raw
   * values and ignore the flags.
   */
  public void clear() {
    this.roBuildVersionNameStatus = ActionStatus.DID_NOT_ATTEMPT;
    this.roBuildVersionName = null;
    this.lastOSInstallationMillisStatus = ActionStatus.DID_NOT_ATTEMPT;
    setLastOSInstallationMillisIsSet(false);
    this.lastOSInstallationMillis = 0L;
    this.lastCheckedMillisStatus = ActionStatus.DID_NOT_ATTEMPT;
    setLastCheckedMillisIsSet(false);
    this.lastCheckedMillis = 0L;
    this.checkedForUpdatesStatus = ActionStatus.DID_NOT_ATTEMPT;
    setUpdateExistsIsSet(false);
    this.updateExists = false;
    setManifestIdIsSet(false);
    this.manifestId = 0L;
    setShouldForceInstallIsSet(false);
    this.shouldForceInstall = false;
    this.packageVersionFriendlyName = null;
    this.getReasonsNotToInstallStatus = ActionStatus.DID_NOT_ATTEMPT;
    this.reasonsNotToInstall = null;
  }

  public ActionStatus getRoBuildVersionNameStatus() {
    return this.roBuildVersionNameStatus;
  }

  /**
   * Accepts null, which makes isSetRoBuildVersionNameStatus false; equals treats two null statuses
   * as equal.
   */
  public void setRoBuildVersionNameStatus(ActionStatus roBuildVersionNameStatus) {
    this.roBuildVersionNameStatus = roBuildVersionNameStatus;
  }

  public void unsetRoBuildVersionNameStatus() {
    this.roBuildVersionNameStatus = null;
  }

  public boolean isSetRoBuildVersionNameStatus() {
    return this.roBuildVersionNameStatus != null;
  }

  /**
   * Only false has an effect, nulling the field. True does nothing, because presence of an object
   * field is just its non-null value and no value is supplied here. Every setXxxIsSet on a string,
   * status or list field below behaves the same way.
   */
  public void setRoBuildVersionNameStatusIsSet(boolean value) {
    if (!value) {
      this.roBuildVersionNameStatus = null;
    }
  }

  public String getRoBuildVersionName() {
    return this.roBuildVersionName;
  }

  public void setRoBuildVersionName(String roBuildVersionName) {
    this.roBuildVersionName = roBuildVersionName;
  }

  public void unsetRoBuildVersionName() {
    this.roBuildVersionName = null;
  }

  /**
   * Presence is derived from the value, so setting this field to null through the setter is the
   * same as unsetting it.
   */
  public boolean isSetRoBuildVersionName() {
    return this.roBuildVersionName != null;
  }

  public void setRoBuildVersionNameIsSet(boolean value) {
    if (!value) {
      this.roBuildVersionName = null;
    }
  }

  public ActionStatus getLastOSInstallationMillisStatus() {
    return this.lastOSInstallationMillisStatus;
  }

  public void setLastOSInstallationMillisStatus(ActionStatus lastOSInstallationMillisStatus) {
    this.lastOSInstallationMillisStatus = lastOSInstallationMillisStatus;
  }

  public void unsetLastOSInstallationMillisStatus() {
    this.lastOSInstallationMillisStatus = null;
  }

  public boolean isSetLastOSInstallationMillisStatus() {
    return this.lastOSInstallationMillisStatus != null;
  }

  public void setLastOSInstallationMillisStatusIsSet(boolean value) {
    if (!value) {
      this.lastOSInstallationMillisStatus = null;
    }
  }

  public long getLastOSInstallationMillis() {
    return this.lastOSInstallationMillis;
  }

  /**
   * Setting the value also raises flag 0, so isSetLastOSInstallationMillis turns true even when
   * the value set is 0.
   */
  public void setLastOSInstallationMillis(long lastOSInstallationMillis) {
    this.lastOSInstallationMillis = lastOSInstallationMillis;
    this.__isset_vector[0] = true;
  }

  /**
   * Clears only the flag. The old number stays in the field and is still returned by the getter
   * and read by equals, hashCode and toString; compareTo skips it.
   */
  public void unsetLastOSInstallationMillis() {
    this.__isset_vector[0] = false;
  }

  public boolean isSetLastOSInstallationMillis() {
    return this.__isset_vector[0];
  }

  /**
   * Unlike the object-field variants, true here does raise the flag, which marks whatever value is
   * currently stored as present; clear calls this with false.
   */
  public void setLastOSInstallationMillisIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public ActionStatus getLastCheckedMillisStatus() {
    return this.lastCheckedMillisStatus;
  }

  public void setLastCheckedMillisStatus(ActionStatus lastCheckedMillisStatus) {
    this.lastCheckedMillisStatus = lastCheckedMillisStatus;
  }

  public void unsetLastCheckedMillisStatus() {
    this.lastCheckedMillisStatus = null;
  }

  public boolean isSetLastCheckedMillisStatus() {
    return this.lastCheckedMillisStatus != null;
  }

  public void setLastCheckedMillisStatusIsSet(boolean value) {
    if (!value) {
      this.lastCheckedMillisStatus = null;
    }
  }

  public long getLastCheckedMillis() {
    return this.lastCheckedMillis;
  }

  /**
   * Follows the same pattern as setLastOSInstallationMillis but uses slot 1, so a value of 0 still
   * marks the field present.
   */
  public void setLastCheckedMillis(long lastCheckedMillis) {
    this.lastCheckedMillis = lastCheckedMillis;
    this.__isset_vector[1] = true;
  }

  public void unsetLastCheckedMillis() {
    this.__isset_vector[1] = false;
  }

  /**
   * Reads slot 1 only; the stored millis are returned by the getter whether or not this is true.
   */
  public boolean isSetLastCheckedMillis() {
    return this.__isset_vector[1];
  }

  public void setLastCheckedMillisIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }

  public ActionStatus getCheckedForUpdatesStatus() {
    return this.checkedForUpdatesStatus;
  }

  public void setCheckedForUpdatesStatus(ActionStatus checkedForUpdatesStatus) {
    this.checkedForUpdatesStatus = checkedForUpdatesStatus;
  }

  public void unsetCheckedForUpdatesStatus() {
    this.checkedForUpdatesStatus = null;
  }

  public boolean isSetCheckedForUpdatesStatus() {
    return this.checkedForUpdatesStatus != null;
  }

  public void setCheckedForUpdatesStatusIsSet(boolean value) {
    if (!value) {
      this.checkedForUpdatesStatus = null;
    }
  }

  /**
   * Returns the stored boolean regardless of flag 2; only isSetUpdateExists tells a false that was
   * supplied from one that was never set.
   */
  public boolean isUpdateExists() {
    return this.updateExists;
  }

  public void setUpdateExists(boolean updateExists) {
    this.updateExists = updateExists;
    this.__isset_vector[2] = true;
  }

  public void unsetUpdateExists() {
    this.__isset_vector[2] = false;
  }

  public boolean isSetUpdateExists() {
    return this.__isset_vector[2];
  }

  public void setUpdateExistsIsSet(boolean value) {
    this.__isset_vector[2] = value;
  }

  public long getManifestId() {
    return this.manifestId;
  }

  /**
   * Uses slot 3, so after this call a manifestId of 0 is treated as present by compareTo.
   */
  public void setManifestId(long manifestId) {
    this.manifestId = manifestId;
    this.__isset_vector[3] = true;
  }

  public void unsetManifestId() {
    this.__isset_vector[3] = false;
  }

  public boolean isSetManifestId() {
    return this.__isset_vector[3];
  }

  public void setManifestIdIsSet(boolean value) {
    this.__isset_vector[3] = value;
  }

  public boolean isShouldForceInstall() {
    return this.shouldForceInstall;
  }

  /**
   * Uses slot 4; the constructors and clear are the only other places that write this slot.
   */
  public void setShouldForceInstall(boolean shouldForceInstall) {
    this.shouldForceInstall = shouldForceInstall;
    this.__isset_vector[4] = true;
  }

  public void unsetShouldForceInstall() {
    this.__isset_vector[4] = false;
  }

  public boolean isSetShouldForceInstall() {
    return this.__isset_vector[4];
  }

  public void setShouldForceInstallIsSet(boolean value) {
    this.__isset_vector[4] = value;
  }

  public String getPackageVersionFriendlyName() {
    return this.packageVersionFriendlyName;
  }

  public void setPackageVersionFriendlyName(String packageVersionFriendlyName) {
    this.packageVersionFriendlyName = packageVersionFriendlyName;
  }

  public void unsetPackageVersionFriendlyName() {
    this.packageVersionFriendlyName = null;
  }

  public boolean isSetPackageVersionFriendlyName() {
    return this.packageVersionFriendlyName != null;
  }

  public void setPackageVersionFriendlyNameIsSet(boolean value) {
    if (!value) {
      this.packageVersionFriendlyName = null;
    }
  }

  public ActionStatus getGetReasonsNotToInstallStatus() {
    return this.getReasonsNotToInstallStatus;
  }

  public void setGetReasonsNotToInstallStatus(ActionStatus getReasonsNotToInstallStatus) {
    this.getReasonsNotToInstallStatus = getReasonsNotToInstallStatus;
  }

  public void unsetGetReasonsNotToInstallStatus() {
    this.getReasonsNotToInstallStatus = null;
  }

  public boolean isSetGetReasonsNotToInstallStatus() {
    return this.getReasonsNotToInstallStatus != null;
  }

  public void setGetReasonsNotToInstallStatusIsSet(boolean value) {
    if (!value) {
      this.getReasonsNotToInstallStatus = null;
    }
  }

  /**
   * Reports 0 for a null list, so size alone can't tell an unset list from an empty one;
   * isSetReasonsNotToInstall does.
   */
  public int getReasonsNotToInstallSize() {
    return (this.reasonsNotToInstall == null) ? 0 : this.reasonsNotToInstall.size();
  }

  /**
   * Returns null, not an empty iterator, when the list is unset, so callers must check for null
   * before looping.
   */
  public Iterator<String> getReasonsNotToInstallIterator() {
    return (this.reasonsNotToInstall == null) ? null : this.reasonsNotToInstall.iterator();
  }

  /**
   * Creates the list on the first add, which also makes isSetReasonsNotToInstall true. Elements
   * are not checked, so duplicates and nulls are appended as given.
   */
  public void addToReasonsNotToInstall(String elem) {
    if (this.reasonsNotToInstall == null) {
      this.reasonsNotToInstall = new ArrayList<String>();
    }
    this.reasonsNotToInstall.add(elem);
  }

  /**
   * Returns the stored list itself, so changes made through it alter this object and its equals
   * and hashCode results.
   */
  public List<String> getReasonsNotToInstall() {
    return this.reasonsNotToInstall;
  }

  /**
   * Stores the caller's list reference, so later changes by the caller show up in this object.
   */
  public void setReasonsNotToInstall(List<String> reasonsNotToInstall) {
    this.reasonsNotToInstall = reasonsNotToInstall;
  }

  public void unsetReasonsNotToInstall() {
    this.reasonsNotToInstall = null;
  }

  public boolean isSetReasonsNotToInstall() {
    return this.reasonsNotToInstall != null;
  }

  public void setReasonsNotToInstallIsSet(boolean value) {
    if (!value) {
      this.reasonsNotToInstall = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SystemUpdatesInfo)
      return equals((SystemUpdatesInfo)that);
    return false;
  }

  /**
   * Compares fields in id order and stops at the first difference. For each object field, two
   * nulls match, one null against a value fails, and two values are compared with their own
   * equals. Primitive fields are compared by value only, and their flags play no part: an unset
   * manifestId of 5 equals a set manifestId of 5.
   */
  public boolean equals(SystemUpdatesInfo that) {
    if (that == null)
      return false;
    boolean this_present_roBuildVersionNameStatus = (this.roBuildVersionNameStatus != null);
    boolean that_present_roBuildVersionNameStatus = (that.roBuildVersionNameStatus != null);
    // For example, if this status is null and that one is DID_NOT_ATTEMPT, the first group is true
    // because one side is present, and the second group is true through !this_present, so the
    // method returns false.
    if ((this_present_roBuildVersionNameStatus || that_present_roBuildVersionNameStatus) && (!this_present_roBuildVersionNameStatus || !that_present_roBuildVersionNameStatus || !this.roBuildVersionNameStatus.equals(that.roBuildVersionNameStatus)))
      return false;
    boolean this_present_roBuildVersionName = (this.roBuildVersionName != null);
    boolean that_present_roBuildVersionName = (that.roBuildVersionName != null);
    if ((this_present_roBuildVersionName || that_present_roBuildVersionName) && (!this_present_roBuildVersionName || !that_present_roBuildVersionName || !this.roBuildVersionName.equals(that.roBuildVersionName)))
      return false;
    boolean this_present_lastOSInstallationMillisStatus = (this.lastOSInstallationMillisStatus != null);
    boolean that_present_lastOSInstallationMillisStatus = (that.lastOSInstallationMillisStatus != null);
    if ((this_present_lastOSInstallationMillisStatus || that_present_lastOSInstallationMillisStatus) && (!this_present_lastOSInstallationMillisStatus || !that_present_lastOSInstallationMillisStatus || !this.lastOSInstallationMillisStatus.equals(that.lastOSInstallationMillisStatus)))
      return false;
    // Returns false only when the stored longs differ; whether either side's flag 0 is raised is
    // not checked.
    if (this.lastOSInstallationMillis != that.lastOSInstallationMillis)
      return false;
    boolean this_present_lastCheckedMillisStatus = (this.lastCheckedMillisStatus != null);
    boolean that_present_lastCheckedMillisStatus = (that.lastCheckedMillisStatus != null);
    if ((this_present_lastCheckedMillisStatus || that_present_lastCheckedMillisStatus) && (!this_present_lastCheckedMillisStatus || !that_present_lastCheckedMillisStatus || !this.lastCheckedMillisStatus.equals(that.lastCheckedMillisStatus)))
      return false;
    if (this.lastCheckedMillis != that.lastCheckedMillis)
      return false;
    boolean this_present_checkedForUpdatesStatus = (this.checkedForUpdatesStatus != null);
    boolean that_present_checkedForUpdatesStatus = (that.checkedForUpdatesStatus != null);
    if ((this_present_checkedForUpdatesStatus || that_present_checkedForUpdatesStatus) && (!this_present_checkedForUpdatesStatus || !that_present_checkedForUpdatesStatus || !this.checkedForUpdatesStatus.equals(that.checkedForUpdatesStatus)))
      return false;
    if (this.updateExists != that.updateExists)
      return false;
    if (this.manifestId != that.manifestId)
      return false;
    if (this.shouldForceInstall != that.shouldForceInstall)
      return false;
    boolean this_present_packageVersionFriendlyName = (this.packageVersionFriendlyName != null);
    boolean that_present_packageVersionFriendlyName = (that.packageVersionFriendlyName != null);
    if ((this_present_packageVersionFriendlyName || that_present_packageVersionFriendlyName) && (!this_present_packageVersionFriendlyName || !that_present_packageVersionFriendlyName || !this.packageVersionFriendlyName.equals(that.packageVersionFriendlyName)))
      return false;
    boolean this_present_getReasonsNotToInstallStatus = (this.getReasonsNotToInstallStatus != null);
    boolean that_present_getReasonsNotToInstallStatus = (that.getReasonsNotToInstallStatus != null);
    if ((this_present_getReasonsNotToInstallStatus || that_present_getReasonsNotToInstallStatus) && (!this_present_getReasonsNotToInstallStatus || !that_present_getReasonsNotToInstallStatus || !this.getReasonsNotToInstallStatus.equals(that.getReasonsNotToInstallStatus)))
      return false;
    boolean this_present_reasonsNotToInstall = (this.reasonsNotToInstall != null);
    boolean that_present_reasonsNotToInstall = (that.reasonsNotToInstall != null);
    // List.equals is order-sensitive, so ["a", "b"] and ["b", "a"] make the objects unequal.
    if ((this_present_reasonsNotToInstall || that_present_reasonsNotToInstall) && (!this_present_reasonsNotToInstall || !that_present_reasonsNotToInstall || !this.reasonsNotToInstall.equals(that.reasonsNotToInstall)))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder hcb = new HashCodeBuilder();
    boolean present_roBuildVersionNameStatus = (this.roBuildVersionNameStatus != null);
    hcb.append(present_roBuildVersionNameStatus);
    if (present_roBuildVersionNameStatus)
      hcb.append(this.roBuildVersionNameStatus.getValue());
    boolean present_roBuildVersionName = (this.roBuildVersionName != null);
    hcb.append(present_roBuildVersionName);
    if (present_roBuildVersionName)
      hcb.append(this.roBuildVersionName);
    boolean present_lastOSInstallationMillisStatus = (this.lastOSInstallationMillisStatus != null);
    hcb.append(present_lastOSInstallationMillisStatus);
    if (present_lastOSInstallationMillisStatus)
      hcb.append(this.lastOSInstallationMillisStatus.getValue());
    // The constant true fills the place a presence bit would take, keeping the same sequence shape
    // for every object whatever its flags.
    hcb.append(true);
    hcb.append(this.lastOSInstallationMillis);
    boolean present_lastCheckedMillisStatus = (this.lastCheckedMillisStatus != null);
    hcb.append(present_lastCheckedMillisStatus);
    if (present_lastCheckedMillisStatus)
      hcb.append(this.lastCheckedMillisStatus.getValue());
    hcb.append(true);
    hcb.append(this.lastCheckedMillis);
    boolean present_checkedForUpdatesStatus = (this.checkedForUpdatesStatus != null);
    hcb.append(present_checkedForUpdatesStatus);
    if (present_checkedForUpdatesStatus)
      hcb.append(this.checkedForUpdatesStatus.getValue());
    hcb.append(true);
    hcb.append(this.updateExists);
    hcb.append(true);
    hcb.append(this.manifestId);
    hcb.append(true);
    hcb.append(this.shouldForceInstall);
    boolean present_packageVersionFriendlyName = (this.packageVersionFriendlyName != null);
    hcb.append(present_packageVersionFriendlyName);
    if (present_packageVersionFriendlyName)
      hcb.append(this.packageVersionFriendlyName);
    boolean present_getReasonsNotToInstallStatus = (this.getReasonsNotToInstallStatus != null);
    hcb.append(present_getReasonsNotToInstallStatus);
    if (present_getReasonsNotToInstallStatus)
      hcb.append(this.getReasonsNotToInstallStatus.getValue());
    boolean present_reasonsNotToInstall = (this.reasonsNotToInstall != null);
    hcb.append(present_reasonsNotToInstall);
    if (present_reasonsNotToInstall)
      hcb.append(this.reasonsNotToInstall);
    return hcb.toHashCode();
  }

  /**
   * Casts after checking the class; an object of a different class is ordered by class name, and a
   * null argument throws NullPointerException at getClass. For each field in id order it first
   * compares presence, with unset sorting before set, and compares values only when both sides are
   * set. The first nonzero result is returned.
   */
  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass()))
      return getClass().getName().compareTo(otherObject.getClass().getName()); 
    int lastComparison = 0;
    SystemUpdatesInfo other = (SystemUpdatesInfo)otherObject;
    // For example, if this has roBuildVersionNameStatus null and other has DID_NOT_ATTEMPT,
    // comparing false with true gives a negative number, so this sorts first and no later field is
    // examined.
    lastComparison = TBaseHelper.compareTo(isSetRoBuildVersionNameStatus(), other.isSetRoBuildVersionNameStatus());
    if (lastComparison != 0)
      return lastComparison; 
    if (isSetRoBuildVersionNameStatus()) {
      lastComparison = TBaseHelper.compareTo(this.roBuildVersionNameStatus, other.roBuildVersionNameStatus);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    lastComparison = TBaseHelper.compareTo(isSetRoBuildVersionName(), other.isSetRoBuildVersionName());
    if (lastComparison != 0)
      return lastComparison; 
    if (isSetRoBuildVersionName()) {
      lastComparison = TBaseHelper.compareTo(this.roBuildVersionName, other.roBuildVersionName);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    lastComparison = TBaseHelper.compareTo(isSetLastOSInstallationMillisStatus(), other.isSetLastOSInstallationMillisStatus());
    if (lastComparison != 0)
      return lastComparison; 
    if (isSetLastOSInstallationMillisStatus()) {
      lastComparison = TBaseHelper.compareTo(this.lastOSInstallationMillisStatus, other.lastOSInstallationMillisStatus);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    // Presence here comes straight from __isset_vector. Two objects with the same
    // lastOSInstallationMillis can therefore order differently when only one has flag 0 raised,
    // and an unset value is never compared.
    lastComparison = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
    if (lastComparison != 0)
      return lastComparison; 
    if (this.__isset_vector[0]) {
      lastComparison = TBaseHelper.compareTo(this.lastOSInstallationMillis, other.lastOSInstallationMillis);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    lastComparison = TBaseHelper.compareTo(isSetLastCheckedMillisStatus(), other.isSetLastCheckedMillisStatus());
    if (lastComparison != 0)
      return lastComparison; 
    if (isSetLastCheckedMillisStatus()) {
      lastComparison = TBaseHelper.compareTo(this.lastCheckedMillisStatus, other.lastCheckedMillisStatus);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    lastComparison = TBaseHelper.compareTo(this.__isset_vector[1], other.__isset_vector[1]);
    if (lastComparison != 0)
      return lastComparison; 
    if (this.__isset_vector[1]) {
      lastComparison = TBaseHelper.compareTo(this.lastCheckedMillis, other.lastCheckedMillis);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    lastComparison = TBaseHelper.compareTo(isSetCheckedForUpdatesStatus(), other.isSetCheckedForUpdatesStatus());
    if (lastComparison != 0)
      return lastComparison; 
    if (isSetCheckedForUpdatesStatus()) {
      lastComparison = TBaseHelper.compareTo(this.checkedForUpdatesStatus, other.checkedForUpdatesStatus);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    // For the booleans, as for the longs, a false that was never set sorts ahead of any set value,
    // including a set false.
    lastComparison = TBaseHelper.compareTo(this.__isset_vector[2], other.__isset_vector[2]);
    if (lastComparison != 0)
      return lastComparison; 
    if (this.__isset_vector[2]) {
      lastComparison = TBaseHelper.compareTo(this.updateExists, other.updateExists);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    lastComparison = TBaseHelper.compareTo(this.__isset_vector[3], other.__isset_vector[3]);
    if (lastComparison != 0)
      return lastComparison; 
    if (this.__isset_vector[3]) {
      lastComparison = TBaseHelper.compareTo(this.manifestId, other.manifestId);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    lastComparison = TBaseHelper.compareTo(this.__isset_vector[4], other.__isset_vector[4]);
    if (lastComparison != 0)
      return lastComparison; 
    if (this.__isset_vector[4]) {
      lastComparison = TBaseHelper.compareTo(this.shouldForceInstall, other.shouldForceInstall);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    lastComparison = TBaseHelper.compareTo(isSetPackageVersionFriendlyName(), other.isSetPackageVersionFriendlyName());
    if (lastComparison != 0)
      return lastComparison; 
    if (isSetPackageVersionFriendlyName()) {
      lastComparison = TBaseHelper.compareTo(this.packageVersionFriendlyName, other.packageVersionFriendlyName);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    lastComparison = TBaseHelper.compareTo(isSetGetReasonsNotToInstallStatus(), other.isSetGetReasonsNotToInstallStatus());
    if (lastComparison != 0)
      return lastComparison; 
    if (isSetGetReasonsNotToInstallStatus()) {
      lastComparison = TBaseHelper.compareTo(this.getReasonsNotToInstallStatus, other.getReasonsNotToInstallStatus);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    lastComparison = TBaseHelper.compareTo(isSetReasonsNotToInstall(), other.isSetReasonsNotToInstall());
    if (lastComparison != 0)
      return lastComparison; 
    if (isSetReasonsNotToInstall()) {
      lastComparison = TBaseHelper.compareTo(this.reasonsNotToInstall, other.reasonsNotToInstall);
      if (lastComparison != 0)
        return lastComparison; 
    } 
    // Reached only when every field matches in presence and, where present, in value.
    return 0;
  }

  @Override
  public String toString() {
    // Prints all thirteen fields in id order as name:value pairs. Null objects print as null,
    // while primitives print their stored value even when unset, so a fresh object shows
    // manifestId:0.
    StringBuffer sb = new StringBuffer("SystemUpdatesInfo(");
    sb.append("roBuildVersionNameStatus:");
    if (this.roBuildVersionNameStatus == null) {
      sb.append("null");
    } else {
      sb.append(this.roBuildVersionNameStatus);
    } 
    sb.append(", ");
    sb.append("roBuildVersionName:");
    if (this.roBuildVersionName == null) {
      sb.append("null");
    } else {
      sb.append(this.roBuildVersionName);
    } 
    sb.append(", ");
    sb.append("lastOSInstallationMillisStatus:");
    if (this.lastOSInstallationMillisStatus == null) {
      sb.append("null");
    } else {
      sb.append(this.lastOSInstallationMillisStatus);
    } 
    sb.append(", ");
    sb.append("lastOSInstallationMillis:");
    sb.append(this.lastOSInstallationMillis);
    sb.append(", ");
    sb.append("lastCheckedMillisStatus:");
    if (this.lastCheckedMillisStatus == null) {
      sb.append("null");
    } else {
      sb.append(this.lastCheckedMillisStatus);
    } 
    sb.append(", ");
    sb.append("lastCheckedMillis:");
    sb.append(this.lastCheckedMillis);
    sb.append(", ");
    sb.append("checkedForUpdatesStatus:");
    if (this.checkedForUpdatesStatus == null) {
      sb.append("null");
    } else {
      sb.append(this.checkedForUpdatesStatus);
    } 
    sb.append(", ");
    sb.append("updateExists:");
    sb.append(this.updateExists);
    sb.append(", ");
    sb.append("manifestId:");
    sb.append(this.manifestId);
    sb.append(", ");
    sb.append("shouldForceInstall:");
    sb.append(this.shouldForceInstall);
    sb.append(", ");
    sb.append("packageVersionFriendlyName:");
    if (this.packageVersionFriendlyName == null) {
      sb.append("null");
    } else {
      sb.append(this.packageVersionFriendlyName);
    } 
    sb.append(", ");
    sb.append("getReasonsNotToInstallStatus:");
    if (this.getReasonsNotToInstallStatus == null) {
      sb.append("null");
    } else {
      sb.append(this.getReasonsNotToInstallStatus);
    } 
    sb.append(", ");
    sb.append("reasonsNotToInstall:");
    if (this.reasonsNotToInstall == null) {
      sb.append("null");
    } else {
      // The list is appended through its own toString, giving output such as [a, b].
      sb.append(this.reasonsNotToInstall);
    } 
    sb.append(")");
    return sb.toString();
  }

  /**
   * The body is empty, so any mix of set and unset fields passes without throwing TException.
   */
  public void validate() throws TException {}
}
