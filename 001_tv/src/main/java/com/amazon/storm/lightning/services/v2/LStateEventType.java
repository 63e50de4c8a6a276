/*
 * Lists the state event kinds, each with an integer wire code from 0 to 11. The lookups by code or
 * by name fall back to Unknown and never return null.
 */
package com.amazon.storm.lightning.services.v2;

import android.text.TextUtils;

public enum LStateEventType {
  Unknown(0),
  ServerIsReady(1),
  Tutorial(2),
  KeyboardShow(3),
  KeyboardHide(4),
  MouseModeOn(5),
  MouseModeOff(6),
  InactivityTimeOut(7),
  Heartbeat(8),
  PinShow(9),
  PinDismiss(10),
  Volume(11);

  private final int value;

  private LStateEventType(int value) {
    this.value = value;
  }

  /**
   * Any code outside 0 to 11, such as 12 or -1, maps to Unknown.
   */
  public static LStateEventType findByValue(int value) {
  switch (value) {

    case 0:
      return Unknown;
    case 1:
      return ServerIsReady;
    case 2:
      return Tutorial;
    case 3:
      return KeyboardShow;
    case 4:
      return KeyboardHide;
    case 5:
      return MouseModeOn;
    case 6:
      return MouseModeOff;
    case 7:
      return InactivityTimeOut;
    case 8:
      return Heartbeat;
    case 9:
      return PinShow;
    case 10:
      return PinDismiss;
    case 11:
      return Volume;
    default:
      return Unknown;
    }
  }


  /**
   * Null or empty names give Unknown. Matching is case-sensitive, so "volume" also gives Unknown,
   * and so does "Unknown" itself, through the default branch.
   */
  public static LStateEventType findByName(String name){
    if(TextUtils.isEmpty(name)){
       return Unknown;
    }
    switch (name) {
      case "ServerIsReady":
        return ServerIsReady;
      case "Tutorial":
        return Tutorial;
      case "KeyboardShow":
        return KeyboardShow;
      case "KeyboardHide":
        return KeyboardHide;
      case "MouseModeOn":
        return MouseModeOn;
      case "MouseModeOff":
        return MouseModeOff;
      case "InactivityTimeOut":
        return InactivityTimeOut;
      case "Heartbeat":
        return Heartbeat;
      case "PinShow":
        return PinShow;
      case "PinDismiss":
        return PinDismiss;
      case "Volume":
        return Volume;
      default:
        return Unknown;
    }
  }
  /**
   * Returns the code passed to the constructor, not the ordinal, though the two match for every
   * constant here.
   */
  public int getValue() {
    return value;
  }
}
