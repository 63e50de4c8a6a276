/*
 * Holds a version string and a list of ChannelMetadata entries as a Thrift-style record with field
 * ids 1 and 2. Both fields are objects, so each counts as set exactly when it is non-null, and no
 * flag array is needed. Setters and unset methods just assign or null the fields. equals,
 * hashCode, compareTo and toString walk version first and then channelMetadata. ChannelListResult
 * relies on this class's copy constructor, equals, hashCode, compareTo and toString for its nested
 * list.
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
 * Describes a list of channels.
 */
public class ChannelList {
    
    @TFieldMetadata(id=1)
    public String version;
    
    @TFieldMetadata(id=2)
    public List<ChannelMetadata> channelMetadata;
    
    public ChannelList() {}
    
    /**
     * Both arguments are stored by reference; the list is not copied.
     */
    public ChannelList(String version, List<ChannelMetadata> channelMetadata) {
        this();
        this.version = version;
        this.channelMetadata = channelMetadata;
    }
    
    
    /**
     * Performs a deep copy on <i>other</i>.
     */
    public ChannelList(ChannelList other) {
        // The String is shared rather than copied, which is enough because Java strings are
        // immutable.
        if (other.version != null) {
            this.version = other.version;
        }
        if (other.channelMetadata != null) {
            // Elements are rebuilt through the ChannelMetadata copy constructor. The new list is
            // always an ArrayList, whatever list type the source used.
            List<ChannelMetadata> __this__channelMetadata = new ArrayList<ChannelMetadata>();
            for (ChannelMetadata other_element : other.channelMetadata) {
                __this__channelMetadata.add(new ChannelMetadata(other_element));
            }
            this.channelMetadata = __this__channelMetadata;
        }
    }
    
    
    public ChannelList deepCopy() {
        return new ChannelList(this);
    }
    
    
    public void clear() {
        this.version = null;
        this.channelMetadata = null;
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
    
    // Returns true if field version is set (has been assigned a value) and false otherwise
    public boolean isSetVersion() {
        return this.version != null;
    }
    
    /**
     * true is a no-op because presence just means non-null; false sets version to null.
     */
    public void setVersionIsSet(boolean value) {
        if (!value) {
            this.version = null;
        }
    }
    
    public int getChannelMetadataSize() {
        return (this.channelMetadata == null) ? 0 : this.channelMetadata.size();
    }
    
    /**
     * Yields null, not an empty iterator, when there is no list; getChannelMetadataSize reports 0
     * in the same case.
     */
    public Iterator<ChannelMetadata> getChannelMetadataIterator() {
        return (this.channelMetadata == null) ? null : this.channelMetadata.iterator();
    }
    
    /**
     * Creates the list lazily, so the first add also makes isSetChannelMetadata return true.
     */
    public void addToChannelMetadata(ChannelMetadata elem) {
        if (this.channelMetadata == null) {
            this.channelMetadata = new ArrayList<ChannelMetadata>();
        }
        this.channelMetadata.add(elem);
    }
    
    
    /**
     * Return the metadata of the listed channels.
     */
    public List<ChannelMetadata> getChannelMetadata() {
        return this.channelMetadata;
    }
    
    
    public void setChannelMetadata(List<ChannelMetadata> channelMetadata) {
        this.channelMetadata = channelMetadata;
    }
    
    
    public void unsetChannelMetadata() {
        this.channelMetadata = null;
    }
    
    // Returns true if field channelMetadata is set (has been assigned a value) and false otherwise
    public boolean isSetChannelMetadata() {
        return this.channelMetadata != null;
    }
    
    public void setChannelMetadataIsSet(boolean value) {
        if (!value) {
            this.channelMetadata = null;
        }
    }
    
    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof ChannelList)
            return this.equals((ChannelList)that);
        return false;
    }
    
    
    /**
     * A field that is null on one side and non-null on the other makes the objects unequal. For
     * example, a null version differs from an empty string, and a null list differs from an empty
     * one. Present values are compared with String.equals and List.equals.
     */
    public boolean equals(ChannelList that) {
        if (that == null)
            return false;
        
        boolean this_present_version = this.version != null;
        boolean that_present_version = that.version != null;
        if (this_present_version || that_present_version) {
            if (!(this_present_version && that_present_version))
                return false;
            if (!this.version.equals(that.version))
                return false;
        }
        
        boolean this_present_channelMetadata = this.channelMetadata != null;
        boolean that_present_channelMetadata = that.channelMetadata != null;
        if (this_present_channelMetadata || that_present_channelMetadata) {
            if (!(this_present_channelMetadata && that_present_channelMetadata))
                return false;
            if (!this.channelMetadata.equals(that.channelMetadata))
                return false;
        }
        
        return true;
    }
    
    
    @Override
    public int hashCode() {
        // Presence flags are appended before each value, so null and present fields contribute
        // differently and objects that equals matches hash alike.
        HashCodeBuilder builder = new HashCodeBuilder();
        
        boolean present_version = this.version != null;
        builder.append(present_version);
        if (present_version)
            builder.append(this.version);
        
        boolean present_channelMetadata = this.channelMetadata != null;
        builder.append(present_channelMetadata);
        if (present_channelMetadata)
            builder.append(this.channelMetadata);
        
        
        return builder.toHashCode();
    }
    
    
    /**
     * otherObject must be non-null. Different classes are ordered by class name. Otherwise,
     * version presence is compared first, then the versions, then list presence, then the lists;
     * the first non-zero result is returned, so two objects with both fields null compare as 0.
     */
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        
        ChannelList other = (ChannelList)otherObject;
        int lastComparison = 0;
        
        
        lastComparison = TBaseHelper.compareTo(isSetVersion(), other.isSetVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // If this point is reached with a non-null version, other.version is also non-null,
        // because a presence mismatch would have returned above.
        if (this.version != null) {
            lastComparison = TBaseHelper.compareTo(this.version, other.version);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(isSetChannelMetadata(), other.isSetChannelMetadata());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // The same reasoning applies here: the presence check just above guarantees that
        // other.channelMetadata is non-null whenever this list is.
        if (this.channelMetadata != null) {
            lastComparison = TBaseHelper.compareTo(this.channelMetadata, other.channelMetadata);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        
        return 0;
    }
    
    
    /**
     * Neither field is required, so this never throws.
     */
    public void validate() throws TException {
    }
    
    
    /**
     * Null fields print as "null", so an empty object prints "ChannelList(version:null,
     * channelMetadata:null)".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("ChannelList(");
        boolean first = true;
        
        sb.append("version:");
        if (this.version == null) {
            sb.append("null");
        } else {
            sb.append(this.version);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("channelMetadata:");
        if (this.channelMetadata == null) {
            sb.append("null");
        } else {
            sb.append(this.channelMetadata);
        }
        first = false;
        sb.append(")");
        return sb.toString();
    }
    
}
