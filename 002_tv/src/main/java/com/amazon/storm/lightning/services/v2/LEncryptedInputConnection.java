/*
 * Holds an encrypted input connection as two byte arrays, an init vector and the connection
 * payload, each tagged with a field id through TFieldMetadata. It has no read or write methods of
 * its own. It offers the same accessors, equality, ordering and required-field checks as the
 * Thrift struct, but over raw arrays.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;
import org.apache.thrift.protocol.TProtocolException;

public class LEncryptedInputConnection {
  /**
   * Ids 1 and 2 are the field numbers attached through TFieldMetadata; the array itself is stored
   * by reference.
   */
  @TFieldMetadata(id = 1)
  public byte[] initVector;

  @TFieldMetadata(id = 2)
  public byte[] connection;

  public LEncryptedInputConnection() {
  }

  public LEncryptedInputConnection(
      byte[] initVector,
      byte[] connection) {
    this();
    this.initVector = initVector;
    this.connection = connection;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LEncryptedInputConnection(LEncryptedInputConnection other) {
    // Each set array is copied into a fresh array of the same length, so the copy shares no
    // storage with other; null fields stay null.
    if (other.initVector != null) {
      initVector = new byte[other.initVector.length];
      System.arraycopy(other.initVector, 0, initVector, 0, other.initVector.length);
    }
    if (other.connection != null) {
      connection = new byte[other.connection.length];
      System.arraycopy(other.connection, 0, connection, 0, other.connection.length);
    }
  }

  public LEncryptedInputConnection deepCopy() {
    return new LEncryptedInputConnection(this);
  }

  public void clear() {
    this.initVector = null;
    this.connection = null;
  }

  /**
   * Returns the stored array itself, so changes made by the caller alter this object.
   */
  public byte[] getInitVector() {
    return this.initVector;
  }

  public void setInitVector(byte[] initVector) {
    this.initVector = initVector;
  }

  public void unsetInitVector() {
    this.initVector = null;
  }

  /** Returns true if field initVector is set (has been assigned a value) and false otherwise */
  public boolean isSetInitVector() {
    return this.initVector != null;
  }

  public void setInitVectorIsSet(boolean value) {
    if (!value) {
      this.initVector = null;
    }
  }

  public byte[] getConnection() {
    return this.connection;
  }

  public void setConnection(byte[] connection) {
    this.connection = connection;
  }

  public void unsetConnection() {
    this.connection = null;
  }

  /** Returns true if field connection is set (has been assigned a value) and false otherwise */
  public boolean isSetConnection() {
    return this.connection != null;
  }

  public void setConnectionIsSet(boolean value) {
    if (!value) {
      this.connection = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LEncryptedInputConnection)
      return this.equals((LEncryptedInputConnection)that);
    return false;
  }

  public boolean equals(LEncryptedInputConnection that) {
    if (that == null)
      return false;

    boolean this_present_initVector = true && this.isSetInitVector();
    boolean that_present_initVector = true && that.isSetInitVector();
    if (this_present_initVector || that_present_initVector) {
      if (!(this_present_initVector && that_present_initVector))
        return false;
      // Arrays are compared by content through TBaseHelper, so two distinct arrays holding {1, 2}
      // count as equal, while arrays of different length do not.
      if (TBaseHelper.compareTo(this.initVector, that.initVector) != 0)
        return false;
    }

    boolean this_present_connection = true && this.isSetConnection();
    boolean that_present_connection = true && that.isSetConnection();
    if (this_present_connection || that_present_connection) {
      if (!(this_present_connection && that_present_connection))
        return false;
      if (TBaseHelper.compareTo(this.connection, that.connection) != 0)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with the content-based equals.
    return 0;
  }

  /**
   * A different class orders by class name. Otherwise, for each field, unset sorts before set,
   * then the set arrays are compared by content; the first nonzero result is returned.
   */
  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    LEncryptedInputConnection typedOther = (LEncryptedInputConnection)otherObject;

    lastComparison = TBaseHelper.compareTo(isSetInitVector(), typedOther.isSetInitVector());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInitVector()) {
      lastComparison = TBaseHelper.compareTo(this.initVector, typedOther.initVector);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = TBaseHelper.compareTo(isSetConnection(), typedOther.isSetConnection());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetConnection()) {
      lastComparison = TBaseHelper.compareTo(this.connection, typedOther.connection);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("LEncryptedInputConnection(");
    boolean first = true;

    sb.append("initVector:");
    if (this.initVector == null) {
      sb.append("null");
    } else {
      // Wrapping lets TBaseHelper format the raw bytes the same way it formats buffer fields.
      TBaseHelper.toString(java.nio.ByteBuffer.wrap(this.initVector), sb);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("connection:");
    if (this.connection == null) {
      sb.append("null");
    } else {
      TBaseHelper.toString(java.nio.ByteBuffer.wrap(this.connection), sb);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Fails on the first null field in id order, so a missing initVector is reported even when
   * connection is also missing.
   */
  public void validate() throws TException {
    // check for required fields
    if (initVector == null) {
      throw new TProtocolException("Required field 'initVector' is unset! Struct:" + toString());
    }
    if (connection == null) {
      throw new TProtocolException("Required field 'connection' is unset! Struct:" + toString());
    }
  }

}
