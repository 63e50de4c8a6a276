/*
 * Holds a list of LApplication records and moves it through Thrift protocols. read and write look
 * up the protocol's scheme class in the static schemes map and pass the work to one of two
 * schemes. The standard scheme writes a field header with id 1 and a typed list, and skips unknown
 * fields on read. The tuple scheme writes only the element count followed by each element. The
 * standard read and write both call validate, so that path rejects a null applications list, and
 * Java serialization reuses it through the compact protocol.
 */
package com.amazon.storm.lightning.services.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class LAppsList implements Serializable, Cloneable, org.apache.thrift.TBase<LAppsList, LAppsList._Fields>  {
  /**
   * Names the struct in the header that the standard scheme writes.
   */
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("LAppsList");

  /**
   * Pairs the name "applications" with id 1 and list type; id 1 must agree with case 1 in the
   * standard read switch and in findByThriftId.
   */
  private static final org.apache.thrift.protocol.TField APPLICATIONS_FIELD_DESC = new org.apache.thrift.protocol.TField("applications", org.apache.thrift.protocol.TType.LIST, (short)1);

  /**
   * read and write look up iprot.getScheme() or oprot.getScheme() here, so only the standard and
   * tuple scheme classes registered below are supported.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new LAppsListStandardSchemeFactory());
    schemes.put(TupleScheme.class, new LAppsListTupleSchemeFactory());
  }

  /**
   * Null is the unset state: isSetApplications, equals, compareTo and toString all treat null as
   * absent, and validate rejects it.
   */
  public List<LApplication> applications; // required

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    APPLICATIONS((short)1, "applications");

    /**
     * Filled once in the static block below from every constant, so findByName is a plain map
     * lookup.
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
      // Only id 1 is known; any other id, for example 2, gives null, and fieldForId passes that
      // null on.
      switch(fieldId) {
        case 1: // APPLICATIONS
          return APPLICATIONS;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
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
   * Records that applications is REQUIRED and is a list of LApplication structs; the map is made
   * unmodifiable and registered with FieldMetaData under this class.
   */
  public static final Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
  static {
    Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap<_Fields, org.apache.thrift.meta_data.FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.APPLICATIONS, new org.apache.thrift.meta_data.FieldMetaData("applications", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.ListMetaData(org.apache.thrift.protocol.TType.LIST, 
            new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, LApplication.class))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(LAppsList.class, metaDataMap);
  }

  public LAppsList() {
  }

  /**
   * Stores the caller's list itself, so later changes the caller makes to that list show up in
   * this struct.
   */
  public LAppsList(
    List<LApplication> applications)
  {
    this();
    this.applications = applications;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LAppsList(LAppsList other) {
    // An unset source leaves this copy unset (null) rather than giving it an empty list; otherwise
    // each element goes through LApplication's copy constructor into a new ArrayList, so the two
    // structs do not share a list.
    if (other.isSetApplications()) {
      List<LApplication> __this__applications = new ArrayList<LApplication>();
      for (LApplication other_element : other.applications) {
        __this__applications.add(new LApplication(other_element));
      }
      this.applications = __this__applications;
    }
  }

  public LAppsList deepCopy() {
    return new LAppsList(this);
  }

  @Override
  public void clear() {
    // Resets to the unset state, null, not to an empty list.
    this.applications = null;
  }

  public int getApplicationsSize() {
    // Returns 0 both when unset and when the list is empty, so it cannot tell those two cases
    // apart.
    return (this.applications == null) ? 0 : this.applications.size();
  }

  public java.util.Iterator<LApplication> getApplicationsIterator() {
    // Returns null rather than an empty iterator when unset, so callers must check before
    // iterating.
    return (this.applications == null) ? null : this.applications.iterator();
  }

  public void addToApplications(LApplication elem) {
    // Creates the list on first use, so adding to an unset struct also makes the field set.
    if (this.applications == null) {
      this.applications = new ArrayList<LApplication>();
    }
    this.applications.add(elem);
  }

  public List<LApplication> getApplications() {
    return this.applications;
  }

  /**
   * Returns this for chaining; passing null unsets the field.
   */
  public LAppsList setApplications(List<LApplication> applications) {
    this.applications = applications;
    return this;
  }

  public void unsetApplications() {
    this.applications = null;
  }

  /** Returns true if field applications is set (has been assigned a value) and false otherwise */
  public boolean isSetApplications() {
    return this.applications != null;
  }

  /**
   * There is no separate set flag, so only false has an effect; true leaves the list as it is,
   * which is why read can call this with true after it has assigned the list.
   */
  public void setApplicationsIsSet(boolean value) {
    if (!value) {
      this.applications = null;
    }
  }

  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case APPLICATIONS:
      // A null value unsets the field, which has the same result as storing null.
      if (value == null) {
        unsetApplications();
      } else {
        // The cast is unchecked: a value that is not a List fails here with ClassCastException,
        // while wrong element types only fail later when an element is used.
        setApplications((List<LApplication>)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case APPLICATIONS:
      return getApplications();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected here with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case APPLICATIONS:
      return isSetApplications();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LAppsList)
      return this.equals((LAppsList)that);
    return false;
  }

  /**
   * Two unset structs are equal, and one set with one unset are not; otherwise List.equals
   * compares the elements in order.
   */
  public boolean equals(LAppsList that) {
    if (that == null)
      return false;

    boolean this_present_applications = true && this.isSetApplications();
    boolean that_present_applications = true && that.isSetApplications();
    if (this_present_applications || that_present_applications) {
      if (!(this_present_applications && that_present_applications))
        return false;
      if (!this.applications.equals(that.applications))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders first by class name when the classes differ, then unset before set, since
   * false.compareTo(true) is -1, then by TBaseHelper's list comparison.
   */
  public int compareTo(LAppsList other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    lastComparison = Boolean.valueOf(isSetApplications()).compareTo(other.isSetApplications());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetApplications()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.applications, other.applications);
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
    // Dispatches to whichever scheme matches the protocol; see the schemes map above.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Gives "LAppsList(applications:null)" when unset, otherwise the list's own toString inside
    // the parentheses.
    StringBuilder sb = new StringBuilder("LAppsList(");
    boolean first = true;

    sb.append("applications:");
    if (this.applications == null) {
      sb.append("null");
    } else {
      sb.append(this.applications);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Called by the standard read after the whole struct is read and by the standard write before
   * anything is written.
   */
  public void validate() throws org.apache.thrift.TException {
    // check for required fields
    if (applications == null) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'applications' was not present! Struct: " + toString());
    }
  }

  /**
   * Java serialization writes the compact protocol encoding of this struct onto the stream and
   * wraps any TException in an IOException; readObject below reads it back the same way.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class LAppsListStandardSchemeFactory implements SchemeFactory {
    public LAppsListStandardScheme getScheme() {
      return new LAppsListStandardScheme();
    }
  }

  private static class LAppsListStandardScheme extends StandardScheme<LAppsList> {

    /**
     * Reads field headers until STOP; field 1 with list type builds a new list, while any other
     * id, or field 1 with another wire type, is skipped so unknown fields are tolerated.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot, LAppsList struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // APPLICATIONS
            if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
              {
                org.apache.thrift.protocol.TList _list20 = iprot.readListBegin();
                // Presizes the list from the count given in the list header.
                struct.applications = new ArrayList<LApplication>(_list20.size);
                LApplication _elem21;
                for (int _i22 = 0; _i22 < _list20.size; ++_i22)
                {
                  _elem21 = new LApplication();
                  _elem21.read(iprot);
                  struct.applications.add(_elem21);
                }
                iprot.readListEnd();
              }
              struct.setApplicationsIsSet(true);
            } else { 
              // Field 1 arrived with the wrong wire type, so its bytes are skipped and the list
              // stays as it was.
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs after the loop, so a stream that never supplied field 1 ends in a TProtocolException
      // here.
      struct.validate();
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot, LAppsList struct) throws org.apache.thrift.TException {
      // Validating first means nothing is written when applications is null.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.applications != null) {
        oprot.writeFieldBegin(APPLICATIONS_FIELD_DESC);
        {
          // The list header gives the element type, STRUCT, and the count before the elements
          // themselves.
          oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, struct.applications.size()));
          for (LApplication _iter23 : struct.applications)
          {
            _iter23.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      // The STOP marker ends the struct; the read loop above breaks on it.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class LAppsListTupleSchemeFactory implements SchemeFactory {
    public LAppsListTupleScheme getScheme() {
      return new LAppsListTupleScheme();
    }
  }

  private static class LAppsListTupleScheme extends TupleScheme<LAppsList> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, LAppsList struct) throws org.apache.thrift.TException {
      // Writes no field ids, types or set flags, only the count and then each element, so the
      // reader must expect this exact layout; the cast requires a TTupleProtocol.
      org.apache.thrift.protocol.TTupleProtocol oprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      {
        oprot.writeI32(struct.applications.size());
        for (LApplication _iter24 : struct.applications)
        {
          _iter24.write(oprot);
        }
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, LAppsList struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TTupleProtocol iprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      {
        // The count is read as an i32, and the element type is taken to be STRUCT to match the
        // writer.
        org.apache.thrift.protocol.TList _list25 = new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, iprot.readI32());
        struct.applications = new ArrayList<LApplication>(_list25.size);
        LApplication _elem26;
        for (int _i27 = 0; _i27 < _list25.size; ++_i27)
        {
          _elem26 = new LApplication();
          _elem26.read(iprot);
          struct.applications.add(_elem26);
        }
      }
      // The tuple format always carries the list, so the field is treated as set after reading.
      struct.setApplicationsIsSet(true);
    }
  }

}
