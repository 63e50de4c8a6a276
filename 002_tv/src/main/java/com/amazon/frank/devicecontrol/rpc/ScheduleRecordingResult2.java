/*
 * Carries the outcome of a schedule-recording request in four numbered fields: an int result code,
 * the scheduled instruction's id, a single conflict description and the instruction that was sent.
 * The int code records presence in a one-slot boolean vector because a primitive has no null,
 * while each reference field is present exactly when non-null. Setters, unsetters and clear keep
 * those two kinds of presence consistent, and equals, hashCode, compareTo and toString each visit
 * the fields in id order. Nothing here synchronizes, so concurrent use needs outside locking.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class ScheduleRecordingResult2 
{

    @TFieldMetadata( id = 1 , isSetIndex = 0 )
    public int resultCode;

    @TFieldMetadata( id = 2 )
    public String recordingInstructionId;

    @TFieldMetadata( id = 3 )
    public ConflictDescription conflictDescription;

    @TFieldMetadata( id = 4 )
    public RecordingInstruction recordingInstruction;
    
    /**
     * Slot in __isset_vector that holds resultCode's presence flag; it matches isSetIndex 0 on the
     * field.
     */
    private static final int __RESULTCODE_ISSET_ID = 0;
    /**
     * One flag per primitive field; resultCode is the only primitive, and its flag starts false.
     */
    private boolean[] __isset_vector = new boolean[1];

    public ScheduleRecordingResult2()
    {
    }

    /**
     * Sets resultCode's flag to true for any value, zero included; the references are kept as
     * passed, null standing for absent.
     */
    public ScheduleRecordingResult2( int resultCode,  String recordingInstructionId,  ConflictDescription conflictDescription,  RecordingInstruction recordingInstruction )
    {
        this();
        this.resultCode = resultCode;
        __isset_vector[ __RESULTCODE_ISSET_ID ] = true;
        this.recordingInstructionId = recordingInstructionId;
        this.conflictDescription = conflictDescription;
        this.recordingInstruction = recordingInstruction;
    }

    /**
    * Performs a deep copy on <i>other</i>.
    */
    public ScheduleRecordingResult2( ScheduleRecordingResult2 other )
    {
        // Presence flags are copied before the fields so an unset code remains unset; passing null
        // throws NullPointerException here.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if ( other.recordingInstructionId != null )
        {
            // Immutable, so the string reference is shared.
            this.recordingInstructionId = other.recordingInstructionId;
        }
        if ( other.conflictDescription != null )
        {
            // The conflict description is rebuilt with ConflictDescription's copy constructor,
            // giving the copy its own object.
            this.conflictDescription = new ConflictDescription(other.conflictDescription);
        }
        if ( other.recordingInstruction != null )
        {
            // Likewise, a new RecordingInstruction is built from the source's instruction.
            this.recordingInstruction = new RecordingInstruction(other.recordingInstruction);
        }
    }

    public ScheduleRecordingResult2 deepCopy()
    {
        return new ScheduleRecordingResult2(this);
    }

    /**
     * Restores the no-arg state: code 0 with its flag cleared, and all three references null.
     */
    public void clear()
    {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.recordingInstructionId = null;
        this.conflictDescription = null;
        this.recordingInstruction = null;
    }

    public int getResultCode()
    {
        return this.resultCode;
    }

    public void setResultCode( int resultCode )
    {
        this.resultCode = resultCode;
        __isset_vector[ __RESULTCODE_ISSET_ID ] = true;
    }

    /**
     * Clears only the flag and leaves the stored number, so after setResultCode(3) and
     * unsetResultCode() the getter still returns 3.
     */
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

    public String getRecordingInstructionId()
    {
        return this.recordingInstructionId;
    }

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

    /**
     * Only false has an effect, nulling the id; true is ignored because a string field becomes
     * present only by holding a value.
     */
    public void setRecordingInstructionIdIsSet( boolean value )
    {
        if ( !value )
        {
            this.recordingInstructionId = null;
        }
    }

    public ConflictDescription getConflictDescription()
    {
        return this.conflictDescription;
    }

    public void setConflictDescription( ConflictDescription conflictDescription )
    {
        this.conflictDescription = conflictDescription;
    }

    public void unsetConflictDescription()
    {
        this.conflictDescription = null;
    }

    /**
    * Returns true if field conflictDescription is set (has been assigned a value) and false otherwise
    */
    public boolean isSetConflictDescription()
    {
        return this.conflictDescription != null;
    }

    /**
     * Same rule as the other reference fields: false drops the description, true changes nothing.
     */
    public void setConflictDescriptionIsSet( boolean value )
    {
        if ( !value )
        {
            this.conflictDescription = null;
        }
    }

    public RecordingInstruction getRecordingInstruction()
    {
        return this.recordingInstruction;
    }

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

    /**
     * Returns false for null and for objects of any other type; a ScheduleRecordingResult2 goes to
     * the typed overload.
     */
    public boolean equals( Object that )
    {
        if ( that == null )
            return false;

        if ( that instanceof ScheduleRecordingResult2 )
            return this.equals( (ScheduleRecordingResult2)that );
        return false;
    }

    public boolean equals( ScheduleRecordingResult2 that )
    {
        if ( that == null )
            return false;

        // resultCode always counts as present here, so the numbers are compared directly and the
        // set flag is ignored; an unset 0 equals a set 0.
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
        // For each reference field, exactly one null makes the objects unequal, two nulls match,
        // and two non-null values are compared with their equals.
        if ( this_present_recordingInstructionId || that_present_recordingInstructionId )
        {
            if ( !( this_present_recordingInstructionId && that_present_recordingInstructionId ) )
                return false;
            if ( !this.recordingInstructionId.equals( that.recordingInstructionId ) )
                return false;
        }

        boolean this_present_conflictDescription = true && ( this.conflictDescription != null );
        boolean that_present_conflictDescription = true && ( that.conflictDescription != null );
        if ( this_present_conflictDescription || that_present_conflictDescription )
        {
            if ( !( this_present_conflictDescription && that_present_conflictDescription ) )
                return false;
            // Relies on ConflictDescription.equals for the nested comparison.
            if ( !this.conflictDescription.equals( that.conflictDescription ) )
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
        // A presence flag goes in before each value, so absent fields still contribute;
        // resultCode's flag is skipped as in equals, keeping the hash consistent with equality.
        builder.append( present_resultCode );
        if ( present_resultCode )
            builder.append( resultCode );

        boolean present_recordingInstructionId = true && ( recordingInstructionId != null );
        builder.append( present_recordingInstructionId );
        if ( present_recordingInstructionId )
            builder.append( recordingInstructionId );

        boolean present_conflictDescription = true && ( conflictDescription != null );
        builder.append( present_conflictDescription );
        if ( present_conflictDescription )
            builder.append( conflictDescription );

        boolean present_recordingInstruction = true && ( recordingInstruction != null );
        builder.append( present_recordingInstruction );
        if ( present_recordingInstruction )
            builder.append( recordingInstruction );

        return builder.toHashCode();
    }

    @SuppressWarnings( "unchecked" )
    public int compareTo( Object otherObject )
    {
        // Different classes are ordered by class name; a null argument fails with
        // NullPointerException at getClass.
        if ( !getClass().equals( otherObject.getClass() ) )
        {
            return getClass().getName().compareTo( otherObject.getClass().getName() );
        }

        int lastComparison = 0;
        ScheduleRecordingResult2 typedOther = ( ScheduleRecordingResult2 )otherObject;

        // Walks the fields in id order, comparing presence first, with unset ordering before set,
        // and values only when both are present; here resultCode's flag does count, unlike in
        // equals.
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
        lastComparison = TBaseHelper.compareTo( isSetConflictDescription(), typedOther.isSetConflictDescription() );
        if ( lastComparison != 0 )
        {
            return lastComparison;
        }
        if ( isSetConflictDescription() )
        {
            // Ordering of the nested description comes from ConflictDescription's own compareTo.
            lastComparison = conflictDescription.compareTo( typedOther.conflictDescription );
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
            // Ordering of the nested instruction comes from RecordingInstruction's own compareTo.
            lastComparison = recordingInstruction.compareTo( typedOther.recordingInstruction );
            if ( lastComparison != 0 )
            {
                return lastComparison;
            }
        }
        return 0;
    }

    public String toString()
    {
        // An empty object renders as ScheduleRecordingResult2(resultCode:0,
        // recordingInstructionId:null, conflictDescription:null, recordingInstruction:null); the
        // code appears even when unset.
        StringBuffer sb = new StringBuffer("ScheduleRecordingResult2(");
        boolean first = true;

        sb.append("resultCode:");
        sb.append(resultCode);
        // first is false at every test, so each field after resultCode is preceded by a comma
        // separator.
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
        sb.append("conflictDescription:");
        if (conflictDescription == null)
        {
            sb.append("null");
        }
        else
        {
            sb.append(conflictDescription);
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

    /**
     * Checks nothing; any combination of set and unset fields passes.
     */
    public void validate() throws TException
    {
    }

}
