/*
 * Holds an integer result code and an optional signaling string as a data record, with field ids 1
 * and 2 given by the metadata annotation. An int cannot be null, so whether resultCode was given
 * is tracked in a one-slot boolean array, while signalingData counts as absent when it is null.
 * The setters, unset and IsSet methods keep that flag and the null state in step. equals,
 * hashCode, compareTo and toString all read the same two fields in id order.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class SignalingResult {

    /**
     * isSetIndex points the annotation at slot __RESULTCODE_ISSET_ID of __isset_vector, so the
     * presence of this primitive is recorded there and not in its value.
     */
    @TFieldMetadata(id = 1, isSetIndex = __RESULTCODE_ISSET_ID)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public String signalingData;
    private static final int __RESULTCODE_ISSET_ID = 0;
    private boolean __isset_vector[];

    public SignalingResult() {
        // Every constructor must allocate the flag array, because the set, unset and IsSet methods
        // index slot 0 and would throw NullPointerException without it.
        __isset_vector = new boolean[1];
    }

    public SignalingResult(int resultCode, String signalingData) {
        this();
        this.resultCode = resultCode;
        // Passing a code here marks it as set, even when it is 0.
        __isset_vector[0] = true;
        this.signalingData = signalingData;
    }

    public SignalingResult(SignalingResult from) {
        __isset_vector = new boolean[1];
        // Copying the flags keeps an unset code unset in the copy; the String itself is shared,
        // which is harmless because strings are immutable.
        System.arraycopy(from.__isset_vector, 0, __isset_vector, 0, from.__isset_vector.length);
        this.resultCode = from.resultCode;
        if (from.signalingData != null)
            this.signalingData = from.signalingData;
    }

    public SignalingResult deepCopy() {
        return new SignalingResult(this);
    }

    public void clear() {
        // The flag is cleared along with the value, so after clear() isSetResultCode() returns
        // false and getResultCode() returns 0.
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.signalingData = null;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        __isset_vector[0] = true;
    }

    public void unsetResultCode() {
        // Only the flag changes; getResultCode() still returns the old value.
        __isset_vector[0] = false;
    }

    public boolean isSetResultCode() {
        return __isset_vector[0];
    }

    public void setResultCodeIsSet(boolean isSet) {
        __isset_vector[0] = isSet;
    }

    public String getSignalingData() {
        return signalingData;
    }

    public void setSignalingData(String signalingData) {
        this.signalingData = signalingData;
    }

    public void unsetSignalingData() {
        this.signalingData = null;
    }

    public boolean isSetSignalingData() {
        return signalingData != null;
    }

    public void setSignalingDataIsSet(boolean isSet) {
        // Passing true has no effect; a null string can only be made present through
        // setSignalingData.
        if (!isSet)
            this.signalingData = null;
    }

    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof SignalingResult)
            return this.equals((SignalingResult) that);
        return false;
    }

    public boolean equals(SignalingResult that) {
        if (that == null)
            return false;
        // resultCode is treated as always present, so only the int values decide equality and the
        // set flag is ignored; for example, a fresh object and one given setResultCode(0), with
        // the same string, are equal.
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if (this_present_resultCode || that_present_resultCode) {
            if (!(this_present_resultCode && that_present_resultCode))
                return false;
            if (resultCode != that.resultCode)
                return false;
        }
        // Two null strings match; one null and one non-null do not.
        boolean this_present_signalingData = signalingData != null;
        boolean that_present_signalingData = that.signalingData != null;
        if (this_present_signalingData || that_present_signalingData) {
            if (!(this_present_signalingData && that_present_signalingData))
                return false;
            if (!signalingData.equals(that.signalingData))
                return false;
        }

        return true;
    }

    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        // The constant true mirrors the always-present treatment of resultCode in equals, so equal
        // objects hash alike.
        hcb.append(true);
        hcb.append(resultCode);
        boolean present_signalingData = signalingData != null;
        hcb.append(present_signalingData);
        if (present_signalingData)
            hcb.append(signalingData);
        return hcb.toHashCode();
    }

    public int compareTo(Object o) {
        // A null argument throws NullPointerException here; objects of another class are ordered
        // by their class names.
        if (!getClass().equals(o.getClass())) {
            return getClass().getName().compareTo(o.getClass().getName());
        }
        int lastComparison = 0;
        SignalingResult typedOther = (SignalingResult) o;
        // Orders by the set flag first, false before true, so an object with an unset code sorts
        // before one with a set code whatever the values; the values are compared only when both
        // are set.
        lastComparison = TBaseHelper.compareTo(__isset_vector[__RESULTCODE_ISSET_ID], typedOther.__isset_vector[__RESULTCODE_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__RESULTCODE_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.resultCode, typedOther.resultCode);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // A null signalingData sorts before a non-null one, and the strings are compared only when
        // both exist.
        lastComparison = TBaseHelper.compareTo(this.signalingData != null, typedOther.signalingData != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.signalingData != null) {
            lastComparison = TBaseHelper.compareTo(this.signalingData, typedOther.signalingData);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public String toString() {
        StringBuffer res = new StringBuffer("SignalingResult(");
        res.append("resultCode:");
        // Prints the int even when its flag is unset, so an unset code shows as 0.
        res.append(this.resultCode);
        res.append(", ");
        res.append("signalingData:");
        if (this.signalingData == null)
            res.append("null");
        else
            res.append(this.signalingData);
        res.append(")");
        return res.toString();
    }

    /**
     * No field is required, so nothing is checked and this returns normally.
     */
    public void validate() throws TException {
    }


}
