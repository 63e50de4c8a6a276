/*
 * Defines a fixed set of Thrift enum constants, each wrapping the int that is written on the wire.
 * findByValue and findByName turn a wire number or an exact constant name back into one of the
 * shared instances, and getValue goes the other way.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * The private constructor means only the six instances below exist, and equals is not overridden,
 * so lookups return these same objects and identity comparison works.
 */
public class Security implements TEnum, Serializable {
   public static final Security NO_ENCRYPTION = new Security(0);
   public static final Security EXTERNAL_ENCRYPTION = new Security(1);
   public static final Security SERVICE_ENCRYPTION = new Security(2);
   public static final Security INTERNAL_ENCRYPTION = new Security(4);
   public static final Security AUTHENTICATED = new Security(8);
   /**
    * The value 9 equals AUTHENTICATED's 8 plus EXTERNAL_ENCRYPTION's 1.
    */
   public static final Security AUTHENTICATED_EXTERNAL_ENCRYPTION = new Security(9);
   private final int value;

   private Security(int value) {
      this.value = value;
   }

   /**
    * Value 3 and any other unlisted number return null, so callers decoding wire values must
    * handle a null result.
    */
   public static Security findByValue(int value) {
      switch(value) {
      case 0:
         return NO_ENCRYPTION;
      case 1:
         return EXTERNAL_ENCRYPTION;
      case 2:
         return SERVICE_ENCRYPTION;
      case 3:
      default:
         return null;
      case 4:
         return INTERNAL_ENCRYPTION;
      case 8:
         return AUTHENTICATED;
      case 9:
         return AUTHENTICATED_EXTERNAL_ENCRYPTION;
      }
   }

   /**
    * Matching is exact and case-sensitive; an unknown or null name returns null.
    */
   public static Security findByName(String name) {
      if ("NO_ENCRYPTION".equals(name)) {
         return NO_ENCRYPTION;
      } else if ("EXTERNAL_ENCRYPTION".equals(name)) {
         return EXTERNAL_ENCRYPTION;
      } else if ("SERVICE_ENCRYPTION".equals(name)) {
         return SERVICE_ENCRYPTION;
      } else if ("INTERNAL_ENCRYPTION".equals(name)) {
         return INTERNAL_ENCRYPTION;
      } else if ("AUTHENTICATED".equals(name)) {
         return AUTHENTICATED;
      } else {
         return "AUTHENTICATED_EXTERNAL_ENCRYPTION".equals(name) ? AUTHENTICATED_EXTERNAL_ENCRYPTION : null;
      }
   }

   @Override
   public int getValue() {
      return this.value;
   }
}
