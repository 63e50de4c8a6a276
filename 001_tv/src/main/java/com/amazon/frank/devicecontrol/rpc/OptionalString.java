/*
 * Wraps a single optional string in a Thrift-style struct, where presence simply means that value
 * is non-null. Copying, clearing, equality, hashing, ordering and printing all rest on that one
 * null check.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class OptionalString  {
    @TFieldMetadata(id = 1)
    public String value;

    public OptionalString() {
    }

    public OptionalString(String value) {
        this();
        this.value = value;
    }

    /**
     * With no flag vector to copy, copying is just sharing the immutable String reference.
     */
    public OptionalString(OptionalString optionalString) {
        if (optionalString.value != null) {
            this.value = optionalString.value;
        }
    }

    public OptionalString deepCopy() {
        return new OptionalString(this);
    }

    public void clear() {
        this.value = null;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void unsetValue() {
        this.value = null;
    }

    public boolean isSetValue() {
        return this.value != null;
    }

    /**
     * true is a no-op and false clears value, since presence is the non-null value itself.
     */
    public void setValueIsSet(boolean value) {
        if (!value) {
            this.value = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof OptionalString)) {
            return false;
        }
        return equals((OptionalString) obj);
    }

    public boolean equals(OptionalString optionalString) {
        if (optionalString == null) {
            return false;
        }
        boolean isSetValue = isSetValue();
        boolean isSetValue2 = optionalString.isSetValue();
        if (isSetValue || isSetValue2) {
            if (!isSetValue || !isSetValue2 || !this.value.equals(optionalString.value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        // A presence flag is added before the value, so a null value and a non-null one hash from
        // different inputs.
        boolean present = this.value != null;
        hashCodeBuilder.append(present);
        if (present) {
            hashCodeBuilder.append(this.value);
        }
        return hashCodeBuilder.toHashCode();
    }

    /**
     * obj must not be null. A null value sorts before a non-null one, and two nulls compare equal;
     * for example, new OptionalString() against new OptionalString(null) yields 0.
     */
    public int compareTo(Object obj) {
        int compareTo;
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        OptionalString optionalString = (OptionalString) obj;
        compareTo = TBaseHelper.compareTo(this.value != null, optionalString.value != null);
        if (compareTo != 0) {
            return compareTo;
        }
        // Presence has already matched here, so a null this.value means both are null and 0 is
        // returned without comparing strings.
        return (this.value == null || (compareTo = TBaseHelper.compareTo(this.value, optionalString.value)) == 0) ? 0 : compareTo;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("OptionalString(");
        stringBuffer.append("value:");
        if (this.value == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.value);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public void validate() throws TException {
    }
}
