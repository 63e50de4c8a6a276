/*
 * Defines a fixed set of access-level constants that implement Thrift's TEnum. Each constant
 * carries an int value and can be looked up by that value or by its exact, case-sensitive name.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class AccessLevel implements TEnum, Serializable {
  /**
   * Values are 0, 1 and 2, then 8 to 128 in powers of two. Nothing is defined at 3 to 7.
   */
  public static final AccessLevel ALL = new AccessLevel(0);
  public static final AccessLevel HIDDEN = new AccessLevel(1);
  public static final AccessLevel LOCAL = new AccessLevel(2);
  public static final AccessLevel GUEST = new AccessLevel(8);
  public static final AccessLevel FAMILY = new AccessLevel(16);
  public static final AccessLevel ACCOUNT = new AccessLevel(32);
  public static final AccessLevel AMAZON = new AccessLevel(64);
  public static final AccessLevel APPLICATION = new AccessLevel(128);
  private final int value;

  private AccessLevel(int value) {
    this.value = value;
  }

  /**
   * Returns null for any value not listed, for example 4.
   */
  public static AccessLevel findByValue(int value) {
    switch(value) {
      case 0:
        return ALL;
      case 1:
        return HIDDEN;
      case 2:
        return LOCAL;
      case 8:
        return GUEST;
      case 16:
        return FAMILY;
      case 32:
        return ACCOUNT;
      case 64:
        return AMAZON;
      case 128:
        return APPLICATION;
      default:
        return null;
    }
  }

  /**
   * Name matching is exact: "all" or null returns null.
   */
  public static AccessLevel findByName(String name) {
    return "ALL".equals(name) ? ALL : ("HIDDEN".equals(name) ? HIDDEN : ("LOCAL".equals(name) ? LOCAL : ("GUEST".equals(name) ? GUEST : ("FAMILY".equals(name) ? FAMILY : ("ACCOUNT".equals(name) ? ACCOUNT : ("AMAZON".equals(name) ? AMAZON : ("APPLICATION".equals(name) ? APPLICATION : null)))))));
  }

  public int getValue() {
    return this.value;
  }
}
