/*
 * Defines a closed set of access-level constants, each wrapping a fixed int. It offers lookups
 * from that int or from the constant's name, and both lookups return null for input they do not
 * know.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class AccessLevel implements Serializable, TEnum {
   public static final AccessLevel ALL = new AccessLevel(0);

   public static final AccessLevel HIDDEN = new AccessLevel(1);

   public static final AccessLevel LOCAL = new AccessLevel(2);

   public static final AccessLevel GUEST = new AccessLevel(8);

   public static final AccessLevel FAMILY = new AccessLevel(16);

   public static final AccessLevel ACCOUNT = new AccessLevel(32);

   public static final AccessLevel AMAZON = new AccessLevel(64);

   public static final AccessLevel APPLICATION = new AccessLevel(128);

   private final int value;

   /**
    * Private, so the constants below are the only instances and can be compared by reference.
    */
   private AccessLevel(int value) {
      this.value = value;
   }

   public int getValue() {
      return this.value;
   }

   /**
    * Only the exact listed values match. Any other int, such as 3 or 24, returns null; it is never
    * split into a combination of levels.
    */
   public static AccessLevel findByValue(int value) {
      switch (value) {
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
    * Matching is exact and case-sensitive, so "all", an unknown name or a null name all return
    * null.
    */
   public static AccessLevel findByName(String name) {
      if ("ALL".equals(name)) {
         return ALL;
      }
      if ("HIDDEN".equals(name)) {
         return HIDDEN;
      }
      if ("LOCAL".equals(name)) {
         return LOCAL;
      }
      if ("GUEST".equals(name)) {
         return GUEST;
      }
      if ("FAMILY".equals(name)) {
         return FAMILY;
      }
      if ("ACCOUNT".equals(name)) {
         return ACCOUNT;
      }
      if ("AMAZON".equals(name)) {
         return AMAZON;
      }
      if ("APPLICATION".equals(name)) {
         return APPLICATION;
      }
      return null;
   }
}
