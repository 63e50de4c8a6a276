/*
 * Holds two lists of LShortcut entries, one to add and one to remove, and converts them to and
 * from Thrift protocols. The read and write methods pick a codec from the static schemes map by
 * the protocol's scheme class: the standard codec tags each field with its id and type, while the
 * tuple codec writes the fields by position. Both lists are required, and the standard codec calls
 * validate after reading and before writing. A field counts as present exactly when its list
 * reference is non-null, so the setters, unset methods, isSet and clear all work on those two
 * references. Java serialization goes through the same codec over the compact protocol.
 */
package com.amazon.storm.lightning.services.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class LFavoritesChange implements org.apache.thrift.TBase<LFavoritesChange, LFavoritesChange._Fields>, java.io.Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("LFavoritesChange");

  /**
   * Field ids 1 and 2 here must match the ids in _Fields and the case labels in the standard
   * reader, because the wire format identifies fields by id, not by name.
   */
  private static final TField ADD_LIST_FIELD_DESC = new TField("addList", org.apache.thrift.protocol.TType.LIST, (short)1);
  private static final TField REMOVE_LIST_FIELD_DESC = new TField("removeList", org.apache.thrift.protocol.TType.LIST, (short)2);

  /**
   * Keyed by the scheme class a protocol reports, so read and write can look up a factory and get
   * a codec without branching on the protocol type.
   */
  private static final Map<Class<? extends org.apache.thrift.scheme.IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends org.apache.thrift.scheme.IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new LFavoritesChangeStandardSchemeFactory());
    schemes.put(TupleScheme.class, new LFavoritesChangeTupleSchemeFactory());
  }

  public List<LShortcut> addList; // required
  public List<LShortcut> removeList; // required

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    ADD_LIST((short)1, "addList"),
    REMOVE_LIST((short)2, "removeList");

    /**
     * Filled once in the static block below from every constant, so findByName is a single map
     * lookup; an unknown name returns null.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Only ids 1 and 2 are known; any other id returns null, which lets callers skip fields from
      // a newer or different schema.
      switch(fieldId) {
        case 1: // ADD_LIST
          return ADD_LIST;
        case 2: // REMOVE_LIST
          return REMOVE_LIST;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Same lookup as findByThriftId, but an unknown id such as 7 throws IllegalArgumentException
      // instead of returning null.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  /**
   * Describes both fields as required lists of LShortcut structs; the map is made unmodifiable and
   * registered under this class so generic Thrift metadata lookups can find it.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.ADD_LIST, new FieldMetaData("addList", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.ListMetaData(org.apache.thrift.protocol.TType.LIST, 
            new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, LShortcut.class))));
    tmpMap.put(_Fields.REMOVE_LIST, new FieldMetaData("removeList", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.ListMetaData(org.apache.thrift.protocol.TType.LIST, 
            new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, LShortcut.class))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(LFavoritesChange.class, metaDataMap);
  }

  public LFavoritesChange() {
  }

  /**
   * Stores the given list references as they are, so later changes to those lists show through
   * this object; null arguments leave the fields unset.
   */
  public LFavoritesChange(
    List<LShortcut> addList,
    List<LShortcut> removeList)
  {
    this();
    this.addList = addList;
    this.removeList = removeList;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LFavoritesChange(LFavoritesChange other) {
    // Each list is rebuilt element by element with the LShortcut copy constructor, so the copy
    // shares no list or element with other; an unset list in other stays null here.
    if (other.isSetAddList()) {
      List<LShortcut> __this__addList = new ArrayList<LShortcut>();
      for (LShortcut other_element : other.addList) {
        __this__addList.add(new LShortcut(other_element));
      }
      this.addList = __this__addList;
    }
    if (other.isSetRemoveList()) {
      List<LShortcut> __this__removeList = new ArrayList<LShortcut>();
      for (LShortcut other_element : other.removeList) {
        __this__removeList.add(new LShortcut(other_element));
      }
      this.removeList = __this__removeList;
    }
  }

  public LFavoritesChange deepCopy() {
    return new LFavoritesChange(this);
  }

  /**
   * Unsets both fields, which makes the object fail validate until both lists are assigned again.
   */
  public void clear() {
    this.addList = null;
    this.removeList = null;
  }

  public int getAddListSize() {
    // An unset list reports size 0, the same as an empty list, so use isSetAddList to tell the two
    // apart.
    return (this.addList == null) ? 0 : this.addList.size();
  }

  public java.util.Iterator<LShortcut> getAddListIterator() {
    // Returns null rather than an empty iterator when the list is unset, so callers must check
    // before iterating.
    return (this.addList == null) ? null : this.addList.iterator();
  }

  public void addToAddList(LShortcut elem) {
    // Creates the list lazily, so adding to an unset field also marks it set.
    if (this.addList == null) {
      this.addList = new ArrayList<LShortcut>();
    }
    this.addList.add(elem);
  }

  public List<LShortcut> getAddList() {
    return this.addList;
  }

  public LFavoritesChange setAddList(List<LShortcut> addList) {
    this.addList = addList;
    return this;
  }

  public void unsetAddList() {
    this.addList = null;
  }

  /** Returns true if field addList is set (has been assigned a value) and false otherwise */
  public boolean isSetAddList() {
    return this.addList != null;
  }

  /**
   * Only false has an effect: it drops the list. Passing true changes nothing, because presence
   * comes from the reference being non-null.
   */
  public void setAddListIsSet(boolean value) {
    if (!value) {
      this.addList = null;
    }
  }

  public int getRemoveListSize() {
    return (this.removeList == null) ? 0 : this.removeList.size();
  }

  public java.util.Iterator<LShortcut> getRemoveListIterator() {
    return (this.removeList == null) ? null : this.removeList.iterator();
  }

  public void addToRemoveList(LShortcut elem) {
    // Creates the list lazily, so adding to an unset field also marks it set.
    if (this.removeList == null) {
      this.removeList = new ArrayList<LShortcut>();
    }
    this.removeList.add(elem);
  }

  public List<LShortcut> getRemoveList() {
    return this.removeList;
  }

  public LFavoritesChange setRemoveList(List<LShortcut> removeList) {
    this.removeList = removeList;
    return this;
  }

  public void unsetRemoveList() {
    this.removeList = null;
  }

  /** Returns true if field removeList is set (has been assigned a value) and false otherwise */
  public boolean isSetRemoveList() {
    return this.removeList != null;
  }

  /**
   * Only false has an effect; true leaves the field as it is, because presence comes from the
   * reference being non-null.
   */
  public void setRemoveListIsSet(boolean value) {
    if (!value) {
      this.removeList = null;
    }
  }

  /**
   * A null value unsets the field; any other value is cast unchecked to a list of LShortcut, so a
   * wrong type only fails later, when the list is used.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case ADD_LIST:
      if (value == null) {
        unsetAddList();
      } else {
        setAddList((List<LShortcut>)value);
      }
      break;

    case REMOVE_LIST:
      if (value == null) {
        unsetRemoveList();
      } else {
        setRemoveList((List<LShortcut>)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case ADD_LIST:
      return getAddList();

    case REMOVE_LIST:
      return getRemoveList();

    }
    // Reached only if a new _Fields constant is added without a matching case.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected with IllegalArgumentException, because switching on a null enum
    // would otherwise throw a less clear NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case ADD_LIST:
      return isSetAddList();
    case REMOVE_LIST:
      return isSetRemoveList();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LFavoritesChange)
      return this.equals((LFavoritesChange)that);
    return false;
  }

  /**
   * Two unset lists count as equal, and one set with one unset do not; two set lists are compared
   * with List.equals, which depends on element order.
   */
  public boolean equals(LFavoritesChange that) {
    if (that == null)
      return false;

    boolean this_present_addList = true && this.isSetAddList();
    boolean that_present_addList = true && that.isSetAddList();
    if (this_present_addList || that_present_addList) {
      if (!(this_present_addList && that_present_addList))
        return false;
      if (!this.addList.equals(that.addList))
        return false;
    }

    boolean this_present_removeList = true && this.isSetRemoveList();
    boolean that_present_removeList = true && that.isSetRemoveList();
    if (this_present_removeList || that_present_removeList) {
      if (!(this_present_removeList && that_present_removeList))
        return false;
      if (!this.removeList.equals(that.removeList))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public int compareTo(LFavoritesChange other) {
    // Objects of different classes are ordered by class name before any field is looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean ordering puts false before true, so an object with addList unset sorts before one
    // with it set; for example, null against [x] gives -1.
    lastComparison = Boolean.valueOf(isSetAddList()).compareTo(other.isSetAddList());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAddList()) {
      // Only reached when both lists are set, since the presence check above has already returned
      // otherwise.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.addList, other.addList);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRemoveList()).compareTo(other.isSetRemoveList());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRemoveList()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.removeList, other.removeList);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    // Uses the codec matching the protocol: a tuple protocol gets the positional reader, others
    // the field-tagged one.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("LFavoritesChange(");
    boolean first = true;

    sb.append("addList:");
    if (this.addList == null) {
      sb.append("null");
    } else {
      sb.append(this.addList);
    }
    first = false;
    // The check always passes, because first is set false on the line before, so the separator is
    // always written.
    if (!first) sb.append(", ");
    sb.append("removeList:");
    if (this.removeList == null) {
      sb.append("null");
    } else {
      sb.append(this.removeList);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Both lists are required, so a missing one throws TProtocolException with the struct's text in
   * the message; an empty list passes.
   */
  public void validate() throws org.apache.thrift.TException {
    // check for required fields
    if (addList == null) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'addList' was not present! Struct: " + toString());
    }
    if (removeList == null) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'removeList' was not present! Struct: " + toString());
    }
  }

  /**
   * Java serialization writes the struct through the compact protocol, so the stream holds Thrift
   * bytes and any TException becomes an IOException.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * The mirror of writeObject: it fills this object from compact-protocol bytes, so it only
   * accepts streams that writeObject produced.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class LFavoritesChangeStandardSchemeFactory implements SchemeFactory {
    public LFavoritesChangeStandardScheme getScheme() {
      return new LFavoritesChangeStandardScheme();
    }
  }

  private static class LFavoritesChangeStandardScheme extends org.apache.thrift.scheme.StandardScheme<LFavoritesChange> {

    /**
     * Reads field headers until STOP, so the fields may arrive in any order, and unknown ids or a
     * wrong wire type are skipped rather than failing.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot, LFavoritesChange struct) throws org.apache.thrift.TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // ADD_LIST
            if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
              {
                TList _list4 = iprot.readListBegin();
                // The list is replaced rather than appended to, so if id 1 appears twice, the
                // second list wins.
                struct.addList = new ArrayList<LShortcut>(_list4.size);
                for (int _i5 = 0; _i5 < _list4.size; ++_i5)
                {
                  LShortcut _elem6;
                  _elem6 = new LShortcut();
                  _elem6.read(iprot);
                  struct.addList.add(_elem6);
                }
                iprot.readListEnd();
              }
              // The list assigned above already marks the field as set, so this call changes
              // nothing.
              struct.setAddListIsSet(true);
            } else { 
              // A field with id 1 but a non-list type is skipped, which leaves addList unset, so
              // validate then throws unless the field arrives correctly later.
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // REMOVE_LIST
            if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
              {
                TList _list7 = iprot.readListBegin();
                // Sized from the count in the list header; each element is a whole LShortcut read
                // from the same protocol.
                struct.removeList = new ArrayList<LShortcut>(_list7.size);
                for (int _i8 = 0; _i8 < _list7.size; ++_i8)
                {
                  LShortcut _elem9;
                  _elem9 = new LShortcut();
                  _elem9.read(iprot);
                  struct.removeList.add(_elem9);
                }
                iprot.readListEnd();
              }
              struct.setRemoveListIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs after STOP, so input that lacks either list fails here even though every field it did
      // contain was read.
      struct.validate();
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot, LFavoritesChange struct) throws org.apache.thrift.TException {
      // Checked before anything is written, so output is never produced for an object missing a
      // required list.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.addList != null) {
        oprot.writeFieldBegin(ADD_LIST_FIELD_DESC);
        {
          // The header records STRUCT as the element type and the element count, which the reader
          // uses to know how many LShortcut values follow.
          oprot.writeListBegin(new TList(org.apache.thrift.protocol.TType.STRUCT, struct.addList.size()));
          for (LShortcut _iter10 : struct.addList)
          {
            _iter10.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      if (struct.removeList != null) {
        oprot.writeFieldBegin(REMOVE_LIST_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(org.apache.thrift.protocol.TType.STRUCT, struct.removeList.size()));
          for (LShortcut _iter11 : struct.removeList)
          {
            _iter11.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      // The STOP marker ends the reader's loop in the standard codec's read.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class LFavoritesChangeTupleSchemeFactory implements SchemeFactory {
    public LFavoritesChangeTupleScheme getScheme() {
      return new LFavoritesChangeTupleScheme();
    }
  }

  private static class LFavoritesChangeTupleScheme extends TupleScheme<LFavoritesChange> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, LFavoritesChange struct) throws org.apache.thrift.TException {
      // The cast assumes the tuple codec is only used with a TTupleProtocol, which is how the
      // schemes map selects it.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      {
        // The tuple form has no field ids or presence bits: it writes the count, then the
        // elements, for addList and then for removeList, and the reader depends on that order.
        oprot.writeI32(struct.addList.size());
        for (LShortcut _iter12 : struct.addList)
        {
          _iter12.write(oprot);
        }
      }
      {
        oprot.writeI32(struct.removeList.size());
        for (LShortcut _iter13 : struct.removeList)
        {
          _iter13.write(oprot);
        }
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, LFavoritesChange struct) throws org.apache.thrift.TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      {
        // Reads a bare count in place of a list header; for example, a count of 2 means exactly
        // two LShortcut values follow before the removeList count.
        TList _list14 = new TList(org.apache.thrift.protocol.TType.STRUCT, iprot.readI32());
        struct.addList = new ArrayList<LShortcut>(_list14.size);
        for (int _i15 = 0; _i15 < _list14.size; ++_i15)
        {
          LShortcut _elem16;
          _elem16 = new LShortcut();
          _elem16.read(iprot);
          struct.addList.add(_elem16);
        }
      }
      // Both lists are always filled by this reader, so after a tuple read an empty list shows as
      // set and empty, never null.
      struct.setAddListIsSet(true);
      {
        TList _list17 = new TList(org.apache.thrift.protocol.TType.STRUCT, iprot.readI32());
        struct.removeList = new ArrayList<LShortcut>(_list17.size);
        for (int _i18 = 0; _i18 < _list17.size; ++_i18)
        {
          LShortcut _elem19;
          _elem19 = new LShortcut();
          _elem19.read(iprot);
          struct.removeList.add(_elem19);
        }
      }
      struct.setRemoveListIsSet(true);
    }
  }

}
