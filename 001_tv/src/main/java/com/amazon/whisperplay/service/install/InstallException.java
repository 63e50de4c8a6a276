/*
 * A TException that also reads and writes itself as a Thrift struct with one optional string
 * field. A server can therefore send it inside a call's result, and a client can rebuild and
 * rethrow it.
 */
package com.amazon.whisperplay.service.install;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift exception of the install service: the device could not query or install a package.
 * Field 1 carries the message.
 */
public class InstallException extends TException {
    private static final long serialVersionUID = 1L;
    /**
     * Both ends must use id 1 with type STRING, because read accepts only that pair.
     */
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 1);
    public String message;

    /**
     * Used by the result structs before read fills in message; getMessage returns null until then.
     */
    public InstallException() {
    }

    public InstallException(String message) {
        super(message);
        // Stored both as the Throwable message and in this field, because only the field goes onto
        // the wire.
        this.message = message;
    }

    @Override
    public String getMessage() {
        // Returns the field, so an exception rebuilt by read reports the received text even though
        // its Throwable message is null.
        return message;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                this.message = iprot.readString();
            } else {
                // Unknown fields, and field 1 with any other type, are skipped, so a peer that
                // sends extra fields can still be read.
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("InstallException"));
        // A null message is left out of the output, so the reading side ends up with a null
        // message.
        if (this.message != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
