/*
 * Holds the state of one recording as a Thrift-style struct: two strings, a sync flag, a list of
 * post actions, two nested metadata objects and an int deletion reason. Reference fields count as
 * set when they are non-null. The two primitive fields record whether they are set in a two-slot
 * boolean array, indexed by the isSetIndex values in their annotations. The copy constructor,
 * equals, hashCode, compareTo and toString each walk the fields in annotation-id order, checking
 * presence before value. RecordingInstructionList holds these objects in a list and copies each
 * one through the copy constructor here.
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
 * State of a single recording; an element of a {@link RecordingInstructionList}.
 */
public class RecordingInstruction {

    /**
     * Each annotation gives the field's id. On the two primitive fields, isSetIndex also names the
     * field's slot in __isset_vector.
     */
    @TFieldMetadata(id = 1)
    public String version;
    @TFieldMetadata(id = 2)
    public String id;
    /**
     * A boolean cannot be null, so whether isSynced is set is kept in slot 0 of __isset_vector
     * rather than inferred from the value.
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
     * Whether this field is set is kept in slot 1. The field-wise constructor does not take it, so
     * it stays unset and 0 unless setDeletionReasonNumber is called.
     */
    @TFieldMetadata(id = 7, isSetIndex = 1)
    public int deletionReasonNumber;

    /**
     * All fields start unset: references are null, and both presence flags are false from the
     * initializer of __isset_vector.
     */
    public RecordingInstruction() {
    }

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
        // isSynced is marked as set even when false is passed, so isSetIsSynced reports true after
        // this constructor, while deletionReasonNumber keeps its unset flag.
        setIsSyncedIsSet(true);
        this.postActions = postActions;
        this.recordingMetadata = recordingMetadata;
        this.epgMetadata = epgMetadata;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public RecordingInstruction(RecordingInstruction other) {
        // A fresh array is made so the copy never shares presence flags with other; the flags of
        // both primitive fields then come across together.
        __isset_vector = new boolean[2];
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        if (other.isSetVersion()) {
            // Strings are immutable, so sharing the reference is enough for version and id.
            this.version = other.version;
        }
        if (other.isSetId()) {
            this.id = other.id;
        }
        // The primitive values are copied unconditionally, since their presence flags already
        // arrived with the array copy.
        this.isSynced = other.isSynced;
        if (other.isSetPostActions()) {
            // A new list is built so that adding to or removing from the copy's postActions leaves
            // other's list untouched; the enum constants themselves are shared.
            List<PostActionEnum> __this__postActions = new ArrayList<PostActionEnum>();
            for (PostActionEnum other_element : other.postActions) {
                __this__postActions.add(other_element);
            }
            this.postActions = __this__postActions;
        }
        if (other.isSetRecordingMetadata()) {
            // The nested metadata objects go through their own copy constructors instead of
            // sharing other's references.
            this.recordingMetadata = new RecordingMetadata(other.recordingMetadata);
        }
        if (other.isSetEpgMetadata()) {
            this.epgMetadata = new EPGMetadata(other.epgMetadata);
        }
        this.deletionReasonNumber = other.deletionReasonNumber;
    }

    public RecordingInstruction deepCopy() {
        return new RecordingInstruction(this);
    }

    /**
     * Returns the instance to the default-constructed state: references null, both presence flags
     * false and both primitives zeroed.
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
     * For reference fields, being set simply means being non-null, so passing true here has no
     * effect and only false, which nulls the field, changes anything.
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

    public boolean isIsSynced() {
        return this.isSynced;
    }

    /**
     * The value and its presence flag are set together, so setIsSynced(false) still counts as set.
     */
    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
        setIsSyncedIsSet(true);
    }

    /**
     * Only the flag is cleared; the stored boolean stays as it was, and toString still prints it.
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

    /**
     * An unset list reports size 0, but getPostActionsIterator below returns null rather than an
     * empty iterator, so callers must check for null before iterating.
     */
    public int getPostActionsSize() {
        return (this.postActions == null) ? 0 : this.postActions.size();
    }

    public Iterator<PostActionEnum> getPostActionsIterator() {
        return (this.postActions == null) ? null : this.postActions.iterator();
    }

    /**
     * The ArrayList is created lazily on the first add. Later adds go into whatever list is
     * stored, including one passed to setPostActions by a caller.
     */
    public void addToPostActions(PostActionEnum elem) {
        if (this.postActions == null) {
            this.postActions = new ArrayList<PostActionEnum>();
        }
        this.postActions.add(elem);
    }

    /**
     * Returns the stored list itself, so changes made through it alter this instance.
     */
    public List<PostActionEnum> getPostActions() {
        return this.postActions;
    }

    /**
     * Stores the caller's list reference without copying it; passing null unsets the field.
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

    public void setEpgMetadataIsSet(boolean value) {
        if (!value) {
            this.epgMetadata = null;
        }
    }

    public int getDeletionReasonNumber() {
        return this.deletionReasonNumber;
    }

    /**
     * Marking slot 1 makes the value count in equals, hashCode and compareTo and makes toString
     * print it.
     */
    public void setDeletionReasonNumber(int deletionReasonNumber) {
        this.deletionReasonNumber = deletionReasonNumber;
        setDeletionReasonNumberIsSet(true);
    }

    /**
     * Only the flag is cleared; the stored int remains and getDeletionReasonNumber still returns
     * it.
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

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof RecordingInstruction)
            return this.equals((RecordingInstruction)that);
        return false;
    }

    /**
     * For each field in id order, the field is skipped if neither side has it, and equality fails
     * if only one side has it or if both have it with different values. For example, two null
     * versions pass, while version "1" against a null version returns false.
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

        // isSynced is treated as always present here, so only the stored booleans are compared,
        // whatever isSetIsSynced says.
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
            // List equality compares elements pairwise in order, so [A, B] and [B, A] differ.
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

        boolean this_present_deletionReasonNumber = true && this.isSetDeletionReasonNumber();
        boolean that_present_deletionReasonNumber = true && that.isSetDeletionReasonNumber();
        if (this_present_deletionReasonNumber || that_present_deletionReasonNumber) {
            if (!(this_present_deletionReasonNumber && that_present_deletionReasonNumber))
                return false;
            // The ints are compared only when both sides are set, so a value left behind by
            // unsetDeletionReasonNumber plays no part.
            if (this.deletionReasonNumber != that.deletionReasonNumber)
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: for each field a presence flag is appended, followed by the value only
        // when present, so instances that equals accepts feed the builder the same sequence.
        HashCodeBuilder builder = new HashCodeBuilder();
        
        boolean present_version = true && (isSetVersion());
        builder.append(present_version);
        if (present_version)
            builder.append(version);
        
        boolean present_id = true && (isSetId());
        builder.append(present_id);
        if (present_id)
            builder.append(id);
        
        // As in equals, isSynced is always appended regardless of its presence flag.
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
     * Instances of different classes are ordered by class name. Otherwise each field in id order
     * compares presence flags first and then values, and the first nonzero result is returned.
     * Here isSynced goes through isSetIsSynced, unlike equals and hashCode.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }

        int lastComparison = 0;
        // The cast cannot fail, since the class check above returned unless both classes are
        // equal.
        RecordingInstruction other = (RecordingInstruction)otherObject;

        lastComparison = TBaseHelper.compareTo(isSetVersion(), other.isSetVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Only this side's flag is tested because the flag comparison just above has already
        // returned if the two differed, so both sides are set here.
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
            // Nested metadata objects are ordered by their own compareTo.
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

    @Override
    public String toString() {
        // Every field is printed, with null references shown as "null". isSynced is printed
        // whatever its flag says, but deletionReasonNumber only when set. A default instance gives
        // RecordingInstruction(version:null, id:null, isSynced:false, postActions:null,
        // recordingMetadata:null, epgMetadata:null).
        StringBuffer buffer = new StringBuffer("RecordingInstruction(");
    	    buffer.append("version:");
          if (this.version == null) {
            buffer.append("null");
          } else {
        buffer.append(this.version);
          }
        buffer.append(", ");
    	    buffer.append("id:");
          if (this.id == null) {
            buffer.append("null");
          } else {
        buffer.append(this.id);
          }
        buffer.append(", ");
    	    buffer.append("isSynced:");
    	    buffer.append(this.isSynced);
        buffer.append(", ");
    	    buffer.append("postActions:");
          if (this.postActions == null) {
            buffer.append("null");
          } else {
        buffer.append(this.postActions);
          }
        buffer.append(", ");
    	    buffer.append("recordingMetadata:");
          if (this.recordingMetadata == null) {
            buffer.append("null");
          } else {
        buffer.append(this.recordingMetadata);
          }
        buffer.append(", ");
    	    buffer.append("epgMetadata:");
          if (this.epgMetadata == null) {
            buffer.append("null");
          } else {
        buffer.append(this.epgMetadata);
          }
    	if (isSetDeletionReasonNumber()) {
          buffer.append(", ");
    	    buffer.append("deletionReasonNumber:");
    	    buffer.append(this.deletionReasonNumber);
    	}
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * The body is empty: no field is required, and no call here throws.
     */
    public void validate() throws TException {
    }


    /**
     * These indices must match the isSetIndex annotations, and the array length of 2 must cover
     * every index; the copy constructor also allocates exactly two slots.
     */
    private static final int __ISSYNCED_ISSET_ID = 0;
    private static final int __DELETIONREASONNUMBER_ISSET_ID = 1;
    private boolean[] __isset_vector = new boolean[2];

}
