/*
 * Carries activity-change notifications between devices over Thrift. Client turns each Iface call
 * into one CALL message whose arguments are packed into the matching _args struct. Processor reads
 * such a message, rebuilds the same struct and hands its fields to a local Iface implementation.
 * Client never reads a reply, and Processor writes nothing back when a call succeeds, so each
 * notification is a single message from sender to receiver. The _args classes fix the wire layout:
 * both sides must agree on the field ids and types, null fields are left out, and unknown ids or
 * unexpected types are skipped on read.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Groups the service contract, its sending and receiving halves, and one argument struct per
 * method under one name; the outer class holds no state of its own.
 */
public class ActivityProviderCallback {

	/**
	 * Nine notification methods, all void. Client implements them by sending a message, and
	 * Processor calls them on the receiver's implementation after decoding one. A TException
	 * thrown by an implementation passes out of Processor.process uncaught, unless it is a
	 * TProtocolException.
	 */
	public interface Iface {

		public void activitiesFound(Device origin, List<WPActivity> activities) throws TException;

		public void propertyChanged(Device origin, BasicActivityKey activityKey, Property property) throws TException;

		public void propertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties) throws TException;

		public void extendedPropertyChanged(Device origin, BasicActivityKey activityKey, Property property,
				DeviceCallback dataSource) throws TException;

		public void extendedPropertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties,
				DeviceCallback dataSource) throws TException;

		public void activityAdded(Device origin, WPActivity activity) throws TException;

		public void activityRemoved(Device origin, BasicActivityKey activityKey) throws TException;

		public void activityDevicesModified(Device origin, BasicActivityKey activityKey, List<Device> devices)
				throws TException;

		public void activityAccessLevelChanged(Device origin, BasicActivityKey activityKey,
				ActivityAccessLevel newAccessLevel, Device changeRequester) throws TException;

	}

	/**
	 * Sending side. Each method writes one message on oprot_ and flushes, and none of them reads
	 * from iprot_, so a call returns as soon as its bytes are flushed. Calls on one Client go out
	 * in the order they are made, each numbered by seqid_.
	 */
	public static class Client extends TServiceClient implements Iface {
		/**
		 * Builds Clients for code that works through TServiceClientFactory; it holds no state.
		 */
		public static class Factory implements TServiceClientFactory<Client> {
			public Factory() {
			}

			/**
			 * Uses the one protocol for both directions; the methods here only keep the input side
			 * and never read from it.
			 */
			public Client getClient(TProtocol prot) {
				return new Client(prot, prot);
			}

			public Client getClient(TProtocol iprot, TProtocol oprot) {
				return new Client(iprot, oprot);
			}
		}

		/**
		 * Passes both protocols to TServiceClient and also keeps its own references in iprot_ and
		 * oprot_, which every method in this class uses.
		 */
		public Client(TProtocol iprot, TProtocol oprot) { super(iprot, oprot);
			iprot_ = iprot;
			oprot_ = oprot;
		}

		protected TProtocol iprot_;

		protected TProtocol oprot_;

		/**
		 * Starts at 0 and is pre-incremented before each message, so the first call carries
		 * sequence id 1, the next 2, and so on. It is never reset, and as an int it wraps to
		 * negative after Integer.MAX_VALUE calls.
		 */
		protected int seqid_;

		public TProtocol getInputProtocol() {
			return this.iprot_;
		}

		public TProtocol getOutputProtocol() {
			return this.oprot_;
		}

		/**
		 * The order matters: message header, then argument struct, then message end, then flush.
		 * Processor.process expects exactly this layout. With origin null, only the activities
		 * field is written, and the receiver sees origin as null.
		 */
		public void activitiesFound(Device origin, List<WPActivity> activities) throws TException {
			oprot_.writeMessageBegin(new TMessage("activitiesFound", TMessageType.CALL, ++seqid_));
			activitiesFound_args args = new activitiesFound_args();
			args.origin = origin;
			args.activities = activities;
			args.write(oprot_);
			oprot_.writeMessageEnd();
			// Without the flush the bytes may stay buffered in the transport and the receiver
			// would not get the notification. The method then returns without waiting for a reply.
			oprot_.getTransport().flush();
		}

		/**
		 * Same layout as activitiesFound, with three struct fields. For example, if
		 * activitiesFound was the first call on this Client, this one goes out with sequence id 2.
		 */
		public void propertyChanged(Device origin, BasicActivityKey activityKey, Property property) throws TException {
			oprot_.writeMessageBegin(new TMessage("propertyChanged", TMessageType.CALL, ++seqid_));
			propertyChanged_args args = new propertyChanged_args();
			args.origin = origin;
			args.activityKey = activityKey;
			args.property = property;
			args.write(oprot_);
			oprot_.writeMessageEnd();
			oprot_.getTransport().flush();
		}

		/**
		 * The properties list is written as a counted list of Property structs. An empty list
		 * still goes on the wire as a zero-length list, while null leaves field 3 out altogether.
		 */
		public void propertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties)
				throws TException {
			oprot_.writeMessageBegin(new TMessage("propertiesChanged", TMessageType.CALL, ++seqid_));
			propertiesChanged_args args = new propertiesChanged_args();
			args.origin = origin;
			args.activityKey = activityKey;
			args.properties = properties;
			args.write(oprot_);
			oprot_.writeMessageEnd();
			oprot_.getTransport().flush();
		}

		/**
		 * Adds dataSource as field 4. With dataSource null, the same fields as propertyChanged are
		 * sent, but under this method name, so the receiver still calls extendedPropertyChanged.
		 */
		public void extendedPropertyChanged(Device origin, BasicActivityKey activityKey, Property property,
				DeviceCallback dataSource) throws TException {
			oprot_.writeMessageBegin(new TMessage("extendedPropertyChanged", TMessageType.CALL, ++seqid_));
			extendedPropertyChanged_args args = new extendedPropertyChanged_args();
			args.origin = origin;
			args.activityKey = activityKey;
			args.property = property;
			args.dataSource = dataSource;
			args.write(oprot_);
			oprot_.writeMessageEnd();
			oprot_.getTransport().flush();
		}

		/**
		 * List-plus-data-source variant. The list header takes its count from properties.size()
		 * before the elements are written, so the list must not change while this call runs.
		 */
		public void extendedPropertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties,
				DeviceCallback dataSource) throws TException {
			oprot_.writeMessageBegin(new TMessage("extendedPropertiesChanged", TMessageType.CALL, ++seqid_));
			extendedPropertiesChanged_args args = new extendedPropertiesChanged_args();
			args.origin = origin;
			args.activityKey = activityKey;
			args.properties = properties;
			args.dataSource = dataSource;
			args.write(oprot_);
			oprot_.writeMessageEnd();
			oprot_.getTransport().flush();
		}

		/**
		 * Sends a single WPActivity, not a list. The receiver gets a new WPActivity decoded from
		 * the stream, never this instance.
		 */
		public void activityAdded(Device origin, WPActivity activity) throws TException {
			oprot_.writeMessageBegin(new TMessage("activityAdded", TMessageType.CALL, ++seqid_));
			activityAdded_args args = new activityAdded_args();
			args.origin = origin;
			args.activity = activity;
			args.write(oprot_);
			oprot_.writeMessageEnd();
			oprot_.getTransport().flush();
		}

		/**
		 * Identifies the activity only by its key; no activity body is sent.
		 */
		public void activityRemoved(Device origin, BasicActivityKey activityKey) throws TException {
			oprot_.writeMessageBegin(new TMessage("activityRemoved", TMessageType.CALL, ++seqid_));
			activityRemoved_args args = new activityRemoved_args();
			args.origin = origin;
			args.activityKey = activityKey;
			args.write(oprot_);
			oprot_.writeMessageEnd();
			oprot_.getTransport().flush();
		}

		/**
		 * Devices go out as a counted list of Device structs, like the property lists.
		 */
		public void activityDevicesModified(Device origin, BasicActivityKey activityKey, List<Device> devices)
				throws TException {
			oprot_.writeMessageBegin(new TMessage("activityDevicesModified", TMessageType.CALL, ++seqid_));
			activityDevicesModified_args args = new activityDevicesModified_args();
			args.origin = origin;
			args.activityKey = activityKey;
			args.devices = devices;
			args.write(oprot_);
			oprot_.writeMessageEnd();
			oprot_.getTransport().flush();
		}

		/**
		 * newAccessLevel travels as its integer value, not as a struct. A null level leaves field
		 * 3 out, and the receiver then sees null.
		 */
		public void activityAccessLevelChanged(Device origin, BasicActivityKey activityKey,
				ActivityAccessLevel newAccessLevel, Device changeRequester) throws TException {
			oprot_.writeMessageBegin(new TMessage("activityAccessLevelChanged", TMessageType.CALL, ++seqid_));
			activityAccessLevelChanged_args args = new activityAccessLevelChanged_args();
			args.origin = origin;
			args.activityKey = activityKey;
			args.newAccessLevel = newAccessLevel;
			args.changeRequester = changeRequester;
			args.write(oprot_);
			oprot_.writeMessageEnd();
			oprot_.getTransport().flush();
		}

	}

	/**
	 * Receiving side. It decodes one message per process call and dispatches on the method name to
	 * iface_. It writes to oprot only to report an unknown method name or a protocol error.
	 */
	public static class Processor<I extends Iface> implements TProcessor {
		public Processor(Iface iface) {
			iface_ = iface;
		}

		/**
		 * Set once in the constructor; every decoded call is delivered to this one object.
		 */
		private Iface iface_;

		/**
		 * Lets the three-argument form read the header itself by passing null, and drops its
		 * boolean result.
		 */
		public void process(TProtocol iprot, TProtocol oprot) throws TException {
			process(iprot, oprot, null);
		}

		/**
		 * A caller that has already read the header passes it as msg, so it is not read a second
		 * time; otherwise pass null. Returns true once the message is handled, the unknown-method
		 * case included, and false after a protocol error.
		 */
		public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
			if (msg == null) {
				msg = iprot.readMessageBegin();
			}
			// Saved before the try so the error reply below can echo the sender's sequence id.
			int seqid = msg.seqid;
			try {
				if (msg.name.equals("activitiesFound")) {
					activitiesFound_args args = new activitiesFound_args();
					// The arguments are read fully and the message end consumed before the
					// implementation runs, so the input stream already sits at the next message
					// even if the implementation throws.
					args.read(iprot);
					iprot.readMessageEnd();
					// Each args object is new, so any field the sender left out reaches the
					// implementation as null. Implementations must accept a null origin or a null
					// list.
					iface_.activitiesFound(args.origin, args.activities);
				} else if (msg.name.equals("propertyChanged")) {
					propertyChanged_args args = new propertyChanged_args();
					args.read(iprot);
					iprot.readMessageEnd();
					iface_.propertyChanged(args.origin, args.activityKey, args.property);
				} else if (msg.name.equals("propertiesChanged")) {
					propertiesChanged_args args = new propertiesChanged_args();
					args.read(iprot);
					iprot.readMessageEnd();
					iface_.propertiesChanged(args.origin, args.activityKey, args.properties);
				} else if (msg.name.equals("extendedPropertyChanged")) {
					extendedPropertyChanged_args args = new extendedPropertyChanged_args();
					args.read(iprot);
					iprot.readMessageEnd();
					// dataSource is null when the sender left field 4 out.
					iface_.extendedPropertyChanged(args.origin, args.activityKey, args.property, args.dataSource);
				} else if (msg.name.equals("extendedPropertiesChanged")) {
					extendedPropertiesChanged_args args = new extendedPropertiesChanged_args();
					args.read(iprot);
					iprot.readMessageEnd();
					iface_.extendedPropertiesChanged(args.origin, args.activityKey, args.properties, args.dataSource);
				} else if (msg.name.equals("activityAdded")) {
					activityAdded_args args = new activityAdded_args();
					args.read(iprot);
					iprot.readMessageEnd();
					iface_.activityAdded(args.origin, args.activity);
				} else if (msg.name.equals("activityRemoved")) {
					activityRemoved_args args = new activityRemoved_args();
					args.read(iprot);
					iprot.readMessageEnd();
					iface_.activityRemoved(args.origin, args.activityKey);
				} else if (msg.name.equals("activityDevicesModified")) {
					activityDevicesModified_args args = new activityDevicesModified_args();
					args.read(iprot);
					iprot.readMessageEnd();
					iface_.activityDevicesModified(args.origin, args.activityKey, args.devices);
				} else if (msg.name.equals("activityAccessLevelChanged")) {
					activityAccessLevelChanged_args args = new activityAccessLevelChanged_args();
					args.read(iprot);
					iprot.readMessageEnd();
					// newAccessLevel is whatever ActivityAccessLevel.findByValue returned for the
					// received integer, or null if field 3 was missing.
					iface_.activityAccessLevelChanged(args.origin, args.activityKey, args.newAccessLevel,
							args.changeRequester);
				} else {
					// The arguments of an unknown method are consumed as one generic struct, so
					// the stream stays aligned for the next message before the error is reported.
					TProtocolUtil.skip(iprot, TType.STRUCT);
					iprot.readMessageEnd();
					TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD,
							"Invalid method name: '" + msg.name + "'");
					// The error reply reuses the incoming name and sequence id so the sender can
					// match it to its call.
					oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
					x.write(oprot);
					oprot.writeMessageEnd();
					oprot.getTransport().flush();
				}
				// Reached for every name, known or not, as long as nothing above threw.
				return true;
			} catch (TProtocolException e) {
				// A TProtocolException from any read, write or implementation call in the try
				// lands here. The message end is read, the error goes back as a PROTOCOL_ERROR
				// exception with the saved sequence id, and false tells the caller the exchange
				// failed.
				iprot.readMessageEnd();
				TApplicationException ex = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e
						.getMessage());
				oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
				ex.write(oprot);
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return false;
			}

		}

	}

	/**
	 * Wire form of activitiesFound's arguments: field 1 is origin (struct) and field 2 is
	 * activities (list of structs). Client fills the public fields directly and Processor reads
	 * them directly; the two-argument constructor is an alternative to assigning them.
	 */
	public static final class activitiesFound_args implements Serializable {
		/**
		 * Shared constant descriptors used by write. read matches on the ids and types, so a peer
		 * using other ids for these fields would have them skipped.
		 */
		private static final TStruct STRUCT_DESC = new TStruct("activitiesFound_args");
		private static final TField ORIGIN_FIELD_DESC = new TField("origin", TType.STRUCT, (short) 1);
		private static final TField ACTIVITIES_FIELD_DESC = new TField("activities", TType.LIST, (short) 2);

		public Device origin;
		public List<WPActivity> activities;

		public activitiesFound_args() {
		}

		/**
		 * Stores the given references as they are; nothing is checked for null here.
		 */
		public activitiesFound_args(Device origin, List<WPActivity> activities) {
			this.origin = origin;
			this.activities = activities;
		}

		/**
		 * Reads fields in any order until the STOP marker. Each field replaces the current value,
		 * so if an id repeats, the last one wins.
		 */
		public void read(TProtocol iprot) throws TException {
			TField field;
			iprot.readStructBegin();
			while (true) {
				field = iprot.readFieldBegin();
				// The STOP marker written by write ends the loop; without it the loop would run
				// into whatever follows the struct.
				if (field.type == TType.STOP) {
					break;
				}

				switch (field.id) {
				case 1:
					if (field.type == TType.STRUCT) {
						origin = new Device();
						origin.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.LIST) {
						{
							TList list = iprot.readListBegin();
							// Sized from the count in the list header. A count of 0 gives an empty
							// list rather than null, so the receiver can tell "no activities"
							// apart from "field absent".
							activities = new ArrayList<WPActivity>(list.size);
							// Each element is read as a WPActivity struct without checking the
							// element type declared in the list header.
							for (int i = 0; i < list.size; ++i) {
								WPActivity activity;
								activity = new WPActivity();
								activity.read(iprot);
								activities.add(activity);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				// Unknown ids are skipped, so a peer that sends extra fields can still be read.
				default:
					TProtocolUtil.skip(iprot, field.type);
					break;
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}

		/**
		 * Writes only the non-null fields, in id order, then the STOP marker that ends read's
		 * loop.
		 */
		public void write(TProtocol oprot) throws TException {
			TStruct struct = STRUCT_DESC;
			oprot.writeStructBegin(struct);
			TField field;
			if (origin != null) {
				field = ORIGIN_FIELD_DESC;
				oprot.writeFieldBegin(field);
				origin.write(oprot);
				oprot.writeFieldEnd();
			}
			if (activities != null) {
				field = ACTIVITIES_FIELD_DESC;
				oprot.writeFieldBegin(field);
				{
					// The header carries element type STRUCT and the count. For example, three
					// activities give TList(STRUCT, 3) followed by three struct bodies and the
					// list end.
					oprot.writeListBegin(new TList(TType.STRUCT, activities.size()));
					for (WPActivity activity : activities) {
						activity.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * Arguments of propertyChanged: three struct fields with ids 1 to 3, read and written under
	 * the same rules as activitiesFound_args.
	 */
	public static final class propertyChanged_args implements Serializable {
		private static final TStruct STRUCT_DESC = new TStruct("propertyChanged_args");
		private static final TField ORIGIN_FIELD_DESC = new TField("origin", TType.STRUCT, (short) 1);
		private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", TType.STRUCT, (short) 2);
		private static final TField PROPERTY_FIELD_DESC = new TField("property", TType.STRUCT, (short) 3);

		public Device origin;
		public BasicActivityKey activityKey;
		public Property property;

		public propertyChanged_args() {
		}

		public propertyChanged_args(Device origin, BasicActivityKey activityKey, Property property) {
			this.origin = origin;
			this.activityKey = activityKey;
			this.property = property;
		}

		/**
		 * Each of origin, activityKey and property is built new and filled by its own read when
		 * its id arrives with type STRUCT; any field that does not arrive stays null.
		 */
		public void read(TProtocol iprot) throws TException {
			TField field;
			iprot.readStructBegin();
			while (true) {
				field = iprot.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}

				switch (field.id) {
				case 1:
					if (field.type == TType.STRUCT) {
						origin = new Device();
						origin.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRUCT) {
						activityKey = new BasicActivityKey();
						activityKey.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 3:
					if (field.type == TType.STRUCT) {
						property = new Property();
						property.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, field.type);
					break;
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}

		/**
		 * Each null field is left out. A message with all three null is just the struct header and
		 * the STOP marker.
		 */
		public void write(TProtocol oprot) throws TException {
			TStruct struct = STRUCT_DESC;
			oprot.writeStructBegin(struct);
			TField field;
			if (origin != null) {
				field = ORIGIN_FIELD_DESC;
				oprot.writeFieldBegin(field);
				origin.write(oprot);
				oprot.writeFieldEnd();
			}
			if (activityKey != null) {
				field = ACTIVITY_KEY_FIELD_DESC;
				oprot.writeFieldBegin(field);
				activityKey.write(oprot);
				oprot.writeFieldEnd();
			}
			if (property != null) {
				field = PROPERTY_FIELD_DESC;
				oprot.writeFieldBegin(field);
				property.write(oprot);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * Arguments of propertiesChanged: origin and activityKey as structs, and properties as a list
	 * of Property structs under id 3.
	 */
	public static final class propertiesChanged_args implements Serializable {
		private static final TStruct STRUCT_DESC = new TStruct("propertiesChanged_args");
		private static final TField ORIGIN_FIELD_DESC = new TField("origin", TType.STRUCT, (short) 1);
		private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", TType.STRUCT, (short) 2);
		private static final TField PROPERTIES_FIELD_DESC = new TField("properties", TType.LIST, (short) 3);

		public Device origin;
		public BasicActivityKey activityKey;
		public List<Property> properties;

		public propertiesChanged_args() {
		}

		public propertiesChanged_args(Device origin, BasicActivityKey activityKey, List<Property> properties) {
			this.origin = origin;
			this.activityKey = activityKey;
			this.properties = properties;
		}

		public void read(TProtocol iprot) throws TException {
			TField field;
			iprot.readStructBegin();
			while (true) {
				field = iprot.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}

				switch (field.id) {
				case 1:
					if (field.type == TType.STRUCT) {
						origin = new Device();
						origin.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRUCT) {
						activityKey = new BasicActivityKey();
						activityKey.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 3:
					if (field.type == TType.LIST) {
						{
							TList list = iprot.readListBegin();
							// Sized from the received count, so zero properties gives an empty
							// list, not null.
							properties = new ArrayList<Property>(list.size);
							for (int i = 0; i < list.size; ++i) {
								Property property;
								property = new Property();
								property.read(iprot);
								properties.add(property);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, field.type);
					break;
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}

		public void write(TProtocol oprot) throws TException {
			TStruct struct = STRUCT_DESC;
			oprot.writeStructBegin(struct);
			TField field;
			if (origin != null) {
				field = ORIGIN_FIELD_DESC;
				oprot.writeFieldBegin(field);
				origin.write(oprot);
				oprot.writeFieldEnd();
			}
			if (activityKey != null) {
				field = ACTIVITY_KEY_FIELD_DESC;
				oprot.writeFieldBegin(field);
				activityKey.write(oprot);
				oprot.writeFieldEnd();
			}
			// A null list leaves id 3 out, while an empty one is written with count 0 and no
			// elements.
			if (properties != null) {
				field = PROPERTIES_FIELD_DESC;
				oprot.writeFieldBegin(field);
				{
					oprot.writeListBegin(new TList(TType.STRUCT, properties.size()));
					for (Property property : properties) {
						property.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * Arguments of extendedPropertyChanged: the three fields of propertyChanged_args under the
	 * same ids, plus dataSource as a struct under id 4.
	 */
	public static final class extendedPropertyChanged_args implements Serializable {
		private static final TStruct STRUCT_DESC = new TStruct("extendedPropertyChanged_args");
		private static final TField ORIGIN_FIELD_DESC = new TField("origin", TType.STRUCT, (short) 1);
		private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", TType.STRUCT, (short) 2);
		private static final TField PROPERTY_FIELD_DESC = new TField("property", TType.STRUCT, (short) 3);
		/**
		 * dataSource is nested as a struct, so a reader that does not know id 4 skips it through
		 * the default branch.
		 */
		private static final TField DATA_SOURCE_FIELD_DESC = new TField("dataSource", TType.STRUCT, (short) 4);

		public Device origin;
		public BasicActivityKey activityKey;
		public Property property;
		public DeviceCallback dataSource;

		public extendedPropertyChanged_args() {
		}

		public extendedPropertyChanged_args(Device origin, BasicActivityKey activityKey, Property property,
				DeviceCallback dataSource) {
			this.origin = origin;
			this.activityKey = activityKey;
			this.property = property;
			this.dataSource = dataSource;
		}

		public void read(TProtocol iprot) throws TException {
			TField field;
			iprot.readStructBegin();
			while (true) {
				field = iprot.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}

				switch (field.id) {
				case 1:
					if (field.type == TType.STRUCT) {
						origin = new Device();
						origin.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRUCT) {
						activityKey = new BasicActivityKey();
						activityKey.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 3:
					if (field.type == TType.STRUCT) {
						property = new Property();
						property.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 4:
					if (field.type == TType.STRUCT) {
						// Built new and filled by its own read, like the other struct fields.
						dataSource = new DeviceCallback();
						dataSource.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, field.type);
					break;
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}

		public void write(TProtocol oprot) throws TException {
			TStruct struct = STRUCT_DESC;
			oprot.writeStructBegin(struct);
			TField field;
			if (origin != null) {
				field = ORIGIN_FIELD_DESC;
				oprot.writeFieldBegin(field);
				origin.write(oprot);
				oprot.writeFieldEnd();
			}
			if (activityKey != null) {
				field = ACTIVITY_KEY_FIELD_DESC;
				oprot.writeFieldBegin(field);
				activityKey.write(oprot);
				oprot.writeFieldEnd();
			}
			if (property != null) {
				field = PROPERTY_FIELD_DESC;
				oprot.writeFieldBegin(field);
				property.write(oprot);
				oprot.writeFieldEnd();
			}
			// Written last, after property, to keep the fields in id order.
			if (dataSource != null) {
				field = DATA_SOURCE_FIELD_DESC;
				oprot.writeFieldBegin(field);
				dataSource.write(oprot);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * Arguments of extendedPropertiesChanged: the layout of propertiesChanged_args plus dataSource
	 * under id 4.
	 */
	public static final class extendedPropertiesChanged_args implements Serializable {
		private static final TStruct STRUCT_DESC = new TStruct("extendedPropertiesChanged_args");
		private static final TField ORIGIN_FIELD_DESC = new TField("origin", TType.STRUCT, (short) 1);
		private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", TType.STRUCT, (short) 2);
		private static final TField PROPERTIES_FIELD_DESC = new TField("properties", TType.LIST, (short) 3);
		private static final TField DATA_SOURCE_FIELD_DESC = new TField("dataSource", TType.STRUCT, (short) 4);

		public Device origin;
		public BasicActivityKey activityKey;
		public List<Property> properties;
		public DeviceCallback dataSource;

		public extendedPropertiesChanged_args() {
		}

		public extendedPropertiesChanged_args(Device origin, BasicActivityKey activityKey,
				List<Property> properties, DeviceCallback dataSource) {
			this.origin = origin;
			this.activityKey = activityKey;
			this.properties = properties;
			this.dataSource = dataSource;
		}

		public void read(TProtocol iprot) throws TException {
			TField field;
			iprot.readStructBegin();
			while (true) {
				field = iprot.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}

				switch (field.id) {
				case 1:
					if (field.type == TType.STRUCT) {
						origin = new Device();
						origin.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRUCT) {
						activityKey = new BasicActivityKey();
						activityKey.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 3:
					if (field.type == TType.LIST) {
						{
							TList list = iprot.readListBegin();
							// The same list handling as in propertiesChanged_args: sized from the
							// header count, and empty rather than null for a count of 0.
							properties = new ArrayList<Property>(list.size);
							for (int i = 0; i < list.size; ++i) {
								Property property;
								property = new Property();
								property.read(iprot);
								properties.add(property);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 4:
					if (field.type == TType.STRUCT) {
						dataSource = new DeviceCallback();
						dataSource.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, field.type);
					break;
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}

		public void write(TProtocol oprot) throws TException {
			TStruct struct = STRUCT_DESC;
			oprot.writeStructBegin(struct);
			TField field;
			if (origin != null) {
				field = ORIGIN_FIELD_DESC;
				oprot.writeFieldBegin(field);
				origin.write(oprot);
				oprot.writeFieldEnd();
			}
			if (activityKey != null) {
				field = ACTIVITY_KEY_FIELD_DESC;
				oprot.writeFieldBegin(field);
				activityKey.write(oprot);
				oprot.writeFieldEnd();
			}
			if (properties != null) {
				field = PROPERTIES_FIELD_DESC;
				oprot.writeFieldBegin(field);
				{
					oprot.writeListBegin(new TList(TType.STRUCT, properties.size()));
					for (Property property : properties) {
						property.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
			// dataSource follows the list so the fields stay in id order; null leaves it out.
			if (dataSource != null) {
				field = DATA_SOURCE_FIELD_DESC;
				oprot.writeFieldBegin(field);
				dataSource.write(oprot);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * Arguments of activityAdded: origin under id 1 and a single WPActivity struct under id 2.
	 */
	public static final class activityAdded_args implements Serializable {
		private static final TStruct STRUCT_DESC = new TStruct("activityAdded_args");
		private static final TField ORIGIN_FIELD_DESC = new TField("origin", TType.STRUCT, (short) 1);
		private static final TField ACTIVITY_FIELD_DESC = new TField("activity", TType.STRUCT, (short) 2);

		public Device origin;
		public WPActivity activity;

		public activityAdded_args() {
		}

		public activityAdded_args(Device origin, WPActivity activity) {
			this.origin = origin;
			this.activity = activity;
		}

		public void read(TProtocol iprot) throws TException {
			TField field;
			iprot.readStructBegin();
			while (true) {
				field = iprot.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}

				switch (field.id) {
				case 1:
					if (field.type == TType.STRUCT) {
						origin = new Device();
						origin.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRUCT) {
						// A new WPActivity is filled from the stream, so the receiver never shares
						// an instance with the sender.
						activity = new WPActivity();
						activity.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, field.type);
					break;
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}

		public void write(TProtocol oprot) throws TException {
			TStruct struct = STRUCT_DESC;
			oprot.writeStructBegin(struct);
			TField field;
			if (origin != null) {
				field = ORIGIN_FIELD_DESC;
				oprot.writeFieldBegin(field);
				origin.write(oprot);
				oprot.writeFieldEnd();
			}
			if (activity != null) {
				field = ACTIVITY_FIELD_DESC;
				oprot.writeFieldBegin(field);
				activity.write(oprot);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * Arguments of activityRemoved: only origin and the activity's key, both structs.
	 */
	public static final class activityRemoved_args implements Serializable {
		private static final TStruct STRUCT_DESC = new TStruct("activityRemoved_args");
		private static final TField ORIGIN_FIELD_DESC = new TField("origin", TType.STRUCT, (short) 1);
		private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", TType.STRUCT, (short) 2);

		public Device origin;
		public BasicActivityKey activityKey;

		public activityRemoved_args() {
		}

		public activityRemoved_args(Device origin, BasicActivityKey activityKey) {
			this.origin = origin;
			this.activityKey = activityKey;
		}

		public void read(TProtocol iprot) throws TException {
			TField field;
			iprot.readStructBegin();
			while (true) {
				field = iprot.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}

				switch (field.id) {
				case 1:
					if (field.type == TType.STRUCT) {
						origin = new Device();
						origin.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRUCT) {
						activityKey = new BasicActivityKey();
						activityKey.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, field.type);
					break;
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}

		public void write(TProtocol oprot) throws TException {
			TStruct struct = STRUCT_DESC;
			oprot.writeStructBegin(struct);
			TField field;
			if (origin != null) {
				field = ORIGIN_FIELD_DESC;
				oprot.writeFieldBegin(field);
				origin.write(oprot);
				oprot.writeFieldEnd();
			}
			// A null key leaves id 2 out, and the receiver then gets a null activityKey.
			if (activityKey != null) {
				field = ACTIVITY_KEY_FIELD_DESC;
				oprot.writeFieldBegin(field);
				activityKey.write(oprot);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * Arguments of activityDevicesModified: origin, activityKey, and the devices list of Device
	 * structs under id 3.
	 */
	public static final class activityDevicesModified_args implements Serializable {
		private static final TStruct STRUCT_DESC = new TStruct("activityDevicesModified_args");
		private static final TField ORIGIN_FIELD_DESC = new TField("origin", TType.STRUCT, (short) 1);
		private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", TType.STRUCT, (short) 2);
		private static final TField DEVICES_FIELD_DESC = new TField("devices", TType.LIST, (short) 3);

		public Device origin;
		public BasicActivityKey activityKey;
		public List<Device> devices;

		public activityDevicesModified_args() {
		}

		public activityDevicesModified_args(Device origin, BasicActivityKey activityKey, List<Device> devices) {
			this.origin = origin;
			this.activityKey = activityKey;
			this.devices = devices;
		}

		public void read(TProtocol iprot) throws TException {
			TField field;
			iprot.readStructBegin();
			while (true) {
				field = iprot.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}

				switch (field.id) {
				case 1:
					if (field.type == TType.STRUCT) {
						origin = new Device();
						origin.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRUCT) {
						activityKey = new BasicActivityKey();
						activityKey.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 3:
					if (field.type == TType.LIST) {
						{
							TList list = iprot.readListBegin();
							// Sized from the header count. For example, a header count of 2 gives
							// a list with room for two, filled by two Device reads.
							devices = new ArrayList<Device>(list.size);
							for (int i = 0; i < list.size; ++i) {
								Device device;
								device = new Device();
								device.read(iprot);
								devices.add(device);
							}
							iprot.readListEnd();
						}
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, field.type);
					break;
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}

		public void write(TProtocol oprot) throws TException {
			TStruct struct = STRUCT_DESC;
			oprot.writeStructBegin(struct);
			TField field;
			if (origin != null) {
				field = ORIGIN_FIELD_DESC;
				oprot.writeFieldBegin(field);
				origin.write(oprot);
				oprot.writeFieldEnd();
			}
			if (activityKey != null) {
				field = ACTIVITY_KEY_FIELD_DESC;
				oprot.writeFieldBegin(field);
				activityKey.write(oprot);
				oprot.writeFieldEnd();
			}
			if (devices != null) {
				field = DEVICES_FIELD_DESC;
				oprot.writeFieldBegin(field);
				{
					// Count and element type go first, then one struct body per device in list
					// order.
					oprot.writeListBegin(new TList(TType.STRUCT, devices.size()));
					for (Device device : devices) {
						device.write(oprot);
					}
					oprot.writeListEnd();
				}
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * Arguments of activityAccessLevelChanged: three struct fields and the access level as an
	 * integer.
	 */
	public static final class activityAccessLevelChanged_args implements Serializable {
		private static final TStruct STRUCT_DESC = new TStruct("activityAccessLevelChanged_args");
		private static final TField ORIGIN_FIELD_DESC = new TField("origin", TType.STRUCT, (short) 1);
		private static final TField ACTIVITY_KEY_FIELD_DESC = new TField("activityKey", TType.STRUCT, (short) 2);
		/**
		 * The one scalar field among all the argument structs here: the level travels as a 32-bit
		 * integer under id 3.
		 */
		private static final TField NEW_ACCESS_LEVEL_FIELD_DESC = new TField("newAccessLevel", TType.I32, (short) 3);
		private static final TField CHANGE_REQUESTER_FIELD_DESC = new TField("changeRequester", TType.STRUCT,
				(short) 4);

		public Device origin;
		public BasicActivityKey activityKey;
		public ActivityAccessLevel newAccessLevel;
		public Device changeRequester;

		public activityAccessLevelChanged_args() {
		}

		public activityAccessLevelChanged_args(Device origin, BasicActivityKey activityKey,
				ActivityAccessLevel newAccessLevel, Device changeRequester) {
			this.origin = origin;
			this.activityKey = activityKey;
			this.newAccessLevel = newAccessLevel;
			this.changeRequester = changeRequester;
		}

		public void read(TProtocol iprot) throws TException {
			TField field;
			iprot.readStructBegin();
			while (true) {
				field = iprot.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}

				switch (field.id) {
				case 1:
					if (field.type == TType.STRUCT) {
						origin = new Device();
						origin.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRUCT) {
						activityKey = new BasicActivityKey();
						activityKey.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 3:
					if (field.type == TType.I32) {
						// The received integer is turned back into an ActivityAccessLevel by
						// findByValue. What comes back for a value it does not know is decided
						// there.
						newAccessLevel = ActivityAccessLevel.findByValue(iprot.readI32());
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 4:
					if (field.type == TType.STRUCT) {
						changeRequester = new Device();
						changeRequester.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, field.type);
					break;
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}

		public void write(TProtocol oprot) throws TException {
			TStruct struct = STRUCT_DESC;
			oprot.writeStructBegin(struct);
			TField field;
			if (origin != null) {
				field = ORIGIN_FIELD_DESC;
				oprot.writeFieldBegin(field);
				origin.write(oprot);
				oprot.writeFieldEnd();
			}
			if (activityKey != null) {
				field = ACTIVITY_KEY_FIELD_DESC;
				oprot.writeFieldBegin(field);
				activityKey.write(oprot);
				oprot.writeFieldEnd();
			}
			if (newAccessLevel != null) {
				field = NEW_ACCESS_LEVEL_FIELD_DESC;
				oprot.writeFieldBegin(field);
				// Writes getValue(), which findByValue on the reading side maps back to a level.
				oprot.writeI32(newAccessLevel.getValue());
				oprot.writeFieldEnd();
			}
			// changeRequester is a second Device, separate from origin, and is left out when null.
			if (changeRequester != null) {
				field = CHANGE_REQUESTER_FIELD_DESC;
				oprot.writeFieldBegin(field);
				changeRequester.write(oprot);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

}
