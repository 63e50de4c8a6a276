/*
 * Carries a change to a favorites collection as two lists of LShortcut, one to add and one to
 * remove, and reads and writes itself with Apache Thrift. A list counts as set exactly when its
 * field is non-null. Reading and writing pick a scheme by the protocol's scheme class. The
 * field-tagged scheme validates that both lists are present after reading and before writing. The
 * tuple scheme writes two counted lists with no tags and assumes both lists are non-null. Java
 * serialization is routed through the Thrift compact protocol.
 */
package com.amazon.storm.lightning.services.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class LFavoritesChange
  implements TBase<LFavoritesChange, LFavoritesChange._Fields>, Serializable, Cloneable
{
  /**
   * These names and the field ids 1 and 2 are what the standard scheme writes on the wire. The ids
   * must agree with _Fields and with the cases in the standard read switch.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LFavoritesChange");

  private static final TField ADD_LIST_FIELD_DESC = new TField("addList", TType.LIST, (short)1);

  private static final TField REMOVE_LIST_FIELD_DESC = new TField("removeList", TType.LIST, (short)2);

  /**
   * Filled in the static block with one factory for StandardScheme and one for TupleScheme. read
   * and write look up the protocol's scheme class here.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
  /**
   * Public and directly writable. A null list means "unset", and validate rejects it.
   */
  public List<LShortcut> addList;
  public List<LShortcut> removeList;
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  public LFavoritesChange()
  {
  }

  public LFavoritesChange(List<LShortcut> addList, List<LShortcut> removeList)
  {
    this();
    this.addList = addList;
    this.removeList = removeList;
  }

  /**
   * Deep copy: each element is rebuilt through the LShortcut copy constructor into a new
   * ArrayList. A list that is unset in other stays null here.
   */
  public LFavoritesChange(LFavoritesChange other)
  {
    if (other.isSetAddList()) {
      List __this__addList = new ArrayList();
      for (LShortcut other_element : other.addList) {
        __this__addList.add(new LShortcut(other_element));
      }
      this.addList = __this__addList;
    }
    if (other.isSetRemoveList()) {
      List __this__removeList = new ArrayList();
      for (LShortcut other_element : other.removeList) {
        __this__removeList.add(new LShortcut(other_element));
      }
      this.removeList = __this__removeList;
    }
  }

  /**
   * Java serialization hook. It writes the struct with the Thrift compact protocol and wraps any
   * TException in an IOException.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(oos)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Mirror of writeObject. It fills this instance from the compact-protocol bytes, so a stream
   * missing either list fails through the reader's validation.
   */
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(ois)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  public LFavoritesChange deepCopy()
  {
    return new LFavoritesChange(this);
  }

  public void clear() {
    this.addList = null;
    this.removeList = null;
  }

  /**
   * Returns 0 both for an unset list and for an empty one. Use isSetAddList to tell them apart.
   */
  public int getAddListSize()
  {
    return this.addList == null ? 0 : this.addList.size();
  }

  /**
   * Returns null rather than an empty iterator when the list is unset, so callers must check
   * before iterating.
   */
  public Iterator<LShortcut> getAddListIterator() {
    return this.addList == null ? null : this.addList.iterator();
  }

  /**
   * Creates the list on first use, so adding an element also marks the field as set.
   */
  public void addToAddList(LShortcut elem) {
    if (this.addList == null) {
      this.addList = new ArrayList();
    }
    this.addList.add(elem);
  }

  public List<LShortcut> getAddList()
  {
    return this.addList;
  }

  public LFavoritesChange setAddList(List<LShortcut> addList) {
    this.addList = addList;
    return this;
  }

  public void unsetAddList() {
    this.addList = null;
  }

  public boolean isSetAddList()
  {
    return this.addList != null;
  }

  /**
   * Passing true does nothing, because set-ness is just a non-null list. Only false has an effect,
   * and it clears the list.
   */
  public void setAddListIsSet(boolean value) {
    if (!value)
      this.addList = null;
  }

  public int getRemoveListSize()
  {
    return this.removeList == null ? 0 : this.removeList.size();
  }

  public Iterator<LShortcut> getRemoveListIterator() {
    return this.removeList == null ? null : this.removeList.iterator();
  }

  public void addToRemoveList(LShortcut elem) {
    if (this.removeList == null) {
      this.removeList = new ArrayList();
    }
    this.removeList.add(elem);
  }

  public List<LShortcut> getRemoveList()
  {
    return this.removeList;
  }

  public LFavoritesChange setRemoveList(List<LShortcut> removeList) {
    this.removeList = removeList;
    return this;
  }

  public void unsetRemoveList() {
    this.removeList = null;
  }

  public boolean isSetRemoveList()
  {
    return this.removeList != null;
  }

  public void setRemoveListIsSet(boolean value) {
    if (!value)
      this.removeList = null;
  }

  /**
   * A null value unsets the field. Any other value is cast to a raw List with no element-type
   * check.
   */
  public void setFieldValue(_Fields field, Object value)
  {
    switch (field) {
    case ADD_LIST:
      if (value == null)
        unsetAddList();
      else {
        setAddList((List)value);
      }
      break;
    case REMOVE_LIST:
      if (value == null)
        unsetRemoveList();
      else
        setRemoveList((List)value);
      break;
    }
  }

  /**
   * Unreachable for the two enum constants. A null field fails in the switch itself with a
   * NullPointerException.
   */
  public Object getFieldValue(_Fields field)
  {
    switch (field) {
    case ADD_LIST:
      return getAddList();
    case REMOVE_LIST:
      return getRemoveList();
    }
    throw new IllegalStateException();
  }

  /**
   * Unlike getFieldValue, a null field is rejected up front with an IllegalArgumentException.
   */
  public boolean isSet(_Fields field)
  {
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

  public boolean equals(Object that)
  {
    if (that == null)
      return false;
    if ((that instanceof LFavoritesChange))
      return equals((LFavoritesChange)that);
    return false;
  }

  /**
   * Presence must match for each list. When both are present, List.equals compares them element by
   * element and in order, so the same shortcuts in a different order are not equal.
   */
  public boolean equals(LFavoritesChange that) {
    if (that == null) {
      return false;
    }
    boolean this_present_addList = isSetAddList();
    boolean that_present_addList = that.isSetAddList();
    if ((this_present_addList) || (that_present_addList)) {
      if (!(this_present_addList) || (!that_present_addList))
        return false;
      if (!this.addList.equals(that.addList)) return false;

    }

    boolean this_present_removeList = isSetRemoveList();
    boolean that_present_removeList = that.isSetRemoveList();
    if ((this_present_removeList) || (that_present_removeList)) {
      if (!(this_present_removeList) || (!that_present_removeList))
        return false;
      if (!this.removeList.equals(that.removeList)) return false;

    }

    return true;
  }

  public int hashCode() {
    return 0;
  }

  /**
   * Orders first by class name when the classes differ. Then comes addList presence, where unset
   * sorts before set because false compares below true. Then the addList contents via TBaseHelper,
   * and the same two steps for removeList. Ties on everything return 0.
   */
  public int compareTo(LFavoritesChange other)
  {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    LFavoritesChange typedOther = (LFavoritesChange)other;

    lastComparison = Boolean.valueOf(isSetAddList()).compareTo(Boolean.valueOf(typedOther.isSetAddList()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAddList()) {
      lastComparison = TBaseHelper.compareTo(this.addList, typedOther.addList);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRemoveList()).compareTo(Boolean.valueOf(typedOther.isSetRemoveList()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRemoveList()) {
      lastComparison = TBaseHelper.compareTo(this.removeList, typedOther.removeList);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Dispatches to the factory registered for the protocol's scheme class. A protocol reporting an
   * unregistered scheme would find no factory here.
   */
  public void read(TProtocol iprot) throws TException {
    ((SchemeFactory)schemes.get(iprot.getScheme())).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    ((SchemeFactory)schemes.get(oprot.getScheme())).getScheme().write(oprot, this);
  }

  /**
   * Always prints both fields, writing "null" for an unset one. An empty add list and an unset
   * remove list give "LFavoritesChange(addList:[], removeList:null)".
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("LFavoritesChange(");
    boolean first = true;

    sb.append("addList:");
    if (this.addList == null)
      sb.append("null");
    else {
      sb.append(this.addList);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("removeList:");
    if (this.removeList == null)
      sb.append("null");
    else {
      sb.append(this.removeList);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Both lists are required, and an empty list satisfies the check. Only null fails it, and the
   * message includes toString of the struct.
   */
  public void validate() throws TException {
    if (this.addList == null) {
      throw new TProtocolException("Required field 'addList' was not present! Struct: " + toString());
    }

    if (this.removeList == null)
      throw new TProtocolException("Required field 'removeList' was not present! Struct: " + toString());
  }

  /**
   * Registers both scheme factories and the field metadata. The metadata marks both lists REQUIRED
   * with LShortcut elements and is published globally through FieldMetaData.
   */
  static
  {
    schemes.put(StandardScheme.class, new LFavoritesChangeStandardSchemeFactory());

    schemes.put(TupleScheme.class, new LFavoritesChangeTupleSchemeFactory());

    Map tmpMap = new EnumMap(_Fields.class);
    tmpMap.put(_Fields.ADD_LIST, new FieldMetaData("addList", TFieldRequirementType.REQUIRED, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, LShortcut.class))));

    tmpMap.put(_Fields.REMOVE_LIST, new FieldMetaData("removeList", TFieldRequirementType.REQUIRED, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, LShortcut.class))));

    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(LFavoritesChange.class, metaDataMap);
  }

  public static enum _Fields
    implements TFieldIdEnum
  {
    ADD_LIST((short)1, "addList"), 
    REMOVE_LIST((short)2, "removeList");

    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Maps wire ids to constants. Any id other than 1 or 2 yields null, which the standard reader
     * treats as an unknown field to skip.
     */
    public static _Fields findByThriftId(int fieldId)
    {
      switch (fieldId) {
      case 1:
        return ADD_LIST;
      case 2:
        return REMOVE_LIST;
      }
      return null;
    }

    /**
     * Same lookup, but an unknown id such as 3 raises IllegalArgumentException("Field 3 doesn't
     * exist!").
     */
    public static _Fields findByThriftIdOrThrow(int fieldId)
    {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Looks up by the Thrift field name ("addList" or "removeList") using the map filled by the
     * static block below, and returns null for any other name.
     */
    public static _Fields findByName(String name)
    {
      return (_Fields)byName.get(name);
    }

    private _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return this._thriftId;
    }

    public String getFieldName() {
      return this._fieldName;
    }

    static
    {
      for (_Fields field : EnumSet.allOf(_Fields.class))
        byName.put(field.getFieldName(), field);
    }
  }

  private static class LFavoritesChangeTupleSchemeFactory
    implements SchemeFactory
  {
    public LFavoritesChange.LFavoritesChangeTupleScheme getScheme()
    {
      return new LFavoritesChange.LFavoritesChangeTupleScheme();
    }
  }

  /**
   * Compact positional encoding: a 32-bit count and then the elements, first for addList and then
   * for removeList. There are no field ids and no validate call, so reader and writer must agree
   * on this exact order.
   */
  private static class LFavoritesChangeTupleScheme extends TupleScheme<LFavoritesChange> {
    public void write(TProtocol prot, LFavoritesChange struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol)prot;
      // Both lists must be non-null here. There is no presence bit, so a null list fails on size()
      // instead of being skipped.
      oprot.writeI32(struct.addList.size());
      for (LShortcut shortcut : struct.addList)
      {
        shortcut.write(oprot);
      }
      oprot.writeI32(struct.removeList.size());
      for (LShortcut shortcut : struct.removeList)
      {
        shortcut.write(oprot);
      }
    }

    public void read(TProtocol prot, LFavoritesChange struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol)prot;
      // The TList only carries the count read from the wire. A negative count makes the ArrayList
      // constructor throw IllegalArgumentException before any element is read.
      TList addListHeader = new TList(TType.STRUCT, iprot.readI32());
      struct.addList = new ArrayList(addListHeader.size);
      for (int i = 0; i < addListHeader.size; i++)
      {
        LShortcut shortcut = new LShortcut();
        shortcut.read(iprot);
        struct.addList.add(shortcut);
      }
      struct.setAddListIsSet(true);
      TList removeListHeader = new TList(TType.STRUCT, iprot.readI32());
      struct.removeList = new ArrayList(removeListHeader.size);
      for (int i = 0; i < removeListHeader.size; i++)
      {
        LShortcut shortcut = new LShortcut();
        shortcut.read(iprot);
        struct.removeList.add(shortcut);
      }
      struct.setRemoveListIsSet(true);
    }
  }

  private static class LFavoritesChangeStandardSchemeFactory implements SchemeFactory
  {
    public LFavoritesChange.LFavoritesChangeStandardScheme getScheme()
    {
      return new LFavoritesChange.LFavoritesChangeStandardScheme();
    }
  }

  private static class LFavoritesChangeStandardScheme extends StandardScheme<LFavoritesChange> {
    /**
     * Reads tagged fields until STOP, in whatever order they arrive. A field with an unknown id,
     * or a known id with a non-LIST type, is skipped instead of failing.
     */
    public void read(TProtocol iprot, LFavoritesChange struct) throws TException {
      iprot.readStructBegin();
      while (true)
      {
        TField schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) {
          break;
        }
        switch (schemeField.id) {
        case 1:
          if (schemeField.type == TType.LIST) {
            TList addListHeader = iprot.readListBegin();
            // Each occurrence builds a fresh list. If id 1 appears twice, the later list replaces
            // the earlier one rather than being merged into it.
            struct.addList = new ArrayList(addListHeader.size);
            for (int i = 0; i < addListHeader.size; i++)
            {
              LShortcut shortcut = new LShortcut();
              shortcut.read(iprot);
              struct.addList.add(shortcut);
            }
            iprot.readListEnd();
            struct.setAddListIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2:
          if (schemeField.type == TType.LIST) {
            TList removeListHeader = iprot.readListBegin();
            struct.removeList = new ArrayList(removeListHeader.size);
            for (int i = 0; i < removeListHeader.size; i++)
            {
              LShortcut shortcut = new LShortcut();
              shortcut.read(iprot);
              struct.removeList.add(shortcut);
            }
            iprot.readListEnd();
            struct.setRemoveListIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs after every field has been consumed. A message that omitted either list, or sent it
      // with the wrong type and had it skipped, is rejected here.
      struct.validate();
    }

    public void write(TProtocol oprot, LFavoritesChange struct) throws TException {
      // Validating first means that both null checks below always pass when reached. A struct with
      // an unset list throws before any bytes are written.
      struct.validate();

      oprot.writeStructBegin(LFavoritesChange.STRUCT_DESC);
      if (struct.addList != null) {
        oprot.writeFieldBegin(LFavoritesChange.ADD_LIST_FIELD_DESC);
        oprot.writeListBegin(new TList(TType.STRUCT, struct.addList.size()));
        for (LShortcut shortcut : struct.addList)
        {
          shortcut.write(oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      if (struct.removeList != null) {
        oprot.writeFieldBegin(LFavoritesChange.REMOVE_LIST_FIELD_DESC);
        oprot.writeListBegin(new TList(TType.STRUCT, struct.removeList.size()));
        for (LShortcut shortcut : struct.removeList)
        {
          shortcut.write(oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      // The STOP marker ends the field loop in the reader. Without it, the reader's loop would
      // carry on into whatever bytes follow.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
}
