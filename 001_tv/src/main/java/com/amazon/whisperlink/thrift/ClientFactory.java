/*
 * Builds Thrift service clients at runtime from a plain service interface, using dynamic proxies
 * instead of generated client classes. createClientFactory returns a proxy TServiceClientFactory
 * whose getClient makes a client proxy and passes it the interface and protocols through
 * setClientProtocol_. Calls on that client go to ClientInvocationHandler. It answers the plumbing
 * methods (protocols, connection, close) itself. Interface methods that carry TFunctionMetadata
 * are written as a Thrift CALL message and their reply is read back. Each client keeps its own
 * protocols, sequence id and optional connection, and its invoke is synchronized, so a client's
 * request/reply pairs never interleave.
 */
package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.util.Log;
import org.apache.thrift.TApplicationException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

import java.io.Closeable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class ClientFactory {
    private static final String TAG =  "ClientFactory" ;
    
    /**
     * Hook the factory uses to hand the interface class and protocols to a new client proxy; it
     * has no implementation, because the handler intercepts it by name.
     */
    interface Client {
        void setClientProtocol_(Class<?> iface, TProtocol iprot, TProtocol oprot);
    }

    /**
     * Lets callers attach a ConnectionV2 to a client proxy; the handler stores and returns it and
     * uses it for reconnecting, in-use marking and closing.
     */
    public interface Connectable<T> extends Closeable {
        public ConnectionV2<T> getConnection();
        public void setConnection(ConnectionV2<T> connection);
    }

    private static class ClientInvocationHandler<T> extends ObjectInvocationHandler {

        private Class<T> mClientIface;
        private TProtocol mIprot;
        private TProtocol mOprot;
        /**
         * Incremented before each request is written; readResult rejects any reply whose seqid
         * differs. For example, the first call sends seqid 1 and expects 1 back.
         */
        private int mSeqid;
        /**
         * Set only through setConnection; while it is null, writes pass no endpoint serializer and
         * the reconnect and in-use steps are skipped.
         */
        private ConnectionV2<T> mConnection;

        /**
         * Expects args as [interface class, input protocol, output protocol]; if either protocol
         * argument is not a TProtocol, the call changes nothing.
         */
        private void setClientProtocol(Object[] args) {
            Object o1 = args[1];
            Object o2 = args[2];
            if (o1 instanceof TProtocol && o2 instanceof TProtocol) {
                mClientIface = (Class<T>)args[0];
                mIprot = (TProtocol)o1;
                mOprot = (TProtocol)o2;
                Log.debug(TAG, "setClientProtocol called on synthetic Client");
            }
        }
        
        /**
         * Writes one CALL message: a struct named "<method>_args" with one field per argument.
         * Each field id comes from the metadata ids at the same position, so ids and parameter
         * types must cover every argument.
         */
        private void writeInvokationData(Method method, TFunctionMetadata metadata, Object[] args) throws Throwable {
            String mname = method.getName();
            Type[] ptypes = method.getGenericParameterTypes();
            short[] pids = metadata.ids();
            EndpointSerializer es = null;
            if (this.mConnection != null) {
                es = this.mConnection.getEndpointSerializer();
            }

            mOprot.writeMessageBegin(new TMessage(mname, TMessageType.CALL, ++mSeqid));
            mOprot.writeStructBegin(new TStruct(mname + "_args"));
            // A method with no parameters may get null args; the struct is then written with only
            // its stop marker.
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    MarshalHelper.writeField(mOprot, pids[i], ptypes[i], args[i], mname, true, es);
                }
            }
            mOprot.writeFieldStop();
            mOprot.writeStructEnd();
            mOprot.writeMessageEnd();
            // Flushing sends the whole request before the caller starts reading the reply.
            mOprot.getTransport().flush();
        }
        
        private Object readResult(Type resultType, Class<?>[] exceptionTypes, short[] exceptionIds) throws Throwable {
            Exception exception = null;

            // Reads one reply. A server-side application exception is rethrown as is, and a reply
            // for another call fails as out of sequence. The result struct is scanned field by
            // field.
            TMessage msg = mIprot.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = new TApplicationException(); x.read(mIprot);
                mIprot.readMessageEnd();
                throw x;
            }

            if (msg.seqid != mSeqid) {
                Log.debug(TAG, "mSeqid=" + Integer.toString(mSeqid) + " msg seqid= " +Integer.toString(msg.seqid) + " msg type=" + Integer.toString(msg.type));
                throw new TApplicationException(
                        4, msg.name
                                + " failed: out of sequence response");
            }

            Object successResult = null;
            
            mIprot.readStructBegin();
            while (true) {
                TField field = mIprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    break;
                } else {
                    // Field id 0 carries the return value, and only for non-void methods; every
                    // other field is treated as a possible declared exception.
                    if ( (!Void.class.equals(resultType) && !void.class.equals(resultType)) && field.id == 0) {
                        Log.debug(TAG, "Found successful result, type:" + field.type + " resultType:" + resultType);
                        successResult = MarshalHelper.readElement(mIprot, field.type, resultType, mConnection.getEndpointSerializer());
                    } else {
                        Log.debug(TAG, "Found exception, id:" + field.id);
                        int i = 0;
                        // Only struct fields whose id matches a declared exception id are decoded;
                        // unmatched struct ids are skipped.
                        if (exceptionIds != null && exceptionIds.length > 0 && field.type == TType.STRUCT) {
                            while (i < exceptionIds.length) {
                                if (field.id == exceptionIds[i]) {
                                    exception = (Exception) MarshalHelper.readElement(mIprot,
                                            field.type, exceptionTypes[i], mConnection.getEndpointSerializer());
                                    break;
                                }
                                i++;
                            }
                            // No declared id matched this struct, so its bytes are skipped to keep
                            // the stream aligned with the next field.
                            if (i == exceptionIds.length) {
                                TProtocolUtil.skip(mIprot, field.type);
                            }
                        } else {
                            // Non-struct fields, and any field when no exception ids are declared,
                            // are skipped.
                            TProtocolUtil.skip(mIprot, field.type);
                        }
                    }
                }
                mIprot.readFieldEnd();
            }

            mIprot.readStructEnd();
            mIprot.readMessageEnd();

            // A return value wins over a decoded exception. If neither was found, null is
            // returned, and invoke turns that into MISSING_RESULT for non-void methods.
            if (successResult != null) {
                return successResult;
            }
            if (exception != null) {
                throw exception;
            } 
            return null;
        }
        
        /**
         * Synchronized because the protocols and the sequence id are shared by all calls on this
         * client; concurrent calls would otherwise mix their messages.
         */
        @Override
        public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            boolean close = false;
            // special handling of the methods defined by Client, Connectable and TServiceClient
            if (name.equals("setClientProtocol_") && args != null && args.length == 3) {
                setClientProtocol(args);
                return null;
            } 
            
            // A setConnection argument that is not a ConnectionV2 is not stored and falls through
            // to the interface lookup below.
            if (name.equals("setConnection") && args != null && args.length == 1) {
                Object o1 = args[0];
                if(o1 instanceof ConnectionV2) {
                    this.mConnection = (ConnectionV2<T>)o1;
                    return null;
                }
            } else if (name.equals("getConnection") && (args == null || args.length == 0)) {
                return this.mConnection;
            } else if (name.equals("close") && (args == null || args.length == 0)) {
                // close is only flagged here; the connection is closed after the call completes,
                // or at once if the client interface has no such method.
                close = true;
            } else if (name.equals("getInputProtocol") && (args == null || args.length == 0)) {
                return mIprot;
            } else if (name.equals("getOutputProtocol") && (args == null || args.length == 0)) {
                return mOprot;
            }
            Method interfaceMethod = null;
            try{
                //get the method declared by the client interface
                interfaceMethod = mClientIface.getMethod(name, method.getParameterTypes());
            } catch (NoSuchMethodException e){
                // handle possibility that they're trying to reach something we don't expect
                if (close) {
                    this.mConnection.close();
                    return null;
                }
                Log.debug(TAG, "Calling non-defined name on service - delegating to default handler.  Method:" + name);
                return super.invoke(proxy, method, args);
            }
            // Reconnects before writing, so a call on a closed connection is still attempted.
            if (mConnection != null && mConnection.isClosed()) {
                Log.debug(TAG, "Connecion was closed. Trying to reconnect.");
                mConnection.reconnect();
            }
            Log.debug(TAG, "writing argument data for method: " + name);
            TFunctionMetadata metadata = interfaceMethod.getAnnotation(TFunctionMetadata.class);
            if (metadata == null) {
                // no metadata available: best-effort delegation to the default handler
                if (close) {
                    this.mConnection.close();
                }
                Log.info(TAG, "Metadata not found for method " + name + ", delegating to default handler, see WP-6464");
                return super.invoke(proxy, method, args);
            }
            // The in-use flag is set around the write and again around the read, and cleared in
            // finally blocks so an exception cannot leave it set.
            if (mConnection != null) {
                mConnection.setInUse(true);
            }
            try {
                writeInvokationData(method, metadata, args);
            } finally {
                if (mConnection != null) {
                    mConnection.setInUse(false);
                }
            }

            // Oneway methods get no reply, so nothing is read and the call returns null right
            // away.
            if (metadata.oneway()) {
                Log.debug(TAG, "OneWay method called, not waiting for return");
                if (close) {
                    this.mConnection.close();
                }
                return null;
            }
            
            // Read the return results
            if (mConnection != null) {
                mConnection.setInUse(true);
            }
            Object ret = null;
            
            // The generic return type is passed so parameterized results such as lists can be
            // decoded with their element types.
            Type resultType = method.getGenericReturnType();
            try {
                ret = readResult(resultType, method.getExceptionTypes(), metadata.exceptionIds());
            }finally{
                if (mConnection != null) {
                    mConnection.setInUse(false);
                }
                // Closing inside finally means a requested close happens even when reading the
                // reply throws.
                if (close) {
                    this.mConnection.close();
                }
            }
            
            // For example, a String method whose reply holds only the stop field ends up with ret
            // null and throws here.
            if (ret == null && !Void.class.equals(resultType) && !void.class.equals(resultType)) {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, name
                        + " failed: unknown result");
            }

            Log.debug(TAG, name + " method returning normally");
            return ret;
        }
    }

    /**
     * Each client gets a fresh handler, so clients never share protocols, sequence ids or
     * connections.
     */
    private static <T> T createClient(Class<T> clientIface) {
        return (T) Proxy.newProxyInstance(ClientFactory.class.getClassLoader(),
                new Class[] { Client.class, TServiceClient.class, Connectable.class, clientIface },
                new ClientInvocationHandler<T>());
    }

    /**
     * Backs the factory proxy; only getClient calls do anything.
     */
    private static class FactoryInvocationHandler<T> implements InvocationHandler {
        Class<T> mClientClass;

        FactoryInvocationHandler(Class<T> clientClass) {
            this.mClientClass = clientClass;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // With one protocol argument, that protocol serves as both input and output; with two,
            // the first is input and the second output.
            if (method.getName().equals("getClient")
                    && (args.length == 1 || args.length == 2)) {
                Log.debug(TAG, "getClient called on synthetic Factory for " + mClientClass);
                Object client = createClient(mClientClass);
                if (args.length == 1) {
                    ((Client) client).setClientProtocol_(mClientClass, (TProtocol) args[0], (TProtocol) args[0]);
                } else {
                    ((Client) client).setClientProtocol_(mClientClass, (TProtocol) args[0], (TProtocol) args[1]);
                }
                return client;
            }
            // Every other factory method returns null.
            return null;
        }
    }

    /**
     * Public entry point: returns a factory whose clients speak the Thrift calls described by the
     * given interface's TFunctionMetadata annotations.
     */
    public static <T> TServiceClientFactory<? extends TServiceClient> createClientFactory(Class<T> clientClass) {
        return (TServiceClientFactory<? extends TServiceClient>) Proxy.newProxyInstance(
                ClientFactory.class.getClassLoader(),
                new Class[] { TServiceClientFactory.class }, new FactoryInvocationHandler<T>(clientClass));
    }
}
