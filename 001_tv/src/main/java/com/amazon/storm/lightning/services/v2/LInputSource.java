/*
 * Lists input sources with fixed integer codes 0 to 3 and looks them up by code or by exact name,
 * returning null when nothing matches.
 */
package com.amazon.storm.lightning.services.v2;

public enum LInputSource {
   JOYSTICK_1(0),
   JOYSTICK_2(1),
   DPAD(2),
   TOUCHPAD(3);

   private final int value;

   private LInputSource(int value) {
      this.value = value;
   }

   /**
    * Example: 2 gives DPAD, while 4 or -1 gives null.
    */
   public static LInputSource findByValue(int value) {
      switch(value) {
      case 0:
         return JOYSTICK_1;
      case 1:
         return JOYSTICK_2;
      case 2:
         return DPAD;
      case 3:
         return TOUCHPAD;
      default:
         return null;
      }
   }

   /**
    * Case-sensitive, so "dpad" or null gives null.
    */
   public static LInputSource findByName(String name) {
      if ("JOYSTICK_1".equals(name)) {
         return JOYSTICK_1;
      } else if ("JOYSTICK_2".equals(name)) {
         return JOYSTICK_2;
      } else if ("DPAD".equals(name)) {
         return DPAD;
      } else {
         return "TOUCHPAD".equals(name) ? TOUCHPAD : null;
      }
   }

   public int getValue() {
      return this.value;
   }
}
