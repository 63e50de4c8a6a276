/*
 * Holds one snapshot of system-update state as a Thrift-style struct with thirteen fields, tagged
 * with TFieldMetadata ids 1 to 13: five ActionStatus fields sit beside eight value fields.
 * Reference fields count as set when they are non-null. The five primitive fields (two long
 * timestamps, manifestId and two booleans) keep their set state in a five-slot boolean array, at
 * the isSetIndex given in their annotations. Primitive setters raise their flag and primitive
 * unsets lower only the flag. The constructors, clear and compareTo read or write that same array,
 * while equals, hashCode and toString use the primitive values whatever their flags say.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fields describing the state of system updates.
 */
public class SystemUpdatesInfo {
  /**
   * Only fields whose annotation carries isSetIndex use the flag array; every other field uses
   * null to mean unset, so its status or value can be cleared only by assigning null.
   */
  @TFieldMetadata(id=1)
  public ActionStatus roBuildVersionNameStatus;
  @TFieldMetadata(id=2)
  public String roBuildVersionName;
  @TFieldMetadata(id=3)
  public ActionStatus lastOSInstallationMillisStatus;
  /**
   * isSetIndex 0 here must equal __LASTOSINSTALLATIONMILLIS_ISSET_ID, because the setters use the
   * constant while compareTo indexes the array with the literal 0.
   */
  @TFieldMetadata(id=4, isSetIndex=0)
  public long lastOSInstallationMillis;
  @TFieldMetadata(id=5)
  public ActionStatus lastCheckedMillisStatus;
  @TFieldMetadata(id=6, isSetIndex=1)
  public long lastCheckedMillis;
  @TFieldMetadata(id=7)
  public ActionStatus checkedForUpdatesStatus;
  @TFieldMetadata(id=8, isSetIndex=2)
  public boolean updateExists;
  @TFieldMetadata(id=9, isSetIndex=3)
  public long manifestId;
  @TFieldMetadata(id=10, isSetIndex=4)
  public boolean shouldForceInstall;
  @TFieldMetadata(id=11)
  public String packageVersionFriendlyName;
  @TFieldMetadata(id=12)
  public ActionStatus getReasonsNotToInstallStatus;
  /**
   * The list is stored by reference, so a caller who passes a list to the constructor or setter
   * and later mutates it also changes this struct's contents.
   */
  @TFieldMetadata(id=13)
  public List<String> reasonsNotToInstall;
  /**
   * These five indexes must stay equal to the isSetIndex values on the matching fields (0 to 4)
   * and within the bounds of __isset_vector.
   */
  private static final int __LASTOSINSTALLATIONMILLIS_ISSET_ID = 0;
  private static final int __LASTCHECKEDMILLIS_ISSET_ID = 1;
  private static final int __UPDATEEXISTS_ISSET_ID = 2;
  private static final int __MANIFESTID_ISSET_ID = 3;
  private static final int __SHOULDFORCEINSTALL_ISSET_ID = 4;
  /**
   * Length 5 is one slot per primitive field; adding a primitive field without growing this array
   * would make its flag accesses throw ArrayIndexOutOfBoundsException.
   */
  private boolean[] __isset_vector = new boolean[5];
  /**
   * Starts every ActionStatus field at DID_NOT_ATTEMPT, so those five fields report as set from
   * the start, while all primitive flags start false and all other references start null.
   */
  public SystemUpdatesInfo() {
    roBuildVersionNameStatus = ActionStatus.DID_NOT_ATTEMPT;
    lastOSInstallationMillisStatus = ActionStatus.DID_NOT_ATTEMPT;
    lastCheckedMillisStatus = ActionStatus.DID_NOT_ATTEMPT;
    checkedForUpdatesStatus = ActionStatus.DID_NOT_ATTEMPT;
    getReasonsNotToInstallStatus = ActionStatus.DID_NOT_ATTEMPT;
  }
  /**
   * Assigns every field from its argument and marks all five primitive flags true, so even a zero
   * or false argument counts as set.
   */
  public SystemUpdatesInfo(ActionStatus roBuildVersionNameStatus, String roBuildVersionName, ActionStatus lastOSInstallationMillisStatus, long lastOSInstallationMillis, ActionStatus lastCheckedMillisStatus, long lastCheckedMillis, ActionStatus checkedForUpdatesStatus, boolean updateExists, long manifestId, boolean shouldForceInstall, String packageVersionFriendlyName, ActionStatus getReasonsNotToInstallStatus, List<String> reasonsNotToInstall) {
    // Applies the DID_NOT_ATTEMPT defaults first, but each of them is then overwritten by the
    // arguments, so a null status argument leaves that status null and unset.
    this();
    this.roBuildVersionNameStatus = roBuildVersionNameStatus;
    this.roBuildVersionName = roBuildVersionName;
    this.lastOSInstallationMillisStatus = lastOSInstallationMillisStatus;
    this.lastOSInstallationMillis = lastOSInstallationMillis;
    // The flag is raised right after each primitive assignment; without it
    // isSetLastOSInstallationMillis would report false and compareTo would skip this value.
    this.__isset_vector[__LASTOSINSTALLATIONMILLIS_ISSET_ID] = true;
    this.lastCheckedMillisStatus = lastCheckedMillisStatus;
    this.lastCheckedMillis = lastCheckedMillis;
    this.__isset_vector[__LASTCHECKEDMILLIS_ISSET_ID] = true;
    this.checkedForUpdatesStatus = checkedForUpdatesStatus;
    this.updateExists = updateExists;
    this.__isset_vector[__UPDATEEXISTS_ISSET_ID] = true;
    this.manifestId = manifestId;
    this.__isset_vector[__MANIFESTID_ISSET_ID] = true;
    this.shouldForceInstall = shouldForceInstall;
    this.__isset_vector[__SHOULDFORCEINSTALL_ISSET_ID] = true;
    this.packageVersionFriendlyName = packageVersionFriendlyName;
    this.getReasonsNotToInstallStatus = getReasonsNotToInstallStatus;
    this.reasonsNotToInstall = reasonsNotToInstall;
  }
  /**
   * Does not call this(), so its fields begin at Java defaults (null, 0, false) rather than at
   * DID_NOT_ATTEMPT before anything is copied.
   */
  public SystemUpdatesInfo(SystemUpdatesInfo other) {
    // Copies all five flags in one step, so a primitive that is unset in other stays unset here
    // even though its value is copied below.
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    // A null status in other is skipped, and because no defaults were applied, the copy's status
    // also stays null instead of becoming DID_NOT_ATTEMPT.
    if (other.roBuildVersionNameStatus != null) {
      this.roBuildVersionNameStatus = other.roBuildVersionNameStatus;
    }
    if (other.roBuildVersionName != null) {
      this.roBuildVersionName = other.roBuildVersionName;
    }
    if (other.lastOSInstallationMillisStatus != null) {
      this.lastOSInstallationMillisStatus = other.lastOSInstallationMillisStatus;
    }
    // Primitive values are copied whether or not their flag is set, keeping equals and hashCode
    // consistent between the copy and the source.
    this.lastOSInstallationMillis = other.lastOSInstallationMillis;
    if (other.lastCheckedMillisStatus != null) {
      this.lastCheckedMillisStatus = other.lastCheckedMillisStatus;
    }
    this.lastCheckedMillis = other.lastCheckedMillis;
    if (other.checkedForUpdatesStatus != null) {
      this.checkedForUpdatesStatus = other.checkedForUpdatesStatus;
    }
    this.updateExists = other.updateExists;
    this.manifestId = other.manifestId;
    this.shouldForceInstall = other.shouldForceInstall;
    if (other.packageVersionFriendlyName != null) {
      this.packageVersionFriendlyName = other.packageVersionFriendlyName;
    }
    if (other.getReasonsNotToInstallStatus != null) {
      this.getReasonsNotToInstallStatus = other.getReasonsNotToInstallStatus;
    }
    // Builds a fresh ArrayList with the same elements in the same order, so adding to or removing
    // from the copy's list leaves other's list unchanged; the String elements themselves are
    // shared.
    if (other.reasonsNotToInstall != null) {
      List<String> _list0 = new ArrayList<String>();
      for (String _iter1: other.reasonsNotToInstall)
      {
        String _iter2 = _iter1;
        _list0.add(_iter2);
      }
      this.reasonsNotToInstall = _list0;
    }
  }
  /**
   * Delegates to the copy constructor, so the result has its own flag array and its own reasons
   * list while sharing the enum constants and strings.
   */
  public SystemUpdatesInfo deepCopy() {
    return new SystemUpdatesInfo(this);
  }
  /**
   * Returns the struct to its default-constructed state: statuses back to DID_NOT_ATTEMPT, other
   * references null, every flag false and every primitive zero or false.
   */
  public void clear() {
    // Resetting to DID_NOT_ATTEMPT rather than null means isSetRoBuildVersionNameStatus still
    // returns true after clear.
    this.roBuildVersionNameStatus = ActionStatus.DID_NOT_ATTEMPT;
    this.roBuildVersionName = null;
    this.lastOSInstallationMillisStatus = ActionStatus.DID_NOT_ATTEMPT;
    // The value is also zeroed so that equals and hashCode, which ignore the flags, treat a
    // cleared struct as equal to a freshly built one.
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
  public void setRoBuildVersionNameStatus(ActionStatus roBuildVersionNameStatus) {
    this.roBuildVersionNameStatus = roBuildVersionNameStatus;
  }
  /**
   * After this, isSetRoBuildVersionNameStatus returns false and equals treats the field as absent.
   */
  public void unsetRoBuildVersionNameStatus() {
    this.roBuildVersionNameStatus = null;
  }
  /** Returns true if field roBuildVersionNameStatus is set (has been asigned a value) and false otherwise */
  public boolean isSetRoBuildVersionNameStatus() {
    return this.roBuildVersionNameStatus != null;
  }
  /**
   * Only false has an effect; passing true cannot mark a null reference as set, so a value has to
   * be assigned through the setter instead.
   */
  public void setRoBuildVersionNameStatusIsSet(boolean _b) {
    if (!_b) {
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
  /** Returns true if field roBuildVersionName is set (has been asigned a value) and false otherwise */
  public boolean isSetRoBuildVersionName() {
    return this.roBuildVersionName != null;
  }
  public void setRoBuildVersionNameIsSet(boolean _b) {
    if (!_b) {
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
  /** Returns true if field lastOSInstallationMillisStatus is set (has been asigned a value) and false otherwise */
  public boolean isSetLastOSInstallationMillisStatus() {
    return this.lastOSInstallationMillisStatus != null;
  }
  public void setLastOSInstallationMillisStatusIsSet(boolean _b) {
    if (!_b) {
      this.lastOSInstallationMillisStatus = null;
    }
  }
  public long getLastOSInstallationMillis() {
    return this.lastOSInstallationMillis;
  }
  /**
   * Storing any value, including 0, marks the field set; for example
   * setLastOSInstallationMillis(0) leaves the value unchanged but turns
   * isSetLastOSInstallationMillis to true.
   */
  public void setLastOSInstallationMillis(long lastOSInstallationMillis) {
    this.lastOSInstallationMillis = lastOSInstallationMillis;
    this.__isset_vector[__LASTOSINSTALLATIONMILLIS_ISSET_ID] = true;
  }
  /**
   * Only the flag is cleared: after setLastOSInstallationMillis(5) and this call the getter still
   * returns 5, and equals, hashCode and toString still use 5.
   */
  public void unsetLastOSInstallationMillis() {
    this.__isset_vector[__LASTOSINSTALLATIONMILLIS_ISSET_ID] = false;
  }
  public boolean isSetLastOSInstallationMillis() {
    return this.__isset_vector[__LASTOSINSTALLATIONMILLIS_ISSET_ID];
  }
  /**
   * Passing true marks whatever value is currently stored as set without changing it, for example
   * a default 0.
   */
  public void setLastOSInstallationMillisIsSet(boolean _b) {
    this.__isset_vector[__LASTOSINSTALLATIONMILLIS_ISSET_ID] = _b;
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
  /** Returns true if field lastCheckedMillisStatus is set (has been asigned a value) and false otherwise */
  public boolean isSetLastCheckedMillisStatus() {
    return this.lastCheckedMillisStatus != null;
  }
  public void setLastCheckedMillisStatusIsSet(boolean _b) {
    if (!_b) {
      this.lastCheckedMillisStatus = null;
    }
  }
  public long getLastCheckedMillis() {
    return this.lastCheckedMillis;
  }
  /**
   * Like the other primitive setters, this raises slot 1 so that compareTo includes
   * lastCheckedMillis.
   */
  public void setLastCheckedMillis(long lastCheckedMillis) {
    this.lastCheckedMillis = lastCheckedMillis;
    this.__isset_vector[__LASTCHECKEDMILLIS_ISSET_ID] = true;
  }
  public void unsetLastCheckedMillis() {
    this.__isset_vector[__LASTCHECKEDMILLIS_ISSET_ID] = false;
  }
  public boolean isSetLastCheckedMillis() {
    return this.__isset_vector[__LASTCHECKEDMILLIS_ISSET_ID];
  }
  public void setLastCheckedMillisIsSet(boolean _b) {
    this.__isset_vector[__LASTCHECKEDMILLIS_ISSET_ID] = _b;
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
  /** Returns true if field checkedForUpdatesStatus is set (has been asigned a value) and false otherwise */
  public boolean isSetCheckedForUpdatesStatus() {
    return this.checkedForUpdatesStatus != null;
  }
  public void setCheckedForUpdatesStatusIsSet(boolean _b) {
    if (!_b) {
      this.checkedForUpdatesStatus = null;
    }
  }
  /**
   * Returns the stored boolean itself; whether it was ever assigned must be read from
   * isSetUpdateExists.
   */
  public boolean isUpdateExists() {
    return this.updateExists;
  }
  /**
   * Raises slot 2, so false becomes a recorded value that compareTo sorts after an unset
   * updateExists.
   */
  public void setUpdateExists(boolean updateExists) {
    this.updateExists = updateExists;
    this.__isset_vector[__UPDATEEXISTS_ISSET_ID] = true;
  }
  public void unsetUpdateExists() {
    this.__isset_vector[__UPDATEEXISTS_ISSET_ID] = false;
  }
  public boolean isSetUpdateExists() {
    return this.__isset_vector[__UPDATEEXISTS_ISSET_ID];
  }
  public void setUpdateExistsIsSet(boolean _b) {
    this.__isset_vector[__UPDATEEXISTS_ISSET_ID] = _b;
  }
  /**
   * Returns 0 when never assigned, which callers can tell apart from a stored 0 only through
   * isSetManifestId.
   */
  public long getManifestId() {
    return this.manifestId;
  }
  public void setManifestId(long manifestId) {
    this.manifestId = manifestId;
    this.__isset_vector[__MANIFESTID_ISSET_ID] = true;
  }
  public void unsetManifestId() {
    this.__isset_vector[__MANIFESTID_ISSET_ID] = false;
  }
  public boolean isSetManifestId() {
    return this.__isset_vector[__MANIFESTID_ISSET_ID];
  }
  public void setManifestIdIsSet(boolean _b) {
    this.__isset_vector[__MANIFESTID_ISSET_ID] = _b;
  }
  /**
   * Returns the stored value, false by default; the flag in slot 4 tells whether it was assigned.
   */
  public boolean isShouldForceInstall() {
    return this.shouldForceInstall;
  }
  public void setShouldForceInstall(boolean shouldForceInstall) {
    this.shouldForceInstall = shouldForceInstall;
    this.__isset_vector[__SHOULDFORCEINSTALL_ISSET_ID] = true;
  }
  public void unsetShouldForceInstall() {
    this.__isset_vector[__SHOULDFORCEINSTALL_ISSET_ID] = false;
  }
  public boolean isSetShouldForceInstall() {
    return this.__isset_vector[__SHOULDFORCEINSTALL_ISSET_ID];
  }
  public void setShouldForceInstallIsSet(boolean _b) {
    this.__isset_vector[__SHOULDFORCEINSTALL_ISSET_ID] = _b;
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
  /** Returns true if field packageVersionFriendlyName is set (has been asigned a value) and false otherwise */
  public boolean isSetPackageVersionFriendlyName() {
    return this.packageVersionFriendlyName != null;
  }
  public void setPackageVersionFriendlyNameIsSet(boolean _b) {
    if (!_b) {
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
  /** Returns true if field getReasonsNotToInstallStatus is set (has been asigned a value) and false otherwise */
  public boolean isSetGetReasonsNotToInstallStatus() {
    return this.getReasonsNotToInstallStatus != null;
  }
  public void setGetReasonsNotToInstallStatusIsSet(boolean _b) {
    if (!_b) {
      this.getReasonsNotToInstallStatus = null;
    }
  }
  /**
   * A null list and an empty list both give 0, so isSetReasonsNotToInstall is the way to tell
   * "absent" from "present but empty".
   */
  public int getReasonsNotToInstallSize() {
    return (this.reasonsNotToInstall == null) ? 0 : this.reasonsNotToInstall.size();
  }
  /**
   * Returns null rather than an empty iterator when the list is absent, so callers must check
   * before iterating.
   */
  public Iterator<String> getReasonsNotToInstallIterator() {
    return (this.reasonsNotToInstall == null) ? null : this.reasonsNotToInstall.iterator();
  }
  /**
   * Creates the list on first use, which also makes the field count as set; duplicates and null
   * elements are appended as given.
   */
  public void addToReasonsNotToInstall(String elem) {
    if (this.reasonsNotToInstall == null) {
      this.reasonsNotToInstall = new ArrayList<String>();
    }
    this.reasonsNotToInstall.add(elem);
  }
  /**
   * Returns the live list, so changes made through it are seen by this struct, equals and
   * hashCode.
   */
  public List<String> getReasonsNotToInstall() {
    return this.reasonsNotToInstall;
  }
  /**
   * Stores the caller's list itself, not a copy; passing null unsets the field.
   */
  public void setReasonsNotToInstall(List<String> reasonsNotToInstall) {
    this.reasonsNotToInstall = reasonsNotToInstall;
  }
  public void unsetReasonsNotToInstall() {
    this.reasonsNotToInstall = null;
  }
  /** Returns true if field reasonsNotToInstall is set (has been asigned a value) and false otherwise */
  public boolean isSetReasonsNotToInstall() {
    return this.reasonsNotToInstall != null;
  }
  public void setReasonsNotToInstallIsSet(boolean _b) {
    if (!_b) {
      this.reasonsNotToInstall = null;
    }
  }
  /**
   * Any non-SystemUpdatesInfo argument, including null, gives false; matching instances go to the
   * typed overload.
   */
  @Override
  public boolean equals(Object _that) {
    if (_that == null)
      return false;
    if (_that instanceof SystemUpdatesInfo)
      return this.equals((SystemUpdatesInfo)_that);
    return false;
  }
  /**
   * Walks the fields in id order and returns false at the first difference: a field absent on both
   * sides is skipped, a field present on only one side makes them unequal, and otherwise the
   * values must be equal.
   */
  public boolean equals(SystemUpdatesInfo _that) {
    if (_that == null)
      return false;
    // The leading "true &&" has no effect; presence for reference fields is simply non-null.
    boolean _this_present_roBuildVersionNameStatus = true && (this.isSetRoBuildVersionNameStatus());
    boolean _that_present_roBuildVersionNameStatus = true && (_that.isSetRoBuildVersionNameStatus());
    if (_this_present_roBuildVersionNameStatus || _that_present_roBuildVersionNameStatus) {
      if (!(_this_present_roBuildVersionNameStatus && _that_present_roBuildVersionNameStatus))
        return false;
      // Reached only when both sides are non-null, so calling equals on this side cannot throw.
      if (!this.roBuildVersionNameStatus.equals(_that.roBuildVersionNameStatus))
        return false;
    }
    boolean _this_present_roBuildVersionName = true && (this.isSetRoBuildVersionName());
    boolean _that_present_roBuildVersionName = true && (_that.isSetRoBuildVersionName());
    if (_this_present_roBuildVersionName || _that_present_roBuildVersionName) {
      if (!(_this_present_roBuildVersionName && _that_present_roBuildVersionName))
        return false;
      if (!this.roBuildVersionName.equals(_that.roBuildVersionName))
        return false;
    }
    boolean _this_present_lastOSInstallationMillisStatus = true && (this.isSetLastOSInstallationMillisStatus());
    boolean _that_present_lastOSInstallationMillisStatus = true && (_that.isSetLastOSInstallationMillisStatus());
    if (_this_present_lastOSInstallationMillisStatus || _that_present_lastOSInstallationMillisStatus) {
      if (!(_this_present_lastOSInstallationMillisStatus && _that_present_lastOSInstallationMillisStatus))
        return false;
      if (!this.lastOSInstallationMillisStatus.equals(_that.lastOSInstallationMillisStatus))
        return false;
    }
    // Presence of primitive fields is fixed at true, so the values are always compared and the
    // flags ignored: a default struct equals one where setLastOSInstallationMillis(0) was called.
    boolean _this_present_lastOSInstallationMillis = true;
    boolean _that_present_lastOSInstallationMillis = true;
    if (_this_present_lastOSInstallationMillis || _that_present_lastOSInstallationMillis) {
      if (!(_this_present_lastOSInstallationMillis && _that_present_lastOSInstallationMillis))
        return false;
      if (this.lastOSInstallationMillis != _that.lastOSInstallationMillis)
        return false;
    }
    boolean _this_present_lastCheckedMillisStatus = true && (this.isSetLastCheckedMillisStatus());
    boolean _that_present_lastCheckedMillisStatus = true && (_that.isSetLastCheckedMillisStatus());
    if (_this_present_lastCheckedMillisStatus || _that_present_lastCheckedMillisStatus) {
      if (!(_this_present_lastCheckedMillisStatus && _that_present_lastCheckedMillisStatus))
        return false;
      if (!this.lastCheckedMillisStatus.equals(_that.lastCheckedMillisStatus))
        return false;
    }
    boolean _this_present_lastCheckedMillis = true;
    boolean _that_present_lastCheckedMillis = true;
    if (_this_present_lastCheckedMillis || _that_present_lastCheckedMillis) {
      if (!(_this_present_lastCheckedMillis && _that_present_lastCheckedMillis))
        return false;
      if (this.lastCheckedMillis != _that.lastCheckedMillis)
        return false;
    }
    boolean _this_present_checkedForUpdatesStatus = true && (this.isSetCheckedForUpdatesStatus());
    boolean _that_present_checkedForUpdatesStatus = true && (_that.isSetCheckedForUpdatesStatus());
    if (_this_present_checkedForUpdatesStatus || _that_present_checkedForUpdatesStatus) {
      if (!(_this_present_checkedForUpdatesStatus && _that_present_checkedForUpdatesStatus))
        return false;
      if (!this.checkedForUpdatesStatus.equals(_that.checkedForUpdatesStatus))
        return false;
    }
    // updateExists is compared by value as well, so an unset false and a set false count as equal.
    boolean _this_present_updateExists = true;
    boolean _that_present_updateExists = true;
    if (_this_present_updateExists || _that_present_updateExists) {
      if (!(_this_present_updateExists && _that_present_updateExists))
        return false;
      if (this.updateExists != _that.updateExists)
        return false;
    }
    boolean _this_present_manifestId = true;
    boolean _that_present_manifestId = true;
    if (_this_present_manifestId || _that_present_manifestId) {
      if (!(_this_present_manifestId && _that_present_manifestId))
        return false;
      if (this.manifestId != _that.manifestId)
        return false;
    }
    boolean _this_present_shouldForceInstall = true;
    boolean _that_present_shouldForceInstall = true;
    if (_this_present_shouldForceInstall || _that_present_shouldForceInstall) {
      if (!(_this_present_shouldForceInstall && _that_present_shouldForceInstall))
        return false;
      if (this.shouldForceInstall != _that.shouldForceInstall)
        return false;
    }
    boolean _this_present_packageVersionFriendlyName = true && (this.isSetPackageVersionFriendlyName());
    boolean _that_present_packageVersionFriendlyName = true && (_that.isSetPackageVersionFriendlyName());
    if (_this_present_packageVersionFriendlyName || _that_present_packageVersionFriendlyName) {
      if (!(_this_present_packageVersionFriendlyName && _that_present_packageVersionFriendlyName))
        return false;
      if (!this.packageVersionFriendlyName.equals(_that.packageVersionFriendlyName))
        return false;
    }
    boolean _this_present_getReasonsNotToInstallStatus = true && (this.isSetGetReasonsNotToInstallStatus());
    boolean _that_present_getReasonsNotToInstallStatus = true && (_that.isSetGetReasonsNotToInstallStatus());
    if (_this_present_getReasonsNotToInstallStatus || _that_present_getReasonsNotToInstallStatus) {
      if (!(_this_present_getReasonsNotToInstallStatus && _that_present_getReasonsNotToInstallStatus))
        return false;
      if (!this.getReasonsNotToInstallStatus.equals(_that.getReasonsNotToInstallStatus))
        return false;
    }
    boolean _this_present_reasonsNotToInstall = true && (this.isSetReasonsNotToInstall());
    boolean _that_present_reasonsNotToInstall = true && (_that.isSetReasonsNotToInstall());
    if (_this_present_reasonsNotToInstall || _that_present_reasonsNotToInstall) {
      if (!(_this_present_reasonsNotToInstall && _that_present_reasonsNotToInstall))
        return false;
      // Uses List.equals, so the lists must have the same length and equal elements in the same
      // order; ["a","b"] differs from ["b","a"].
      if (!this.reasonsNotToInstall.equals(_that.reasonsNotToInstall))
        return false;
    }
    // Every field matched or was absent on both sides.
    return true;
  }
  /**
   * Appends a presence marker and then the value for each field, in the same order and with the
   * same presence rules as equals, so objects that equal each other produce the same hash.
   */
  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    boolean present_roBuildVersionNameStatus = true && (isSetRoBuildVersionNameStatus());
    builder.append(present_roBuildVersionNameStatus);
    if (present_roBuildVersionNameStatus)
      builder.append(roBuildVersionNameStatus.getValue());
    boolean present_roBuildVersionName = true && (isSetRoBuildVersionName());
    builder.append(present_roBuildVersionName);
    if (present_roBuildVersionName)
      builder.append(roBuildVersionName);
    boolean present_lastOSInstallationMillisStatus = true && (isSetLastOSInstallationMillisStatus());
    builder.append(present_lastOSInstallationMillisStatus);
    if (present_lastOSInstallationMillisStatus)
      builder.append(lastOSInstallationMillisStatus.getValue());
    // As in equals, primitive presence is always true, so the stored value is hashed even when its
    // flag is false.
    boolean present_lastOSInstallationMillis = true;
    builder.append(present_lastOSInstallationMillis);
    if (present_lastOSInstallationMillis)
      builder.append(lastOSInstallationMillis);
    boolean present_lastCheckedMillisStatus = true && (isSetLastCheckedMillisStatus());
    builder.append(present_lastCheckedMillisStatus);
    if (present_lastCheckedMillisStatus)
      builder.append(lastCheckedMillisStatus.getValue());
    boolean present_lastCheckedMillis = true;
    builder.append(present_lastCheckedMillis);
    if (present_lastCheckedMillis)
      builder.append(lastCheckedMillis);
    boolean present_checkedForUpdatesStatus = true && (isSetCheckedForUpdatesStatus());
    builder.append(present_checkedForUpdatesStatus);
    if (present_checkedForUpdatesStatus)
      builder.append(checkedForUpdatesStatus.getValue());
    boolean present_updateExists = true;
    builder.append(present_updateExists);
    if (present_updateExists)
      builder.append(updateExists);
    boolean present_manifestId = true;
    builder.append(present_manifestId);
    if (present_manifestId)
      builder.append(manifestId);
    boolean present_shouldForceInstall = true;
    builder.append(present_shouldForceInstall);
    if (present_shouldForceInstall)
      builder.append(shouldForceInstall);
    boolean present_packageVersionFriendlyName = true && (isSetPackageVersionFriendlyName());
    builder.append(present_packageVersionFriendlyName);
    if (present_packageVersionFriendlyName)
      builder.append(packageVersionFriendlyName);
    boolean present_getReasonsNotToInstallStatus = true && (isSetGetReasonsNotToInstallStatus());
    builder.append(present_getReasonsNotToInstallStatus);
    if (present_getReasonsNotToInstallStatus)
      builder.append(getReasonsNotToInstallStatus.getValue());
    boolean present_reasonsNotToInstall = true && (isSetReasonsNotToInstall());
    builder.append(present_reasonsNotToInstall);
    // The list is appended as one object, so its contents and order feed into the hash.
    if (present_reasonsNotToInstall)
      builder.append(reasonsNotToInstall);
    return builder.toHashCode();
  }
  /**
   * Compares this object with another object field by field, in field id order.
   * Objects of a different class are ordered by class name.
   */
  public int compareTo(Object otherObject) {
    // Different classes are ordered by class name; a null argument makes getClass throw
    // NullPointerException.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }
    // The cast is safe here because the class check above matched exactly.
    SystemUpdatesInfo typedOther = (SystemUpdatesInfo)otherObject;
    int lastComparison = 0;
    // Presence is compared before values, and with false ordered before true an object missing a
    // field sorts ahead of one that has it.
    lastComparison = TBaseHelper.compareTo(isSetRoBuildVersionNameStatus(), typedOther.isSetRoBuildVersionNameStatus());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Reached only when both sides have the field, because a presence mismatch already returned
    // above.
    if (isSetRoBuildVersionNameStatus()) {      lastComparison = TBaseHelper.compareTo(roBuildVersionNameStatus, typedOther.roBuildVersionNameStatus);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetRoBuildVersionName(), typedOther.isSetRoBuildVersionName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRoBuildVersionName()) {      lastComparison = TBaseHelper.compareTo(roBuildVersionName, typedOther.roBuildVersionName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetLastOSInstallationMillisStatus(), typedOther.isSetLastOSInstallationMillisStatus());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLastOSInstallationMillisStatus()) {      lastComparison = TBaseHelper.compareTo(lastOSInstallationMillisStatus, typedOther.lastOSInstallationMillisStatus);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Slot 0 is the lastOSInstallationMillis flag; these literal indexes must stay aligned with
    // the __..._ISSET_ID constants.
    lastComparison = TBaseHelper.compareTo(__isset_vector[0], typedOther.__isset_vector[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    // The value takes part in the ordering only when both flags are set, so two structs with this
    // field unset compare equal here whatever values they hold.
    if (__isset_vector[0]) {    lastComparison = TBaseHelper.compareTo(lastOSInstallationMillis, typedOther.lastOSInstallationMillis);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetLastCheckedMillisStatus(), typedOther.isSetLastCheckedMillisStatus());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLastCheckedMillisStatus()) {      lastComparison = TBaseHelper.compareTo(lastCheckedMillisStatus, typedOther.lastCheckedMillisStatus);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[1], typedOther.__isset_vector[1]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Slot 1 holds the lastCheckedMillis flag; for example, a set value of 100 orders before a set
    // value of 200.
    if (__isset_vector[1]) {    lastComparison = TBaseHelper.compareTo(lastCheckedMillis, typedOther.lastCheckedMillis);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetCheckedForUpdatesStatus(), typedOther.isSetCheckedForUpdatesStatus());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCheckedForUpdatesStatus()) {      lastComparison = TBaseHelper.compareTo(checkedForUpdatesStatus, typedOther.checkedForUpdatesStatus);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[2], typedOther.__isset_vector[2]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Slot 2 gates updateExists, which is compared as a boolean only when both sides have it set.
    if (__isset_vector[2]) {    lastComparison = TBaseHelper.compareTo(updateExists, typedOther.updateExists);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[3], typedOther.__isset_vector[3]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Slot 3 gates manifestId, compared as a long.
    if (__isset_vector[3]) {    lastComparison = TBaseHelper.compareTo(manifestId, typedOther.manifestId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(__isset_vector[4], typedOther.__isset_vector[4]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Slot 4 gates shouldForceInstall, the last primitive field in id order.
    if (__isset_vector[4]) {    lastComparison = TBaseHelper.compareTo(shouldForceInstall, typedOther.shouldForceInstall);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetPackageVersionFriendlyName(), typedOther.isSetPackageVersionFriendlyName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPackageVersionFriendlyName()) {      lastComparison = TBaseHelper.compareTo(packageVersionFriendlyName, typedOther.packageVersionFriendlyName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetGetReasonsNotToInstallStatus(), typedOther.isSetGetReasonsNotToInstallStatus());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetGetReasonsNotToInstallStatus()) {      lastComparison = TBaseHelper.compareTo(getReasonsNotToInstallStatus, typedOther.getReasonsNotToInstallStatus);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetReasonsNotToInstall(), typedOther.isSetReasonsNotToInstall());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // The reasons list is the last tie-breaker, compared only when both sides have a non-null
    // list.
    if (isSetReasonsNotToInstall()) {      lastComparison = TBaseHelper.compareTo(reasonsNotToInstall, typedOther.reasonsNotToInstall);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero means every field matched in presence and, where present, in value.
    return 0;
  }
  /**
   * Never throws: every field is optional, so any combination of set and unset fields passes.
   */
  public void validate() throws TException {
    // no required fields to check
  }
  @Override
  public String toString() {
    // Prints every field in id order whatever its set state, writing "null" for absent references.
    StringBuffer buffer = new StringBuffer("SystemUpdatesInfo(");
  // first is set to false after each field, so every field after the first gets a ", " prefix; the
  // final assignment has no further effect.
  boolean first = true;
  buffer.append("roBuildVersionNameStatus:");
  if (this.roBuildVersionNameStatus == null) {
    buffer.append("null");
  } else {
    buffer.append(this.roBuildVersionNameStatus);
  }
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("roBuildVersionName:");
  if (this.roBuildVersionName == null) {
    buffer.append("null");
  } else {
    buffer.append(this.roBuildVersionName);
  }
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("lastOSInstallationMillisStatus:");
  if (this.lastOSInstallationMillisStatus == null) {
    buffer.append("null");
  } else {
    buffer.append(this.lastOSInstallationMillisStatus);
  }
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("lastOSInstallationMillis:");
  // Primitive values are printed even when their flag is false, so an unset timestamp shows as its
  // stored number, 0 by default.
  buffer.append(this.lastOSInstallationMillis);
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("lastCheckedMillisStatus:");
  if (this.lastCheckedMillisStatus == null) {
    buffer.append("null");
  } else {
    buffer.append(this.lastCheckedMillisStatus);
  }
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("lastCheckedMillis:");
  buffer.append(this.lastCheckedMillis);
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("checkedForUpdatesStatus:");
  if (this.checkedForUpdatesStatus == null) {
    buffer.append("null");
  } else {
    buffer.append(this.checkedForUpdatesStatus);
  }
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("updateExists:");
  buffer.append(this.updateExists);
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("manifestId:");
  buffer.append(this.manifestId);
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("shouldForceInstall:");
  buffer.append(this.shouldForceInstall);
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("packageVersionFriendlyName:");
  if (this.packageVersionFriendlyName == null) {
    buffer.append("null");
  } else {
    buffer.append(this.packageVersionFriendlyName);
  }
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("getReasonsNotToInstallStatus:");
  if (this.getReasonsNotToInstallStatus == null) {
    buffer.append("null");
  } else {
    buffer.append(this.getReasonsNotToInstallStatus);
  }
  first = false;
  if (!first) buffer.append(", ");
  buffer.append("reasonsNotToInstall:");
  if (this.reasonsNotToInstall == null) {
    buffer.append("null");
  } else {
    // The list is printed through its own toString, which shows its elements in order.
    buffer.append(this.reasonsNotToInstall);
  }
  first = false;
  buffer.append(")");
    return buffer.toString();
  }
}
