/*
 * Wraps a version string and an ordered list of RecordingInstruction values as a two-field
 * Thrift-style struct. Both fields are references, so presence simply means non-null, and no
 * presence vector is kept. The copy constructor copies each element through RecordingInstruction's
 * copy constructor. equals, hashCode, compareTo and toString reach into the elements through the
 * list's own methods.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.List;

public class RecordingInstructionList {
    
    @TFieldMetadata(id = 1)
    public String version;
    
    @TFieldMetadata(id = 2)
    public List<RecordingInstruction> recordingInstructions;
    


    public RecordingInstructionList() {
    }

    /**
     * Stores the given list reference as it is, so later changes the caller makes to that list
     * show up here.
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
        // The version string is shared, which is enough because strings are immutable.
        if (other.version != null) {
            this.version = other.version;
        }
        if (other.recordingInstructions != null) {
            // Builds a new list of copied elements, so the copy shares neither the list nor its
            // elements with the source. Each source element must be non-null, because the copy
            // constructor reads its fields.
            List<RecordingInstruction> __this__recordingInstructions = new ArrayList<RecordingInstruction>();
            for (RecordingInstruction other_element : other.recordingInstructions) {
                __this__recordingInstructions.add(new RecordingInstruction(other_element));
            }
            this.recordingInstructions = __this__recordingInstructions;
        }
    }

    public RecordingInstructionList deepCopy() {
        return new RecordingInstructionList(this);
    }

    /**
     * Both fields go back to null, the state of a new instance.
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
     * Only false has an effect, and it nulls version; true changes nothing.
     */
    public void setVersionIsSet(boolean value) {
        if (!value) {
            this.version = null;
        }
    }

    public int getRecordingInstructionsSize() {
        return (this.recordingInstructions == null) ? 0 : this.recordingInstructions.size();
    }

    /**
     * Returns null when the list is unset, not an empty iterator.
     */
    public java.util.Iterator<RecordingInstruction> getRecordingInstructionsIterator() {
        return (this.recordingInstructions == null) ? null : this.recordingInstructions.iterator();
    }

    /**
     * Creates the list on the first add, which makes the field present.
     */
    public void addToRecordingInstructions(RecordingInstruction elem) {
        if (this.recordingInstructions == null) {
            this.recordingInstructions = new ArrayList<RecordingInstruction>();
        }
        this.recordingInstructions.add(elem);
    }

    /**
     * Returns the live list, not a copy, so edits through it change this object.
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

    /**
     * Only false has an effect, and it nulls the list.
     */
    public void setRecordingInstructionsIsSet(boolean value) {
        if (!value) {
            this.recordingInstructions = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof RecordingInstructionList)
            return this.equals((RecordingInstructionList)that);
        return false;
    }

    /**
     * A field present on one side only makes the result false, and a field absent on both sides is
     * skipped. The list comparison calls RecordingInstruction.equals on each pair in order, so two
     * lists holding the same two instructions in swapped order are unequal.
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

    /**
     * Adds each field's presence flag before its value, in the same way equals treats an unset
     * list and an empty list as different.
     */
    public int hashCode() {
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
     * Orders by class name when the classes differ, and otherwise by version and then by the list.
     * Presence is compared before each value, so the values are looked at only when both sides
     * have the field.
     */
    @SuppressWarnings("unchecked")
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


    /**
     * Prints both fields, with null references as the text null and the list through its own
     * toString, which calls each element's toString.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("RecordingInstructionList(");
        boolean first = true;

        sb.append("version:");
        if (this.version == null) {
            sb.append("null");
        } else {
            sb.append(this.version);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("recordingInstructions:");
        if (this.recordingInstructions == null) {
            sb.append("null");
        } else {
            sb.append(this.recordingInstructions);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so every state passes.
     */
    public void validate() throws TException {
    }

}
