/*
 * Holds a record update as three fields tagged with ids 1–3 through TFieldMetadata: a string id, a
 * boolean deletion flag and a RecordedProgram payload. The two reference fields count as set
 * whenever they are non-null. The boolean keeps a separate flag in __isset_vector, which its
 * setters, unset method and clear maintain. equals, hashCode and compareTo each walk the fields in
 * id order. The copy constructor, which deepCopy calls, duplicates the payload through
 * RecordedProgram's own copy constructor.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class UpdatedRecord_RP {
   @TFieldMetadata(id = 1)
   public String payloadId;
   @TFieldMetadata(id = 2, isSetIndex = 0)
   public boolean isDeleted;
   @TFieldMetadata(id = 3)
   public RecordedProgram payload;
   private static final int __ISDELETED_ISSET_ID = 0;
   /**
    * Slot 0 records whether isDeleted was assigned, the slot named by isSetIndex on its
    * annotation; a primitive boolean has no null to mark absence, so false here means unset even
    * when isDeleted itself holds false.
    */
   private boolean[] __isset_vector = new boolean[1];

   public UpdatedRecord_RP() {
   }

   /**
    * Marks isDeleted as set along with storing the values, since a primitive argument always
    * counts as supplied; a null payloadId or payload simply leaves that field unset.
    */
   public UpdatedRecord_RP(String payloadId, boolean isDeleted, RecordedProgram payload) {
      this();
      this.payloadId = payloadId;
      this.isDeleted = isDeleted;
      this.__isset_vector[0] = true;
      this.payload = payload;
   }

   /**
    * Copies the isset flags first so the copy reports the same set-ness; the id string is shared
    * as is while the payload gets its own RecordedProgram, so changing the copy's payload leaves
    * the source untouched.
    */
   public UpdatedRecord_RP(UpdatedRecord_RP other) {
      System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
      if(other.payloadId != null) {
         this.payloadId = other.payloadId;
      }

      this.isDeleted = other.isDeleted;
      if(other.payload != null) {
         this.payload = new RecordedProgram(other.payload);
      }

   }

   public UpdatedRecord_RP deepCopy() {
      return new UpdatedRecord_RP(this);
   }

   /**
    * Returns every field to its unset state: nulls for the references, and both a false flag and a
    * false value for isDeleted.
    */
   public void clear() {
      this.payloadId = null;
      this.setIsDeletedIsSet(false);
      this.isDeleted = false;
      this.payload = null;
   }

   public String getPayloadId() {
      return this.payloadId;
   }

   public void setPayloadId(String payloadId) {
      this.payloadId = payloadId;
   }

   public void unsetPayloadId() {
      this.payloadId = null;
   }

   public boolean isSetPayloadId() {
      return this.payloadId != null;
   }

   /**
    * Only false has an effect, clearing the id; passing true changes nothing because set-ness for
    * this field is just non-null.
    */
   public void setPayloadIdIsSet(boolean value) {
      if(!value) {
         this.payloadId = null;
      }

   }

   public boolean isIsDeleted() {
      return this.isDeleted;
   }

   public void setIsDeleted(boolean isDeleted) {
      this.isDeleted = isDeleted;
      this.__isset_vector[0] = true;
   }

   /**
    * Clears only the flag; isDeleted keeps its last value, which equals, hashCode and toString
    * still use.
    */
   public void unsetIsDeleted() {
      this.__isset_vector[0] = false;
   }

   public boolean isSetIsDeleted() {
      return this.__isset_vector[0];
   }

   public void setIsDeletedIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   public RecordedProgram getPayload() {
      return this.payload;
   }

   public void setPayload(RecordedProgram payload) {
      this.payload = payload;
   }

   public void unsetPayload() {
      this.payload = null;
   }

   public boolean isSetPayload() {
      return this.payload != null;
   }

   public void setPayloadIsSet(boolean value) {
      if(!value) {
         this.payload = null;
      }

   }

   public boolean equals(Object that) {
      return that == null?false:(that instanceof UpdatedRecord_RP?this.equals((UpdatedRecord_RP)that):false);
   }

   public boolean equals(UpdatedRecord_RP that) {
      if(that == null) {
         return false;
      } else {
         boolean this_present_payloadId = this.payloadId != null;
         boolean that_present_payloadId = that.payloadId != null;
         if(this_present_payloadId || that_present_payloadId) {
            if(!this_present_payloadId || !that_present_payloadId) {
               return false;
            }

            if(!this.payloadId.equals(that.payloadId)) {
               return false;
            }
         }

         // isDeleted is treated as always present here, so two objects match on it by value alone
         // even if one has its isset flag cleared.
         boolean this_present_isDeleted = true;
         boolean that_present_isDeleted = true;
         if(this_present_isDeleted || that_present_isDeleted) {
            if(!this_present_isDeleted || !that_present_isDeleted) {
               return false;
            }

            if(this.isDeleted != that.isDeleted) {
               return false;
            }
         }

         boolean this_present_payload = this.payload != null;
         boolean that_present_payload = that.payload != null;
         if(this_present_payload || that_present_payload) {
            if(!this_present_payload || !that_present_payload) {
               return false;
            }

            if(!this.payload.equals(that.payload)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Appends a presence flag before each value so an absent field contributes differently from any
    * present value; isDeleted is always appended as present.
    */
   public int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      boolean present_payloadId = this.payloadId != null;
      builder.append(present_payloadId);
      if(present_payloadId) {
         builder.append(this.payloadId);
      }

      boolean present_isDeleted = true;
      builder.append(present_isDeleted);
      if(present_isDeleted) {
         builder.append(this.isDeleted);
      }

      boolean present_payload = this.payload != null;
      builder.append(present_payload);
      if(present_payload) {
         builder.append(this.payload);
      }

      return builder.toHashCode();
   }

   /**
    * Orders by class name when the classes differ; otherwise compares field by field in id order,
    * putting an unset field before a set one since false sorts before true, and stops at the first
    * difference.
    */
   public int compareTo(Object otherObject) {
      if(!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         UpdatedRecord_RP other = (UpdatedRecord_RP)otherObject;
         int lastComparison = 0;
         lastComparison = TBaseHelper.compareTo(this.payloadId != null, other.payloadId != null);
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            if(this.payloadId != null) {
               lastComparison = TBaseHelper.compareTo(this.payloadId, other.payloadId);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            // Unlike equals, this step uses the isset flag: an object with isDeleted unset sorts
            // before one with it set, whatever the two values are.
            lastComparison = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
            if(lastComparison != 0) {
               return lastComparison;
            } else {
               if(this.__isset_vector[0]) {
                  lastComparison = TBaseHelper.compareTo(this.isDeleted, other.isDeleted);
                  if(lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = TBaseHelper.compareTo(this.payload != null, other.payload != null);
               if(lastComparison != 0) {
                  return lastComparison;
               } else {
                  if(this.payload != null) {
                     // Delegates to RecordedProgram's compareTo, reached only when both payloads
                     // are non-null.
                     lastComparison = this.payload.compareTo(other.payload);
                     if(lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  return 0;
               }
            }
         }
      }
   }

   /**
    * Prints every field, nulls as the word null and isDeleted whatever its flag; the first
    * variable only decides where the comma separators go.
    */
   public String toString() {
      StringBuffer sb = new StringBuffer("UpdatedRecord_RP(");
      boolean first = true;
      sb.append("payloadId:");
      if(this.payloadId == null) {
         sb.append("null");
      } else {
         sb.append(this.payloadId);
      }

      first = false;
      if(!first) {
         sb.append(", ");
      }

      sb.append("isDeleted:");
      sb.append(this.isDeleted);
      first = false;
      if(!first) {
         sb.append(", ");
      }

      sb.append("payload:");
      if(this.payload == null) {
         sb.append("null");
      } else {
         sb.append(this.payload);
      }

      first = false;
      sb.append(")");
      return sb.toString();
   }

   /**
    * Checks nothing, so a struct with any of its fields missing passes.
    */
   public void validate() throws TException {
   }
}
