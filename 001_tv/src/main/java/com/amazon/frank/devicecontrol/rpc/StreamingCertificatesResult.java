/*
 * Carries a result code and an optional list of server certificate strings. The int code's
 * presence is kept in a one-slot flag array, and the list counts as unset when null. The list can
 * be built one element at a time through addToServerCertificates, which creates it on first use,
 * or replaced whole through the setter. The copy constructor makes a new list, so additions to a
 * copy don't reach the source. Equality and hashing read the code's raw value, whereas compareTo
 * also orders by its flag.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StreamingCertificatesResult
{
    private static final int __RESULTCODE_ISSET_ID = 0;

    /**
     * isSetIndex names slot 0 of __isset_vector, the same slot the result-code accessors below
     * use.
     */
    @TFieldMetadata(id = 1, isSetIndex = __RESULTCODE_ISSET_ID)
    public int resultCode;

    @TFieldMetadata(id = 2)
    public List<String> serverCertificates;

    private boolean[] __isset_vector;

    public StreamingCertificatesResult()
    {
        this.__isset_vector = new boolean[1];
    }

    /**
     * The code is marked set even when it is 0. The list is stored as given, so later changes the
     * caller makes to it show through this object.
     */
    public StreamingCertificatesResult(int resultCode, List<String> serverCertificates)
    {
        this();
        this.resultCode = resultCode;
        this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
        this.serverCertificates = serverCertificates;
    }

    /**
     * Builds a fresh ArrayList with the same elements in the same order. The strings themselves
     * are shared, and a null list stays null.
     */
    public StreamingCertificatesResult(StreamingCertificatesResult other)
    {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.serverCertificates != null)
        {
            List<String> newList = new ArrayList<>();
            for (String serverCertificate : other.serverCertificates) {
                newList.add(serverCertificate);
            }
            this.serverCertificates = newList;
        }
    }

    public StreamingCertificatesResult deepCopy()
    {
        return new StreamingCertificatesResult(this);
    }

    /**
     * Lowers the flag, zeroes the code and drops the list, giving the state of a newly constructed
     * instance.
     */
    public void clear()
    {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.serverCertificates = null;
    }

    public int getResultCode()
    {
        return this.resultCode;
    }

    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
        this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
    }

    public void unsetResultCode()
    {
        this.__isset_vector[__RESULTCODE_ISSET_ID] = false;
    }

    public boolean isSetResultCode()
    {
        return this.__isset_vector[__RESULTCODE_ISSET_ID];
    }

    public void setResultCodeIsSet(boolean value)
    {
        this.__isset_vector[__RESULTCODE_ISSET_ID] = value;
    }

    /**
     * Returns 0 for an unset list, so size alone can't tell an unset list from an empty one.
     */
    public int getServerCertificatesSize()
    {
        return this.serverCertificates == null ? 0 : this.serverCertificates.size();
    }

    /**
     * Unlike the size method, this returns null rather than an empty iterator when the list is
     * unset, so callers must check before iterating.
     */
    public Iterator<String> getServerCertificatesIterator()
    {
        return this.serverCertificates == null ? null : this.serverCertificates.iterator();
    }

    /**
     * Creates an ArrayList on first use, which also makes isSetServerCertificates true. If the
     * list came from a caller, the element goes into that caller's list.
     */
    public void addToServerCertificates(String elem)
    {
        if (this.serverCertificates == null) {
            this.serverCertificates = new ArrayList<>();
        }
        this.serverCertificates.add(elem);
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<String> getServerCertificates()
    {
        return this.serverCertificates;
    }

    public void setServerCertificates(List<String> serverCertificates)
    {
        this.serverCertificates = serverCertificates;
    }

    public void unsetServerCertificates()
    {
        this.serverCertificates = null;
    }

    public boolean isSetServerCertificates()
    {
        return this.serverCertificates != null;
    }

    public void setServerCertificatesIsSet(boolean value)
    {
        if (!value) {
            this.serverCertificates = null;
        }
    }

    public boolean equals(Object that)
    {
        if (that == null) {
            return false;
        }
        if ((that instanceof StreamingCertificatesResult)) {
            return equals((StreamingCertificatesResult)that);
        }
        return false;
    }

    public boolean equals(StreamingCertificatesResult that) {
        if (that == null) {
            return false;
        }
        // Presence is fixed at true for the code, so its flag is never consulted and an unset 0
        // equals a set 0.
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if ((this_present_resultCode) || (that_present_resultCode))
        {
            if ((!this_present_resultCode) || (!that_present_resultCode)) {
                return false;
            }
            if (this.resultCode != that.resultCode) {
                return false;
            }
        }
        boolean this_present_serverCertificates = this.serverCertificates != null;
        boolean that_present_serverCertificates = that.serverCertificates != null;
        if ((this_present_serverCertificates) || (that_present_serverCertificates))
        {
            if ((!this_present_serverCertificates) || (!that_present_serverCertificates)) {
                return false;
            }
            // Uses List.equals, which needs the same size and equal elements in the same order.
            if (!this.serverCertificates.equals(that.serverCertificates)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();

        // The code always adds true and then its value, in step with equals, which also ignores
        // its flag.
        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode) {
            builder.append(this.resultCode);
        }
        boolean present_serverCertificates = this.serverCertificates != null;
        builder.append(present_serverCertificates);
        if (present_serverCertificates) {
            builder.append(this.serverCertificates);
        }
        return builder.toHashCode();
    }

    /**
     * Orders by class name for other types. Otherwise it orders by the code's flag and value, then
     * by list presence and contents, with unset sorting before set. A null argument throws
     * NullPointerException.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        StreamingCertificatesResult other = (StreamingCertificatesResult)otherObject;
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
        lastComparison = TBaseHelper.compareTo(isSetServerCertificates(), other.isSetServerCertificates());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetServerCertificates()) {
            lastComparison = TBaseHelper.compareTo(this.serverCertificates, other.serverCertificates);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("StreamingCertificatesResult(");

        sb.append("resultCode:");
        sb.append(this.resultCode);
        sb.append(", ");
        sb.append("serverCertificates:");
        if (this.serverCertificates == null) {
            sb.append("null");
        } else {
            sb.append(this.serverCertificates);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Has no checks and never throws.
     */
    public void validate()
            throws TException
    {
    }
}
