/*
 * Holds the outcome of a request to schedule a recording as a mutable value: an int result code,
 * the id of the scheduled instruction, a list of conflict groups and the instruction that was
 * sent. Each field carries a numeric id annotation. The int code tracks its presence in a one-slot
 * boolean vector because a primitive cannot be null, while the three reference fields count as
 * present exactly when they are non-null. Constructors, setters and clear keep that vector in step
 * with the code, and equals, hashCode, compareTo and toString walk the four fields in id order. No
 * method synchronizes, so an instance shared across threads needs locking from outside.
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
* ScheduleRecordingResult represents the result of a request
* to schedule a recording
*/
@SuppressWarnings({"all"})
public class ScheduleRecordingResult 
{

    /**
    * ResultCode for the request
    */
    @TFieldMetadata( id = 1 , isSetIndex = 0 )
    public int resultCode;

    /**
    * The ID for the scheduled recordingInstruction
    */
    @TFieldMetadata( id = 2 )
    public String recordingInstructionId;

    /**
    * Information about conflicts
    */
    @TFieldMetadata( id = 3 )
    public List<ScheduleRecordingConflictGroup> conflictGroups;

    /**
    * The RecordingInstruction that was supplied in this request
    */
    @TFieldMetadata( id = 4 )
    public RecordingInstruction recordingInstruction;
    
    // Index of resultCode's flag in __isset_vector, matching the isSetIndex of 0 in its
    // annotation.
    private static final int __RESULTCODE_ISSET_ID = 0;
    // Presence flags for primitive fields; resultCode is the only one, so the array has one slot,
    // which starts false.
    private boolean[] __isset_vector = new boolean[1];

    // Leaves the code at 0 and unset and every reference null.
    public ScheduleRecordingResult()
    {
    }

    // Marks resultCode as set even when 0 is passed, so isSetResultCode returns true afterwards;
    // the reference arguments are stored as given, with null meaning absent, and the list is kept
    // by reference rather than copied.
    public ScheduleRecordingResult( int resultCode,  String recordingInstructionId,  List<ScheduleRecordingConflictGroup> conflictGroups,  RecordingInstruction recordingInstruction )
    {
        this();
        this.resultCode = resultCode;
        __isset_vector[ __RESULTCODE_ISSET_ID ] = true;
        this.recordingInstructionId = recordingInstructionId;
        this.conflictGroups = conflictGroups;
        this.recordingInstruction = recordingInstruction;
    }

    /**
    * Performs a deep copy on <i>other</i>.
    */
    public ScheduleRecordingResult( ScheduleRecordingResult other )
    {
        // Copies the presence flags first so that an unset code stays unset in the copy; a null
        // other throws NullPointerException here.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if ( other.recordingInstructionId != null )
        {
            // Strings are immutable, so sharing the reference is enough.
            this.recordingInstructionId = other.recordingInstructionId;
        }
        if ( other.conflictGroups != null )
        {
            // Builds a new list holding a new ScheduleRecordingConflictGroup for each source
            // element, so adding to or removing from the copy's list leaves the source list
            // unchanged.
            List<ScheduleRecordingConflictGroup> __this__conflictGroups = new ArrayList<ScheduleRecordingConflictGroup>();
            for ( ScheduleRecordingConflictGroup other_element : other.conflictGroups )
            {
                __this__conflictGroups.add( new ScheduleRecordingConflictGroup(other_element) );
            }
            this.conflictGroups = __this__conflictGroups;
        }
        if ( other.recordingInstruction != null )
        {
            // Rebuilt through RecordingInstruction's copy constructor, so the copy holds a
            // separate object rather than the source's reference.
            this.recordingInstruction = new RecordingInstruction(other.recordingInstruction);
        }
    }

    public ScheduleRecordingResult deepCopy()
    {
        return new ScheduleRecordingResult(this);
    }

    // Returns the object to the no-arg constructor's state: the flag is cleared and the code
    // zeroed, then the three references are dropped.
    public void clear()
    {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordingInstructionId = null;
        this.conflictGroups = null;
        this.recordingInstruction = null;
    }

    /**
    * ResultCode for the request
    */
    public int getResultCode()
    {
        return this.resultCode;
    }

    /**
    * ResultCode for the request
    */
    public void setResultCode( int resultCode )
    {
        this.resultCode = resultCode;
        __isset_vector[ __RESULTCODE_ISSET_ID ] = true;
    }

    // Only the flag is cleared; getResultCode still returns the last value, so setResultCode(5)
    // followed by unsetResultCode() still reads 5.
    public void unsetResultCode()
    {
        __isset_vector[ __RESULTCODE_ISSET_ID ] = false;
    }

    /**
    * Returns true if field resultCode is set (has been assigned a value) and false otherwise
    */
    public boolean isSetResultCode()
    {
        return __isset_vector[ __RESULTCODE_ISSET_ID ];
    }

    public void setResultCodeIsSet( boolean value )
    {
        __isset_vector[ __RESULTCODE_ISSET_ID ] = value;
    }

    /**
    * The ID for the scheduled recordingInstruction
    */
    public String getRecordingInstructionId()
    {
        return this.recordingInstructionId;
    }

    /**
    * The ID for the scheduled recordingInstruction
    */
    public void setRecordingInstructionId( String recordingInstructionId )
    {
        this.recordingInstructionId = recordingInstructionId;
    }

    public void unsetRecordingInstructionId()
    {
        this.recordingInstructionId = null;
    }

    /**
    * Returns true if field recordingInstructionId is set (has been assigned a value) and false otherwise
    */
    public boolean isSetRecordingInstructionId()
    {
        return this.recordingInstructionId != null;
    }

    // Passing true does nothing, because a reference field counts as set only while it holds a
    // non-null value; false nulls the field.
    public void setRecordingInstructionIdIsSet( boolean value )
    {
        if ( !value )
        {
            this.recordingInstructionId = null;
        }
    }

    public int getConflictGroupsSize()
    {
        // A null list reports size 0, the same as an empty list.
        return ( this.conflictGroups == null ) ? 0 : this.conflictGroups.size();
    }

    public Iterator<ScheduleRecordingConflictGroup> getConflictGroupsIterator()
    {
        // Unlike the size method, this returns null rather than an empty iterator when the list is
        // absent, so callers must check before iterating.
        return ( this.conflictGroups == null ) ? null : this.conflictGroups.iterator();
    }

    public void addToConflictGroups( ScheduleRecordingConflictGroup elem )
    {
        // Creates an ArrayList on first use; if a list was stored by setConflictGroups or the
        // constructor, the element is appended to that same caller-owned list.
        if ( this.conflictGroups == null )
        {
            this.conflictGroups = new ArrayList<ScheduleRecordingConflictGroup>();
        }
        this.conflictGroups.add( elem );
    }

    /**
    * Information about conflicts
    */
    public List<ScheduleRecordingConflictGroup> getConflictGroups()
    {
        return this.conflictGroups;
    }

    /**
    * Information about conflicts
    */
    public void setConflictGroups( List<ScheduleRecordingConflictGroup> conflictGroups )
    {
        this.conflictGroups = conflictGroups;
    }

    public void unsetConflictGroups()
    {
        this.conflictGroups = null;
    }

    /**
    * Returns true if field conflictGroups is set (has been assigned a value) and false otherwise
    */
    public boolean isSetConflictGroups()
    {
        return this.conflictGroups != null;
    }

    public void setConflictGroupsIsSet( boolean value )
    {
        if ( !value )
        {
            this.conflictGroups = null;
        }
    }

    /**
    * The RecordingInstruction that was supplied in this request
    */
    public RecordingInstruction getRecordingInstruction()
    {
        return this.recordingInstruction;
    }

    /**
    * The RecordingInstruction that was supplied in this request
    */
    public void setRecordingInstruction( RecordingInstruction recordingInstruction )
    {
        this.recordingInstruction = recordingInstruction;
    }

    public void unsetRecordingInstruction()
    {
        this.recordingInstruction = null;
    }

    /**
    * Returns true if field recordingInstruction is set (has been assigned a value) and false otherwise
    */
    public boolean isSetRecordingInstruction()
    {
        return this.recordingInstruction != null;
    }

    public void setRecordingInstructionIsSet( boolean value )
    {
        if ( !value )
        {
            this.recordingInstruction = null;
        }
    }

    // Any argument that is not a ScheduleRecordingResult, including null, gives false; otherwise
    // the call goes to the typed overload.
    public boolean equals( Object that )
    {
        if ( that == null )
            return false;

        if ( that instanceof ScheduleRecordingResult )
            return this.equals( (ScheduleRecordingResult)that );
        return false;
    }

    public boolean equals( ScheduleRecordingResult that )
    {
        if ( that == null )
            return false;

        // resultCode is treated as always present, so its set flag plays no part in equality: two
        // objects holding code 0, one set and one unset, match here.
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if ( this_present_resultCode || that_present_resultCode )
        {
            if ( !( this_present_resultCode && that_present_resultCode ) )
                return false;
            if ( this.resultCode != that.resultCode )
                return false;
        }

        boolean this_present_recordingInstructionId = true && ( this.recordingInstructionId != null );
        boolean that_present_recordingInstructionId = true && ( that.recordingInstructionId != null );
        // For each reference field, one null and one non-null means unequal, both null counts as a
        // match, and the values are compared with equals only when both are present.
        if ( this_present_recordingInstructionId || that_present_recordingInstructionId )
        {
            if ( !( this_present_recordingInstructionId && that_present_recordingInstructionId ) )
                return false;
            if ( !this.recordingInstructionId.equals( that.recordingInstructionId ) )
                return false;
        }

        boolean this_present_conflictGroups = true && ( this.conflictGroups != null );
        boolean that_present_conflictGroups = true && ( that.conflictGroups != null );
        if ( this_present_conflictGroups || that_present_conflictGroups )
        {
            if ( !( this_present_conflictGroups && that_present_conflictGroups ) )
                return false;
            // List equality is element by element in order and relies on
            // ScheduleRecordingConflictGroup.equals.
            if ( !this.conflictGroups.equals( that.conflictGroups ) )
                return false;
        }

        boolean this_present_recordingInstruction = true && ( this.recordingInstruction != null );
        boolean that_present_recordingInstruction = true && ( that.recordingInstruction != null );
        if ( this_present_recordingInstruction || that_present_recordingInstruction )
        {
            if ( !( this_present_recordingInstruction && that_present_recordingInstruction ) )
                return false;
            if ( !this.recordingInstruction.equals( that.recordingInstruction ) )
                return false;
        }

        return true;
    }

    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_resultCode = true;
        // Each field adds its presence flag before its value, so a null field still changes the
        // hash by appending false; like equals, this ignores resultCode's set flag, which keeps
        // equal objects at equal hashes.
        builder.append( present_resultCode );
        if ( present_resultCode )
            builder.append( resultCode );

        boolean present_recordingInstructionId = true && ( recordingInstructionId != null );
        builder.append( present_recordingInstructionId );
        if ( present_recordingInstructionId )
            builder.append( recordingInstructionId );

        boolean present_conflictGroups = true && ( conflictGroups != null );
        builder.append( present_conflictGroups );
        if ( present_conflictGroups )
            builder.append( conflictGroups );

        boolean present_recordingInstruction = true && ( recordingInstruction != null );
        builder.append( present_recordingInstruction );
        if ( present_recordingInstruction )
            builder.append( recordingInstruction );

        return builder.toHashCode();
    }

    @SuppressWarnings( "unchecked" )
    public int compareTo( Object otherObject )
    {
        // Objects of another class are ordered by fully qualified class name; a null argument
        // throws NullPointerException at getClass.
        if ( !getClass().equals( otherObject.getClass() ) )
        {
            return getClass().getName().compareTo( otherObject.getClass().getName() );
        }

        int lastComparison = 0;
        ScheduleRecordingResult typedOther = ( ScheduleRecordingResult )otherObject;

        // Fields are compared in id order; for each, presence is compared first, with unset
        // ordering before set, and values are compared only when both sides have them. Unlike
        // equals, this step reads resultCode's flag, so an unset code sorts before a set one
        // whatever the two values are.
        lastComparison = TBaseHelper.compareTo( __isset_vector[ 0 ], typedOther.__isset_vector[ 0 ] );
        if ( lastComparison != 0 )
        {
            return lastComparison;
        }
        if ( __isset_vector[ 0 ] )
        {
            lastComparison = TBaseHelper.compareTo( resultCode, typedOther.resultCode );
            if ( lastComparison != 0 )
            {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo( isSetRecordingInstructionId(), typedOther.isSetRecordingInstructionId() );
        if ( lastComparison != 0 )
        {
            return lastComparison;
        }
        if ( isSetRecordingInstructionId() )
        {
            lastComparison = TBaseHelper.compareTo( recordingInstructionId, typedOther.recordingInstructionId );
            if ( lastComparison != 0 )
            {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo( isSetConflictGroups(), typedOther.isSetConflictGroups() );
        if ( lastComparison != 0 )
        {
            return lastComparison;
        }
        if ( isSetConflictGroups() )
        {
            // List ordering is delegated to TBaseHelper.
            lastComparison = TBaseHelper.compareTo( conflictGroups, typedOther.conflictGroups );
            if ( lastComparison != 0 )
            {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo( isSetRecordingInstruction(), typedOther.isSetRecordingInstruction() );
        if ( lastComparison != 0 )
        {
            return lastComparison;
        }
        if ( isSetRecordingInstruction() )
        {
            // Ordering of the nested instruction is delegated to RecordingInstruction's own
            // compareTo.
            lastComparison = recordingInstruction.compareTo( typedOther.recordingInstruction );
            if ( lastComparison != 0 )
            {
                return lastComparison;
            }
        }
        // Zero means every field matched in both presence and value.
        return 0;
    }

    public String toString()
    {
        // A fresh object prints as ScheduleRecordingResult(resultCode:0,
        // recordingInstructionId:null, conflictGroups:null, recordingInstruction:null); the code
        // is printed even when unset, and nested values use their own toString.
        StringBuffer sb = new StringBuffer("ScheduleRecordingResult(");
        boolean first = true;

        sb.append("resultCode:");
        sb.append(resultCode);
        // first is already false each time it is tested, so a comma separator precedes every field
        // after resultCode.
        first = false;
        if (!first) sb.append(", ");
        sb.append("recordingInstructionId:");
        if (recordingInstructionId == null)
        {
            sb.append("null");
        }
        else
        {
            sb.append(recordingInstructionId);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("conflictGroups:");
        if (conflictGroups == null)
        {
            sb.append("null");
        }
        else
        {
            sb.append(conflictGroups);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("recordingInstruction:");
        if (recordingInstruction == null)
        {
            sb.append("null");
        }
        else
        {
            sb.append(recordingInstruction);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }

    // Performs no checks and returns normally for any field state, including a fully empty object.
    public void validate() throws TException
    {
    }

}
