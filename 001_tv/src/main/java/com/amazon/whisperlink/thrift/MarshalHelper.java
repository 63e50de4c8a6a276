/*
 * Marshals Java values to and from a Thrift TProtocol by reflecting on their declared types,
 * without generated per-type code. classToTType maps a reflective type to a wire type code, and
 * both directions dispatch on that code. On the read side, readFields and readElement call
 * readMap, readSet, readList and readStruct, which recurse back into readElement for each element.
 * On the write side, writeField adds a field header and calls writeElement, which calls writeMap,
 * writeSet, writeList and writeStruct in the same recursive way. Structs are handled through
 * TFieldMetadata annotations and an optional __isset_vector presence array. ServiceEndpoint values
 * travel either as a string through an EndpointSerializer or as a legacy DeviceCallback struct.
 */
package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.ServiceEndpoint;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Internal WhisperLink marshalling helper.
 * This is the implementation has no public facing aspect
 */
public final class MarshalHelper {

    private static final String TAG = "MarshalHelper";
    
    /**
     * Checks run top to bottom, so order matters. Boxed and primitive forms give the same code,
     * and String, byte[] and ServiceEndpoint all share STRING. Enums must be tested before the
     * final Class branch, which turns every other class into STRUCT. Anything unmatched reaches
     * the logging path and gets -1.
     */
    public static byte classToTType(Type t) {
        if (Void.class.equals(t) ||
            void.class.equals(t)) {
            return TType.VOID;
        }
        else if (Boolean.class.equals(t) ||
                 boolean.class.equals(t)) {
            return TType.BOOL;
        }
        else if (Byte.class.equals(t) ||
                 byte.class.equals(t)) {
            return TType.BYTE;
        }
        else if (Double.class.equals(t) ||
                 double.class.equals(t)) {
            return TType.DOUBLE;
        }
        else if (Short.class.equals(t) ||
                 short.class.equals(t)) {
            return TType.I16;
        }
        else if (Integer.class.equals(t) ||
                 int.class.equals(t)) {
            return TType.I32;
        }
        else if (Long.class.equals(t) ||
                 long.class.equals(t)) {
            return TType.I64;
        }
        else if (String.class.equals(t)) {
            return TType.STRING;
        }
        else if (byte[].class.equals(t)) {
            // Thrift binary shares the STRING wire code, so byte arrays are sent as binary
            // strings.
            return TType.STRING;
        }
        else if (ServiceEndpoint.class.equals(t)) {
            // An endpoint travels as its serialized string form; see readElement and writeElement
            // for the conversion.
            return TType.STRING;
        }
        else if (t instanceof GenericArrayType) {

        	// A generic array counts as binary only when its component is byte or Byte. Any other
        	// component skips the remaining branches and returns -1.
        	GenericArrayType gat = (GenericArrayType)t;
            if (gat.getGenericComponentType().equals(byte.class) ||
                gat.getGenericComponentType().equals(Byte.class)) {
                return TType.STRING;
            }
        }
        else if (t instanceof ParameterizedType &&
                 ((ParameterizedType) t).getRawType().equals(List.class)) {
            return TType.LIST;
        }
        else if (t instanceof ParameterizedType &&
                 ((ParameterizedType) t).getRawType().equals(Map.class)) {
            return TType.MAP;
        }
        else if (t instanceof ParameterizedType &&
                 ((ParameterizedType) t).getRawType().equals(Set.class)) {
            return TType.SET;
        }
        else if (t instanceof Class && Enum.class.isAssignableFrom((Class<?>) t)) {
            return TType.I32;
        }
        else if (t instanceof Class) {
            return TType.STRUCT;
        }
        
		// This diagnostic path is reached by every unrecognised type, for example a wildcard or a
		// type variable.
		Log.info(TAG, "Unknown Type " + t + " is NOT Class instance, but is:" + t.getClass());
        if (t instanceof ParameterizedType) {
        	Log.info(TAG, "Unknown Type " + t + " is a parameterized type with raw type " + ((ParameterizedType) t).getRawType());
        }
        
        Log.error(TAG, "classToTType: Cannot convert to TType.  Type to convert:" + t);
        return -1;
    }

    /**
     * Reads the body of a structure by scanning the protocol for the fields.
     * Only the fields whose ids and types match the expected spec are read;
     * any other field is skipped.
     */
    public static Object[] readFields(TProtocol iprot, short[] fieldIds, Type[] fieldTypes, EndpointSerializer serviceEndpointSerializer) throws TException {
        
        
        TField field;
        // Slot i holds the value for fieldIds[i]. A slot stays null when that id is absent from
        // the stream or arrives with a different wire type. For example, with ids {1,2} and a
        // stream holding only id 2 as an I32 whose fieldTypes entry is int, the result is {null,
        // Integer}.
        Object[] fields = new Object[fieldIds.length];
        
        iprot.readStructBegin();
        while (true) {
            
            // Fields are read until a STOP marker. That marker has no matching readFieldEnd, so
            // the loop breaks before reaching it.
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // find the field we are reading in this loop
            int idx = -1;
            // The search is linear, and with duplicate ids in the spec the first position wins. If
            // the same id appears twice in the stream, the later value overwrites the earlier one.
            for (int i = 0; i < fieldIds.length; i++) {
                
                // if the Id matches, we have found the field in the spec
                if (fieldIds[i] == field.id) {
                    idx = i;
                    break;
                }
            }
            // We've found the field id in our spec, so we should read it
            // based on that spec
            // if we don't have a valid index to store to, we
            // just skip the data (however much it is)
            
            boolean skip = true;
            
            // A field whose id is unknown, or whose wire type differs from the declared type's
            // code, is skipped rather than treated as an error, so a peer may send extra or
            // differently typed fields.
            if (idx != -1)
            {
            	// check we are sent what we expect
	            Type fieldType = fieldTypes[idx];
	            
	            // if we don't get the same field type, we just skip the field
	            if (field.type == classToTType(fieldType)) {
	                // Only this top-level read receives the endpoint serializer. Values nested in
	                // containers or structs go through the three-argument overload, which passes
	                // null.
	                fields[idx] = readElement(iprot, field.type, fieldType, serviceEndpointSerializer);
	                skip = false;
	            } 
            }
            // The skip consumes exactly the value's bytes for its wire type, which keeps the next
            // readFieldBegin aligned.
            if (skip)
            {
                // we have already consumed the field type from the header
                TProtocolUtil.skip(iprot, field.type);
            }
            
            // done reading the field 
            iprot.readFieldEnd();
        }

        iprot.readStructEnd();
        
        return fields;
    }
    
    public static Object readElement(TProtocol iprot, 
    		                         int type,
                                     Type fieldType) 
    		                        throws TException {
    	// This overload supplies no endpoint serializer. Every nested read from readMap, readSet,
    	// readList and readStruct goes through it.
    	return readElement(iprot, type, fieldType, null);
    }
    
    
    public static Object readElement(TProtocol iprot,
                                     int type,
                                     Type fieldType,
                                     EndpointSerializer serviceEndpointSerializer)
            throws TException {
        // The wire type picks the protocol read and fieldType picks the Java form. Types without a
        // case, such as VOID, return null, and so does a failed enum conversion.
        switch (type) {
        
            case TType.BOOL:
                return iprot.readBool();

            case TType.DOUBLE:
                return iprot.readDouble();

            case TType.I64:
                return iprot.readI64();

            case TType.I32:
                // An I32 is either a plain int or an enum constant.
                if (fieldType.equals(Integer.TYPE) ||
                    fieldType.equals(Integer.class)) {
                    
                    return iprot.readI32();
                }
                else {
                    try {
						// An enum type must expose a public static findByValue(int). Wire value 2
						// becomes whatever constant that method returns for 2. Any reflection
						// failure is logged and falls to the break, which yields null.
						Method m = ((Class<?>)fieldType).getMethod("findByValue", Integer.TYPE);
	                    if (m != null) {
							return m.invoke(null, new Integer(iprot.readI32()));
	                    }
                    } 
                    catch (Exception e) {
						Log.error(TAG, "Exception reading enum", e);
					}
                    
                }

                break;

            case TType.I16:
                return iprot.readI16();

            case TType.BYTE:
                return iprot.readByte();

            case TType.STRING:
                // Three Java forms share the STRING wire type: String, ServiceEndpoint and binary.
                if (fieldType.equals(String.class)) {
                    
                    return iprot.readString();
                }
                else if (fieldType.equals(ServiceEndpoint.class)) {
                	if (serviceEndpointSerializer != null) {
                		try {
                			// The endpoint is decoded from its string form. An IOException is
                			// turned into a TException so callers see a single failure type.
                			return serviceEndpointSerializer.deserialize(iprot.readString());
                		}
                		catch (IOException e) {
                			throw new TException("Could not deserialize service endpoint");
                		}
                	}
                	else {
                		Log.error(TAG, "Trying to deserialize endpoint without providing mechanism");
                	}
                }
                // Every remaining string-coded type is read as binary. A byte[] or generic-array
                // target gets a copy of the bytes, and any other target receives the ByteBuffer
                // itself.
                java.nio.ByteBuffer bin = iprot.readBinary();
                if (byte[].class.equals(fieldType) || fieldType instanceof GenericArrayType) {
                    // The copy covers exactly the remaining bytes; for example, a buffer with 5
                    // bytes remaining yields a 5-byte array.
                    byte[] bytes = new byte[bin.remaining()];
                    bin.get(bytes);
                    return bytes;
                }
                return bin;

            case TType.STRUCT:

                // Structs are built by reflection, except the legacy DeviceCallback case handled
                // inside readStruct.
                return readStruct(iprot, fieldType);

            case TType.MAP:

                return readMap(iprot, fieldType);

            case TType.SET:

                return readSet(iprot, fieldType);

            case TType.LIST:

                return readList(iprot, fieldType);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> readMap(TProtocol iprot, Type fieldType) throws TException {
        // The key and value types come from the declared type arguments. A raw or otherwise shaped
        // Map throws before anything is consumed from the stream.
        Type kType = null;
        Type vType =null;
        if (fieldType instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) fieldType).getActualTypeArguments();
            if (types != null) {
                if (types.length == 2) {
                    kType = types[0];
                    vType = types[1];
                }
            }
        }
        if (kType == null || 
            vType == null) {
            throw new TException("Map expects too many types, or is not parameterized");
        }
        TMap map = iprot.readMapBegin();
        // A negative size is rejected, while a size of zero yields an empty map after the end
        // marker is read.
        if (map.size < 0) {
            throw new TException("Negative map size: " + map.size);
        }
        
        // Entries go into a HashMap, so if the stream repeats a key, the later value replaces the
        // earlier one.
        HashMap<Object, Object> retVal = new HashMap<Object, Object>();

        for (int j = 0; j < map.size; j++) {
            
            // The key is read before the value, matching wire order. The element wire types come
            // from the map header and are not rechecked against the declared types.
            retVal.put(readElement(iprot, map.keyType, kType), readElement(iprot, map.valueType, vType));

        }

        iprot.readMapEnd();

        return retVal;
    }

    @SuppressWarnings("unchecked")
    private static Set<Object> readSet(TProtocol iprot, Type fieldType) throws TException {
        // Element type resolution follows the same rule as readMap but requires exactly one type
        // argument.
        Type vType = null;
        if (fieldType instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) fieldType).getActualTypeArguments();
            if (types != null) {
                if (types.length == 1) {
                    vType = types[0];
                }
            }
        }
        if (vType == null) {
            throw new TException("Set expects too many types, or is not parameterized");
        }

        TSet set = iprot.readSetBegin();
        if (set.size < 0) {
            throw new TException("Negative set size: " + set.size);
        }
        // Duplicates in the stream collapse in the HashSet, so the result can hold fewer than
        // set.size elements.
        Set<Object> retVal = new HashSet<Object>();
        for (int j = 0; j < set.size; j++) {
            retVal.add(readElement(iprot, set.elemType, vType));
        }

        iprot.readSetEnd();
        return retVal;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> readList(TProtocol iprot, Type fieldType) throws TException {
        Type vType = null;
        if (fieldType instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) fieldType).getActualTypeArguments();
            if (types != null) {
                if (types.length == 1) {
                    vType = types[0];
                }
            }
        }
        if (vType == null) {
            throw new TException("List expects too many types, or is not parameterized");
        }
        TList list = iprot.readListBegin();
        if (list.size < 0) {
            throw new TException("Negative list size: " + list.size);
        }
        // The ArrayList keeps the wire order of the elements.
        List<Object> retVal = new ArrayList<Object>();
        for (int j = 0; j < list.size; j++) {
            retVal.add(readElement(iprot, list.elemType, vType));
        }

        iprot.readListEnd();
        return retVal;
    }

    private static Object readStruct(TProtocol iprot, Type fieldType) throws TException {
        // A DeviceCallback is read by its own generated read method instead of the reflective
        // path, and it skips validateStruct.
        if (fieldType.equals(DeviceCallback.class)) {
            // Special case struct type for backwards compat: a legacy
            // DeviceCallback is read with its own generated code.
            Log.debug(TAG, "legacy DeviceCallback readStruct marshaling");
            DeviceCallback deviceCallBack = new DeviceCallback();
            deviceCallBack.read(iprot);
            return deviceCallBack;
        }
        Object o = null;
        // this should always be a class for struct types
        
        Class<?> obType = (Class<?>)fieldType;
	               
        try {
            // Reading a struct requires a no-argument constructor that newInstance can call. Any
            // failure becomes a TException and nothing more is read from the stream.
            o = obType.newInstance();
        }
        catch (Exception e) {
			Log.error(TAG, "Exception reading struct - cannot create class:" + obType);
			throw new TException("Cannot instanciate " + obType);
		}
        
        //load up the generated metadata
        Field[] fields = obType.getDeclaredFields();
        // meta[i] corresponds to fields[i]. It is null for fields without a TFieldMetadata
        // annotation, and such fields are never matched by id. getDeclaredFields sees only this
        // class, not its superclasses.
        TFieldMetadata[] meta = new TFieldMetadata[fields.length];
        boolean[] __isset_vector = null;
        Field isSetField = null;
        // we are looking for all of the fields, but we notably are looking for the isset vector
        for (int i = 0; i < fields.length; i++) {
        	meta[i] = fields[i].getAnnotation(TFieldMetadata.class);
            // The first declared field named __isset_vector is taken as the presence array that
            // the isSetIndex values point into.
            if (isSetField == null && fields[i].getName().equals("__isset_vector")) {
            	isSetField = fields[i];
            }
        }
        
        if (isSetField != null) {
        	// The field is made accessible so that a non-public vector can still be read and
        	// written back.
        	isSetField.setAccessible(true);
        	try {
				// This is the new instance's own array. Bits set below modify it in place.
				__isset_vector = (boolean[]) isSetField.get(o);
			} catch (Exception e1) {
				Log.error(TAG, "Exception reading struct - cannot get isSet vector");
			} 
        }
        
        
        TField field;
        iprot.readStructBegin();
        //check for fields IN stream
        while (true) {
            
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // find the field we are reading in this loop
            int idx = -1;
            for (int i = 0; i < fields.length; i++) {
            	TFieldMetadata m = meta[i];
                // only the fields that carry metadata can be matched by id
                if (m != null &&
                    m.id() == field.id) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) {
            	// The generic type is used so that container type arguments survive for readMap,
            	// readSet and readList.
            	Type th = fields[idx].getGenericType();
            	
                // we have already consumed the field type from the header
                // we don't want the instantiated class field type, but the data type
                if (field.type == classToTType(th))
                {
                	
                	// The struct's field values are read without an endpoint serializer.
                	Object val = readElement(iprot, classToTType(th), th);
                	
                	// readFieldEnd is called here because the continue below bypasses the shared
                	// call at the bottom of the loop.
                	iprot.readFieldEnd();
                
                    try {
    					fields[idx].set(o, val);
    					// A negative isSetIndex means the field has no presence bit. Otherwise the
    					// bit is set; for example, index 0 sets __isset_vector[0] to true.
    					int index = meta[idx].isSetIndex();
    					if (index >= 0 && 
    						__isset_vector != null) {
    						__isset_vector[index] = true;
    					}
    				} catch (Exception e) {
    					Log.error(TAG, "Exception reading struct - cannot set field:" + fields[idx].getName());
    				} 
                    
                	continue;
                }
            }
            // if we didn't have a spec for the field, skip whatever the type is
            TProtocolUtil.skip(iprot, field.type);
            
            // done reading the field 
            iprot.readFieldEnd();
        }

        if (__isset_vector != null) {
        	try {
				// The array, with all presence bits applied, is stored back into the instance.
				isSetField.set(o, __isset_vector);
			} catch (Exception e) {
				Log.error(TAG, "Exception reading struct - cannot set isSet vector");			}
        }
        
        
        iprot.readStructEnd();
        
        // Validation runs only after the whole struct has been consumed, so the stream stays
        // aligned even when a TException from validate propagates.
        validateStruct(o, obType);
        
        return o;
    }
    
    public static void writeField(TProtocol oprot,
    		                      short fieldId,
                                  Type t,
                                  Object o, 
                                  String argMessage) throws TException {
    	// This overload uses the defaults doValidate=true and no endpoint serializer.
    	writeField(oprot, fieldId, t, o, argMessage, true, null);
    }
    
    public static void writeField(TProtocol oprot,
                                  short fieldId,
                                  Type t,
                                  Object o, 
                                  String argMessage,
                                  boolean doValidate,
                                  EndpointSerializer serviceEndpointSerializer) throws TException {
        
        // special case ServiceEndpoint here: an endpoint marked to be serialized
        // as a DeviceCallback is coerced into a legacy DeviceCallback struct
        
        TField field;
		if (o instanceof ServiceEndpoint) {
			ServiceEndpoint s = (ServiceEndpoint) o;
			// An endpoint marked DeviceCallback is rebuilt as a legacy callback. The local device
			// is paired with a Description whose sid is the endpoint's service id.
			if (s.getSerializeAs().equals("DeviceCallback")) {
				Log.info(TAG, "Writing ServiceEndpoint as DeviceCallback");
				Device d = WhisperLinkUtil.getLocalDevice(false);
				Description sd = new Description();
				sd.setSid(s.getServiceId());
				DeviceCallback c = new DeviceCallback();
				c.setDevice(d);
				c.setCallbackService(sd);

	            // The field name is argMessage plus the id; for example, "arg" with id 3 gives
	            // "arg3". Both t and o are swapped so that writeElement routes to writeStruct's
	            // DeviceCallback branch.
	            field = new TField(argMessage + fieldId, TType.STRUCT, fieldId);
				t = DeviceCallback.class;
				o = c;
			} else {
		        field = new TField(argMessage + fieldId, classToTType(t), fieldId);
		        Log.debug(TAG, "Writing Field. Type=" + t + "  TType=" + classToTType(t));
		        if (serviceEndpointSerializer == null) {
		            Log.error(TAG, "Trying to serialize endpoint without providing mechanism");
		            // Nulling the value makes the check below leave out the whole field, header
		            // included.
		            o = null;
		        }
			}
		} else {
	        field = new TField(argMessage + fieldId, classToTType(t), fieldId);
	        Log.debug(TAG, "Writing Field. Type=" + t + "  TType=" + classToTType(t));
		}
        
        // A null value writes no header at all, so absent optional values do not appear on the
        // wire.
        if (o != null) {
            oprot.writeFieldBegin(field);
            writeElement(oprot, t, o, true, serviceEndpointSerializer);
            oprot.writeFieldEnd();
        }
    }

    public static void writeElement(TProtocol oprot, 
            Type t,
            Object o) throws TException {
    	// This overload validates structs and supplies no endpoint serializer.
    	writeElement(oprot, t, o, true);	
    }

    public static void writeElement(TProtocol oprot,
                                    Type t,
                                    Object o, 
                                    boolean doValidate) throws TException {
    	writeElement(oprot, t, o, doValidate, null);
    }
    
    public static void writeElement(TProtocol oprot,
                                    Type t,
                                    Object o, 
                                    boolean doValidate,
                                    EndpointSerializer serviceEndpointSerializer) throws TException {
        
        // Dispatch uses the declared type, not the object's runtime class. VOID and -1 fall
        // through every case and write nothing.
        switch(classToTType(t)) {
        
	        case TType.BOOL:
	            // The primitive cases require a non-null value of the matching boxed type, because
	            // each one casts and unboxes.
	            oprot.writeBool((Boolean) o);
	            break;
	
	        case TType.DOUBLE:
	            oprot.writeDouble((Double) o);
	            break;
	
	        case TType.I64:
	            oprot.writeI64((Long) o);
	            break;
	
	        case TType.I32:
	            // An Integer is written directly. Any other value is treated as an enum exposing a
	            // public getValue() that returns Integer. A reflection failure is logged and
	            // nothing is written.
	            if (o instanceof Integer) {
	                oprot.writeI32((Integer) o);
	            }
	            else {
	                try {
	
	                	Class<?> obType = (Class<?>)t;
	                    Method m = obType.getMethod("getValue");
	                    if (m != null) {
	                        oprot.writeI32(((Integer) m.invoke(o)).intValue());
	                    }
	                }
	                catch (Exception e) {
	                	Log.error(TAG, "Exception reading enum", e);
	                }
	            }
	            break;
	
	        case TType.I16:
	            oprot.writeI16((Short) o);
	            break;
	
	        case TType.BYTE:
	            oprot.writeByte((Byte) o);
	            break;
	
	        case TType.STRING:
	            // The object's runtime class chooses between binary, serialized endpoint and plain
	            // string.
	            if (o instanceof byte[]) {
	                oprot.writeBinary(java.nio.ByteBuffer.wrap((byte[]) o));
	            } 
	            else if (o instanceof ServiceEndpoint) {
	            	// Without a serializer nothing is written; writeField then leaves out the
	            	// whole field.
	            	if (serviceEndpointSerializer == null) {
	            		Log.error(TAG, "Trying to serialize endpoint without providing mechanism");
	            	}
	            	else {
		                try {
		                    oprot.writeString(serviceEndpointSerializer.serialize((ServiceEndpoint) o));
		                } 
		                catch (IOException e) {
		                    Log.error(TAG, "We couldn't write JSON, something went REALLY wrong");
		                    throw new TException("Could not serialize service endpoint");
		                }
	            	}
	            } 
	            else {
	                // Any other value under the STRING code must be a String.
	                oprot.writeString((String) o);
	            }
	            break;
	
	        case TType.STRUCT:
	            // doValidate is passed only to structs. Elements inside containers are written
	            // through overloads that validate.
	            writeStruct(oprot, t, o, doValidate);
	            break;
	
	        case TType.MAP:
	        	
	            writeMap(oprot, t, (Map<?, ?>) o);
	            break;
	
	        case TType.SET:
	        	
	            writeSet(oprot, t, (Set<?>) o);
	            break;
	
	        case TType.LIST:
	        	
	            writeList(oprot, t, (List<?>) o);
	            break;
        }
    }

    /**
     * write the map header with the key and value types,
     * then each key and value of the map
     */
    private static void writeMap(TProtocol oprot, Type t, Map<?, ?> mapData) throws TException {
        Type kType = null;
        Type vType =null;
        if (t instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) t).getActualTypeArguments();
            if (types != null) {
                if (types.length == 2) {
                    kType = types[0];
                    vType = types[1];
                }
            }
        }
        if (kType == null || 
            vType == null) {
            throw new TException("Map has too many types, or is not parameterized");
        }
        // The header carries the wire codes of the declared key and value types plus the entry
        // count, followed by the pairs in the map's iteration order. For an empty map, only the
        // header and end marker are written.
        oprot.writeMapBegin(new TMap(classToTType(kType), classToTType(vType), mapData.size()));

        for (Map.Entry<?, ?> entry : mapData.entrySet()) {
            Map.Entry<?, ?> e = entry;
            // Each key is written immediately before its value, the order readMap expects.
            writeElement(oprot, kType, e.getKey());
            writeElement(oprot, vType, e.getValue());
        }

        oprot.writeMapEnd();
    }

    /**
     * write the set header with the element type,
     * then each member of the set
     */
    private static void writeSet(TProtocol oprot, Type t, Set<?> setData) throws TException {
        Type vType = null;
        if (t instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) t).getActualTypeArguments();
            if (types != null) {
                if (types.length == 1) {
                    vType = types[0];
                }
            }
        }
        if (vType == null) {
            throw new TException("Set has too many types, or is not parameterized");
        }
        // Members are written in the set's iteration order, after a header giving the element code
        // and count.
        oprot.writeSetBegin(new TSet(classToTType(vType), setData.size()));
        for (Object element : setData) {
            writeElement(oprot, vType, element);
        }
        oprot.writeSetEnd();
    }

    /**
     * Write the list header with the element type,
     * then each of the list's members
     */
    private static void writeList(TProtocol oprot, Type t, List<?> listData) throws TException {
        Type vType = null;
        if (t instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) t).getActualTypeArguments();
            if (types != null) {
                if (types.length == 1) {
                    vType = types[0];
                }
            }
        }
        if (vType == null) {
            Log.debug(TAG, "List parameters not preserved");
            throw new TException("List has too many types, or is not parameterized");
        }

        // The list's order is kept on the wire.
        oprot.writeListBegin(new TList(classToTType(vType), listData.size()));
        for (Object element : listData) {
            writeElement(oprot, vType, element);
        }
        oprot.writeListEnd();
    }

    /**
     * Write this struct - use the generated metadata to determine what
     * needs to be written out
     */
    private static void writeStruct(TProtocol oprot, Type t, Object data, boolean doValidate) throws TException {
        // A DeviceCallback is copied through its copy constructor and written by generated code.
        // The doValidate flag is not consulted on this path.
        if (t.equals(DeviceCallback.class)) {
            // Special case struct type for backwards compat: a legacy
            // DeviceCallback is written with its own generated code.
            Log.debug(TAG, "legacy DeviceCallback writeStruct marshaling");
            (new DeviceCallback((DeviceCallback) data)).write(oprot);
            return;
        }
        //get the fields of the structure to write, and build up the true struct to write
        Class<?> obType = (Class<?>)t;
        
        // The order of getDeclaredFields is not specified, so write order may vary. Readers in
        // this class match fields by id, not by position.
        Field[] fields = obType.getDeclaredFields();
        TFieldMetadata[] meta = new TFieldMetadata[fields.length];
        boolean[] __isset_vector = null;
        Field isSetField = null;
        
        
        // Validation happens before any byte of this struct is written, so a TException from
        // validate leaves nothing of it on the wire.
        if (doValidate) {
        	validateStruct(data, obType);
        }
        
        // we are looking for all of the fields, but we notably are looking for the isset vector
        for (int i = 0; i < fields.length; i++) {
        	meta[i] = fields[i].getAnnotation(TFieldMetadata.class);
            if (isSetField == null && fields[i].getName().equals("__isset_vector")) {
            	isSetField = fields[i];
            }
        }
        
        if (isSetField != null) {
        	isSetField.setAccessible(true);
        	try {
				__isset_vector = (boolean[]) isSetField.get(data);
			} catch (Exception e1) {
				Log.error(TAG, "Exception writing struct - cannot get isSet vector");
			} 
        }
        
        // The struct name is the class's simple name.
        oprot.writeStructBegin(new TStruct(obType.getSimpleName()));

        for (int i = 0; i < fields.length; i++) {
            TFieldMetadata m = meta[i];
            // We can only write members of the structure that we have the metadata for
            if (meta[i] == null) {
                continue;
            }
            // we need to include the field if it is marked in the isSet vector,
            // or if it is not null given an annotation with no isSet index
            Object val = null;
            int index = m.isSetIndex();
            try {
				// A failed read is logged and leaves val null.
				val = fields[i].get(data);
			} catch (Exception e) {
				Log.error(TAG, "Exception writing struct - cannot get field:" + fields[i].getName());
			} 
            // A field with isSetIndex -1 is written only when non-null. A field with an index is
            // written only when a vector exists and its bit is set; for example, index 2 with
            // __isset_vector[2] false is skipped even if the value is non-null.
            boolean include = (index == -1 && val != null);
            
            // now we will have a valid index if one exists
            if (include ||
            	(__isset_vector != null &&
            	 index >= 0 &&
            	 __isset_vector[index])) {
                // The Java field name becomes the argMessage, so the wire name is name plus id.
                // This overload validates nested structs and passes no endpoint serializer.
                writeField(oprot, m.id(), fields[i].getGenericType(), val, fields[i].getName());
            }
        }

        // The STOP marker ends the struct, matching the loop exit in readStruct and readFields.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
	/**
	 * Calls the type's public no-argument validate(). A missing method only logs a warning. Other
	 * reflection failures are logged and the data passes unvalidated.
	 */
	private static void validateStruct(Object data, Class<?> obType) throws TException {
		Method m;
		try {
			m = obType.getMethod("validate");
			if (m != null) {
				m.invoke(data);
			}
		} catch (SecurityException e1) {
			Log.error(TAG, "Exception calling validate.  data unvalidated");
		} catch (NoSuchMethodException e1) {
			Log.warning(TAG, "No validate method, data unvalidated");
		} catch (IllegalArgumentException e) {
			Log.error(TAG, "Exception calling validate.  data unvalidated", e);
		} catch (IllegalAccessException e) {
			Log.error(TAG, "Exception calling validate.  data unvalidated", e);
		} catch (InvocationTargetException e) {
			// A TException thrown inside validate is unwrapped and rethrown, so invalid data
			// aborts the read or write. Any other cause is only logged.
			Throwable t = e.getCause();
			if (t instanceof TException) {
				throw (TException)t;
			}
			Log.error(TAG, "Exception calling validate.  data unvalidated", e);
		}
	}
    
}
