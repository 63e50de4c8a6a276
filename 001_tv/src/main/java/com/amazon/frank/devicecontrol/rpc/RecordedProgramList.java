/*
 * Holds a version string and a list of RecordedProgram entries as two optional fields, tagged with
 * wire ids 1 and 2 through TFieldMetadata, where a field counts as present exactly when it is
 * non-null. Accessors set, clear and test each field, and adding to the list creates it on demand.
 * The copy constructor behind deepCopy builds a new list from per-element copies. equals, hashCode
 * and compareTo all walk the fields in id order, checking presence before value, so two instances
 * with both fields absent are equal and hash alike.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordedProgramList {
    /**
     * Null means unset, and isSetVersion, equals, hashCode and compareTo all test presence this
     * way.
     */
    @TFieldMetadata(id = 1)
    public String version;
    @TFieldMetadata(id = 2)
    public List<RecordedProgram> recordedPrograms;

    public RecordedProgramList() {
    }

    /**
     * Both arguments are stored as given, so the caller's list is shared by reference and later
     * changes to it show through this instance.
     */
    public RecordedProgramList(String version, List<RecordedProgram> recordedPrograms) {
        this();
        this.version = version;
        this.recordedPrograms = recordedPrograms;
    }

    /**
     * A fresh ArrayList is filled with a copy of each element made by RecordedProgram's copy
     * constructor, so adding to or removing from either list leaves the other unchanged; a null
     * source list leaves this field null.
     */
    public RecordedProgramList(RecordedProgramList other) {
        if (other.isSetVersion()) {
            this.version = other.version;
        }
        if (other.isSetRecordedPrograms()) {
            List<RecordedProgram> __this__recordedPrograms = new ArrayList<RecordedProgram>();
            for (RecordedProgram other_element : other.recordedPrograms) {
                __this__recordedPrograms.add(new RecordedProgram(other_element));
            }
            this.recordedPrograms = __this__recordedPrograms;
        }
    }

    public RecordedProgramList deepCopy() {
        return new RecordedProgramList(this);
    }

    public void clear() {
        this.version = null;
        this.recordedPrograms = null;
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

    public boolean isSetVersion() {
        return this.version != null;
    }

    /**
     * Only false has an effect: true leaves the version as it was, because presence comes from the
     * value being non-null and there is nothing to restore.
     */
    public void setVersionIsSet(boolean value) {
        if (!value) {
            this.version = null;
        }
    }

    /**
     * Returns 0 both for an unset list and for an empty one, so the size cannot tell the two
     * apart; isSetRecordedPrograms can.
     */
    public int getRecordedProgramsSize() {
        return this.recordedPrograms == null ? 0 : this.recordedPrograms.size();
    }

    /**
     * Unlike the size accessor, this returns null rather than an empty iterator when the list is
     * unset, so callers must check before iterating.
     */
    public Iterator<RecordedProgram> getRecordedProgramsIterator() {
        return this.recordedPrograms == null ? null : this.recordedPrograms.iterator();
    }

    /**
     * The list is created lazily on the first add, which also marks the field as set; on a cleared
     * instance one add gives size 1 and isSetRecordedPrograms true.
     */
    public void addToRecordedPrograms(RecordedProgram elem) {
        if (this.recordedPrograms == null) {
            this.recordedPrograms = new ArrayList<RecordedProgram>();
        }
        this.recordedPrograms.add(elem);
    }

    public List<RecordedProgram> getRecordedPrograms() {
        return this.recordedPrograms;
    }

    public void setRecordedPrograms(List<RecordedProgram> recordedPrograms) {
        this.recordedPrograms = recordedPrograms;
    }

    public void unsetRecordedPrograms() {
        this.recordedPrograms = null;
    }

    public boolean isSetRecordedPrograms() {
        return this.recordedPrograms != null;
    }

    public void setRecordedProgramsIsSet(boolean value) {
        if (!value) {
            this.recordedPrograms = null;
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof RecordedProgramList) {
            return this.equals((RecordedProgramList) that);
        }
        return false;
    }

    /**
     * Field by field in id order: a field absent on both sides matches, one absent on only one
     * side returns false, and one present on both is compared by value, the list through
     * List.equals and so element by element.
     */
    public boolean equals(RecordedProgramList that) {
        if (that == null) {
            return false;
        }

        boolean this_present_version = true && this.isSetVersion();
        boolean that_present_version = true && that.isSetVersion();
        if (this_present_version || that_present_version) {
            if (!(this_present_version && that_present_version)) {
                return false;
            }
            if (!this.version.equals(that.version)) {
                return false;
            }
        }

        boolean this_present_recordedPrograms = true && this.isSetRecordedPrograms();
        boolean that_present_recordedPrograms = true && that.isSetRecordedPrograms();
        if (this_present_recordedPrograms || that_present_recordedPrograms) {
            if (!(this_present_recordedPrograms && that_present_recordedPrograms)) {
                return false;
            }
            if (!this.recordedPrograms.equals(that.recordedPrograms)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A presence flag is appended before each value, so an unset field contributes differently
     * from a set one, keeping the hash in step with the presence rules in equals.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_version = true && (isSetVersion());
        builder.append(present_version);
        if (present_version) {
            builder.append(version);
        }

        boolean present_recordedPrograms = true && (isSetRecordedPrograms());
        builder.append(present_recordedPrograms);
        if (present_recordedPrograms) {
            builder.append(recordedPrograms);
        }

        return builder.toHashCode();
    }

    /**
     * Differing classes are ordered by class name; otherwise each field compares presence before
     * value, and TBaseHelper orders false before true, so an unset field sorts first. For example,
     * an unset version against version "2" returns a negative result without the lists being
     * looked at.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        RecordedProgramList other = (RecordedProgramList) otherObject;
        int lastComparison = 0;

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
        lastComparison = TBaseHelper.compareTo(isSetRecordedPrograms(), other.isSetRecordedPrograms());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRecordedPrograms()) {
            lastComparison = TBaseHelper.compareTo(this.recordedPrograms, other.recordedPrograms);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * An unset field prints as "null", and the list prints through its own toString, so each
     * element appears as RecordedProgram renders itself.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("RecordedProgramList(");

        buffer.append("version:");
        if (this.version == null) {
            buffer.append("null");
        } else {
            buffer.append(this.version);
        }
        buffer.append(", ");

        buffer.append("recordedPrograms:");
        if (this.recordedPrograms == null) {
            buffer.append("null");
        } else {
            buffer.append(this.recordedPrograms);
        }
        buffer.append(")");

        return buffer.toString();
    }

    /**
     * There are no required fields to check, so this never throws.
     */
    public void validate() throws TException {
        // check for required fields
    }

}
