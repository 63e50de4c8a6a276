/*
 * Holds the result of a signaling call as two numbered fields: an int result code and an optional
 * signaling string. The int code tracks presence in a one-slot boolean vector, while the string is
 * present exactly when non-null. Constructors, setters and clear keep that flag in step, and
 * equals, hashCode, compareTo and toString visit the code before the data.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

/**
* The Result of a signaling call
*/
@SuppressWarnings({"all"})
public class SignalingResult 
{

    /**
    * the Result code to describe the outcome of the call.
    */
    @TFieldMetadata( id = 1 , isSetIndex = 0 )
    public int resultCode;

    /**
    * This data can be ignored or interpreted as signaling
    * depending on the method.
    */
    @TFieldMetadata( id = 2 )
    public String signalingData;
    
    // Position of resultCode's flag in __isset_vector, matching isSetIndex 0.
    private static final int __RESULTCODE_ISSET_ID = 0;
    // Single presence flag for the one primitive field, false until a code is assigned.
    private boolean[] __isset_vector = new boolean[1];

    public SignalingResult()
    {
    }

    // Marks the code as set whatever its value; a null signalingData means absent.
    public SignalingResult( int resultCode,  String signalingData )
    {
        this();
        this.resultCode = resultCode;
        __isset_vector[ __RESULTCODE_ISSET_ID ] = true;
        this.signalingData = signalingData;
    }

    /**
    * Performs a deep copy on <i>other</i>.
    */
    public SignalingResult( SignalingResult other )
    {
        // Flags are copied first so the copy keeps the source's set or unset state; a null source
        // throws NullPointerException here.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if ( other.signalingData != null )
        {
            // Sharing the string reference is enough because strings are immutable.
            this.signalingData = other.signalingData;
        }
    }

    public SignalingResult deepCopy()
    {
        return new SignalingResult(this);
    }

    // Back to the no-arg state: flag cleared, code 0, data null.
    public void clear()
    {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.signalingData = null;
    }

    /**
    * the Result code to describe the outcome of the call.
    */
    public int getResultCode()
    {
        return this.resultCode;
    }

    /**
    * the Result code to describe the outcome of the call.
    */
    public void setResultCode( int resultCode )
    {
        this.resultCode = resultCode;
        __isset_vector[ __RESULTCODE_ISSET_ID ] = true;
    }

    // The stored number survives; only isSetResultCode changes, to false.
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
    * This data can be ignored or interpreted as signaling
    * depending on the method.
    */
    public String getSignalingData()
    {
        return this.signalingData;
    }

    /**
    * This data can be ignored or interpreted as signaling
    * depending on the method.
    */
    public void setSignalingData( String signalingData )
    {
        this.signalingData = signalingData;
    }

    public void unsetSignalingData()
    {
        this.signalingData = null;
    }

    /**
    * Returns true if field signalingData is set (has been assigned a value) and false otherwise
    */
    public boolean isSetSignalingData()
    {
        return this.signalingData != null;
    }

    // true is ignored, since the string is present only when it holds a value; false drops it.
    public void setSignalingDataIsSet( boolean value )
    {
        if ( !value )
        {
            this.signalingData = null;
        }
    }

    public boolean equals( Object that )
    {
        if ( that == null )
            return false;

        // Non-SignalingResult arguments, null included, are never equal.
        if ( that instanceof SignalingResult )
            return this.equals( (SignalingResult)that );
        return false;
    }

    public boolean equals( SignalingResult that )
    {
        if ( that == null )
            return false;

        // The code is always compared by value with its set flag ignored, so set and unset objects
        // holding the same number are equal.
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if ( this_present_resultCode || that_present_resultCode )
        {
            if ( !( this_present_resultCode && that_present_resultCode ) )
                return false;
            if ( this.resultCode != that.resultCode )
                return false;
        }

        boolean this_present_signalingData = true && ( this.signalingData != null );
        boolean that_present_signalingData = true && ( that.signalingData != null );
        // One null and one non-null string is a mismatch; two nulls match; two strings are
        // compared with String.equals.
        if ( this_present_signalingData || that_present_signalingData )
        {
            if ( !( this_present_signalingData && that_present_signalingData ) )
                return false;
            if ( !this.signalingData.equals( that.signalingData ) )
                return false;
        }

        return true;
    }

    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_resultCode = true;
        // Presence flags precede values, and the code's set flag is left out, matching equals.
        builder.append( present_resultCode );
        if ( present_resultCode )
            builder.append( resultCode );

        boolean present_signalingData = true && ( signalingData != null );
        builder.append( present_signalingData );
        if ( present_signalingData )
            builder.append( signalingData );

        return builder.toHashCode();
    }

    @SuppressWarnings( "unchecked" )
    public int compareTo( Object otherObject )
    {
        // Other classes are ordered by class name; null throws NullPointerException at getClass.
        if ( !getClass().equals( otherObject.getClass() ) )
        {
            return getClass().getName().compareTo( otherObject.getClass().getName() );
        }

        int lastComparison = 0;
        SignalingResult typedOther = ( SignalingResult )otherObject;

        // Presence decides first, with unset ordering before set, then values; this reads the
        // code's flag, unlike equals, so an unset code sorts before a set one.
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
        lastComparison = TBaseHelper.compareTo( isSetSignalingData(), typedOther.isSetSignalingData() );
        if ( lastComparison != 0 )
        {
            return lastComparison;
        }
        if ( isSetSignalingData() )
        {
            lastComparison = TBaseHelper.compareTo( signalingData, typedOther.signalingData );
            if ( lastComparison != 0 )
            {
                return lastComparison;
            }
        }
        return 0;
    }

    public String toString()
    {
        // A fresh object prints as SignalingResult(resultCode:0, signalingData:null); the code is
        // printed even when unset.
        StringBuffer sb = new StringBuffer("SignalingResult(");
        boolean first = true;

        sb.append("resultCode:");
        sb.append(resultCode);
        first = false;
        if (!first) sb.append(", ");
        sb.append("signalingData:");
        if (signalingData == null)
        {
            sb.append("null");
        }
        else
        {
            sb.append(signalingData);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }

    // Performs no checks, so any field state passes.
    public void validate() throws TException
    {
    }

}
