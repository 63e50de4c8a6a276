/*
 * Holds one recorded program as a Thrift-style struct of fourteen numbered fields tagged with
 * TFieldMetadata. Strings and nested structs count as set when non-null, while the nine primitive
 * fields record being set in one shared boolean array. Primitive setters write the value and raise
 * the flag, unset methods only lower the flag, and clear lowers every flag while restoring initial
 * values. equals, hashCode, compareTo and toString all walk the fields in id order, but each
 * treats the flags per field as noted below, so a change to one field usually needs matching edits
 * in all four.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * Fields are public, so callers can assign them directly; that bypasses the isset flags, which
 * only the setters and the setXIsSet methods maintain.
 */
public class RecordedProgram {
    /**
     * Each constant names the slot in __isset_vector for one primitive field and equals that
     * field's isSetIndex; the accessors below index the array with the same numbers written as
     * literals, so renumbering a slot means changing the annotation, the constant and every
     * literal together.
     */
    private static final int __ISWATCHED_ISSET_ID = 0;
    private static final int __STARTTIME_ISSET_ID = 1;
    private static final int __ENDTIME_ISSET_ID = 2;
    private static final int __ISMARKEDFORDELETE_ISSET_ID = 3;
    private static final int __STATUS_ISSET_ID = 4;
    private static final int __TRANSCODESTATUS_ISSET_ID = 5;
    private static final int __FILESIZE_ISSET_ID = 6;
    private static final int __TRANSCODEDFILESIZE_ISSET_ID = 7;
    private static final int __ISWEAKSIGNALHAPPENEDDURINGRECORDING_ISSET_ID = 8;

    /**
     * Object-valued fields such as this one carry no isSetIndex: a null reference is what marks
     * them unset.
     */
    @TFieldMetadata(id = 1)
    public String version;

    @TFieldMetadata(id = 2)
    public String id;

    @TFieldMetadata(id = 3, isSetIndex = 0)
    public boolean isWatched;

    /**
     * Starts at 3 rather than 0, and clear restores 3, so an unset startTime still reads and
     * prints as 3.
     */
    @TFieldMetadata(id = 4, isSetIndex = 1)
    public long startTime = 3;

    /**
     * Starts at 4, and clear restores 4 as well, keeping a cleared object identical to a new one.
     */
    @TFieldMetadata(id = 5, isSetIndex = 2)
    public long endTime = 4;

    @TFieldMetadata(id = 6, isSetIndex = 3)
    public boolean isMarkedForDelete;

    @TFieldMetadata(id = 7, isSetIndex = 4)
    public int status;

    @TFieldMetadata(id = 8, isSetIndex = 5)
    public int transcodeStatus;

    @TFieldMetadata(id = 9)
    public RecordingMetadata metadata;

    @TFieldMetadata(id = 10)
    public EPGMetadata epgMetadata;

    @TFieldMetadata(id = 11, isSetIndex = 6)
    public long fileSize;

    /**
     * Declared int, unlike the long fileSize, so values above Integer.MAX_VALUE cannot be stored
     * here.
     */
    @TFieldMetadata(id = 12, isSetIndex = 7)
    public int transcodedfileSize;

    @TFieldMetadata(id = 13)
    public String externalFileSystemUUID;

    @TFieldMetadata(id = 14, isSetIndex = 8)
    public boolean isWeakSignalHappenedDuringRecording;
    /**
     * One flag per primitive field, slots 0 to 8. Every constructor allocates it, so it is never
     * null after construction.
     */
    private boolean[] __isset_vector;

    /**
     * Leaves all nine flags false, so every primitive starts unset even though startTime and
     * endTime already hold 3 and 4.
     */
    public RecordedProgram() {
        this.__isset_vector = new boolean[9];
    }

    /**
     * Assigns eleven of the fourteen fields and raises flags 0 to 6 for the seven primitives among
     * them; transcodedfileSize, externalFileSystemUUID and isWeakSignalHappenedDuringRecording
     * keep their defaults, with flags 7 and 8 still false.
     */
    public RecordedProgram(String version, String id, boolean isWatched, long startTime, long endTime, boolean isMarkedForDelete, int status, int transcodeStatus, RecordingMetadata metadata, EPGMetadata epgMetadata, long fileSize) {
        // Must run first so the flag array exists before the setXIsSet calls below write into it;
        // without it those calls would throw NullPointerException.
        this();
        this.version = version;
        this.id = id;
        this.isWatched = isWatched;
        setIsWatchedIsSet(true);
        this.startTime = startTime;
        setStartTimeIsSet(true);
        this.endTime = endTime;
        setEndTimeIsSet(true);
        this.isMarkedForDelete = isMarkedForDelete;
        setIsMarkedForDeleteIsSet(true);
        this.status = status;
        setStatusIsSet(true);
        this.transcodeStatus = transcodeStatus;
        setTranscodeStatusIsSet(true);
        this.metadata = metadata;
        this.epgMetadata = epgMetadata;
        this.fileSize = fileSize;
        setFileSizeIsSet(true);
    }

    /**
     * A null argument throws NullPointerException when the flag array of other is read.
     */
    public RecordedProgram(RecordedProgram other) {
        this.__isset_vector = new boolean[9];
        boolean[] issetVector = this.__isset_vector;
        boolean[] otherIssetVector = other.__isset_vector;
        // Copies the flags as a block, so the copy reports the same set or unset state as other
        // for every primitive, including primitives whose values were never assigned through a
        // setter.
        System.arraycopy(otherIssetVector, 0, issetVector, 0, otherIssetVector.length);
        // Strings are immutable, so sharing the reference is enough; when other holds null the
        // field simply stays null.
        if (other.version != null) {
            this.version = other.version;
        }
        if (other.id != null) {
            this.id = other.id;
        }
        // Primitive values are copied whatever their flags say, so the copy matches other under
        // equals, which reads most of these values without looking at flags.
        this.isWatched = other.isWatched;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.isMarkedForDelete = other.isMarkedForDelete;
        this.status = other.status;
        this.transcodeStatus = other.transcodeStatus;
        if (other.metadata != null) {
            // Nested structs are rebuilt through their own copy constructors, so the copy holds
            // new RecordingMetadata and EPGMetadata instances rather than other's.
            this.metadata = new RecordingMetadata(other.metadata);
        }
        if (other.epgMetadata != null) {
            this.epgMetadata = new EPGMetadata(other.epgMetadata);
        }
        this.fileSize = other.fileSize;
        this.transcodedfileSize = other.transcodedfileSize;
        if (other.externalFileSystemUUID != null) {
            this.externalFileSystemUUID = other.externalFileSystemUUID;
        }
        this.isWeakSignalHappenedDuringRecording = other.isWeakSignalHappenedDuringRecording;
    }

    /**
     * Same result as the copy constructor; see there for how each field is carried over.
     */
    public RecordedProgram deepCopy() {
        return new RecordedProgram(this);
    }

    /**
     * Returns the object to the state of a freshly built one: object fields null, each flag
     * lowered, and primitives back to their initializer values.
     */
    public void clear() {
        this.version = null;
        this.id = null;
        setIsWatchedIsSet(false);
        this.isWatched = false;
        setStartTimeIsSet(false);
        // Reset to 3 to match the field initializer, so a cleared object equals, hashes and prints
        // like a new one.
        this.startTime = 3;
        setEndTimeIsSet(false);
        this.endTime = 4;
        setIsMarkedForDeleteIsSet(false);
        this.isMarkedForDelete = false;
        setStatusIsSet(false);
        this.status = 0;
        setTranscodeStatusIsSet(false);
        this.transcodeStatus = 0;
        this.metadata = null;
        this.epgMetadata = null;
        setFileSizeIsSet(false);
        this.fileSize = 0;
        setTranscodedfileSizeIsSet(false);
        this.transcodedfileSize = 0;
        this.externalFileSystemUUID = null;
        setIsWeakSignalHappenedDuringRecordingIsSet(false);
        this.isWeakSignalHappenedDuringRecording = false;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * Passing null here has the same effect as unsetVersion, because set-ness of object fields is
     * read from the reference.
     */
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
     * Only false has an effect, clearing the reference; true does nothing, since an object field
     * cannot be marked set without a value.
     */
    public void setVersionIsSet(boolean value) {
        if (!value) {
            this.version = null;
        }
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void unsetId() {
        this.id = null;
    }

    public boolean isSetId() {
        return this.id != null;
    }

    public void setIdIsSet(boolean value) {
        if (!value) {
            this.id = null;
        }
    }

    public boolean isIsWatched() {
        return this.isWatched;
    }

    /**
     * Writes the value and raises flag 0 together; assigning the public field directly would leave
     * the flag unchanged.
     */
    public void setIsWatched(boolean isWatched) {
        this.isWatched = isWatched;
        setIsWatchedIsSet(true);
    }

    /**
     * Lowers only the flag; the old value stays in the field, is still returned by isIsWatched and
     * is still compared by equals.
     */
    public void unsetIsWatched() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetIsWatched() {
        return this.__isset_vector[0];
    }

    public void setIsWatchedIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        setStartTimeIsSet(true);
    }

    /**
     * Leaves startTime as it is rather than restoring 3; only clear resets the value.
     */
    public void unsetStartTime() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetStartTime() {
        return this.__isset_vector[1];
    }

    public void setStartTimeIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        setEndTimeIsSet(true);
    }

    public void unsetEndTime() {
        this.__isset_vector[2] = false;
    }

    public boolean isSetEndTime() {
        return this.__isset_vector[2];
    }

    public void setEndTimeIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isIsMarkedForDelete() {
        return this.isMarkedForDelete;
    }

    public void setIsMarkedForDelete(boolean isMarkedForDelete) {
        this.isMarkedForDelete = isMarkedForDelete;
        setIsMarkedForDeleteIsSet(true);
    }

    public void unsetIsMarkedForDelete() {
        this.__isset_vector[3] = false;
    }

    public boolean isSetIsMarkedForDelete() {
        return this.__isset_vector[3];
    }

    public void setIsMarkedForDeleteIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
        setStatusIsSet(true);
    }

    public void unsetStatus() {
        this.__isset_vector[4] = false;
    }

    public boolean isSetStatus() {
        return this.__isset_vector[4];
    }

    public void setStatusIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public int getTranscodeStatus() {
        return this.transcodeStatus;
    }

    public void setTranscodeStatus(int transcodeStatus) {
        this.transcodeStatus = transcodeStatus;
        setTranscodeStatusIsSet(true);
    }

    public void unsetTranscodeStatus() {
        this.__isset_vector[5] = false;
    }

    public boolean isSetTranscodeStatus() {
        return this.__isset_vector[5];
    }

    public void setTranscodeStatusIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public RecordingMetadata getMetadata() {
        return this.metadata;
    }

    public void setMetadata(RecordingMetadata metadata) {
        this.metadata = metadata;
    }

    public void unsetMetadata() {
        this.metadata = null;
    }

    public boolean isSetMetadata() {
        return this.metadata != null;
    }

    /**
     * Like setVersionIsSet, only false does anything, dropping the nested struct reference.
     */
    public void setMetadataIsSet(boolean value) {
        if (!value) {
            this.metadata = null;
        }
    }

    public EPGMetadata getEpgMetadata() {
        return this.epgMetadata;
    }

    public void setEpgMetadata(EPGMetadata epgMetadata) {
        this.epgMetadata = epgMetadata;
    }

    public void unsetEpgMetadata() {
        this.epgMetadata = null;
    }

    public boolean isSetEpgMetadata() {
        return this.epgMetadata != null;
    }

    public void setEpgMetadataIsSet(boolean value) {
        if (!value) {
            this.epgMetadata = null;
        }
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        setFileSizeIsSet(true);
    }

    public void unsetFileSize() {
        this.__isset_vector[6] = false;
    }

    public boolean isSetFileSize() {
        return this.__isset_vector[6];
    }

    public void setFileSizeIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public int getTranscodedfileSize() {
        return this.transcodedfileSize;
    }

    /**
     * Raises flag 7, which is what makes equals, hashCode and toString start taking this field
     * into account.
     */
    public void setTranscodedfileSize(int transcodedfileSize) {
        this.transcodedfileSize = transcodedfileSize;
        setTranscodedfileSizeIsSet(true);
    }

    /**
     * After this, equals, hashCode and toString all skip transcodedfileSize, because each of them
     * reads flag 7 for this field.
     */
    public void unsetTranscodedfileSize() {
        this.__isset_vector[7] = false;
    }

    public boolean isSetTranscodedfileSize() {
        return this.__isset_vector[7];
    }

    public void setTranscodedfileSizeIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public String getExternalFileSystemUUID() {
        return this.externalFileSystemUUID;
    }

    public void setExternalFileSystemUUID(String externalFileSystemUUID) {
        this.externalFileSystemUUID = externalFileSystemUUID;
    }

    public void unsetExternalFileSystemUUID() {
        this.externalFileSystemUUID = null;
    }

    public boolean isSetExternalFileSystemUUID() {
        return this.externalFileSystemUUID != null;
    }

    public void setExternalFileSystemUUIDIsSet(boolean value) {
        if (!value) {
            this.externalFileSystemUUID = null;
        }
    }

    public boolean isIsWeakSignalHappenedDuringRecording() {
        return this.isWeakSignalHappenedDuringRecording;
    }

    public void setIsWeakSignalHappenedDuringRecording(boolean isWeakSignalHappenedDuringRecording) {
        this.isWeakSignalHappenedDuringRecording = isWeakSignalHappenedDuringRecording;
        setIsWeakSignalHappenedDuringRecordingIsSet(true);
    }

    /**
     * Lowering flag 8 removes the field from equals, hashCode and toString, since all three check
     * this flag before using the value.
     */
    public void unsetIsWeakSignalHappenedDuringRecording() {
        this.__isset_vector[8] = false;
    }

    public boolean isSetIsWeakSignalHappenedDuringRecording() {
        return this.__isset_vector[8];
    }

    public void setIsWeakSignalHappenedDuringRecordingIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    /**
     * Delegates to the typed overload for RecordedProgram instances (instanceof also admits
     * subclasses); null and any other type give false.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof RecordedProgram) {
            return equals((RecordedProgram) that);
        }
        return false;
    }

    /**
     * Checks fields in id order and returns false at the first difference. Strings and nested
     * structs match when both are null, or both are non-null and equal. The first six primitives
     * and fileSize are compared by value alone whatever their flags, while transcodedfileSize and
     * isWeakSignalHappenedDuringRecording match only when both flags agree and, if both are set,
     * the values agree too.
     */
    public boolean equals(RecordedProgram that) {
        if (that == null) {
            return false;
        }
        boolean equal = true;
        boolean this_present_version = this.version != null;
        boolean that_present_version = that.version != null;
        // A differing version skips the whole id branch and reaches the final return false; a
        // differing id likewise falls through to the return false just after its branch.
        if (!(this_present_version || that_present_version) || (this_present_version && that_present_version && this.version.equals(that.version))) {
            boolean this_present_id = this.id != null;
            boolean that_present_id = that.id != null;
            if (!(this_present_id || that_present_id) || (this_present_id && that_present_id && this.id.equals(that.id))) {
                // Example: if one object had unsetIsWatched called and both still hold false, they
                // pass this test, because flag 0 is never read here.
                if (this.isWatched != that.isWatched) {
                    return false;
                }
                if (this.startTime != that.startTime) {
                    return false;
                }
                if (this.endTime != that.endTime) {
                    return false;
                }
                if (this.isMarkedForDelete != that.isMarkedForDelete) {
                    return false;
                }
                if (this.status != that.status) {
                    return false;
                }
                if (this.transcodeStatus != that.transcodeStatus) {
                    return false;
                }
                boolean this_present_metadata = this.metadata != null;
                boolean that_present_metadata = that.metadata != null;
                if ((this_present_metadata || that_present_metadata) && (!this_present_metadata || !that_present_metadata || !this.metadata.equals(that.metadata))) {
                    return false;
                }
                boolean this_present_epgMetadata = this.epgMetadata != null;
                boolean that_present_epgMetadata = that.epgMetadata != null;
                if ((this_present_epgMetadata || that_present_epgMetadata) && (!this_present_epgMetadata || !that_present_epgMetadata || !this.epgMetadata.equals(that.epgMetadata))) {
                    return false;
                }
                if (this.fileSize != that.fileSize) {
                    return false;
                }
                // Example: with flag 7 false on both sides the objects pass even if one holds 5
                // and the other 0; with one flag true and the other false the result is false.
                boolean this_present_transcodedfileSize = this.__isset_vector[7];
                boolean that_present_transcodedfileSize = that.__isset_vector[7];
                if ((this_present_transcodedfileSize || that_present_transcodedfileSize) && (!this_present_transcodedfileSize || !that_present_transcodedfileSize || this.transcodedfileSize != that.transcodedfileSize)) {
                    return false;
                }
                boolean this_present_externalFileSystemUUID = this.externalFileSystemUUID != null;
                boolean that_present_externalFileSystemUUID = that.externalFileSystemUUID != null;
                if ((this_present_externalFileSystemUUID || that_present_externalFileSystemUUID) && (!this_present_externalFileSystemUUID || !that_present_externalFileSystemUUID || !this.externalFileSystemUUID.equals(that.externalFileSystemUUID))) {
                    return false;
                }
                boolean this_present_isWeakSignalHappenedDuringRecording = this.__isset_vector[8];
                boolean that_present_isWeakSignalHappenedDuringRecording = that.__isset_vector[8];
                // Reached only after every earlier field matched, so the answer for the whole
                // object is decided here: both unset gives true, one set gives false, both set
                // compares the two values.
                if (this_present_isWeakSignalHappenedDuringRecording || that_present_isWeakSignalHappenedDuringRecording) {
                    if (this_present_isWeakSignalHappenedDuringRecording && that_present_isWeakSignalHappenedDuringRecording) {
                        if (this.isWeakSignalHappenedDuringRecording != that.isWeakSignalHappenedDuringRecording) {
                            equal = false;
                        }
                        return equal;
                    }
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Follows equals: each field adds a presence boolean and then, when present, its value. The
     * primitives that equals compares by value alone add a constant true as their marker, so
     * unsetting one of them leaves the hash unchanged, just as it leaves equals unchanged.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_version = this.version != null;
        builder.append(present_version);
        if (present_version) {
            builder.append(this.version);
        }
        boolean present_id = this.id != null;
        builder.append(present_id);
        if (present_id) {
            builder.append(this.id);
        }
        builder.append(true);
        builder.append(this.isWatched);
        builder.append(true);
        builder.append(this.startTime);
        builder.append(true);
        builder.append(this.endTime);
        builder.append(true);
        builder.append(this.isMarkedForDelete);
        builder.append(true);
        builder.append(this.status);
        builder.append(true);
        builder.append(this.transcodeStatus);
        boolean present_metadata = this.metadata != null;
        builder.append(present_metadata);
        if (present_metadata) {
            builder.append(this.metadata);
        }
        boolean present_epgMetadata = this.epgMetadata != null;
        builder.append(present_epgMetadata);
        if (present_epgMetadata) {
            builder.append(this.epgMetadata);
        }
        builder.append(true);
        builder.append(this.fileSize);
        // Depends on flag 7, the same test equals uses, so objects that equals treats as matching
        // on this field also hash alike.
        boolean present_transcodedfileSize = this.__isset_vector[7];
        builder.append(present_transcodedfileSize);
        if (present_transcodedfileSize) {
            builder.append(this.transcodedfileSize);
        }
        boolean present_externalFileSystemUUID = this.externalFileSystemUUID != null;
        builder.append(present_externalFileSystemUUID);
        if (present_externalFileSystemUUID) {
            builder.append(this.externalFileSystemUUID);
        }
        boolean present_isWeakSignalHappenedDuringRecording = this.__isset_vector[8];
        builder.append(present_isWeakSignalHappenedDuringRecording);
        if (present_isWeakSignalHappenedDuringRecording) {
            builder.append(this.isWeakSignalHappenedDuringRecording);
        }
        return builder.toHashCode();
    }

    /**
     * When the classes differ, the result orders by class name; a null argument throws
     * NullPointerException at getClass. For the same class, fields are compared in id order, each
     * first by whether it is set and then by value only when set, and the first nonzero result is
     * returned.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        RecordedProgram other = (RecordedProgram) otherObject;
        // TBaseHelper.compareTo on booleans puts false before true, so a null version sorts first:
        // comparing null with "a" returns a negative number without looking further.
        int lastComparison = TBaseHelper.compareTo(this.version != null, other.version != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        String thisVersion = this.version;
        if (thisVersion != null) {
            int lastComparison2 = TBaseHelper.compareTo(thisVersion, other.version);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
        }
        int lastComparison3 = TBaseHelper.compareTo(this.id != null, other.id != null);
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        String thisId = this.id;
        if (thisId != null) {
            int lastComparison4 = TBaseHelper.compareTo(thisId, other.id);
            if (lastComparison4 != 0) {
                return lastComparison4;
            }
        }
        // Primitives are ordered by flag before value, so an unset field sorts before a set one
        // whatever values the two objects hold.
        int lastComparison5 = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
        if (lastComparison5 != 0) {
            return lastComparison5;
        }
        // The value is compared only when this side's flag is set; the flags are already known to
        // be equal at this point, so checking one side is enough.
        if (this.__isset_vector[0] && (lastComparison = TBaseHelper.compareTo(this.isWatched, other.isWatched)) != 0) {
            return lastComparison;
        }
        int lastComparison6 = TBaseHelper.compareTo(this.__isset_vector[1], other.__isset_vector[1]);
        if (lastComparison6 != 0) {
            return lastComparison6;
        }
        if (this.__isset_vector[1] && (lastComparison = TBaseHelper.compareTo(this.startTime, other.startTime)) != 0) {
            return lastComparison;
        }
        int lastComparison7 = TBaseHelper.compareTo(this.__isset_vector[2], other.__isset_vector[2]);
        if (lastComparison7 != 0) {
            return lastComparison7;
        }
        if (this.__isset_vector[2] && (lastComparison = TBaseHelper.compareTo(this.endTime, other.endTime)) != 0) {
            return lastComparison;
        }
        int lastComparison8 = TBaseHelper.compareTo(this.__isset_vector[3], other.__isset_vector[3]);
        if (lastComparison8 != 0) {
            return lastComparison8;
        }
        if (this.__isset_vector[3] && (lastComparison = TBaseHelper.compareTo(this.isMarkedForDelete, other.isMarkedForDelete)) != 0) {
            return lastComparison;
        }
        int lastComparison9 = TBaseHelper.compareTo(this.__isset_vector[4], other.__isset_vector[4]);
        if (lastComparison9 != 0) {
            return lastComparison9;
        }
        if (this.__isset_vector[4] && (lastComparison = TBaseHelper.compareTo(this.status, other.status)) != 0) {
            return lastComparison;
        }
        int lastComparison10 = TBaseHelper.compareTo(this.__isset_vector[5], other.__isset_vector[5]);
        if (lastComparison10 != 0) {
            return lastComparison10;
        }
        if (this.__isset_vector[5] && (lastComparison = TBaseHelper.compareTo(this.transcodeStatus, other.transcodeStatus)) != 0) {
            return lastComparison;
        }
        int lastComparison11 = TBaseHelper.compareTo(this.metadata != null, other.metadata != null);
        if (lastComparison11 != 0) {
            return lastComparison11;
        }
        // Reached with both sides non-null, because the presence check above has already returned
        // whenever exactly one is null; the comparison itself comes from the nested struct's
        // compareTo.
        RecordingMetadata recordingMetadata = this.metadata;
        if (recordingMetadata != null) {
            int lastComparison12 = recordingMetadata.compareTo(other.metadata);
            if (lastComparison12 != 0) {
                return lastComparison12;
            }
        }
        int lastComparison13 = TBaseHelper.compareTo(this.epgMetadata != null, other.epgMetadata != null);
        if (lastComparison13 != 0) {
            return lastComparison13;
        }
        EPGMetadata thisEpgMetadata = this.epgMetadata;
        if (thisEpgMetadata != null) {
            int lastComparison14 = thisEpgMetadata.compareTo(other.epgMetadata);
            if (lastComparison14 != 0) {
                return lastComparison14;
            }
        }
        int lastComparison15 = TBaseHelper.compareTo(this.__isset_vector[6], other.__isset_vector[6]);
        if (lastComparison15 != 0) {
            return lastComparison15;
        }
        // fileSize takes part here only when flag 6 is set, whereas equals and hashCode use its
        // value unconditionally.
        if (this.__isset_vector[6] && (lastComparison = TBaseHelper.compareTo(this.fileSize, other.fileSize)) != 0) {
            return lastComparison;
        }
        int lastComparison16 = TBaseHelper.compareTo(this.__isset_vector[7], other.__isset_vector[7]);
        if (lastComparison16 != 0) {
            return lastComparison16;
        }
        if (this.__isset_vector[7] && (lastComparison = TBaseHelper.compareTo(this.transcodedfileSize, other.transcodedfileSize)) != 0) {
            return lastComparison;
        }
        int lastComparison17 = TBaseHelper.compareTo(this.externalFileSystemUUID != null, other.externalFileSystemUUID != null);
        if (lastComparison17 != 0) {
            return lastComparison17;
        }
        String thisExternalFileSystemUUID = this.externalFileSystemUUID;
        if (thisExternalFileSystemUUID != null) {
            int lastComparison18 = TBaseHelper.compareTo(thisExternalFileSystemUUID, other.externalFileSystemUUID);
            if (lastComparison18 != 0) {
                return lastComparison18;
            }
        }
        int lastComparison19 = TBaseHelper.compareTo(this.__isset_vector[8], other.__isset_vector[8]);
        if (lastComparison19 != 0) {
            return lastComparison19;
        }
        if (this.__isset_vector[8] && (lastComparison = TBaseHelper.compareTo(this.isWeakSignalHappenedDuringRecording, other.isWeakSignalHappenedDuringRecording)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    /**
     * Prints every field up to fileSize unconditionally, then appends the last three only when
     * set: transcodedfileSize and the weak-signal flag by their flags, the UUID when non-null.
     * Example: a new object prints RecordedProgram(version:null, id:null, isWatched:false,
     * startTime:3, endTime:4, isMarkedForDelete:false, status:0, transcodeStatus:0, metadata:null,
     * epgMetadata:null, fileSize:0).
     */
    public String toString() {
        StringBuffer ret = new StringBuffer("RecordedProgram(");
        ret.append("version:");
        String thisVersion = this.version;
        if (thisVersion == null) {
            ret.append("null");
        } else {
            ret.append(thisVersion);
        }
        ret.append(", ");
        ret.append("id:");
        String thisId = this.id;
        if (thisId == null) {
            ret.append("null");
        } else {
            ret.append(thisId);
        }
        ret.append(", ");
        ret.append("isWatched:");
        ret.append(this.isWatched);
        ret.append(", ");
        ret.append("startTime:");
        ret.append(this.startTime);
        ret.append(", ");
        ret.append("endTime:");
        ret.append(this.endTime);
        ret.append(", ");
        ret.append("isMarkedForDelete:");
        ret.append(this.isMarkedForDelete);
        ret.append(", ");
        ret.append("status:");
        ret.append(this.status);
        ret.append(", ");
        ret.append("transcodeStatus:");
        ret.append(this.transcodeStatus);
        ret.append(", ");
        ret.append("metadata:");
        // Nested structs are printed through their own string form, so their fields appear inline
        // between these separators.
        RecordingMetadata recordingMetadata = this.metadata;
        if (recordingMetadata == null) {
            ret.append("null");
        } else {
            ret.append(recordingMetadata);
        }
        ret.append(", ");
        ret.append("epgMetadata:");
        EPGMetadata thisEpgMetadata = this.epgMetadata;
        if (thisEpgMetadata == null) {
            ret.append("null");
        } else {
            ret.append(thisEpgMetadata);
        }
        ret.append(", ");
        ret.append("fileSize:");
        ret.append(this.fileSize);
        // Each optional tail field brings its own leading separator, so the output stays well
        // formed whichever of the three are present.
        if (this.__isset_vector[7]) {
            ret.append(", ");
            ret.append("transcodedfileSize:");
            ret.append(this.transcodedfileSize);
        }
        if (this.externalFileSystemUUID != null) {
            ret.append(", ");
            ret.append("externalFileSystemUUID:");
            String thisExternalFileSystemUUID = this.externalFileSystemUUID;
            if (thisExternalFileSystemUUID == null) {
                ret.append("null");
            } else {
                ret.append(thisExternalFileSystemUUID);
            }
        }
        if (this.__isset_vector[8]) {
            ret.append(", ");
            ret.append("isWeakSignalHappenedDuringRecording:");
            ret.append(this.isWeakSignalHappenedDuringRecording);
        }
        ret.append(")");
        return ret.toString();
    }

    /**
     * The body is empty, so validate accepts any combination of set and unset fields and never
     * throws.
     */
    public void validate() throws TException {
    }
}
