/*
 * Holds a Thrift-style data record with three strings (sessionId, id, clientDisplayName) and three
 * primitives (isLive, startTime, clientType). A string counts as present when it is non-null,
 * while each primitive's presence is kept in a private boolean vector. Primitive setters raise
 * their flag, the unset methods and clear lower it, and the copy constructor copies the flags
 * along with the values. equals, hashCode, compareTo and toString all walk the fields in
 * declaration order, but only compareTo reads the primitive flags; the other three use the
 * primitive values as they stand.
 */
package com.amazon.frank.devicecontrol.rpc;

import org.apache.thrift.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

public class OngoingStreamingItem  {
    /**
     * These are slot indexes into __isset_vector, and they must stay within 0..2 to match the
     * array length of 3 allocated in the constructors.
     */
    private static final int __ISLIVE_ISSET_ID = 0;
    private static final int __STARTTIME_ISSET_ID = 1;
    private static final int __CLIENTTYPE_ISSET_ID = 2;
    /**
     * isSetIndex ties this field to its slot in __isset_vector; field number 2 comes after
     * sessionId's 1 even though isLive is declared first.
     */
    @TFieldMetadata(isSetIndex = __ISLIVE_ISSET_ID, id = 2)
    public boolean isLive;
    @TFieldMetadata(id = 1)
    public String sessionId;
    @TFieldMetadata(id = 3)
    public String id;
    @TFieldMetadata(isSetIndex = __STARTTIME_ISSET_ID, id = 4)
    public long startTime;
    @TFieldMetadata(isSetIndex = __CLIENTTYPE_ISSET_ID, id = 5)
    public int clientType;
    @TFieldMetadata(id = 6)
    public String clientDisplayName;
    /**
     * These are presence flags for the three primitives, which cannot be null; without this
     * vector, a primitive holding 0 could not be told apart from one that was never set.
     */
    private boolean[] __isset_vector;

    public OngoingStreamingItem() {
        // All three flags start false, so a default-built item reports isLive, startTime and
        // clientType as unset while they hold false, 0 and 0.
        this.__isset_vector = new boolean[3];
    }

    /**
     * All three primitives are marked set, but each string argument counts as present only if it
     * is non-null, so passing null for sessionId leaves isSetSessionId false.
     */
    public OngoingStreamingItem(String sessionId, boolean isLive, String id, long startTime, int clientType, String clientDisplayName) {
        // Delegating to this() allocates __isset_vector before the flag writes below, which would
        // otherwise hit a null array.
        this();
        this.sessionId = sessionId;
        this.isLive = isLive;
        this.__isset_vector[__ISLIVE_ISSET_ID] = true;
        this.id = id;
        this.startTime = startTime;
        this.__isset_vector[__STARTTIME_ISSET_ID] = true;
        this.clientType = clientType;
        this.__isset_vector[__CLIENTTYPE_ISSET_ID] = true;
        this.clientDisplayName = clientDisplayName;
    }

    public OngoingStreamingItem(OngoingStreamingItem ongoingStreamingItem) {
        // A fresh vector receives a copy of the flags, so later set or unset calls on the copy
        // leave the source's flags untouched.
        this.__isset_vector = new boolean[3];
        System.arraycopy(ongoingStreamingItem.__isset_vector, 0, this.__isset_vector, 0, ongoingStreamingItem.__isset_vector.length);
        // Strings are shared by reference, which is enough for a deep copy because String is
        // immutable; the null checks only skip assigning a null the field already holds.
        if (ongoingStreamingItem.sessionId != null) {
            this.sessionId = ongoingStreamingItem.sessionId;
        }
        this.isLive = ongoingStreamingItem.isLive;
        if (ongoingStreamingItem.id != null) {
            this.id = ongoingStreamingItem.id;
        }
        this.startTime = ongoingStreamingItem.startTime;
        this.clientType = ongoingStreamingItem.clientType;
        if (ongoingStreamingItem.clientDisplayName != null) {
            this.clientDisplayName = ongoingStreamingItem.clientDisplayName;
        }
    }

    public OngoingStreamingItem deepCopy() {
        return new OngoingStreamingItem(this);
    }

    /**
     * Every field returns to its default-constructed state (strings null, flags false, primitives
     * zero), so equals then treats the item like new OngoingStreamingItem().
     */
    public void clear() {
        this.sessionId = null;
        setIsLiveIsSet(false);
        this.isLive = false;
        this.id = null;
        setStartTimeIsSet(false);
        this.startTime = 0;
        setClientTypeIsSet(false);
        this.clientType = 0;
        this.clientDisplayName = null;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void unsetSessionId() {
        this.sessionId = null;
    }

    public boolean isSetSessionId() {
        return this.sessionId != null;
    }

    /**
     * Passing true does nothing, because a string's presence is its non-null value; only false has
     * an effect, and it clears the field.
     */
    public void setSessionIdIsSet(boolean value) {
        if (!value) {
            this.sessionId = null;
        }
    }

    public boolean isIsLive() {
        return this.isLive;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
        this.__isset_vector[__ISLIVE_ISSET_ID] = true;
    }

    /**
     * Only the flag drops; isLive keeps its value, so isIsLive can still return true, and equals,
     * hashCode and toString still see it.
     */
    public void unsetIsLive() {
        this.__isset_vector[__ISLIVE_ISSET_ID] = false;
    }

    public boolean isSetIsLive() {
        return this.__isset_vector[__ISLIVE_ISSET_ID];
    }

    public void setIsLiveIsSet(boolean value) {
        this.__isset_vector[__ISLIVE_ISSET_ID] = value;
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

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        this.__isset_vector[__STARTTIME_ISSET_ID] = true;
    }

    /**
     * As with unsetIsLive, the stored startTime is kept and only the flag is lowered.
     */
    public void unsetStartTime() {
        this.__isset_vector[__STARTTIME_ISSET_ID] = false;
    }

    public boolean isSetStartTime() {
        return this.__isset_vector[__STARTTIME_ISSET_ID];
    }

    public void setStartTimeIsSet(boolean value) {
        this.__isset_vector[__STARTTIME_ISSET_ID] = value;
    }

    public int getClientType() {
        return this.clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
        this.__isset_vector[__CLIENTTYPE_ISSET_ID] = true;
    }

    public void unsetClientType() {
        this.__isset_vector[__CLIENTTYPE_ISSET_ID] = false;
    }

    public boolean isSetClientType() {
        return this.__isset_vector[__CLIENTTYPE_ISSET_ID];
    }

    public void setClientTypeIsSet(boolean value) {
        this.__isset_vector[__CLIENTTYPE_ISSET_ID] = value;
    }

    public String getClientDisplayName() {
        return this.clientDisplayName;
    }

    public void setClientDisplayName(String clientDisplayName) {
        this.clientDisplayName = clientDisplayName;
    }

    public void unsetClientDisplayName() {
        this.clientDisplayName = null;
    }

    public boolean isSetClientDisplayName() {
        return this.clientDisplayName != null;
    }

    public void setClientDisplayNameIsSet(boolean value) {
        if (!value) {
            this.clientDisplayName = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof OngoingStreamingItem)) {
            return false;
        }
        return equals((OngoingStreamingItem) obj);
    }

    /**
     * Strings must agree in presence and, when both are present, in content; primitives are
     * compared by value alone. So an item with startTime unset and 0 equals one with startTime set
     * to 0.
     */
    public boolean equals(OngoingStreamingItem ongoingStreamingItem) {
        if (ongoingStreamingItem == null) {
            return false;
        }
        boolean thisPresent = isSetSessionId();
        boolean thatPresent = ongoingStreamingItem.isSetSessionId();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent || !this.sessionId.equals(ongoingStreamingItem.sessionId)) {
                return false;
            }
        }
        boolean thisIsLive = this.isLive;
        boolean thatIsLive = ongoingStreamingItem.isLive;
        // If both are false they already agree, so this pair of checks amounts to comparing isLive
        // directly.
        if (thisIsLive || thatIsLive) {
            if (thisIsLive != thatIsLive) {
                return false;
            }
        }
        // thisPresent and thatPresent are reused here for id and below for clientDisplayName.
        thisPresent = isSetId();
        thatPresent = ongoingStreamingItem.isSetId();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent || !this.id.equals(ongoingStreamingItem.id)) {
                return false;
            }
        }
        long thisStartTime = this.startTime;
        long thatStartTime = ongoingStreamingItem.startTime;
        // The set flags are not consulted here, unlike in compareTo.
        if (thisStartTime != thatStartTime) {
            return false;
        }
        int thisClientType = this.clientType;
        int thatClientType = ongoingStreamingItem.clientType;
        if (thisClientType != thatClientType) {
            return false;
        }
        thisPresent = isSetClientDisplayName();
        thatPresent = ongoingStreamingItem.isSetClientDisplayName();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent || !this.clientDisplayName.equals(ongoingStreamingItem.clientDisplayName)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each string adds a presence flag and then its value when non-null, so null and "abc"
        // hash from different inputs. Each primitive adds a constant true and then its value,
        // matching equals, which also ignores the primitive flags.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        boolean present = this.sessionId != null;
        hashCodeBuilder.append(present);
        if (present) {
            hashCodeBuilder.append(this.sessionId);
        }
        hashCodeBuilder.append(true);
        hashCodeBuilder.append(this.isLive);
        present = this.id != null;
        hashCodeBuilder.append(present);
        if (present) {
            hashCodeBuilder.append(this.id);
        }
        hashCodeBuilder.append(true);
        hashCodeBuilder.append(this.startTime);
        hashCodeBuilder.append(true);
        hashCodeBuilder.append(this.clientType);
        present = this.clientDisplayName != null;
        hashCodeBuilder.append(present);
        if (present) {
            hashCodeBuilder.append(this.clientDisplayName);
        }
        return hashCodeBuilder.toHashCode();
    }

    /**
     * When the classes differ, their names decide the order; otherwise the fields are compared in
     * declaration order, presence first (absent sorts before present) and then the value. obj must
     * not be null, since obj.getClass() is called on it. Example: with startTime unset and 0 on
     * one item and set to 0 on the other, equals returns true, but compareTo orders the unset one
     * first.
     */
    public int compareTo(Object obj) {
        int compareTo;
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        OngoingStreamingItem ongoingStreamingItem = (OngoingStreamingItem) obj;
        compareTo = TBaseHelper.compareTo(this.sessionId != null, ongoingStreamingItem.sessionId != null);
        if (compareTo != 0) {
            return compareTo;
        }
        // Presence has already matched at this point, so a non-null this.sessionId means the
        // other's is non-null too.
        if (this.sessionId != null && (compareTo = TBaseHelper.compareTo(this.sessionId, ongoingStreamingItem.sessionId)) != 0) {
            return compareTo;
        }
        compareTo = TBaseHelper.compareTo(this.__isset_vector[__ISLIVE_ISSET_ID], ongoingStreamingItem.__isset_vector[__ISLIVE_ISSET_ID]);
        if (compareTo != 0) {
            return compareTo;
        }
        // The value is compared only when both flags are set; with both unset, differing isLive
        // values do not affect the order.
        if (this.__isset_vector[__ISLIVE_ISSET_ID] && (compareTo = TBaseHelper.compareTo(this.isLive, ongoingStreamingItem.isLive)) != 0) {
            return compareTo;
        }
        compareTo = TBaseHelper.compareTo(this.id != null, ongoingStreamingItem.id != null);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.id != null && (compareTo = TBaseHelper.compareTo(this.id, ongoingStreamingItem.id)) != 0) {
            return compareTo;
        }
        compareTo = TBaseHelper.compareTo(this.__isset_vector[__STARTTIME_ISSET_ID], ongoingStreamingItem.__isset_vector[__STARTTIME_ISSET_ID]);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.__isset_vector[__STARTTIME_ISSET_ID] && (compareTo = TBaseHelper.compareTo(this.startTime, ongoingStreamingItem.startTime)) != 0) {
            return compareTo;
        }
        compareTo = TBaseHelper.compareTo(this.__isset_vector[__CLIENTTYPE_ISSET_ID], ongoingStreamingItem.__isset_vector[__CLIENTTYPE_ISSET_ID]);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.__isset_vector[__CLIENTTYPE_ISSET_ID] && (compareTo = TBaseHelper.compareTo(this.clientType, ongoingStreamingItem.clientType)) != 0) {
            return compareTo;
        }
        compareTo = TBaseHelper.compareTo(this.clientDisplayName != null, ongoingStreamingItem.clientDisplayName != null);
        if (compareTo != 0) {
            return compareTo;
        }
        if (this.clientDisplayName != null && (compareTo = TBaseHelper.compareTo(this.clientDisplayName, ongoingStreamingItem.clientDisplayName)) != 0) {
            return compareTo;
        }
        return 0;
    }

    @Override
    public String toString() {
        // Primitives are printed whatever their flags say, so an unset startTime shows its stored
        // value, for example 0 on a default-built item.
        StringBuffer stringBuffer = new StringBuffer("OngoingStreamingItem(");
        stringBuffer.append("sessionId:");
        if (this.sessionId == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.sessionId);
        }
        stringBuffer.append(", ");
        stringBuffer.append("isLive:");
        stringBuffer.append(this.isLive);
        stringBuffer.append(", ");
        stringBuffer.append("id:");
        if (this.id == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.id);
        }
        stringBuffer.append(", ");
        stringBuffer.append("startTime:");
        stringBuffer.append(this.startTime);
        stringBuffer.append(", ");
        stringBuffer.append("clientType:");
        stringBuffer.append(this.clientType);
        stringBuffer.append(", ");
        stringBuffer.append("clientDisplayName:");
        if (this.clientDisplayName == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.clientDisplayName);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    /**
     * It performs no checks and never throws, so no field is required.
     */
    public void validate() throws TException {
    }
}
