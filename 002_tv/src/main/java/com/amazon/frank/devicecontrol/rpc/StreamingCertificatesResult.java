/*
 * Holds a result code and an optional list of server certificate strings as a record whose fields
 * carry TFieldMetadata ids. The int code can never be null, so whether it was assigned is kept in
 * slot 0 of __isset_vector, while the list counts as present only when non-null. Setters, the full
 * constructor and clear keep that flag in step with the value. equals, hashCode and compareTo then
 * walk the fields in declaration order, result code first.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StreamingCertificatesResult {
    /**
     * isSetIndex 0 ties this int to slot 0 of __isset_vector, since a primitive has no null to
     * mark it absent.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public List<String> serverCertificates;
    private static final int __RESULTCODE_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];

    public StreamingCertificatesResult() {
    }

    /**
     * Marks resultCode as set even when it is 0, so a value given here is told apart from the
     * default; the list is kept by reference, not copied.
     */
    public StreamingCertificatesResult(int resultCode, List<String> serverCertificates) {
        this();
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
        this.serverCertificates = serverCertificates;
    }

    public StreamingCertificatesResult(StreamingCertificatesResult other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.serverCertificates != null) {
            // A fresh ArrayList means adding to or removing from one object's list leaves the
            // other's alone; the String elements are shared, being immutable.
            List<String> __this__serverCertificates = new ArrayList<>();
            for (String other_element : other.serverCertificates) {
                __this__serverCertificates.add(other_element);
            }
            this.serverCertificates = __this__serverCertificates;
        }
    }

    public StreamingCertificatesResult deepCopy() {
        return new StreamingCertificatesResult(this);
    }

    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.serverCertificates = null;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
    }

    public void unsetResultCode() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetResultCode() {
        return this.__isset_vector[0];
    }

    public void setResultCodeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Gives 0 both for a null list and an empty one; isSetServerCertificates tells the two apart.
     */
    public int getServerCertificatesSize() {
        return this.serverCertificates == null ? 0 : this.serverCertificates.size();
    }

    /**
     * Returns null rather than an empty iterator when no list is held, so callers must check
     * before iterating.
     */
    public Iterator<String> getServerCertificatesIterator() {
        return this.serverCertificates == null ? null : this.serverCertificates.iterator();
    }

    public void addToServerCertificates(String elem) {
        if (this.serverCertificates == null) {
            this.serverCertificates = new ArrayList<>();
        }
        this.serverCertificates.add(elem);
    }

    public List<String> getServerCertificates() {
        return this.serverCertificates;
    }

    public void setServerCertificates(List<String> serverCertificates) {
        this.serverCertificates = serverCertificates;
    }

    public void unsetServerCertificates() {
        this.serverCertificates = null;
    }

    public boolean isSetServerCertificates() {
        return this.serverCertificates != null;
    }

    /**
     * Passing true changes nothing, because presence here is just the list being non-null; only
     * false acts, by dropping the list.
     */
    public void setServerCertificatesIsSet(boolean value) {
        if (!value) {
            this.serverCertificates = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof StreamingCertificatesResult) {
            return equals((StreamingCertificatesResult) that);
        }
        return false;
    }

    /**
     * resultCode always counts as present, so codes are compared whatever the set flag says. For
     * the list, two nulls match, a null never matches a non-null list even if it is empty, and two
     * lists match when List.equals finds the same elements in the same order.
     */
    public boolean equals(StreamingCertificatesResult that) {
        if (that == null) {
            return false;
        }
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if ((this_present_resultCode || that_present_resultCode) && !(this_present_resultCode && that_present_resultCode && this.resultCode == that.resultCode)) {
            return false;
        }
        boolean this_present_serverCertificates = this.serverCertificates != null;
        boolean that_present_serverCertificates = that.serverCertificates != null;
        if ((this_present_serverCertificates || that_present_serverCertificates) && !(this_present_serverCertificates && that_present_serverCertificates && this.serverCertificates.equals(that.serverCertificates))) {
            return false;
        }
        return true;
    }

    /**
     * Appends each field's presence flag before its value, mirroring equals, so objects equal
     * there get the same hash.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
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
     * Another class is ordered by class name, and a null argument throws NullPointerException from
     * getClass. Otherwise the first nonzero step wins: code flag, code, list presence, lists.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        int lastComparison = 0;
        StreamingCertificatesResult other = (StreamingCertificatesResult) otherObject;
        // TBaseHelper puts false before true, so an object with resultCode unset sorts before one
        // with it set, whatever the codes.
        int lastComparison2 = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (this.__isset_vector[0] && (lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode)) != 0) {
            return lastComparison;
        }
        int lastComparison3 = TBaseHelper.compareTo(this.serverCertificates != null, other.serverCertificates != null);
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (this.serverCertificates != null && (lastComparison = TBaseHelper.compareTo(this.serverCertificates, other.serverCertificates)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    /**
     * A fresh object prints as StreamingCertificatesResult(resultCode:0, serverCertificates:null);
     * a list prints through its own toString, such as [a, b].
     */
    public String toString() {
        StringBuffer ret = new StringBuffer("StreamingCertificatesResult(");
        boolean first = true;
        ret.append("resultCode:");
        ret.append(this.resultCode);
        boolean first2 = false;
        if (!false) {
            ret.append(", ");
        }
        ret.append("serverCertificates:");
        if (this.serverCertificates == null) {
            ret.append("null");
        } else {
            ret.append(this.serverCertificates);
        }
        ret.append(")");
        return ret.toString();
    }

    public void validate() throws TException {
    }
}
