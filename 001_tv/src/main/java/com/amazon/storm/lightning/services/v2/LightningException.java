/*
 * A checked exception whose only payload is one optional message with field id 1, which counts as
 * present when non-null. The message is kept in its own field rather than passed to the Exception
 * constructor, and getMessage and toString are overridden to read that field. Copying, equality
 * and ordering look at the message alone.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class LightningException extends Exception {
  @TFieldMetadata(id = 1)
  public String message;

  public LightningException() {
  }

  public LightningException(String message ) {
    this();
    this.message = message;
  }

  /**
   * Copies only the message. The new instance records its own stack trace when it is constructed
   * and has no cause.
   */
  public LightningException(LightningException other) {
    if (other.message != null) {
      this.message = other.message;
    }
  }

  public LightningException deepCopy() {
    return new LightningException(this);
  }

  public void clear() {
    this.message = null;
  }

  public String getMessage() {
    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void unsetMessage() {
    this.message = null;
  }

  /** Returns true if field message is set (has been assigned a value) and false otherwise */
  public boolean isSetMessage() {
    return this.message != null;
  }

  public void setMessageIsSet(boolean value) {
    if (!value) {
      this.message = null;
    }
  }

  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }

    if (that instanceof LightningException) {
      return this.equals((LightningException) that);
    }

    return false;
  }

  /**
   * Two null messages are equal, while one null and one non-null message are not. Otherwise the
   * strings must match exactly.
   */
  public boolean equals(LightningException that) {
    if (that == null) {
      return false;
    }

    boolean this_present_message = this.message != null ;
    boolean that_present_message = that.message != null ;
    if (this_present_message || that_present_message) {
      if (!(this_present_message && that_present_message)) {
        return false;
      }
      if (!(this.message.equals(that.message))) {
        return false;
      }
    }

    return true;
  }

  public int hashCode() {
    return 0;
  }

  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    LightningException other = (LightningException)otherObject;
    int lastComparison = 0;

    // A null message sorts before a non-null one. Two non-null messages then compare as strings,
    // so "a" sorts before "b".
    lastComparison = TBaseHelper.compareTo(this.message != null, other.message != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.message != null) {
      lastComparison = TBaseHelper.compareTo(this.message, other.message);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Because this overrides Throwable's toString, printing or logging the exception shows
   * LightningException(message:...).
   */
  public String toString() {
    StringBuffer sb = new StringBuffer("LightningException(");
    sb.append("message:");
    if (this.message == null) {
      sb.append("null");
    } else {
      sb.append(this.message);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is required, so there is nothing to check.
   */
  public void validate() throws TException {
  }
}
