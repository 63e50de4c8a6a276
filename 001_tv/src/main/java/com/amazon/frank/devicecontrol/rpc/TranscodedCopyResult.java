/*
 * Reports a result code and an optional file path. The int code's presence is kept in a one-slot
 * flag array, and the path counts as unset when null. Constructors and setResultCode raise the
 * flag, and unsetResultCode and clear lower it. Equality and hashing use the code's raw value
 * regardless of the flag, while compareTo also weighs the flag.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class TranscodedCopyResult
{
    private static final int __RESULTCODE_ISSET_ID = 0;

    /**
     * isSetIndex is written as the literal 0, which must stay equal to __RESULTCODE_ISSET_ID
     * because the accessors index the flag array with that constant.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;

    @TFieldMetadata(id = 2)
    public String filepath;

    private boolean[] __isset_vector;

    public TranscodedCopyResult()
    {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Marks the code set even for 0. A null path leaves the path unset.
     */
    public TranscodedCopyResult(int resultCode, String filepath)
    {
        this();
        this.resultCode = resultCode;
        this.__isset_vector[__RESULTCODE_ISSET_ID] = true;
        this.filepath = filepath;
    }

    /**
     * Gets its own flag array, so unsetting the code on the copy leaves the source untouched. The
     * path string is shared. A null other throws NullPointerException.
     */
    public TranscodedCopyResult(TranscodedCopyResult other)
    {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.filepath != null) {
            this.filepath = other.filepath;
        }
    }

    public TranscodedCopyResult deepCopy()
    {
        return new TranscodedCopyResult(this);
    }

    /**
     * Returns to the no-argument state: flag lowered, code 0, path null.
     */
    public void clear()
    {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.filepath = null;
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

    /**
     * Lowers only the flag. getResultCode and equals still see the old number.
     */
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

    public String getFilepath()
    {
        return this.filepath;
    }

    public void setFilepath(String filepath)
    {
        this.filepath = filepath;
    }

    public void unsetFilepath()
    {
        this.filepath = null;
    }

    public boolean isSetFilepath()
    {
        return this.filepath != null;
    }

    /**
     * Passing true is ignored. Only assigning a non-null path makes it set.
     */
    public void setFilepathIsSet(boolean value)
    {
        if (!value) {
            this.filepath = null;
        }
    }

    public boolean equals(Object that)
    {
        if (that == null) {
            return false;
        }
        if ((that instanceof TranscodedCopyResult)) {
            return equals((TranscodedCopyResult)that);
        }
        return false;
    }

    public boolean equals(TranscodedCopyResult that) {
        if (that == null) {
            return false;
        }
        // Presence is fixed at true, so result codes match by value alone, whether set or not.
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
        boolean this_present_filepath = this.filepath != null;
        boolean that_present_filepath = that.filepath != null;
        if ((this_present_filepath) || (that_present_filepath))
        {
            if ((!this_present_filepath) || (!that_present_filepath)) {
                return false;
            }
            if (!this.filepath.equals(that.filepath)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();

        // Always adds true and then the code, so an unset code hashes like a set one with the same
        // value, consistent with equals.
        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode) {
            builder.append(this.resultCode);
        }
        boolean present_filepath = this.filepath != null;
        builder.append(present_filepath);
        if (present_filepath) {
            builder.append(this.filepath);
        }
        return builder.toHashCode();
    }

    /**
     * Example: an instance with the code unset, compared against one with the code set to 3, gives
     * a negative result at the first flag comparison, before the paths are looked at. Different
     * classes are ordered by class name.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        TranscodedCopyResult other = (TranscodedCopyResult)otherObject;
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
        lastComparison = TBaseHelper.compareTo(isSetFilepath(), other.isSetFilepath());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFilepath()) {
            lastComparison = TBaseHelper.compareTo(this.filepath, other.filepath);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * The code is printed even when unset, so "resultCode:0" can mean either unset or zero.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("TranscodedCopyResult(");

        sb.append("resultCode:");
        sb.append(this.resultCode);
        sb.append(", ");
        sb.append("filepath:");
        if (this.filepath == null) {
            sb.append("null");
        } else {
            sb.append(this.filepath);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Has no checks and never throws. No field is treated as required.
     */
    public void validate()
            throws TException
    {
    }
}
