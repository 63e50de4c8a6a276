package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TEnum;

/**
 * Type of an input event.
 */
public enum LInputType implements TEnum {
  /**
   * Wire values 0 to 3; findByValue must stay in step with these.
   */
  EV_KEY(0),
  EV_BTN(1),
  EV_ABS(2),
  EV_REL(3);

  private final int value;

  private LInputType(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static LInputType findByValue(int value) { 
    switch (value) {
      case 0:
        return EV_KEY;
      case 1:
        return EV_BTN;
      case 2:
        return EV_ABS;
      case 3:
        return EV_REL;
      default:
        return null;
    }
  }

  public int getValue() {
    return value;
  }
}
