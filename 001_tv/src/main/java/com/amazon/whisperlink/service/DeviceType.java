/*
 * Maps device kinds to the fixed integers carried on the wire, and back again, through nine shared
 * constants. findByValue translates a wire integer and findByName an exact constant name, and both
 * return null for anything they do not recognize, so callers must check for null.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class DeviceType implements TEnum, Serializable {
   public static final DeviceType UNKNOWN = new DeviceType(0);
   public static final DeviceType PHONE = new DeviceType(1);
   public static final DeviceType KINDLE_TABLET = new DeviceType(2);
   public static final DeviceType KINDLE_EREADER = new DeviceType(3);
   public static final DeviceType HEADLESS = new DeviceType(4);
   public static final DeviceType WHISPERCAST_DISPLAY = new DeviceType(5);
   public static final DeviceType DIAL_SERVER = new DeviceType(6);
   public static final DeviceType SET_TOP_BOX = new DeviceType(7);
   public static final DeviceType STREAMING_STICK = new DeviceType(8);
   /**
    * The integer written on the wire for this kind, returned by getValue.
    */
   private final int value;

   private DeviceType(int value) {
      this.value = value;
   }

   public int getValue() {
      return this.value;
   }

   /**
    * Turns a wire integer back into its shared constant. Values outside 0 to 8, such as 9 or -1,
    * give null.
    */
   public static DeviceType findByValue(int value) {
      switch(value) {
      case 0:
         return UNKNOWN;
      case 1:
         return PHONE;
      case 2:
         return KINDLE_TABLET;
      case 3:
         return KINDLE_EREADER;
      case 4:
         return HEADLESS;
      case 5:
         return WHISPERCAST_DISPLAY;
      case 6:
         return DIAL_SERVER;
      case 7:
         return SET_TOP_BOX;
      case 8:
         return STREAMING_STICK;
      default:
         return null;
      }
   }

   /**
    * Matching is exact and case-sensitive against the constant names, so "phone" or a null name
    * returns null.
    */
   public static DeviceType findByName(String name) {
      if ("UNKNOWN".equals(name)) {
         return UNKNOWN;
      } else if ("PHONE".equals(name)) {
         return PHONE;
      } else if ("KINDLE_TABLET".equals(name)) {
         return KINDLE_TABLET;
      } else if ("KINDLE_EREADER".equals(name)) {
         return KINDLE_EREADER;
      } else if ("HEADLESS".equals(name)) {
         return HEADLESS;
      } else if ("WHISPERCAST_DISPLAY".equals(name)) {
         return WHISPERCAST_DISPLAY;
      } else if ("DIAL_SERVER".equals(name)) {
         return DIAL_SERVER;
      } else if ("SET_TOP_BOX".equals(name)) {
         return SET_TOP_BOX;
      } else {
         return "STREAMING_STICK".equals(name) ? STREAMING_STICK : null;
      }
   }
}
