/*
 * Holds an error kind and a message as a Thrift exception struct that can be written to and read
 * from a protocol. write emits the kind as its I32 code and the message as a string, each only
 * when non-null. read maps the code back through SimplePlayerError.findByValue.
 */
package com.amazon.whisperlink.service.fling.media;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift exception of SimplePlayer calls. Field 1 is the error kind (I32), field 2 the message.
 * It travels inside the reply struct of a call as its "ue" field.
 */
public class SimplePlayerException extends TException {
    private static final long serialVersionUID = 1L;
    private static final TField ERROR_FIELD_DESC = new TField("error", TType.I32, (short) 1);
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 2);
    public SimplePlayerError error;
    /**
     * This field is held separately from the Throwable message, and getMessage returns it, so
     * setMessage or read changes what getMessage reports.
     */
    public String message;

    /**
     * Leaves error and message null until read or the setters fill them.
     */
    public SimplePlayerException() {
    }

    public SimplePlayerException(SimplePlayerError error, String message) {
        // The message goes both to the Throwable and to the field that is serialized.
        super(message);
        this.error = error;
        this.message = message;
    }

    public SimplePlayerError getError() {
        return this.error;
    }

    public void setError(SimplePlayerError error) {
        this.error = error;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.I32) {
                // An I32 with no matching constant becomes null, which write then leaves out.
                this.error = SimplePlayerError.findByValue(iprot.readI32());
            } else if (field.id == 2 && field.type == TType.STRING) {
                this.message = iprot.readString();
            } else {
                // Unknown ids and mismatched types are consumed so that the loop stays aligned on
                // field boundaries.
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("SimplePlayerException"));
        if (this.error != null) {
            oprot.writeFieldBegin(ERROR_FIELD_DESC);
            oprot.writeI32(this.error.getValue());
            oprot.writeFieldEnd();
        }
        if (this.message != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        return "SimplePlayerException(error:" + this.error + ", message:" + this.message + ")";
    }
}
