/*
 * A Thrift-style exception whose only payload is an optional message string tagged as field 1,
 * where "set" simply means non-null. The copy constructor, equality, ordering and string form all
 * key on that one field, and clear, unsetMessage and setMessageIsSet(false) each reset it to null.
 * No constructor passes the text to Exception's own constructor, so the overridden getMessage is
 * what exposes the field through the normal Throwable interface.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class LightningException extends Exception {
  @TFieldMetadata(id = 1)
  public String message;

  public LightningException() {}

  public LightningException(String message) 
  {
    this();
    this.message = message;
  }

  /**
   * Copies the message reference from the given exception, leaving this one unset when that
   * message is null; a null argument throws NullPointerException.
   */
  public LightningException(LightningException that) 
  {
    if (that.message != null)
    {
      this.message = that.message;
    }
  }

  public LightningException deepCopy() {
    return new LightningException(this);
  }

  public void clear() 
  {
    this.message = null;
  }

  public String getMessage() 
  {
    return this.message;
  }

  public void setMessage(String message) 
  {
    this.message = message;
  }

  public void unsetMessage() 
  {
    this.message = null;
  }

  public boolean isSetMessage()
  {
    return this.message != null;
  }

  /**
   * Passing true changes nothing, because the field only counts as set once it holds a non-null
   * string.
   */
  public void setMessageIsSet(boolean value)
  {
    if (!value) 
    {
      this.message = null;
    }
  }

  public boolean equals(Object that) 
  {
    if (that == null)
    {
      return false;
    }
    if ((that instanceof LightningException))
    {
      return equals((LightningException)that);
    }
    return false;
  }

  /**
   * Two instances are equal when both messages are null, or both are non-null with equal text.
   */
  public boolean equals(LightningException that)
  {
    if (that == null)
    {
      return false;
    }

    boolean this_present_message = this.message != null;
    boolean that_present_message = that.message != null;
    if ((this_present_message) || (that_present_message))
    {
      if (!this_present_message)
      {
        return false;
      }
      if (!that_present_message)
      {
        return false;
      }
      if (!this.message.equals(that.message))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Every instance hashes to the same value, which stays consistent with equals whatever the
   * message.
   */
  public int hashCode() 
  {
    return 0;
  }

  /**
   * Orders first by whether the message is set, then by message text; an object of a different
   * class is ordered by class name instead, and a null argument throws NullPointerException.
   */
  public int compareTo(Object otherObject) 
  {
    if (!getClass().equals(otherObject.getClass())) 
    {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }
    LightningException other = (LightningException)otherObject;

    int lastComparison = TBaseHelper.compareTo(isSetMessage(), other.isSetMessage());
    if (lastComparison != 0) 
    {
      return lastComparison;
    }
    if (isSetMessage()) 
    {
      lastComparison = TBaseHelper.compareTo(this.message, other.message);
      if (lastComparison != 0) 
      {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Produces for example LightningException(message:disk full), or message:null when unset.
   */
  public String toString() 
  {
    StringBuffer sb = new StringBuffer("LightningException(");
    boolean first = true;

    sb.append("message:");
    if (this.message == null) 
    {
      sb.append("null");
    } 
    else 
    {
      sb.append(this.message);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException 
  {
  }
}
