/*
 * Wraps each LInputSource constant in a constant of the same name here, and maps back from an
 * LInputSource by comparing numeric values.
 */
package com.amazon.storm.lightning.services.v2;

public enum LInputSourceEnum {
   JOYSTICK_1(LInputSource.JOYSTICK_1),
   JOYSTICK_2(LInputSource.JOYSTICK_2),
   DPAD(LInputSource.DPAD),
   TOUCHPAD(LInputSource.TOUCHPAD);

   private LInputSource inputSource;

   private LInputSourceEnum(LInputSource inputSource) {
      this.inputSource = inputSource;
   }

   /**
    * Matches on getValue rather than identity; null input or no match gives null. Example:
    * LInputSource.DPAD has value 2, which equals the value of DPAD's wrapped source, so DPAD is
    * returned.
    */
   public static LInputSourceEnum findByInputSource(LInputSource inputSource) {
      if (inputSource == null) {
         return null;
      } else if (JOYSTICK_1.getInputSource().getValue() == inputSource.getValue()) {
         return JOYSTICK_1;
      } else if (JOYSTICK_2.getInputSource().getValue() == inputSource.getValue()) {
         return JOYSTICK_2;
      } else if (DPAD.getInputSource().getValue() == inputSource.getValue()) {
         return DPAD;
      } else {
         return TOUCHPAD.getInputSource().getValue() == inputSource.getValue() ? TOUCHPAD : null;
      }
   }

   public LInputSource getInputSource() {
      return this.inputSource;
   }
}
