/*
 * Lists four notification severities, each paired with a fixed integer from 1 to 4. Lookups go
 * back to a constant from that integer or from the exact constant name.
 */
package com.amazon.frank.devicecontrol.rpc;

/**
 * The various levels of Notification messages.
 */
public enum NotificationLevel {
  /**
   * DEBUG Notifications.
   */
  DEBUG(1),

  /**
   * INFO Notifications.
   */
  INFO(2),

  /**
   * WARN Notifications.
   */
  WARN(3),

  /**
   * ERROR Notifications.
   */
  ERROR(4);

  private final int value;

  NotificationLevel(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Returns null rather than throwing for any number outside 1 to 4.
   */
  public static NotificationLevel findByValue(int value) {
    switch (value) {
      case 1: return DEBUG;
      case 2: return INFO;
      case 3: return WARN;
      case 4: return ERROR;
      default: return null;
    }
  }

  /**
   * Name matching is case-sensitive, and null or an unknown name gives null rather than an
   * exception.
   */
  public static NotificationLevel findByName(String name) {
    if ("DEBUG".equals(name)) {
      return DEBUG;
    }
    else if ("INFO".equals(name)) {
      return INFO;
    }
    else if ("WARN".equals(name)) {
      return WARN;
    }
    else if ("ERROR".equals(name)) {
      return ERROR;
    }

    return null;
  }
}
