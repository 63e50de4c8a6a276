/*
 * Maps touch event kinds to the fixed integer codes 0 to 3 used on the wire, with lookup by code
 * or by exact constant name.
 */
package com.amazon.storm.lightning.services.v2;

public enum TouchAction
{
  TOUCH_UP(0), 
  TOUCH_DOWN(1), 
  TOUCH_MOVE(2), 
  TOUCH_DOWN_UP(3);

  private final int value;

  private TouchAction(int value) 
  {
    this.value = value;
  }

  public int getValue() 
  {
    return this.value;
  }

  /**
   * Any code outside 0 to 3 yields null, so callers decoding received values must handle that
   * case.
   */
  public static TouchAction findByValue(int value) 
  {
    switch (value) 
    {
      case 0:
        return TOUCH_UP;
      case 1:
        return TOUCH_DOWN;
      case 2:
        return TOUCH_MOVE;
      case 3:
        return TOUCH_DOWN_UP;
    }
    return null;
  }

  /**
   * Matching is exact and case-sensitive; a null or unknown name gives null.
   */
  public static TouchAction findByName(String name)
  {
    if ("TOUCH_UP".equals(name)) 
    {
      return TOUCH_UP;
    }
    if ("TOUCH_DOWN".equals(name)) 
    {
      return TOUCH_DOWN;
    }
    if ("TOUCH_MOVE".equals(name)) 
    {
      return TOUCH_MOVE;
    }
    if ("TOUCH_DOWN_UP".equals(name)) 
    {
      return TOUCH_DOWN_UP;
    }
    return null;
  }
}
