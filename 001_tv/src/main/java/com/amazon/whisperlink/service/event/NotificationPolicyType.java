/*
 * Maps the three notification policy kinds to the integers used on the wire, and back again by
 * value or by exact name.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class NotificationPolicyType implements TEnum, Serializable {
  public static final NotificationPolicyType IMMEDIATE = new NotificationPolicyType(0);
  public static final NotificationPolicyType RATE_BASED = new NotificationPolicyType(1);
  public static final NotificationPolicyType VALUE_BASED = new NotificationPolicyType(2);
  private final int value;

  private NotificationPolicyType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return this.value;
  }

  /**
   * Any other number returns null; for example, 3 gives null, which NotificationPolicy.read stores
   * as an unset type.
   */
  public static NotificationPolicyType findByValue(int value) {
    switch(value) {
      case 0:
        return IMMEDIATE;
      case 1:
        return RATE_BASED;
      case 2:
        return VALUE_BASED;
      default:
        return null;
    }
  }

  /**
   * Matching is exact and case-sensitive; null or an unknown name returns null.
   */
  public static NotificationPolicyType findByName(String name) {
    if("IMMEDIATE".equals(name)) {
      return IMMEDIATE;
    } else if("RATE_BASED".equals(name)) {
      return RATE_BASED;
    } else if("VALUE_BASED".equals(name)) {
      return VALUE_BASED;
    } else {
      return null;
    }
  }
}
