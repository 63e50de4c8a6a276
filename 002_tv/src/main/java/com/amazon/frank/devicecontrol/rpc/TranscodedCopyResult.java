/*
 * Pairs a result code with an optional file path string. The int code's assignment is tracked in
 * slot 0 of __isset_vector, while the path counts as present only when non-null. Copying,
 * equality, hashing and ordering all handle the two fields in the same order, code first.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class TranscodedCopyResult {
    /**
     * The isSetIndex of 0 matches the __isset_vector slot that the code setters and compareTo
     * read.
     */
    @TFieldMetadata(id = 1, isSetIndex = 0)
    public int resultCode;
    @TFieldMetadata(id = 2)
    public String filepath;
    private static final int __RESULTCODE_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];

    public TranscodedCopyResult() {
    }

    /**
     * Sets the code flag even for 0; the path is stored as given, null included.
     */
    public TranscodedCopyResult(int resultCode, String filepath) {
        this();
        this.resultCode = resultCode;
        setResultCodeIsSet(true);
        this.filepath = filepath;
    }

    public TranscodedCopyResult(TranscodedCopyResult other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        // Sharing the String is enough for a copy, as Strings cannot be changed.
        if (other.filepath != null) {
            this.filepath = other.filepath;
        }
    }

    public TranscodedCopyResult deepCopy() {
        return new TranscodedCopyResult(this);
    }

    /**
     * Leaves the object as the no-argument constructor does: flag off, code 0, path null.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.filepath = null;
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

    public String getFilepath() {
        return this.filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void unsetFilepath() {
        this.filepath = null;
    }

    public boolean isSetFilepath() {
        return this.filepath != null;
    }

    /**
     * Only false has an effect, by nulling the path; true leaves it as it is.
     */
    public void setFilepathIsSet(boolean value) {
        if (!value) {
            this.filepath = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof TranscodedCopyResult) {
            return equals((TranscodedCopyResult) that);
        }
        return false;
    }

    /**
     * Codes are compared by value regardless of their flags. Paths match when both are null or
     * when String.equals holds, so "/a" and "/a " differ and null never equals "".
     */
    public boolean equals(TranscodedCopyResult that) {
        if (that == null) {
            return false;
        }
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if ((this_present_resultCode || that_present_resultCode) && !(this_present_resultCode && that_present_resultCode && this.resultCode == that.resultCode)) {
            return false;
        }
        boolean this_present_filepath = this.filepath != null;
        boolean that_present_filepath = that.filepath != null;
        if ((this_present_filepath || that_present_filepath) && !(this_present_filepath && that_present_filepath && this.filepath.equals(that.filepath))) {
            return false;
        }
        return true;
    }

    /**
     * Each field adds a presence flag and then, if present, its value, so a null path and any
     * non-null path hash through different sequences.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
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
     * Compares the code flag, the code, path presence, then the paths, returning the first nonzero
     * result; an unset flag or a null path sorts first.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        int lastComparison = 0;
        TranscodedCopyResult other = (TranscodedCopyResult) otherObject;
        int lastComparison2 = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (this.__isset_vector[0] && (lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode)) != 0) {
            return lastComparison;
        }
        int lastComparison3 = TBaseHelper.compareTo(this.filepath != null, other.filepath != null);
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        // Reached only with both paths non-null, and Strings compare by character, so "/a" sorts
        // before "/b".
        if (this.filepath != null && (lastComparison = TBaseHelper.compareTo(this.filepath, other.filepath)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    /**
     * For code 3 and path /x this gives TranscodedCopyResult(resultCode:3, filepath:/x).
     */
    public String toString() {
        StringBuffer ret = new StringBuffer("TranscodedCopyResult(");
        boolean first = true;
        ret.append("resultCode:");
        ret.append(this.resultCode);
        boolean first2 = false;
        if (!false) {
            ret.append(", ");
        }
        ret.append("filepath:");
        if (this.filepath == null) {
            ret.append("null");
        } else {
            ret.append(this.filepath);
        }
        ret.append(")");
        return ret.toString();
    }

    public void validate() throws TException {
    }
}
