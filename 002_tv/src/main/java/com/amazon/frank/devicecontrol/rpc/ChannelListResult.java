/*
 * Pairs an int result code with one nested ChannelList, using the same record form as the other
 * result types. Whether resultCode was assigned is tracked in a one-slot boolean array, because an
 * int has no null. The channel list counts as present when it is non-null. Copying, equality,
 * hashing and ordering of the nested list are handed to ChannelList's copy constructor, equals,
 * hashCode and compareTo.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class ChannelListResult {
    
    @TFieldMetadata(id=1,isSetIndex=0)
    public int resultCode;
    
    @TFieldMetadata(id=2)
    public ChannelList channelList;
    private static final int __RESULTCODE_ISSET_ID = 0;
    
    /**
     * Slot 0 is the resultCode flag, and it starts false.
     */
    private boolean[] __isset_vector = new boolean[1];
    
    public ChannelListResult() {
    }
    
    /**
     * Marks resultCode as set, including for 0; the ChannelList is kept by reference.
     */
    public ChannelListResult(int resultCode, ChannelList channelList) {
        this();
        this.resultCode = resultCode;
        __isset_vector[__RESULTCODE_ISSET_ID] = true;
        this.channelList = channelList;
    }
    
    
    /**
     * Performs a deep copy on <i>other</i>.
     */
    public ChannelListResult(ChannelListResult other) {
        // The flag is copied with the value, so an unset code stays unset in the copy.
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
        this.resultCode = other.resultCode;
        if (other.channelList != null) {
            // Deep copy through ChannelList's copy constructor, which also rebuilds each
            // ChannelMetadata element.
            this.channelList = new ChannelList(other.channelList);
        }
    }
    
    
    public ChannelListResult deepCopy() {
        return new ChannelListResult(this);
    }
    
    
    /**
     * Matches a freshly constructed object: flag false, code 0 and list null.
     */
    public void clear() {
        setResultCodeIsSet(false);
        this.resultCode = 0;
        this.channelList = null;
    }
    
    
    public int getResultCode() {
        return this.resultCode;
    }
    
    
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        __isset_vector[__RESULTCODE_ISSET_ID] = true;
    }
    
    
    /**
     * Leaves the value in place; only the result of isSetResultCode changes.
     */
    public void unsetResultCode() {
        __isset_vector[__RESULTCODE_ISSET_ID] = false;
    }
    
    // Returns true if field resultCode is set
    public boolean isSetResultCode() {
        return __isset_vector[__RESULTCODE_ISSET_ID];
    }
    
    public void setResultCodeIsSet(boolean value) {
        __isset_vector[__RESULTCODE_ISSET_ID] = value;
    }
    
    
    /**
     * Return the channel list.
     */
    public ChannelList getChannelList() {
        return this.channelList;
    }
    
    
    public void setChannelList(ChannelList channelList) {
        this.channelList = channelList;
    }
    
    
    public void unsetChannelList() {
        this.channelList = null;
    }
    
    // Returns true if field channelList is set (has been assigned a value) and false otherwise
    public boolean isSetChannelList() {
        return this.channelList != null;
    }
    
    /**
     * Only false has an effect, dropping the list; true cannot create one.
     */
    public void setChannelListIsSet(boolean value) {
        if (!value) {
            this.channelList = null;
        }
    }
    
    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof ChannelListResult)
            return this.equals((ChannelListResult)that);
        return false;
    }
    
    
    /**
     * resultCode is compared by value alone, and its set flag plays no part. channelList must be
     * null on both sides, or non-null on both and equal by ChannelList.equals.
     */
    public boolean equals(ChannelListResult that) {
        if (that == null)
            return false;
        
        boolean this_present_resultCode = true;
        boolean that_present_resultCode = true;
        if (this_present_resultCode || that_present_resultCode) {
            if (!(this_present_resultCode && that_present_resultCode))
                return false;
            if (this.resultCode != that.resultCode)
                return false;
        }
        
        boolean this_present_channelList = this.channelList != null;
        boolean that_present_channelList = that.channelList != null;
        if (this_present_channelList || that_present_channelList) {
            if (!(this_present_channelList && that_present_channelList))
                return false;
            if (!this.channelList.equals(that.channelList))
                return false;
        }
        
        return true;
    }
    
    
    @Override
    public int hashCode() {
        // The presence of resultCode is fixed at true, just as in equals, so the hash depends only
        // on the value and the nested list.
        HashCodeBuilder builder = new HashCodeBuilder();
        
        boolean present_resultCode = true;
        builder.append(present_resultCode);
        if (present_resultCode)
            builder.append(resultCode);
        
        boolean present_channelList = this.channelList != null;
        builder.append(present_channelList);
        if (present_channelList)
            builder.append(this.channelList);
        
        
        return builder.toHashCode();
    }
    
    
    /**
     * otherObject must be non-null. Other classes are ordered by class name. Within this class,
     * the order is decided by the resultCode flag (unset sorts first), then the code if set, then
     * list presence, then ChannelList.compareTo.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        
        ChannelListResult other = (ChannelListResult)otherObject;
        int lastComparison = 0;
        
        
        lastComparison = TBaseHelper.compareTo(__isset_vector[__RESULTCODE_ISSET_ID], other.__isset_vector[__RESULTCODE_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (__isset_vector[__RESULTCODE_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.resultCode, other.resultCode);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetChannelList(), other.isSetChannelList());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.channelList != null) {
            // other.channelList is non-null here, because the presence comparison just above
            // returns on any mismatch.
            lastComparison = this.channelList.compareTo(other.channelList);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        
        return 0;
    }
    
    
    /**
     * No field is required, so this never throws.
     */
    public void validate() throws TException {
    }
    
    
    /**
     * A default object prints "ChannelListResult(resultCode:0, channelList:null)"; a present list
     * is printed through ChannelList.toString.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("ChannelListResult(");
        boolean first = true;
        
        sb.append("resultCode:");
        sb.append(this.resultCode);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("channelList:");
        if (this.channelList == null) {
            sb.append("null");
        } else {
            sb.append(this.channelList);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }
    
}
