/*
 * A plain holder for two byte arrays, initVector and connection, tagged with TFieldMetadata ids 1
 * and 2. It offers the same accessor, equality, ordering and validate methods as a Thrift struct,
 * but has no read or write of its own. A null array means the field is unset, and validate
 * requires both fields.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;
import org.apache.thrift.protocol.TProtocolException;

public class LEncryptedInputConnection {
    /**
     * The ids in these annotations are what tie each array to its field number on the wire; they
     * must stay 1 and 2 to match peers using the same layout.
     */
    @TFieldMetadata(id = 1)
    public byte[] initVector;
    @TFieldMetadata(id = 2)
    public byte[] connection;

    /**
     * Stores the given arrays by reference, with no copy, so caller edits change this object.
     */
    public LEncryptedInputConnection(byte[] initVector, byte[] connection) {
        this();
        this.initVector = initVector;
        this.connection = connection;
    }

    /**
     * Each non-null array is copied with arraycopy so the copy shares no bytes with other; null
     * fields stay null.
     */
    public LEncryptedInputConnection(LEncryptedInputConnection other) {
        if (other.initVector != null) {
            this.initVector = new byte[other.initVector.length];
            System.arraycopy(other.initVector, 0, this.initVector, 0, other.initVector.length);
        }
        if (other.connection != null) {
            this.connection = new byte[other.connection.length];
            System.arraycopy(other.connection, 0, this.connection, 0, other.connection.length);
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
     * Returns the internal array itself, so a caller who writes into it changes this object.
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

    public boolean isSetInitVector() {
        return this.initVector != null;
    }

    /**
     * As in the other setIsSet methods, true does nothing because presence is just a non-null
     * check.
     */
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

    public boolean isSetConnection() {
        return this.connection != null;
    }

    public void setConnectionIsSet(boolean value) {
        if (!value) {
            this.connection = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof LEncryptedInputConnection) {
            return equals((LEncryptedInputConnection) that);
        }
        return false;
    }

    /**
     * Set arrays are compared by content through TBaseHelper.compareTo, not by reference; two
     * unset fields are equal.
     */
    public boolean equals(LEncryptedInputConnection that) {
        if (that == null) {
            return false;
        }
        boolean this_present_initVector = this.initVector != null;
        boolean that_present_initVector = that.initVector != null;
        if ((this_present_initVector || that_present_initVector) && (!this_present_initVector || !that_present_initVector || TBaseHelper.compareTo(this.initVector, that.initVector) != 0)) {
            return false;
        }
        boolean this_present_connection = this.connection != null;
        boolean that_present_connection = that.connection != null;
        if (this_present_connection || that_present_connection) {
            if (!this_present_connection || !that_present_connection) {
                return false;
            }
            if (TBaseHelper.compareTo(this.connection, that.connection) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A constant keeps hashCode consistent with the content-based equals.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Takes Object and casts after the class check, so a null argument throws a
     * NullPointerException. Unset sorts before set, and TBaseHelper compares byte arrays by length
     * first, so {5} sorts before {1, 2} even though 5 is greater than 1.
     */
    public int compareTo(Object otherObject) {
        if (getClass().equals(otherObject.getClass())) {
            int lastComparison;
            LEncryptedInputConnection other = (LEncryptedInputConnection) otherObject;
            lastComparison = TBaseHelper.compareTo(this.initVector != null, other.initVector != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.initVector != null) {
                lastComparison = TBaseHelper.compareTo(this.initVector, other.initVector);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = TBaseHelper.compareTo(this.connection != null, other.connection != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.connection != null) {
                lastComparison = TBaseHelper.compareTo(this.connection, other.connection);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("LEncryptedInputConnection(");
        sb.append("initVector:");
        if (this.initVector == null) {
            sb.append("null");
        } else {
            TBaseHelper.toString(this.initVector, sb);
        }
        sb.append(", ");
        sb.append("connection:");
        if (this.connection == null) {
            sb.append("null");
        } else {
            TBaseHelper.toString(this.connection, sb);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks initVector before connection, so only the first missing field is reported.
     */
    public void validate() throws TException {
        if (this.initVector == null) {
            throw new TProtocolException("Required field 'initVector' is unset! Struct:" + toString());
        } else if (this.connection == null) {
            throw new TProtocolException("Required field 'connection' is unset! Struct:" + toString());
        }
    }

    /**
     * Called through this() by the two-argument constructor and leaves both fields null.
     */
    public LEncryptedInputConnection() {
    }
}
