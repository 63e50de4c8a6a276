/*
 * Holds one record exchanged over a Thrift-style RPC layer. Its fields carry TFieldMetadata ids 1
 * to 14. Presence is tracked in two ways. String and nested-record fields count as set when they
 * are non-null. Each primitive field has a slot in the shared __isset_vector, and its setters,
 * unsetters and IsSet methods keep that slot in step with the value. The copy constructor, clear,
 * equals, hashCode, compareTo and toString all read those presence rules, and each applies them in
 * the same field-id order, version first and isWeakSignalHappenedDuringRecording last.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
 * The fields are public, so code that writes a primitive field directly changes its value without
 * touching its isset flag. Only the setX methods and the full constructor update value and flag
 * together. Later calls to isSetX() and compareTo see the flag, not the assignment.
 */
public class RecordedProgram {

    /**
     * Fields whose annotation has no isSetIndex are object-typed. Their presence is their non-null
     * value, so they need no slot in __isset_vector.
     */
    @TFieldMetadata(id = 1)
    public String version;

    @TFieldMetadata(id = 2)
    public String id;

    /**
     * Each isSetIndex, from 0 to 8, matches the __..._ISSET_ID constant for the same field below.
     * A new primitive field needs a matching index, a new constant and a larger __isset_vector.
     */
    @TFieldMetadata(id = 3, isSetIndex = 0)
    public boolean isWatched;

    /**
     * Starts at 3, not the Java default 0, so a fresh instance reports getStartTime() == 3 while
     * isSetStartTime() is false. clear() restores this same value.
     */
    @TFieldMetadata(id = 4, isSetIndex = 1)
    public long startTime = 3;

    /**
     * Starts at 4 for the same reason as startTime, and clear() restores it. A fresh instance
     * reads endTime 4 with its flag clear.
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

    @TFieldMetadata(id = 12, isSetIndex = 7)
    public int transcodedfileSize;

    @TFieldMetadata(id = 13)
    public String externalFileSystemUUID;

    @TFieldMetadata(id = 14, isSetIndex = 8)
    public boolean isWeakSignalHappenedDuringRecording;

    /**
     * These nine constants index __isset_vector, one per primitive field, in field-id order.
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
     * Holds one flag per primitive field, sized 9 to cover indexes 0 through 8. Java initialises
     * every slot to false, so every primitive starts unset.
     */
    private boolean[] __isset_vector = new boolean[9];

    /**
     * Leaves the strings and nested records null and all nine flags false, with startTime 3 and
     * endTime 4 taken from the field initializers.
     */
    public RecordedProgram() {
    }

    /**
     * Marks isWatched, startTime, endTime, isMarkedForDelete, status, transcodeStatus and fileSize
     * as set, whatever values are passed. transcodedfileSize and
     * isWeakSignalHappenedDuringRecording keep their defaults with flags clear.
     * externalFileSystemUUID stays null.
     */
    public RecordedProgram(String version, String id, boolean isWatched, long startTime, long endTime,
            boolean isMarkedForDelete, int status, int transcodeStatus, RecordingMetadata metadata,
            EPGMetadata epgMetadata, long fileSize) {
        this();
        this.version = version;
        this.id = id;
        this.isWatched = isWatched;
        __isset_vector[__ISWATCHED_ISSET_ID] = true;
        this.startTime = startTime;
        __isset_vector[__STARTTIME_ISSET_ID] = true;
        this.endTime = endTime;
        __isset_vector[__ENDTIME_ISSET_ID] = true;
        this.isMarkedForDelete = isMarkedForDelete;
        __isset_vector[__ISMARKEDFORDELETE_ISSET_ID] = true;
        this.status = status;
        __isset_vector[__STATUS_ISSET_ID] = true;
        this.transcodeStatus = transcodeStatus;
        __isset_vector[__TRANSCODESTATUS_ISSET_ID] = true;
        this.metadata = metadata;
        this.epgMetadata = epgMetadata;
        this.fileSize = fileSize;
        __isset_vector[__FILESIZE_ISSET_ID] = true;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public RecordedProgram(RecordedProgram other) {
        // Copies the presence flags before the values, so a primitive that was unset in other
        // stays unset here even though its value is copied below. Both arrays have length 9, so
        // every slot is copied.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        // Strings are immutable, so assigning the same reference is enough. A null source leaves
        // this field at its own null default.
        if (other.version != null) {
            this.version = other.version;
        }
        if (other.id != null) {
            this.id = other.id;
        }
        this.isWatched = other.isWatched;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.isMarkedForDelete = other.isMarkedForDelete;
        this.status = other.status;
        this.transcodeStatus = other.transcodeStatus;
        // The nested records are rebuilt through their own copy constructors, so this copy does
        // not share the RecordingMetadata or EPGMetadata instance held by other. A null source
        // stays null.
        if (other.metadata != null) {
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
     * Delegates to the copy constructor. The result has the same flags and values but distinct
     * nested-record instances.
     */
    public RecordedProgram deepCopy() {
        return new RecordedProgram(this);
    }

    /**
     * Resets the record to the state a new instance has. startTime and endTime return to their
     * initializers 3 and 4, not to 0, and their isset flags are cleared.
     */
    public void clear() {
        // Object fields have no isset slot; setting them to null is what makes isSetVersion(),
        // isSetMetadata() and the rest report false.
        this.version = null;
        this.id = null;
        // Both the flag and the value are reset. isSetIsWatched() reads only the flag and
        // isIsWatched() reads only the value, so resetting just one would leave the two out of
        // step.
        setIsWatchedIsSet(false);
        this.isWatched = false;
        setStartTimeIsSet(false);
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

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Same effect as setVersion(null) or setVersionIsSet(false).
     */
    public void unsetVersion() {
        this.version = null;
    }

    /** Returns true if field version is set (has been assigned a value) and false otherwise */
    public boolean isSetVersion() {
        return this.version != null;
    }

    /**
     * Passing true leaves version untouched, because presence for this field is simply version !=
     * null. Only false has an effect, and it nulls the value.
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

    /** Returns true if field id is set (has been assigned a value) and false otherwise */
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
     * Sets the value and the flag together. For example, setIsWatched(false) leaves isWatched
     * false but makes isSetIsWatched() true, which compareTo then treats as present.
     */
    public void setIsWatched(boolean isWatched) {
        this.isWatched = isWatched;
        __isset_vector[__ISWATCHED_ISSET_ID] = true;
    }

    /**
     * Clears only the flag. isWatched keeps its last value, and isIsWatched() still returns it.
     */
    public void unsetIsWatched() {
        __isset_vector[__ISWATCHED_ISSET_ID] = false;
    }

    /** Returns true if field isWatched is set (has been assigned a value) and false otherwise */
    public boolean isSetIsWatched() {
        return __isset_vector[__ISWATCHED_ISSET_ID];
    }

    /**
     * Passing true marks the field as set without changing its value. Passing false behaves like
     * unsetIsWatched().
     */
    public void setIsWatchedIsSet(boolean value) {
        __isset_vector[__ISWATCHED_ISSET_ID] = value;
    }

    public long getStartTime() {
        return this.startTime;
    }

    /**
     * For example, setStartTime(0) stores 0 and sets slot 1, so the record now differs from a
     * fresh one both in value (0 versus 3) and in flag.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        __isset_vector[__STARTTIME_ISSET_ID] = true;
    }

    /**
     * Clears slot 1 only. getStartTime() keeps returning the last value, for example 0 after
     * setStartTime(0), not the initial 3.
     */
    public void unsetStartTime() {
        __isset_vector[__STARTTIME_ISSET_ID] = false;
    }

    /** Returns true if field startTime is set (has been assigned a value) and false otherwise */
    public boolean isSetStartTime() {
        return __isset_vector[__STARTTIME_ISSET_ID];
    }

    /**
     * Used by clear() with false. With true it marks the current value, possibly the initializer
     * 3, as set.
     */
    public void setStartTimeIsSet(boolean value) {
        __isset_vector[__STARTTIME_ISSET_ID] = value;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        // Sets slot 2, the same index used by unsetEndTime, isSetEndTime and compareTo.
        __isset_vector[__ENDTIME_ISSET_ID] = true;
    }

    public void unsetEndTime() {
        __isset_vector[__ENDTIME_ISSET_ID] = false;
    }

    /** Returns true if field endTime is set (has been assigned a value) and false otherwise */
    public boolean isSetEndTime() {
        return __isset_vector[__ENDTIME_ISSET_ID];
    }

    public void setEndTimeIsSet(boolean value) {
        __isset_vector[__ENDTIME_ISSET_ID] = value;
    }

    public boolean isIsMarkedForDelete() {
        return this.isMarkedForDelete;
    }

    public void setIsMarkedForDelete(boolean isMarkedForDelete) {
        this.isMarkedForDelete = isMarkedForDelete;
        __isset_vector[__ISMARKEDFORDELETE_ISSET_ID] = true;
    }

    public void unsetIsMarkedForDelete() {
        __isset_vector[__ISMARKEDFORDELETE_ISSET_ID] = false;
    }

    /** Returns true if field isMarkedForDelete is set (has been assigned a value) and false otherwise */
    public boolean isSetIsMarkedForDelete() {
        return __isset_vector[__ISMARKEDFORDELETE_ISSET_ID];
    }

    public void setIsMarkedForDeleteIsSet(boolean value) {
        __isset_vector[__ISMARKEDFORDELETE_ISSET_ID] = value;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
        // status is stored as a plain int with no range check; any int value is accepted and
        // marked as set.
        __isset_vector[__STATUS_ISSET_ID] = true;
    }

    public void unsetStatus() {
        __isset_vector[__STATUS_ISSET_ID] = false;
    }

    /** Returns true if field status is set (has been assigned a value) and false otherwise */
    public boolean isSetStatus() {
        return __isset_vector[__STATUS_ISSET_ID];
    }

    public void setStatusIsSet(boolean value) {
        __isset_vector[__STATUS_ISSET_ID] = value;
    }

    public int getTranscodeStatus() {
        return this.transcodeStatus;
    }

    public void setTranscodeStatus(int transcodeStatus) {
        this.transcodeStatus = transcodeStatus;
        __isset_vector[__TRANSCODESTATUS_ISSET_ID] = true;
    }

    public void unsetTranscodeStatus() {
        __isset_vector[__TRANSCODESTATUS_ISSET_ID] = false;
    }

    /** Returns true if field transcodeStatus is set (has been assigned a value) and false otherwise */
    public boolean isSetTranscodeStatus() {
        return __isset_vector[__TRANSCODESTATUS_ISSET_ID];
    }

    public void setTranscodeStatusIsSet(boolean value) {
        __isset_vector[__TRANSCODESTATUS_ISSET_ID] = value;
    }

    public RecordingMetadata getMetadata() {
        return this.metadata;
    }

    /**
     * Passing null is the same as unsetMetadata(). The reference is stored as given, so later
     * changes to that RecordingMetadata object show through this record.
     */
    public void setMetadata(RecordingMetadata metadata) {
        this.metadata = metadata;
    }

    public void unsetMetadata() {
        this.metadata = null;
    }

    /** Returns true if field metadata is set (has been assigned a value) and false otherwise */
    public boolean isSetMetadata() {
        return this.metadata != null;
    }

    /**
     * As with setVersionIsSet, only false has an effect. true cannot create a value where metadata
     * is null.
     */
    public void setMetadataIsSet(boolean value) {
        if (!value) {
            this.metadata = null;
        }
    }

    public EPGMetadata getEpgMetadata() {
        return this.epgMetadata;
    }

    /**
     * Stores the reference directly, the same as setMetadata. null clears presence.
     */
    public void setEpgMetadata(EPGMetadata epgMetadata) {
        this.epgMetadata = epgMetadata;
    }

    public void unsetEpgMetadata() {
        this.epgMetadata = null;
    }

    /** Returns true if field epgMetadata is set (has been assigned a value) and false otherwise */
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

    /**
     * Sets slot 6. The full constructor also sets this flag, so instances built that way report
     * fileSize as set even when 0 was passed.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        __isset_vector[__FILESIZE_ISSET_ID] = true;
    }

    public void unsetFileSize() {
        __isset_vector[__FILESIZE_ISSET_ID] = false;
    }

    /** Returns true if field fileSize is set (has been assigned a value) and false otherwise */
    public boolean isSetFileSize() {
        return __isset_vector[__FILESIZE_ISSET_ID];
    }

    public void setFileSizeIsSet(boolean value) {
        __isset_vector[__FILESIZE_ISSET_ID] = value;
    }

    public int getTranscodedfileSize() {
        return this.transcodedfileSize;
    }

    /**
     * Takes an int and sets slot 7. No constructor sets this slot, so only this method or
     * setTranscodedfileSizeIsSet(true) makes the field present.
     */
    public void setTranscodedfileSize(int transcodedfileSize) {
        this.transcodedfileSize = transcodedfileSize;
        __isset_vector[__TRANSCODEDFILESIZE_ISSET_ID] = true;
    }

    public void unsetTranscodedfileSize() {
        __isset_vector[__TRANSCODEDFILESIZE_ISSET_ID] = false;
    }

    /** Returns true if field transcodedfileSize is set (has been assigned a value) and false otherwise */
    public boolean isSetTranscodedfileSize() {
        return __isset_vector[__TRANSCODEDFILESIZE_ISSET_ID];
    }

    public void setTranscodedfileSizeIsSet(boolean value) {
        __isset_vector[__TRANSCODEDFILESIZE_ISSET_ID] = value;
    }

    public String getExternalFileSystemUUID() {
        return this.externalFileSystemUUID;
    }

    /**
     * Any non-null string, including an empty one, counts as set. Only null makes
     * isSetExternalFileSystemUUID() false.
     */
    public void setExternalFileSystemUUID(String externalFileSystemUUID) {
        this.externalFileSystemUUID = externalFileSystemUUID;
    }

    public void unsetExternalFileSystemUUID() {
        this.externalFileSystemUUID = null;
    }

    /** Returns true if field externalFileSystemUUID is set (has been assigned a value) and false otherwise */
    public boolean isSetExternalFileSystemUUID() {
        return this.externalFileSystemUUID != null;
    }

    /**
     * Only false has an effect, nulling the UUID string. true leaves a null value null.
     */
    public void setExternalFileSystemUUIDIsSet(boolean value) {
        if (!value) {
            this.externalFileSystemUUID = null;
        }
    }

    public boolean isIsWeakSignalHappenedDuringRecording() {
        return this.isWeakSignalHappenedDuringRecording;
    }

    /**
     * Sets slot 8. No constructor sets this flag, so toString and equals consider the field only
     * after this call or setIsWeakSignalHappenedDuringRecordingIsSet(true).
     */
    public void setIsWeakSignalHappenedDuringRecording(boolean isWeakSignalHappenedDuringRecording) {
        this.isWeakSignalHappenedDuringRecording = isWeakSignalHappenedDuringRecording;
        __isset_vector[__ISWEAKSIGNALHAPPENEDDURINGRECORDING_ISSET_ID] = true;
    }

    public void unsetIsWeakSignalHappenedDuringRecording() {
        __isset_vector[__ISWEAKSIGNALHAPPENEDDURINGRECORDING_ISSET_ID] = false;
    }

    /** Returns true if field isWeakSignalHappenedDuringRecording is set (has been assigned a value) and false otherwise */
    public boolean isSetIsWeakSignalHappenedDuringRecording() {
        return __isset_vector[__ISWEAKSIGNALHAPPENEDDURINGRECORDING_ISSET_ID];
    }

    public void setIsWeakSignalHappenedDuringRecordingIsSet(boolean value) {
        __isset_vector[__ISWEAKSIGNALHAPPENEDDURINGRECORDING_ISSET_ID] = value;
    }

    /**
     * Returns false for null and for any object that is not a RecordedProgram. Otherwise it
     * delegates to the typed overload, so both overloads agree.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof RecordedProgram) {
            return this.equals((RecordedProgram) that);
        }
        return false;
    }

    /**
     * Checks fields in id order and returns false at the first difference. For each field it first
     * decides whether it is present on each side. If present on only one side, the records differ;
     * if present on both, the values are compared; if absent on both, the field is skipped.
     */
    public boolean equals(RecordedProgram that) {
        if (that == null) {
            return false;
        }

        // For version, presence means non-null. Two records with version null on both sides pass
        // this step. Version "a" against null fails it.
        boolean this_present_version = true && this.isSetVersion();
        boolean that_present_version = true && that.isSetVersion();
        if (this_present_version || that_present_version) {
            if (!(this_present_version && that_present_version))
                return false;
            // Reached only when both strings are non-null, so String.equals needs no null guard
            // here.
            if (!this.version.equals(that.version))
                return false;
        }

        boolean this_present_id = true && this.isSetId();
        boolean that_present_id = true && that.isSetId();
        if (this_present_id || that_present_id) {
            if (!(this_present_id && that_present_id))
                return false;
            if (!this.id.equals(that.id))
                return false;
        }

        // Presence is fixed at true for isWatched, so only the values are compared. An unset flag
        // on either side does not change the outcome.
        boolean this_present_isWatched = true;
        boolean that_present_isWatched = true;
        if (this_present_isWatched || that_present_isWatched) {
            if (!(this_present_isWatched && that_present_isWatched))
                return false;
            if (this.isWatched != that.isWatched)
                return false;
        }

        // Both sides always count as present, so values decide. Example: one fresh record (3)
        // against one after setStartTime(3) are equal here even though only the second has its
        // flag set.
        boolean this_present_startTime = true;
        boolean that_present_startTime = true;
        if (this_present_startTime || that_present_startTime) {
            if (!(this_present_startTime && that_present_startTime))
                return false;
            if (this.startTime != that.startTime)
                return false;
        }

        boolean this_present_endTime = true;
        boolean that_present_endTime = true;
        if (this_present_endTime || that_present_endTime) {
            if (!(this_present_endTime && that_present_endTime))
                return false;
            if (this.endTime != that.endTime)
                return false;
        }

        // Like the other fixed-presence fields, isMarkedForDelete is compared by value alone.
        boolean this_present_isMarkedForDelete = true;
        boolean that_present_isMarkedForDelete = true;
        if (this_present_isMarkedForDelete || that_present_isMarkedForDelete) {
            if (!(this_present_isMarkedForDelete && that_present_isMarkedForDelete))
                return false;
            if (this.isMarkedForDelete != that.isMarkedForDelete)
                return false;
        }

        boolean this_present_status = true;
        boolean that_present_status = true;
        if (this_present_status || that_present_status) {
            if (!(this_present_status && that_present_status))
                return false;
            if (this.status != that.status)
                return false;
        }

        boolean this_present_transcodeStatus = true;
        boolean that_present_transcodeStatus = true;
        if (this_present_transcodeStatus || that_present_transcodeStatus) {
            if (!(this_present_transcodeStatus && that_present_transcodeStatus))
                return false;
            if (this.transcodeStatus != that.transcodeStatus)
                return false;
        }

        // Presence is non-null, and the comparison then relies on RecordingMetadata.equals for the
        // nested record's contents.
        boolean this_present_metadata = true && this.isSetMetadata();
        boolean that_present_metadata = true && that.isSetMetadata();
        if (this_present_metadata || that_present_metadata) {
            if (!(this_present_metadata && that_present_metadata))
                return false;
            if (!this.metadata.equals(that.metadata))
                return false;
        }

        // Same rule as metadata, using EPGMetadata.equals.
        boolean this_present_epgMetadata = true && this.isSetEpgMetadata();
        boolean that_present_epgMetadata = true && that.isSetEpgMetadata();
        if (this_present_epgMetadata || that_present_epgMetadata) {
            if (!(this_present_epgMetadata && that_present_epgMetadata))
                return false;
            if (!this.epgMetadata.equals(that.epgMetadata))
                return false;
        }

        // fileSize uses fixed presence, so two records with fileSize 0 are equal here whether or
        // not either called setFileSize.
        boolean this_present_fileSize = true;
        boolean that_present_fileSize = true;
        if (this_present_fileSize || that_present_fileSize) {
            if (!(this_present_fileSize && that_present_fileSize))
                return false;
            if (this.fileSize != that.fileSize)
                return false;
        }

        // Presence follows the slot-7 flag. If the flag is set on one side only, the records
        // differ even when both values are 0. If it is clear on both, the values are not compared.
        boolean this_present_transcodedfileSize = true && this.isSetTranscodedfileSize();
        boolean that_present_transcodedfileSize = true && that.isSetTranscodedfileSize();
        if (this_present_transcodedfileSize || that_present_transcodedfileSize) {
            if (!(this_present_transcodedfileSize && that_present_transcodedfileSize))
                return false;
            if (this.transcodedfileSize != that.transcodedfileSize)
                return false;
        }

        // Compared with String.equals, so the match is exact and case-sensitive, once both sides
        // are non-null.
        boolean this_present_externalFileSystemUUID = true && this.isSetExternalFileSystemUUID();
        boolean that_present_externalFileSystemUUID = true && that.isSetExternalFileSystemUUID();
        if (this_present_externalFileSystemUUID || that_present_externalFileSystemUUID) {
            if (!(this_present_externalFileSystemUUID && that_present_externalFileSystemUUID))
                return false;
            if (!this.externalFileSystemUUID.equals(that.externalFileSystemUUID))
                return false;
        }

        // Follows the slot-8 flag, like transcodedfileSize. A cleared flag on both sides skips the
        // value.
        boolean this_present_isWeakSignalHappenedDuringRecording = true && this.isSetIsWeakSignalHappenedDuringRecording();
        boolean that_present_isWeakSignalHappenedDuringRecording = true && that.isSetIsWeakSignalHappenedDuringRecording();
        if (this_present_isWeakSignalHappenedDuringRecording || that_present_isWeakSignalHappenedDuringRecording) {
            if (!(this_present_isWeakSignalHappenedDuringRecording && that_present_isWeakSignalHappenedDuringRecording))
                return false;
            if (this.isWeakSignalHappenedDuringRecording != that.isWeakSignalHappenedDuringRecording)
                return false;
        }

        // Reached only when no field produced a difference.
        return true;
    }

    /**
     * Appends, for each field in the same order as equals, a presence boolean followed by the
     * value when present. The presence rules match those in equals field by field, so records that
     * equals treats as equal feed the builder the same sequence.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        // Adding the presence flag before the value keeps an absent field from hashing like a
        // present one. The value is skipped entirely when absent.
        boolean present_version = true && (isSetVersion());
        builder.append(present_version);
        if (present_version)
            builder.append(version);

        boolean present_id = true && (isSetId());
        builder.append(present_id);
        if (present_id)
            builder.append(id);

        // Fixed at true, matching equals, so isWatched always contributes its value and its flag
        // does not matter.
        boolean present_isWatched = true;
        builder.append(present_isWatched);
        if (present_isWatched)
            builder.append(isWatched);

        boolean present_startTime = true;
        builder.append(present_startTime);
        if (present_startTime)
            builder.append(startTime);

        boolean present_endTime = true;
        builder.append(present_endTime);
        if (present_endTime)
            builder.append(endTime);

        boolean present_isMarkedForDelete = true;
        builder.append(present_isMarkedForDelete);
        if (present_isMarkedForDelete)
            builder.append(isMarkedForDelete);

        boolean present_status = true;
        builder.append(present_status);
        if (present_status)
            builder.append(status);

        boolean present_transcodeStatus = true;
        builder.append(present_transcodeStatus);
        if (present_transcodeStatus)
            builder.append(transcodeStatus);

        // The nested record contributes through the builder, which relies on RecordingMetadata's
        // own hashing for its contents.
        boolean present_metadata = true && (isSetMetadata());
        builder.append(present_metadata);
        if (present_metadata)
            builder.append(metadata);

        boolean present_epgMetadata = true && (isSetEpgMetadata());
        builder.append(present_epgMetadata);
        if (present_epgMetadata)
            builder.append(epgMetadata);

        boolean present_fileSize = true;
        builder.append(present_fileSize);
        if (present_fileSize)
            builder.append(fileSize);

        // Follows the slot-7 flag, as equals does, so a clear flag drops transcodedfileSize from
        // the hash whatever its value.
        boolean present_transcodedfileSize = true && (isSetTranscodedfileSize());
        builder.append(present_transcodedfileSize);
        if (present_transcodedfileSize)
            builder.append(transcodedfileSize);

        boolean present_externalFileSystemUUID = true && (isSetExternalFileSystemUUID());
        builder.append(present_externalFileSystemUUID);
        if (present_externalFileSystemUUID)
            builder.append(externalFileSystemUUID);

        boolean present_isWeakSignalHappenedDuringRecording = true && (isSetIsWeakSignalHappenedDuringRecording());
        builder.append(present_isWeakSignalHappenedDuringRecording);
        if (present_isWeakSignalHappenedDuringRecording)
            builder.append(isWeakSignalHappenedDuringRecording);

        // Returns the combined value built from the 14 presence-and-value pairs appended above.
        return builder.toHashCode();
    }

    /**
     * Orders records field by field in id order and returns the first non-zero result. For each
     * field, presence is compared first, then the values only when this record has the field set.
     * Unlike equals, every primitive here uses its isset flag.
     */
    public int compareTo(Object otherObject) {
        // A record of another class is ordered by class name alone. Passing null throws
        // NullPointerException from otherObject.getClass().
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        int lastComparison = 0;
        RecordedProgram other = (RecordedProgram) otherObject;

        // An unset field orders before a set one. For example, version null against version "1"
        // returns a negative result before any value is read.
        lastComparison = TBaseHelper.compareTo(isSetVersion(), other.isSetVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Once the flag comparison returned 0, both sides agree on presence, so checking only this
        // side is enough to know other.version is also non-null.
        if (isSetVersion()) {
            lastComparison = TBaseHelper.compareTo(this.version, other.version);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetId(), other.isSetId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetId()) {
            lastComparison = TBaseHelper.compareTo(this.id, other.id);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Reads the raw flag, not the value. If both sides have isWatched unset, differing values
        // such as true and false do not affect the order.
        lastComparison = TBaseHelper.compareTo(__isset_vector[__ISWATCHED_ISSET_ID], other.__isset_vector[__ISWATCHED_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__ISWATCHED_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.isWatched, other.isWatched);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Example: both flags set, startTime 10 against 20, gives a negative result. With both
        // flags clear, 3 against 99 is skipped and the next field decides.
        lastComparison = TBaseHelper.compareTo(__isset_vector[__STARTTIME_ISSET_ID], other.__isset_vector[__STARTTIME_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__STARTTIME_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.startTime, other.startTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[__ENDTIME_ISSET_ID], other.__isset_vector[__ENDTIME_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__ENDTIME_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.endTime, other.endTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[__ISMARKEDFORDELETE_ISSET_ID], other.__isset_vector[__ISMARKEDFORDELETE_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__ISMARKEDFORDELETE_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.isMarkedForDelete, other.isMarkedForDelete);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[__STATUS_ISSET_ID], other.__isset_vector[__STATUS_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__STATUS_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.status, other.status);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[__TRANSCODESTATUS_ISSET_ID], other.__isset_vector[__TRANSCODESTATUS_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__TRANSCODESTATUS_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.transcodeStatus, other.transcodeStatus);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetMetadata(), other.isSetMetadata());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMetadata()) {
            // Delegates to RecordingMetadata.compareTo once presence is known to match. It runs
            // only when both nested records are non-null.
            lastComparison = this.metadata.compareTo(other.metadata);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetEpgMetadata(), other.isSetEpgMetadata());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetEpgMetadata()) {
            // Same pattern as metadata, using EPGMetadata.compareTo.
            lastComparison = this.epgMetadata.compareTo(other.epgMetadata);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // fileSize is ordered by flag first. A record built with the full constructor has this
        // flag set and orders after a fresh one that differs only there.
        lastComparison = TBaseHelper.compareTo(__isset_vector[__FILESIZE_ISSET_ID], other.__isset_vector[__FILESIZE_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__FILESIZE_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.fileSize, other.fileSize);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[__TRANSCODEDFILESIZE_ISSET_ID], other.__isset_vector[__TRANSCODEDFILESIZE_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__TRANSCODEDFILESIZE_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.transcodedfileSize, other.transcodedfileSize);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Presence for the UUID is non-null, as in equals. The strings are then compared through
        // TBaseHelper.
        lastComparison = TBaseHelper.compareTo(isSetExternalFileSystemUUID(), other.isSetExternalFileSystemUUID());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetExternalFileSystemUUID()) {
            lastComparison = TBaseHelper.compareTo(this.externalFileSystemUUID, other.externalFileSystemUUID);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(__isset_vector[__ISWEAKSIGNALHAPPENEDDURINGRECORDING_ISSET_ID], other.__isset_vector[__ISWEAKSIGNALHAPPENEDDURINGRECORDING_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Last field in the order. If it also ties, the records compare as 0.
        if (__isset_vector[__ISWEAKSIGNALHAPPENEDDURINGRECORDING_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.isWeakSignalHappenedDuringRecording, other.isWeakSignalHappenedDuringRecording);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Every field tied on both presence and value, as far as each field's rule reaches.
        return 0;
    }

    /**
     * Builds a string such as "RecordedProgram(version:1, id:x, isWatched:false, startTime:3,
     * endTime:4, isMarkedForDelete:false, status:0, transcodeStatus:0, metadata:null,
     * epgMetadata:null, fileSize:0)" for a record with only version and id assigned. The last
     * three fields are appended only when present.
     */
    public String toString() {
        StringBuffer stringbuffer = new StringBuffer("RecordedProgram(");
        boolean flag = false;
        // The first ten fields are printed whether or not they are set, using the value as it
        // stands. Null strings and records print as "null".
        stringbuffer.append("version:");
        if (version == null) {
            stringbuffer.append("null");
        } else {
            stringbuffer.append(this.version);
        }
        if (!flag) {
            stringbuffer.append(", ");
        }
        // flag evaluates to false each time, so each of the first ten fields is followed by ", "
        // except fileSize, which ends the unconditional part.
        flag = false & true;
        stringbuffer.append("id:");
        if (id == null) {
            stringbuffer.append("null");
        } else {
            stringbuffer.append(this.id);
        }
        if (!flag) {
            stringbuffer.append(", ");
        }
        flag = false & true;
        stringbuffer.append("isWatched:");
        stringbuffer.append(this.isWatched);
        if (!flag) {
            stringbuffer.append(", ");
        }
        flag = false & true;
        stringbuffer.append("startTime:");
        stringbuffer.append(this.startTime);
        if (!flag) {
            stringbuffer.append(", ");
        }
        flag = false & true;
        stringbuffer.append("endTime:");
        stringbuffer.append(this.endTime);
        if (!flag) {
            stringbuffer.append(", ");
        }
        flag = false & true;
        stringbuffer.append("isMarkedForDelete:");
        stringbuffer.append(this.isMarkedForDelete);
        if (!flag) {
            stringbuffer.append(", ");
        }
        flag = false & true;
        stringbuffer.append("status:");
        stringbuffer.append(this.status);
        if (!flag) {
            stringbuffer.append(", ");
        }
        flag = false & true;
        stringbuffer.append("transcodeStatus:");
        stringbuffer.append(this.transcodeStatus);
        if (!flag) {
            stringbuffer.append(", ");
        }
        flag = false & true;
        stringbuffer.append("metadata:");
        if (metadata == null) {
            stringbuffer.append("null");
        } else {
            // Nested records are rendered through StringBuffer.append(Object), which uses their
            // own toString.
            stringbuffer.append(this.metadata);
        }
        if (!flag) {
            stringbuffer.append(", ");
        }
        flag = false & true;
        stringbuffer.append("epgMetadata:");
        if (epgMetadata == null) {
            stringbuffer.append("null");
        } else {
            stringbuffer.append(this.epgMetadata);
        }
        if (!flag) {
            stringbuffer.append(", ");
        }
        // fileSize prints unconditionally, including its value when its flag is clear.
        flag = false & true;
        stringbuffer.append("fileSize:");
        stringbuffer.append(this.fileSize);
        boolean flag1;
        // transcodedfileSize appears only when slot 7 is set, prefixed by ", ". Example: after
        // setTranscodedfileSize(5), the tail reads "fileSize:0, transcodedfileSize:5".
        if (__isset_vector[__TRANSCODEDFILESIZE_ISSET_ID]) {
            if (!flag) {
                stringbuffer.append(", ");
            }
            flag1 = false & true;
            stringbuffer.append("transcodedfileSize:");
            stringbuffer.append(this.transcodedfileSize);
        } else {
            flag1 = false;
        }
        // The UUID appears only when non-null. flag1 is false on both earlier paths, so the ", "
        // separator is always written before it.
        if (externalFileSystemUUID != null) {
            if (!flag1) {
                stringbuffer.append(", ");
            }
            flag1 &= true;
            stringbuffer.append("externalFileSystemUUID:");
            if (externalFileSystemUUID == null) {
                stringbuffer.append("null");
            } else {
                stringbuffer.append(this.externalFileSystemUUID);
            }
        }
        // Printed only when slot 8 is set, with its own ", " prefix, since flag1 is still false
        // here.
        if (__isset_vector[__ISWEAKSIGNALHAPPENEDDURINGRECORDING_ISSET_ID]) {
            if (!flag1) {
                stringbuffer.append(", ");
            }
            flag1 &= true;
            stringbuffer.append("isWeakSignalHappenedDuringRecording:");
            stringbuffer.append(this.isWeakSignalHappenedDuringRecording);
        }
        // Closes the parenthesis opened in the constructor call. An empty optional tail leaves
        // fileSize as the last entry.
        stringbuffer.append(")");
        return stringbuffer.toString();
    }

    /**
     * The body is empty, so any combination of set and unset fields passes and no TException is
     * thrown.
     */
    public void validate() throws TException {
    }
}
