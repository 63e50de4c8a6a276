/*
 * Holds a disk-format outcome as two int codes, resultCode and executionResult, with field ids 1
 * and 2. Being primitives, each one's presence lives in its own slot of a two-element boolean
 * vector, raised by the setters and by the two-argument constructor. equals and hashCode use only
 * the two values, while compareTo compares presence before each value.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class DiskFormatResult
{
  private static final int __RESULTCODE_ISSET_ID = 0;
  /**
   * Slot of executionResult's flag; its accessors index slot 1 directly, as resultCode's index
   * slot 0.
   */
  private static final int __EXECUTIONRESULT_ISSET_ID = 1;
  
  @TFieldMetadata(id=1, isSetIndex=0) public int resultCode;
  @TFieldMetadata(id=2, isSetIndex=1) public int executionResult;
  private boolean[] __isset_vector = new boolean[2];
  
  public DiskFormatResult() {}
  
  public DiskFormatResult(int resultCode, int executionResult)
  {
    // Both setters run, so both flags end up true even when a code is 0.
    this();
    setResultCode(resultCode);
    setExecutionResult(executionResult);
  }
  
  public DiskFormatResult(DiskFormatResult other)
  {
    // A fresh array keeps the flags of the copy and the source independent; both values are copied
    // whatever their flags.
    this.__isset_vector = new boolean[this.__isset_vector.length];
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    
    this.resultCode = other.resultCode;
    this.executionResult = other.executionResult;
  }
  
  public DiskFormatResult deepCopy()
  {
    return new DiskFormatResult(this);
  }
  
  public void clear()
  {
    setResultCodeIsSet(false);
    this.resultCode = 0;
    setExecutionResultIsSet(false);
    this.executionResult = 0;
  }
  
  public int getResultCode()
  {
    return this.resultCode;
  }
  
  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
    setResultCodeIsSet(true);
  }
  
  public void unsetResultCode() {
    // Only the flag drops; the int keeps its value for the getter, equals, hashCode and toString.
    this.__isset_vector[0] = false;
  }
  
  public boolean isSetResultCode() {
    return this.__isset_vector[0];
  }
  
  public void setResultCodeIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }
  
  public int getExecutionResult()
  {
    return this.executionResult;
  }
  
  public void setExecutionResult(int executionResult) {
    this.executionResult = executionResult;
    setExecutionResultIsSet(true);
  }
  
  public void unsetExecutionResult() {
    this.__isset_vector[1] = false;
  }
  
  public boolean isSetExecutionResult() {
    return this.__isset_vector[1];
  }
  
  public void setExecutionResultIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }
  
  @Override
  public boolean equals(Object that)
  {
    if (that == null)
      return false;
    if ((that instanceof DiskFormatResult))
      return equals((DiskFormatResult)that);
    return false;
  }
  
  /**
   * Compares the two ints alone without consulting the flags, so new DiskFormatResult() and new
   * DiskFormatResult(0, 0) are equal here.
   */
  public boolean equals(DiskFormatResult that)
  {
    if (that == null) {
      return false;
    }
    if (this.resultCode != that.resultCode) {
      return false;
    }
    if (this.executionResult != that.executionResult) {
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    // A constant true stands in for each field's presence before its value, in id order, so the
    // hash, like equals, depends on the values only.
    HashCodeBuilder builder = new HashCodeBuilder();
    
    builder.append(true);
    builder.append(this.resultCode);
    
    builder.append(true);
    builder.append(this.executionResult);
    return builder.toHashCode();
  }
  
  public int compareTo(Object otherObject) {
    // Different classes are ordered by class name; otherwise resultCode and then executionResult
    // are compared, each by presence first and by value only when present, and the first nonzero
    // result is returned.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }
    
    DiskFormatResult other = (DiskFormatResult)otherObject;
    int lastComparison = 0;
    
    lastComparison = TBaseHelper.compareTo(isSetResultCode(), other.isSetResultCode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetResultCode()) {
      lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    
    lastComparison = TBaseHelper.compareTo(isSetExecutionResult(), other.isSetExecutionResult());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExecutionResult()) {
      lastComparison = TBaseHelper.compareTo(this.executionResult, other.executionResult);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }
  
  @Override
  public String toString()
  {
    // Prints both codes even when their flags are unset, e.g. DiskFormatResult(resultCode:0,
    // executionResult:0) for a fresh instance.
    StringBuffer sb = new StringBuffer("DiskFormatResult(");
    sb.append("resultCode:");
    sb.append(this.resultCode);
    sb.append(", ");
    sb.append("executionResult:");
    sb.append(this.executionResult);
    sb.append(")");
    return sb.toString();
  }
  
  public void validate() throws TException
  {}
}
