/*
 * Wraps one required list of LShortcut records as a Thrift struct and converts it to and from
 * Thrift protocols and Java serialization. read and write look up a scheme in the schemes map by
 * the protocol's scheme class. The standard scheme writes a tagged field and checks the required
 * list through validate on both read and write, while the tuple scheme writes only an element
 * count followed by the elements. Java serialization goes through the same read and write using
 * the compact protocol over the object stream. _Fields and metaDataMap let generic Thrift code
 * find the field by id or name.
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

/**
 * List of shortcuts.
 */
public class LShortcutList implements TBase<LShortcutList, LShortcutList._Fields>, Serializable, Cloneable {
	private static final TStruct STRUCT_DESC = new TStruct("LShortcutList");

	private static final TField SHORTCUTS_FIELD_DESC = new TField("shortcuts", TType.LIST, (short)1);

	/**
	 * Null means unset, and validate rejects a struct whose list is null, so the list must be
	 * assigned before a standard-scheme write.
	 */
	public List<LShortcut> shortcuts;

	public static final Map<_Fields, FieldMetaData> metaDataMap;

	public enum _Fields implements TFieldIdEnum {
		SHORTCUTS((short)1, "shortcuts");

		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field.getFieldName(), field);
			}
		}

		/**
		 * Returns null for any id other than 1, so fieldForId reports unknown ids as null instead
		 * of throwing.
		 */
		public static _Fields findByThriftId(int fieldId) {
			switch(fieldId) {
			case 1: // SHORTCUTS
				return SHORTCUTS;
			default:
				return null;
			}
		}

		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
			return fields;
		}

		public static _Fields findByName(String name) {
			return byName.get(name);
		}

		private final short _thriftId;
		private final String _fieldName;

		_Fields(short thriftId, String fieldName) {
			_thriftId = thriftId;
			_fieldName = fieldName;
		}

		@Override
		public short getThriftFieldId() {
			return _thriftId;
		}

		@Override
		public String getFieldName() {
			return _fieldName;
		}
	}


	static {
		// Records the field as REQUIRED and as a list of LShortcut structs, then registers the
		// read-only map for this class through FieldMetaData.
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
		tmpMap.put(_Fields.SHORTCUTS, new FieldMetaData("shortcuts", TFieldRequirementType.REQUIRED, 
				new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, LShortcut.class))));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(LShortcutList.class, metaDataMap);
	}

	public LShortcutList() {
	}

	public LShortcutList(List<LShortcut> shortcuts) {
		this();
		this.shortcuts = shortcuts;
	}

	/**
	 * Performs a deep copy on <i>other</i>.
	 */
	public LShortcutList(LShortcutList other) {
		// An unset source leaves the copy's list null. Otherwise a new ArrayList is filled with an
		// LShortcut built by the copy constructor from each element, so changes to the copy's list
		// do not reach the source's list.
		if (other.isSetShortcuts()) {
			List<LShortcut> shortcutsCopy = new ArrayList<LShortcut>();
			for (LShortcut other_element : other.shortcuts) {
				shortcutsCopy.add(new LShortcut(other_element));
			}
			this.shortcuts = shortcutsCopy;
		}
	}

	/**
	 * Serialization writes the compact Thrift encoding instead of default field serialization and
	 * wraps any TException as IOException. A null list therefore fails here through the validate
	 * call in the standard write.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		try {
			write(new TCompactProtocol(new TIOStreamTransport(oos)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}       

	/**
	 * Fills this instance from the bytes written by writeObject. The standard read validates at
	 * the end, so a stream without the list fails with an IOException.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		try {
			read(new TCompactProtocol(new TIOStreamTransport(ois)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	@Override
	public LShortcutList deepCopy() {
		return new LShortcutList(this);
	}

	@Override
	public void clear() {
		this.shortcuts = null;
	}

	/**
	 * Reports 0 for an unset list, so size alone does not tell unset from empty.
	 */
	public int getShortcutsSize() {
		return (this.shortcuts == null) ? 0 : this.shortcuts.size();
	}

	/**
	 * Returns null, not an empty iterator, when the list is unset.
	 */
	public Iterator<LShortcut> getShortcutsIterator() {
		return (this.shortcuts == null) ? null : this.shortcuts.iterator();
	}

	/**
	 * Creates the backing ArrayList on first use, so adding to an unset struct makes the field
	 * set.
	 */
	public void addToShortcuts(LShortcut elem) {
		if (this.shortcuts == null) {
			this.shortcuts = new ArrayList<LShortcut>();
		}
		this.shortcuts.add(elem);
	}

	public List<LShortcut> getShortcuts() {
		return this.shortcuts;
	}

	/**
	 * Stores the caller's list reference itself, so later changes by the caller show through;
	 * returns this for chaining.
	 */
	public LShortcutList setShortcuts(List<LShortcut> shortcuts) {
		this.shortcuts = shortcuts;
		return this;
	}

	public void unsetShortcuts() {
		this.shortcuts = null;
	}

	/** Returns true if field shortcuts is set (has been assigned a value) and false otherwise */
	public boolean isSetShortcuts() {
		return this.shortcuts != null;
	}

	public void setShortcutsIsSet(boolean value) {
		if (!value) {
			this.shortcuts = null;
		}
	}

	@Override
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case SHORTCUTS:
			// A null value unsets the field; any other value is cast to List<LShortcut> without
			// checking its element type.
			if (value == null) {
				unsetShortcuts();
			} else {
				setShortcuts((List<LShortcut>)value);
			}
			break;
		}
	}

	@Override
	public Object getFieldValue(_Fields field) {
		switch (field) {
		case SHORTCUTS:
			return getShortcuts();
		}
		throw new IllegalStateException();
	}

	@Override
	public boolean isSet(_Fields field) {
		if (field == null) {
			throw new IllegalArgumentException();
		}
		switch (field) {
		case SHORTCUTS:
			return isSetShortcuts();
		}
		throw new IllegalStateException();
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof LShortcutList)
			return this.equals((LShortcutList)that);
		return false;
	}

	public boolean equals(LShortcutList that) {
		if (that == null)
			return false;

		boolean this_present_shortcuts = true && this.isSetShortcuts();
		boolean that_present_shortcuts = true && that.isSetShortcuts();
		// Two unset lists are equal, and one unset with one set differ. Otherwise List.equals
		// decides, comparing element by element.
		if (this_present_shortcuts || that_present_shortcuts) {
			if (!(this_present_shortcuts && that_present_shortcuts))
				return false;
			if (!this.shortcuts.equals(that.shortcuts))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public int compareTo(LShortcutList other) {
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;
		LShortcutList typedOther = (LShortcutList)other;

		lastComparison = Boolean.valueOf(isSetShortcuts()).compareTo(typedOther.isSetShortcuts());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetShortcuts()) {
			// TBaseHelper compares list sizes first and then the elements in order, so a list of 2
			// shortcuts sorts before a list of 3 whatever their contents.
			lastComparison = TBaseHelper.compareTo(this.shortcuts, typedOther.shortcuts);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	@Override
	public _Fields fieldForId(int fieldId) {
		return _Fields.findByThriftId(fieldId);
	}

	@Override
	public void read(TProtocol iprot) throws TException {
		// Picks the scheme registered for the protocol's scheme class and lets it fill this
		// instance; only the standard and tuple classes are registered.
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	@Override
	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	@Override
	public String toString() {
		// Prints the list through its own toString, or "shortcuts:null" when unset, for example
		// "LShortcutList(shortcuts:[])" for an empty list.
		StringBuilder sb = new StringBuilder("LShortcutList(");

		sb.append("shortcuts:");
		if (this.shortcuts == null) {
			sb.append("null");
		} else {
			sb.append(this.shortcuts);
		}
		sb.append(")");
		return sb.toString();
	}

	public void validate() throws TException {
		// check for required fields
		if (shortcuts == null) throw new TProtocolException("Required field 'shortcuts' was not present! Struct: " + toString());
	}

	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes;
	static {
		schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
		schemes.put(StandardScheme.class, new LShortcutListStandardSchemeFactory());
		schemes.put(TupleScheme.class, new LShortcutListTupleSchemeFactory());
	}

	private static class LShortcutListStandardSchemeFactory implements SchemeFactory {
		@Override
		public LShortcutListStandardScheme getScheme() {
			return new LShortcutListStandardScheme();
		}
	}

	private static class LShortcutListStandardScheme extends StandardScheme<LShortcutList> {
		public void read(TProtocol iprot, LShortcutList struct) throws TException {
			TField schemeField;
			iprot.readStructBegin();
			while (true) {
				// Reads fields until the STOP marker that writeFieldStop emits. Fields with other
				// ids, or field 1 with a non-list type, are skipped instead of failing the read.
				schemeField = iprot.readFieldBegin();
				if (schemeField.type == TType.STOP) { // STOP
					break;
				}
				switch (schemeField.id) {
				case 1: // SHORTCUTS
					if (schemeField.type == TType.LIST) { // LIST
						{
							TList list = iprot.readListBegin();
							// Presizes the list from the count on the wire, replaces any list
							// already held, and reads each element with LShortcut.read.
							struct.shortcuts = new ArrayList<LShortcut>(list.size);
							for (int i = 0; i < list.size; ++i) {
								LShortcut shortcut;
								shortcut = new LShortcut();
								shortcut.read(iprot);
								struct.shortcuts.add(shortcut);
							}
							iprot.readListEnd();
						}
						// Has no effect when passed true; the field is already set because the
						// list above is non-null.
						struct.setShortcutsIsSet(true);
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

			// Runs after all fields are consumed, so a message lacking field 1 fails here with
			// TProtocolException.
			struct.validate();
		}

		public void write(TProtocol oprot, LShortcutList struct) throws TException {
			// Because validation comes first, a null list fails before any bytes are written, and
			// the null check below always passes once reached.
			struct.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			if (struct.shortcuts != null) {
				oprot.writeFieldBegin(SHORTCUTS_FIELD_DESC);
				{
					oprot.writeListBegin(new TList(TType.STRUCT, struct.shortcuts.size()));
					for (LShortcut shortcut : struct.shortcuts) {
						shortcut.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	private static class LShortcutListTupleSchemeFactory implements SchemeFactory {
		@Override
		public LShortcutListTupleScheme getScheme() {
			return new LShortcutListTupleScheme();
		}
	}

	private static class LShortcutListTupleScheme extends TupleScheme<LShortcutList> {

		@Override
		public void write(TProtocol prot, LShortcutList struct) throws TException {
			// Tuple encoding drops field ids and markers: it writes the element count as an i32
			// and then each shortcut. It needs a non-null list and makes no validate call.
			TTupleProtocol oprot = (TTupleProtocol) prot;
			{
				oprot.writeI32(struct.shortcuts.size());
				for (LShortcut shortcut : struct.shortcuts) {
					shortcut.write(oprot);
				}
			}
		}

		@Override
		public void read(TProtocol prot, LShortcutList struct) throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			{
				TList list = new TList(TType.STRUCT, iprot.readI32());
				struct.shortcuts = new ArrayList<LShortcut>(list.size);
				for (int i = 0; i < list.size; ++i) {
					LShortcut shortcut;
					shortcut = new LShortcut();
					shortcut.read(iprot);
					struct.shortcuts.add(shortcut);
				}
			}
			// A tuple read always leaves a set list, even one of size 0, because the count is
			// always present.
			struct.setShortcutsIsSet(true);
		}
	}

}
