/*
 * Serves Thrift calls by reflection instead of generated code. The constructor indexes the
 * interface's annotated methods by name. process then reads one message, looks up the method,
 * decodes the arguments through MarshalHelper and the serializer, invokes the implementation and
 * writes the reply. A failure is checked against the method's declared exceptions in order: a
 * match is sent as a result field, and anything else as an INTERNAL_ERROR application exception.
 * Each process call handles exactly one message.
 */
package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Server side of a service interface whose methods carry TFunctionMetadata (the counterpart of
 * ClientFactory): reads a call, passes the arguments (by their field ids) to the implementation
 * and writes the return value as field 0 of the reply, or a declared exception under its
 * exception id. Oneway calls get no reply.
 */
public class TProcessorImpl<T> implements TProcessor {
    private static final String TAG = "TProcessorImpl";
    private final T impl;
    private final EndpointSerializer serializer;
    /**
     * Keyed by method name alone, so of two overloads that both carry the annotation, only one is
     * kept, depending on getMethods order.
     */
    private final Map<String, Method> methods = new HashMap<String, Method>();

    public TProcessorImpl(Class<T> iface, T impl, EndpointSerializer serializer) {
        this.impl = impl;
        this.serializer = serializer;
        // getMethods includes public methods inherited from superinterfaces, so annotated methods
        // declared there are served too.
        for (Method m : iface.getMethods()) {
            if (m.getAnnotation(TFunctionMetadata.class) != null) {
                methods.put(m.getName(), m);
            }
        }
    }

    @Override
    public void process(TProtocol iprot, TProtocol oprot) throws TException {
        TMessage msg = iprot.readMessageBegin();
        Method method = methods.get(msg.name);
        if (method == null) {
            // The argument struct is still consumed, so the input stays aligned with the next
            // message before the error reply is written.
            TProtocolUtil.skip(iprot, TType.STRUCT);
            iprot.readMessageEnd();
            writeException(oprot, msg, new TApplicationException(TApplicationException.UNKNOWN_METHOD,
                    "Invalid method name: '" + msg.name + "'"));
            return;
        }
        TFunctionMetadata metadata = method.getAnnotation(TFunctionMetadata.class);
        // Arguments are matched to parameters through the field ids in the annotation; the generic
        // parameter types let MarshalHelper see type arguments as well.
        Object[] args = MarshalHelper.readFields(iprot, metadata.ids(), method.getGenericParameterTypes(), serializer);
        iprot.readMessageEnd();

        Object result = null;
        Throwable failure = null;
        try {
            result = method.invoke(impl, args);
        } catch (InvocationTargetException e) {
            // The implementation's own exception is unwrapped, so it can be matched against the
            // declared exception types.
            failure = e.getCause();
        } catch (IllegalAccessException e) {
            failure = e;
        }
        // Oneway calls send nothing back, even when they fail, so a failure is only logged.
        if (metadata.oneway()) {
            if (failure != null) {
                Log.error(TAG, "Oneway call " + msg.name + " failed", failure);
            }
            return;
        }

        short exceptionId = -1;
        Type exceptionType = null;
        if (failure != null) {
            Class<?>[] types = method.getExceptionTypes();
            short[] ids = metadata.exceptionIds();
            // exceptionIds pair with getExceptionTypes by position, and the first type the failure
            // is an instance of wins. Example: with throws (A, B), ids {1, 2} and a B thrown, the
            // reply carries field 2.
            for (int i = 0; i < ids.length && i < types.length; i++) {
                if (types[i].isInstance(failure)) {
                    exceptionId = ids[i];
                    exceptionType = types[i];
                    break;
                }
            }
            // The id stays -1 when nothing matched, for example an unchecked exception or an
            // IllegalAccessException, and the failure then becomes an INTERNAL_ERROR.
            if (exceptionId < 0) {
                Log.error(TAG, "Call " + msg.name + " failed", failure);
                writeException(oprot, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR,
                        "Internal error processing " + msg.name + ": " + failure));
                return;
            }
        }

        oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
        // The reply struct is named after the method plus "_result", as generated Thrift code
        // names it.
        oprot.writeStructBegin(new TStruct(msg.name + "_result"));
        if (failure != null) {
            MarshalHelper.writeField(oprot, exceptionId, exceptionType, failure, msg.name, true, serializer);
        } else if (!void.class.equals(method.getReturnType())) {
            // A non-void result goes in field 0; a void method gets an empty result struct.
            MarshalHelper.writeField(oprot, (short) 0, method.getGenericReturnType(), result, msg.name, true, serializer);
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        // Each reply is flushed before process returns, so the client is not left waiting on
        // buffered bytes.
        oprot.getTransport().flush();
    }

    /**
     * Sends an EXCEPTION message that carries the request's name and seqid, so the client can
     * match it to its call.
     */
    private static void writeException(TProtocol oprot, TMessage msg, TApplicationException x) throws TException {
        oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
    }
}
