/*
 * Enumerates three key action states with fixed integer codes 0, 1 and 2 that getValue exposes for
 * encoding.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TEnum;

public enum KeyAction implements TEnum {
   ACTION_UP(0),
   ACTION_DOWN(1),
   ACTION_DOWN_UP(2);

   private final int value;

   private KeyAction(int value) {
      this.value = value;
   }

   @Override
   public int getValue() {
      return this.value;
   }

   /**
    * Decodes a code back to its constant, returning null for anything outside 0–2.
    */
   public static KeyAction findByValue(int value) {
      switch(value) {
      case 0:
         return ACTION_UP;
      case 1:
         return ACTION_DOWN;
      case 2:
         return ACTION_DOWN_UP;
      default:
         return null;
      }
   }
}
