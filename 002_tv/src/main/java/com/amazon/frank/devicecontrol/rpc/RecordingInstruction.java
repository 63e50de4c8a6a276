/*
 * Holds one recording instruction as a Thrift-style struct of seven fields, numbered 1 to 7
 * through TFieldMetadata, with getters, setters and presence checks for each field. Reference
 * fields count as present when they are non-null. The two primitives, isSynced and
 * deletionReasonNumber, cannot be null, so they track presence in a two-slot boolean vector
 * instead. equals, hashCode, compareTo and toString all walk the fields in id order and consult
 * these presence rules, though each treats isSynced in its own way, as noted at each method. The
 * copy constructor deep-copies nested metadata, so a copy can be changed without touching the
 * source.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.util.ArrayList;
import java.util.List;

public class RecordingInstruction {
    
    @TFieldMetadata(id = 1)
    public String version;
    
    @TFieldMetadata(id = 2)
    public String id;
    
    /**
     * isSetIndex 0 names the same slot as __ISSYNCED_ISSET_ID in __isset_vector below.
     */
    @TFieldMetadata(id = 3, isSetIndex = 0)
    public boolean isSynced;
    
    @TFieldMetadata(id = 4)
    public List<PostActionEnum> postActions;
    
    @TFieldMetadata(id = 5)
    public RecordingMetadata recordingMetadata;
    
    @TFieldMetadata(id = 6)
    public EPGMetadata epgMetadata;
    
    /**
     * isSetIndex 1 names the same slot as __DELETIONREASONNUMBER_ISSET_ID in __isset_vector below.
     */
    @TFieldMetadata(id = 7, isSetIndex = 1)
    public int deletionReasonNumber;
    


    /**
     * Slot indexes into __isset_vector; the array length of 2 must cover the largest index.
     */
    private static final int __ISSYNCED_ISSET_ID = 0;
    private static final int __DELETIONREASONNUMBER_ISSET_ID = 1;
    /**
     * Presence flags for the two primitives, false by default, so a new instance reports isSynced
     * and deletionReasonNumber as unset even though their values are false and 0.
     */
    private boolean[] __isset_vector = new boolean[2];

    public RecordingInstruction() {
    }

    /**
     * Sets the first six fields and marks isSynced present. deletionReasonNumber stays at 0 with
     * its flag off, so it must be set afterwards through setDeletionReasonNumber to count as
     * present.
     */
    public RecordingInstruction(
        String version,
        String id,
        boolean isSynced,
        List<PostActionEnum> postActions,
        RecordingMetadata recordingMetadata,
        EPGMetadata epgMetadata)
    {
        this();
        this.version = version;
        this.id = id;
        this.isSynced = isSynced;
        // Assigning the field directly does not touch the presence vector; without this call,
        // isSetIsSynced would return false.
        setIsSyncedIsSet(true);
        this.postActions = postActions;
        this.recordingMetadata = recordingMetadata;
        this.epgMetadata = epgMetadata;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public RecordingInstruction(RecordingInstruction other) {
        // Copies the presence flags first, so both primitives keep their set or unset state in the
        // copy.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        // Strings are shared rather than copied, which is enough because Java strings are
        // immutable.
        if (other.version != null) {
            this.version = other.version;
        }
        if (other.id != null) {
            this.id = other.id;
        }
        this.isSynced = other.isSynced;
        if (other.postActions != null) {
            // A fresh list keeps later adds or removes on the source from reaching the copy; the
            // enum elements themselves are shared.
            List<PostActionEnum> __this__postActions = new ArrayList<PostActionEnum>();
            for (PostActionEnum other_element : other.postActions) {
                __this__postActions.add(other_element);
            }
            this.postActions = __this__postActions;
        }
        if (other.recordingMetadata != null) {
            // Nested metadata is copied through its own copy constructor, so changes to the copy's
            // metadata do not reach the source.
            this.recordingMetadata = new RecordingMetadata(other.recordingMetadata);
        }
        if (other.epgMetadata != null) {
            this.epgMetadata = new EPGMetadata(other.epgMetadata);
        }
        // Primitive values are copied whatever their flags say; the flags already came across with
        // the arraycopy above.
        this.deletionReasonNumber = other.deletionReasonNumber;
    }

    public RecordingInstruction deepCopy() {
        return new RecordingInstruction(this);
    }

    /**
     * Returns every field to the state of a new instance: references become null, the primitives
     * become false and 0, and both presence flags are cleared.
     */
    public void clear() {
        this.version = null;
        this.id = null;
        setIsSyncedIsSet(false);
        this.isSynced = false;
        this.postActions = null;
        this.recordingMetadata = null;
        this.epgMetadata = null;
        setDeletionReasonNumberIsSet(false);
        this.deletionReasonNumber = 0;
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
     * Only false has an effect, and it nulls version. True does nothing, because a reference field
     * counts as present only by being non-null.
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

    /**
     * Same rule as setVersionIsSet: only false clears the field.
     */
    public void setIdIsSet(boolean value) {
        if (!value) {
            this.id = null;
        }
    }

    public boolean isIsSynced() {
        return this.isSynced;
    }

    /**
     * This setter also marks the field present; writing the public field directly does not.
     */
    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
        setIsSyncedIsSet(true);
    }

    /**
     * Clears only the flag and leaves the stored value, so isIsSynced can still return true after
     * this call.
     */
    public void unsetIsSynced() {
        __isset_vector[__ISSYNCED_ISSET_ID] = false;
    }

    /** Returns true if field isSynced is set (has been assigned a value) and false otherwise */
    public boolean isSetIsSynced() {
        return __isset_vector[__ISSYNCED_ISSET_ID];
    }

    public void setIsSyncedIsSet(boolean value) {
        __isset_vector[__ISSYNCED_ISSET_ID] = value;
    }

    public int getPostActionsSize() {
        return (this.postActions == null) ? 0 : this.postActions.size();
    }

    /**
     * Returns null rather than an empty iterator when the list is unset, so callers must check
     * before iterating.
     */
    public java.util.Iterator<PostActionEnum> getPostActionsIterator() {
        return (this.postActions == null) ? null : this.postActions.iterator();
    }

    /**
     * Creates the list on first use, which makes the field set; for example, one call on a new
     * instance gives getPostActionsSize() of 1.
     */
    public void addToPostActions(PostActionEnum elem) {
        if (this.postActions == null) {
            this.postActions = new ArrayList<PostActionEnum>();
        }
        this.postActions.add(elem);
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<PostActionEnum> getPostActions() {
        return this.postActions;
    }

    /**
     * Keeps a reference to the given list, not a copy; passing null unsets the field.
     */
    public void setPostActions(List<PostActionEnum> postActions) {
        this.postActions = postActions;
    }

    public void unsetPostActions() {
        this.postActions = null;
    }

    /** Returns true if field postActions is set (has been assigned a value) and false otherwise */
    public boolean isSetPostActions() {
        return this.postActions != null;
    }

    /**
     * Only false has an effect here, and it nulls the list.
     */
    public void setPostActionsIsSet(boolean value) {
        if (!value) {
            this.postActions = null;
        }
    }

    public RecordingMetadata getRecordingMetadata() {
        return this.recordingMetadata;
    }

    public void setRecordingMetadata(RecordingMetadata recordingMetadata) {
        this.recordingMetadata = recordingMetadata;
    }

    public void unsetRecordingMetadata() {
        this.recordingMetadata = null;
    }

    /** Returns true if field recordingMetadata is set (has been assigned a value) and false otherwise */
    public boolean isSetRecordingMetadata() {
        return this.recordingMetadata != null;
    }

    /**
     * Only false has an effect here, and it nulls the metadata.
     */
    public void setRecordingMetadataIsSet(boolean value) {
        if (!value) {
            this.recordingMetadata = null;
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

    /** Returns true if field epgMetadata is set (has been assigned a value) and false otherwise */
    public boolean isSetEpgMetadata() {
        return this.epgMetadata != null;
    }

    /**
     * Only false has an effect here, and it nulls the metadata.
     */
    public void setEpgMetadataIsSet(boolean value) {
        if (!value) {
            this.epgMetadata = null;
        }
    }

    public int getDeletionReasonNumber() {
        return this.deletionReasonNumber;
    }

    /**
     * Also marks the field present. Until that flag is on, equals, hashCode, compareTo and
     * toString all ignore the stored number.
     */
    public void setDeletionReasonNumber(int deletionReasonNumber) {
        this.deletionReasonNumber = deletionReasonNumber;
        setDeletionReasonNumberIsSet(true);
    }

    /**
     * Like unsetIsSynced, this clears only the flag and leaves the stored number in place.
     */
    public void unsetDeletionReasonNumber() {
        __isset_vector[__DELETIONREASONNUMBER_ISSET_ID] = false;
    }

    /** Returns true if field deletionReasonNumber is set (has been assigned a value) and false otherwise */
    public boolean isSetDeletionReasonNumber() {
        return __isset_vector[__DELETIONREASONNUMBER_ISSET_ID];
    }

    public void setDeletionReasonNumberIsSet(boolean value) {
        __isset_vector[__DELETIONREASONNUMBER_ISSET_ID] = value;
    }

    /**
     * Anything that is not a RecordingInstruction, including null, is unequal; otherwise the typed
     * overload decides.
     */
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof RecordingInstruction)
            return this.equals((RecordingInstruction)that);
        return false;
    }

    /**
     * Compares the fields in id order and returns false at the first difference. For each field,
     * if either side has it present, both must have it and their values must match; a field absent
     * on both sides is skipped.
     */
    public boolean equals(RecordingInstruction that) {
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

        boolean this_present_id = true && this.isSetId();
        boolean that_present_id = true && that.isSetId();
        if (this_present_id || that_present_id) {
            if (!(this_present_id && that_present_id))
                return false;
            if (!this.id.equals(that.id))
                return false;
        }

        // Both presence values are fixed at true, so isSynced is compared by value whatever its
        // flag says. An instance with the flag unset and the value false therefore equals one with
        // the flag set and the value false.
        boolean this_present_isSynced = true;
        boolean that_present_isSynced = true;
        if (this_present_isSynced || that_present_isSynced) {
            if (!(this_present_isSynced && that_present_isSynced))
                return false;
            if (this.isSynced != that.isSynced)
                return false;
        }

        boolean this_present_postActions = true && this.isSetPostActions();
        boolean that_present_postActions = true && that.isSetPostActions();
        if (this_present_postActions || that_present_postActions) {
            if (!(this_present_postActions && that_present_postActions))
                return false;
            // List.equals compares size and elements in order, so the same actions in a different
            // order are unequal.
            if (!this.postActions.equals(that.postActions))
                return false;
        }

        boolean this_present_recordingMetadata = true && this.isSetRecordingMetadata();
        boolean that_present_recordingMetadata = true && that.isSetRecordingMetadata();
        if (this_present_recordingMetadata || that_present_recordingMetadata) {
            if (!(this_present_recordingMetadata && that_present_recordingMetadata))
                return false;
            if (!this.recordingMetadata.equals(that.recordingMetadata))
                return false;
        }

        boolean this_present_epgMetadata = true && this.isSetEpgMetadata();
        boolean that_present_epgMetadata = true && that.isSetEpgMetadata();
        if (this_present_epgMetadata || that_present_epgMetadata) {
            if (!(this_present_epgMetadata && that_present_epgMetadata))
                return false;
            if (!this.epgMetadata.equals(that.epgMetadata))
                return false;
        }

        // deletionReasonNumber counts only when flagged, so two instances holding different
        // unflagged numbers, say 3 and 7, still compare equal here.
        boolean this_present_deletionReasonNumber = true && this.isSetDeletionReasonNumber();
        boolean that_present_deletionReasonNumber = true && that.isSetDeletionReasonNumber();
        if (this_present_deletionReasonNumber || that_present_deletionReasonNumber) {
            if (!(this_present_deletionReasonNumber && that_present_deletionReasonNumber))
                return false;
            if (this.deletionReasonNumber != that.deletionReasonNumber)
                return false;
        }

        return true;
    }

    /**
     * Follows equals: each field adds its presence flag and then, if present, its value, so equal
     * objects produce the same hash.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_version = true && (isSetVersion());
        builder.append(present_version);
        if (present_version)
            builder.append(version);

        boolean present_id = true && (isSetId());
        builder.append(present_id);
        if (present_id)
            builder.append(id);

        // As in equals, isSynced always adds its value, whatever its flag says.
        boolean present_isSynced = true;
        builder.append(present_isSynced);
        if (present_isSynced)
            builder.append(isSynced);

        boolean present_postActions = true && (isSetPostActions());
        builder.append(present_postActions);
        if (present_postActions)
            builder.append(postActions);

        boolean present_recordingMetadata = true && (isSetRecordingMetadata());
        builder.append(present_recordingMetadata);
        if (present_recordingMetadata)
            builder.append(recordingMetadata);

        boolean present_epgMetadata = true && (isSetEpgMetadata());
        builder.append(present_epgMetadata);
        if (present_epgMetadata)
            builder.append(epgMetadata);

        boolean present_deletionReasonNumber = true && (isSetDeletionReasonNumber());
        builder.append(present_deletionReasonNumber);
        if (present_deletionReasonNumber)
            builder.append(deletionReasonNumber);

        return builder.toHashCode();
    }

    /**
     * Orders by class name when the classes differ, and otherwise by the fields in id order. For
     * each field it compares presence first and then, if both sides have the field, its value; the
     * first nonzero result is returned.
     */
    @SuppressWarnings("unchecked")
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        int lastComparison = 0;
        RecordingInstruction other = (RecordingInstruction)otherObject;
 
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
        // Unlike equals and hashCode, this comparison is gated on isSetIsSynced, so an unset and a
        // set instance differ here even when both values are false.
        lastComparison = TBaseHelper.compareTo(isSetIsSynced(), other.isSetIsSynced());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIsSynced()) {
            lastComparison = TBaseHelper.compareTo(this.isSynced, other.isSynced);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetPostActions(), other.isSetPostActions());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPostActions()) {
            lastComparison = TBaseHelper.compareTo(this.postActions, other.postActions);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetRecordingMetadata(), other.isSetRecordingMetadata());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRecordingMetadata()) {
            // Nested structs compare through their own compareTo. other.recordingMetadata is
            // non-null at this point, because the presence comparison above matched.
            lastComparison = this.recordingMetadata.compareTo(other.recordingMetadata);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetEpgMetadata(), other.isSetEpgMetadata());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetEpgMetadata()) {
            lastComparison = this.epgMetadata.compareTo(other.epgMetadata);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetDeletionReasonNumber(), other.isSetDeletionReasonNumber());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeletionReasonNumber()) {
            lastComparison = TBaseHelper.compareTo(this.deletionReasonNumber, other.deletionReasonNumber);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }


    /**
     * Always prints the first six fields, with null references as the text null and isSynced by
     * value whatever its flag; deletionReasonNumber appears only when flagged. For example, a new
     * instance prints RecordingInstruction(version:null, id:null, isSynced:false,
     * postActions:null, recordingMetadata:null, epgMetadata:null).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("RecordingInstruction(");
        boolean first = true;

        sb.append("version:");
        if (this.version == null) {
            sb.append("null");
        } else {
            sb.append(this.version);
        }
        first = false;
        // first is false after the first field, so every later field gets a leading comma.
        if (!first) sb.append(", ");
        sb.append("id:");
        if (this.id == null) {
            sb.append("null");
        } else {
            sb.append(this.id);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("isSynced:");
        sb.append(this.isSynced);
        first = false;
        if (!first) sb.append(", ");
        sb.append("postActions:");
        if (this.postActions == null) {
            sb.append("null");
        } else {
            sb.append(this.postActions);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("recordingMetadata:");
        if (this.recordingMetadata == null) {
            sb.append("null");
        } else {
            sb.append(this.recordingMetadata);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("epgMetadata:");
        if (this.epgMetadata == null) {
            sb.append("null");
        } else {
            sb.append(this.epgMetadata);
        }
        first = false;
        if (isSetDeletionReasonNumber()) {
            if (!first) sb.append(", ");
            sb.append("deletionReasonNumber:");
            sb.append(this.deletionReasonNumber);
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so any mix of set and unset fields passes.
     */
    public void validate() throws TException {
    }

}
