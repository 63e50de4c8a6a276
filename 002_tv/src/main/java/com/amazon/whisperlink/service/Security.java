/*
 * Defines a fixed set of security levels as static instances, each wrapping one int. Lookups turn
 * that int or the constant's name back into the instance.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class Security
  implements Serializable, TEnum
{
  public static final Security NO_ENCRYPTION = new Security(0);
  public static final Security EXTERNAL_ENCRYPTION = new Security(1);
  public static final Security SERVICE_ENCRYPTION = new Security(2);
  public static final Security INTERNAL_ENCRYPTION = new Security(4);
  public static final Security AUTHENTICATED = new Security(8);
  /**
   * 9 is numerically 8 plus 1, the values of AUTHENTICATED and EXTERNAL_ENCRYPTION.
   */
  public static final Security AUTHENTICATED_EXTERNAL_ENCRYPTION = new Security(9);
  private final int value;

  private Security(int value)
  {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Maps an int back to its constant; any other int, such as 3, returns null, so callers must
   * check the result.
   */
  public static Security findByValue(int value) {
    switch (value) {
    case 0:
      return NO_ENCRYPTION;
    case 1:
      return EXTERNAL_ENCRYPTION;
    case 2:
      return SERVICE_ENCRYPTION;
    case 4:
      return INTERNAL_ENCRYPTION;
    case 8:
      return AUTHENTICATED;
    case 9:
      return AUTHENTICATED_EXTERNAL_ENCRYPTION;
    }
    return null;
  }

  /**
   * Matches the exact, case-sensitive constant name. A null, unknown or lower-case name returns
   * null, since equals is called on the literal.
   */
  public static Security findByName(String name) {
    if ("NO_ENCRYPTION".equals(name)) {
      return NO_ENCRYPTION;
    }

    if ("EXTERNAL_ENCRYPTION".equals(name)) {
      return EXTERNAL_ENCRYPTION;
    }

    if ("SERVICE_ENCRYPTION".equals(name)) {
      return SERVICE_ENCRYPTION;
    }

    if ("INTERNAL_ENCRYPTION".equals(name)) {
      return INTERNAL_ENCRYPTION;
    }

    if ("AUTHENTICATED".equals(name)) {
      return AUTHENTICATED;
    }

    if ("AUTHENTICATED_EXTERNAL_ENCRYPTION".equals(name)) {
      return AUTHENTICATED_EXTERNAL_ENCRYPTION;
    }
    return null;
  }
}
