/*
 * Maps three action outcomes to the fixed int codes 0, 1 and 2, and back again; both lookups
 * return null instead of throwing on unknown input.
 */
package com.amazon.frank.devicecontrol.rpc;

public enum ActionStatus {
  DID_NOT_ATTEMPT(0),
  SUCCEEDED(1),
  FAILED(2);

  private final int value;

  ActionStatus(int value) {
    this.value = value;
  }

  public static ActionStatus findByValue(int value) { 
    // Example: 2 yields FAILED and 3 yields null.
    switch (value) {
      case 0:
        return DID_NOT_ATTEMPT;
      case 1:
        return SUCCEEDED;
      case 2:
        return FAILED;
      default:
        return null;
    }
  }

  public static ActionStatus findByName(String name) {
    // Names match exactly and case-sensitively; null yields null.
    if ("DID_NOT_ATTEMPT".equals(name)) {
      return DID_NOT_ATTEMPT;
    } else if ("SUCCEEDED".equals(name)) {
      return SUCCEEDED;
    } else if ("FAILED".equals(name)) {
      return FAILED;
    } else {
      return null;
    }
  }

  public int getValue() {
    return value;
  }
}
