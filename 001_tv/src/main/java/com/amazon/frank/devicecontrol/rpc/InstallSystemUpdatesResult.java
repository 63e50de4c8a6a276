package com.amazon.frank.devicecontrol.rpc;

/**
 * Possible results of starting a system update install.
 */
public enum InstallSystemUpdatesResult {
  STARTED(0),
  OTA_UNAVAILABLE_EXCEPTION(1),
  NO_MATCH_FOR_MANIFEST_ID(2);

  private final int value;

  private InstallSystemUpdatesResult(int value) {
    this.value = value;
  }

  /**
   * Finds the constant by its integer value.
   *
   * @return null if the value is not found.
   */
  public static InstallSystemUpdatesResult findByValue(int value) {
    // These numbers are the values used on the wire; keep them in step with the constructor
    // arguments above.
    switch (value) {
      case 0:
        return STARTED;
      case 1:
        return OTA_UNAVAILABLE_EXCEPTION;
      case 2:
        return NO_MATCH_FOR_MANIFEST_ID;
      // Unknown numbers give null rather than an exception, so callers must check for it.
      default:
        return null;
    }
  }

  /**
   * Finds the constant by its name.
   *
   * @return null if the name is not found.
   */
  public static InstallSystemUpdatesResult findByName(String name) {
    // Matching is exact and case sensitive; a null name returns null.
    if ("STARTED".equals(name)) {
      return STARTED;
    }
    if ("OTA_UNAVAILABLE_EXCEPTION".equals(name)) {
      return OTA_UNAVAILABLE_EXCEPTION;
    }
    if ("NO_MATCH_FOR_MANIFEST_ID".equals(name)) {
      return NO_MATCH_FOR_MANIFEST_ID;
    }
    return null;
  }

  public int getValue() {
    return value;
  }
}
