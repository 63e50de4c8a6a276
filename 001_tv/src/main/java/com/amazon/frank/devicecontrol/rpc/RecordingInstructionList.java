/*
 * Holds a version string and a list of RecordingInstruction records, where each field counts as
 * set when it is non-null. The copy constructor builds a new list and copies each element through
 * RecordingInstruction's copy constructor. equals, hashCode and compareTo follow the same rule as
 * the element type: presence is checked first, then values. There are no primitive fields, so
 * unlike RecordingInstruction no presence array is kept.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A versioned list of {@link RecordingInstruction}s.
 */
public class RecordingInstructionList {

    @TFieldMetadata(id = 1)
    public String version;
    @TFieldMetadata(id = 2)
    public List<RecordingInstruction> recordingInstructions;

    public RecordingInstructionList() {
    }

    /**
     * The caller's list is stored by reference, so later changes to that list show up in this
     * instance.
     */
    public RecordingInstructionList(
        String version,
        List<RecordingInstruction> recordingInstructions)
    {
        this();
        this.version = version;
        this.recordingInstructions = recordingInstructions;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public RecordingInstructionList(RecordingInstructionList other) {
        if (other.isSetVersion()) {
            // Strings are immutable, so the version reference is shared.
            this.version = other.version;
        }
        if (other.isSetRecordingInstructions()) {
            // Each element is copied into a new RecordingInstruction, so the copy's elements can
            // be changed without touching other's. A null element makes this fail with a
            // NullPointerException, because the element copy constructor reads its argument's
            // fields.
            List<RecordingInstruction> __this__recordingInstructions = new ArrayList<RecordingInstruction>();
            for (RecordingInstruction other_element : other.recordingInstructions) {
                __this__recordingInstructions.add(new RecordingInstruction(other_element));
            }
            this.recordingInstructions = __this__recordingInstructions;
        }
    }

    /**
     * Delegates to the copy constructor above.
     */
    public RecordingInstructionList deepCopy() {
        return new RecordingInstructionList(this);
    }

    /**
     * Both fields become null, which is the same state as a default-constructed instance.
     */
    public void clear() {
        this.version = null;
        this.recordingInstructions = null;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void unsetVersion() {
        this.version = null;
    }

    /** Returns true if field version is set (has been assigned a value) and false otherwise */
    public boolean isSetVersion() {
        return this.version != null;
    }

    /**
     * Presence means non-null, so passing true changes nothing and passing false nulls the
     * version.
     */
    public void setVersionIsSet(boolean value) {
        if (!value) {
            this.version = null;
        }
    }

    /**
     * An unset list reports size 0, but the iterator getter below returns null rather than an
     * empty iterator.
     */
    public int getRecordingInstructionsSize() {
        return (this.recordingInstructions == null) ? 0 : this.recordingInstructions.size();
    }

    public Iterator<RecordingInstruction> getRecordingInstructionsIterator() {
        return (this.recordingInstructions == null) ? null : this.recordingInstructions.iterator();
    }

    /**
     * The list is created lazily on the first add. Otherwise the element is appended to whatever
     * list is stored, including one a caller passed in.
     */
    public void addToRecordingInstructions(RecordingInstruction elem) {
        if (this.recordingInstructions == null) {
            this.recordingInstructions = new ArrayList<RecordingInstruction>();
        }
        this.recordingInstructions.add(elem);
    }

    /**
     * Returns the live list, so edits through it change this instance.
     */
    public List<RecordingInstruction> getRecordingInstructions() {
        return this.recordingInstructions;
    }

    public void setRecordingInstructions(List<RecordingInstruction> recordingInstructions) {
        this.recordingInstructions = recordingInstructions;
    }

    public void unsetRecordingInstructions() {
        this.recordingInstructions = null;
    }

    /** Returns true if field recordingInstructions is set (has been assigned a value) and false otherwise */
    public boolean isSetRecordingInstructions() {
        return this.recordingInstructions != null;
    }

    public void setRecordingInstructionsIsSet(boolean value) {
        if (!value) {
            this.recordingInstructions = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof RecordingInstructionList)
            return this.equals((RecordingInstructionList)that);
        return false;
    }

    /**
     * Fields that are unset on both sides are skipped, a field set on only one side fails, and
     * fields set on both sides are compared by value. List equality is pairwise and in order,
     * using each element's equals.
     */
    public boolean equals(RecordingInstructionList that) {
        if (that == null)
            return false;

        boolean this_present_version = true && this.isSetVersion();
        boolean that_present_version = true && that.isSetVersion();
        if (this_present_version || that_present_version) {
            if (!(this_present_version && that_present_version))
                return false;
            if (!this.version.equals(that.version))
                return false;
        }

        boolean this_present_recordingInstructions = true && this.isSetRecordingInstructions();
        boolean that_present_recordingInstructions = true && that.isSetRecordingInstructions();
        if (this_present_recordingInstructions || that_present_recordingInstructions) {
            if (!(this_present_recordingInstructions && that_present_recordingInstructions))
                return false;
            if (!this.recordingInstructions.equals(that.recordingInstructions))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A presence flag is appended for each field, followed by the value only when set,
        // matching what equals compares.
        HashCodeBuilder builder = new HashCodeBuilder();
        
        boolean present_version = true && (isSetVersion());
        builder.append(present_version);
        if (present_version)
            builder.append(version);
        
        boolean present_recordingInstructions = true && (isSetRecordingInstructions());
        builder.append(present_recordingInstructions);
        if (present_recordingInstructions)
            builder.append(recordingInstructions);
        
        return builder.toHashCode();
    }

    /**
     * Different classes are ordered by class name. Otherwise version and then the list are
     * compared, presence flag first, and the first nonzero result is returned.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        int lastComparison = 0;
        RecordingInstructionList other = (RecordingInstructionList)otherObject;

        lastComparison = TBaseHelper.compareTo(isSetVersion(), other.isSetVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Only this side's flag is checked because unequal flags have already returned above.
        if (isSetVersion()) { 
            lastComparison = TBaseHelper.compareTo(this.version, other.version);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetRecordingInstructions(), other.isSetRecordingInstructions());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRecordingInstructions()) { 
            lastComparison = TBaseHelper.compareTo(this.recordingInstructions, other.recordingInstructions);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        // Both fields are always printed, with null shown as "null"; each element appears through
        // its own toString inside the list's text.
        StringBuffer buffer = new StringBuffer("RecordingInstructionList(");
    	    buffer.append("version:");
          if (this.version == null) {
            buffer.append("null");
          } else {
        buffer.append(this.version);
          }
        buffer.append(", ");
    	    buffer.append("recordingInstructions:");
          if (this.recordingInstructions == null) {
            buffer.append("null");
          } else {
        buffer.append(this.recordingInstructions);
          }
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * The body is empty: no field is required, and no call here throws.
     */
    public void validate() throws TException {
    }

}
