/*
 * Lists four touch actions with wire codes 0 to 3, and looks them up by code or by exact name.
 */
package com.amazon.storm.lightning.services.v2;

public enum TouchAction {
  TOUCH_UP(0),
  TOUCH_DOWN(1),
  TOUCH_MOVE(2),
  TOUCH_DOWN_UP(3);

  private final int value;

  private TouchAction(int value) {
    this.value = value;
  }

  /**
   * Unlike LStateEventType, an unmatched code such as 4 returns null, so callers must check the
   * result.
   */
  public static TouchAction findByValue(int value) {
  switch (value) {

    case 0:
      return TOUCH_UP;
    case 1:
      return TOUCH_DOWN;
    case 2:
      return TOUCH_MOVE;
    case 3:
      return TOUCH_DOWN_UP;
    default:
      return null;
    }
  }


  /**
   * A null name is accepted, because the literal's equals returns false, and it yields null.
   */
  public static TouchAction findByName(String name){
    if("TOUCH_UP".equals(name)){
      return TOUCH_UP;
    }
    if("TOUCH_DOWN".equals(name)){
      return TOUCH_DOWN;
    }
    if("TOUCH_MOVE".equals(name)){
      return TOUCH_MOVE;
    }
    if("TOUCH_DOWN_UP".equals(name)){
      return TOUCH_DOWN_UP;
    }
    return null;
  }
  public int getValue() {
    return value;
  }
}
