/*
 * Reads an HTTP header off a Thrift transport as one UTF-8 string and writes strings to it as raw
 * UTF-8 bytes. readString fills a growing byte stream in two steps: the subclass's readHeaderStart
 * consumes the start of the first line and returns a matcher state, then readStringBody scans
 * single bytes for the CRLF CRLF that ends the header. All numeric, boolean and binary reads and
 * writes throw NOT_IMPLEMENTED, while struct, field and container markers do nothing or return
 * null or an empty struct. internalBuffer is per-instance scratch space shared by this class and
 * its subclasses.
 */
package com.amazon.whisperlink.transport;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransport;

public abstract class TWhisperLinkHTTPHeaderBaseProtocol extends TProtocol
{

    /**
     * The Maximum String Length that will be Read for String Types
     */
    protected static final int MAX_STRING_LENGTH = 8192;

    /**
     * Initial size of the buffer the header is read into.
     */
    protected static final int NORMAL_HEADER_SIZE = 200;

    /**
     * The maximum size of a URI in the HTTP request, after which reading
     * fails.
     */
    protected static final int MAX_URI_SIZE = 264;

    /**
     * The UTF-8 encoding value for a space.
     */
    protected static final int SPACE_UTF8 = 32;

    /**
     * The UTF-8 encoding value for Carriage Return \r.
     */
    protected static final int SLASH_R_UTF8 = 13;

    /**
     * The UTF-8 encoding value for NewLine \n.
     */
    protected static final int SLASH_N_UTF8 = 10;

    /**
     * States of the header-end matcher: NORMAL_STATE means no progress, FIRST_R_STATE follows
     * "\r", FIRST_N_STATE follows "\r\n", and SECOND_R_STATE follows "\r\n\r".
     */
    protected static final int NORMAL_STATE = 0;

    protected static final int FIRST_R_STATE = 1;

    protected static final int FIRST_N_STATE = 2;

    protected static final int SECOND_R_STATE = 3;

    /**
     * Number of bytes read in one go for the HTTP version token.
     */
    protected static final int httpcmdSize = 8;

    /**
     * The internal buffer for reading
     */
    protected final byte[] internalBuffer = new byte[httpcmdSize];

    /**
     * Constructor
     * 
     * @param trans
     *            The underlying transport
     */
    public TWhisperLinkHTTPHeaderBaseProtocol(TTransport trans)
    {
        super(trans);
    }

    /**
     * Reads the rest of the HTTP header up to and including the blank line
     * that ends it.
     * 
     * @param outArray
     *            the storage string buffer
     * @param startLine
     *            The state to begin in
     */
    private void readStringBody(ByteArrayOutputStream outArray, int startLine) throws TException
    {
        // Kept apart from startLine and set only when the final "\n" arrives, so the loop knows to
        // stop.
        int read = NORMAL_STATE;
        // The body is capped at MAX_STRING_LENGTH bytes counted after the start portion; a header
        // with no terminator inside that limit ends at the exception below.
        for (int i = 0; i < MAX_STRING_LENGTH; i++)
        {
            // Reading exactly one byte at a time means nothing past the blank line is consumed, so
            // any message body stays on the transport.
            trans_.readAll(internalBuffer, 0, 1);
            // Each byte, the terminator included, is stored, so the returned string ends in
            // "\r\n\r\n".
            outArray.write(internalBuffer, 0, 1);

            // Trace for "Host: x\r\n\r\n" from NORMAL_STATE: 'x' stays NORMAL, '\r' goes to
            // FIRST_R, '\n' to FIRST_N, '\r' to SECOND_R, and '\n' finishes. A start state of
            // FIRST_N_STATE lets a header with no fields end after only "\r\n".
            switch (startLine)
            {
                case NORMAL_STATE:
                {
                    if (internalBuffer[0] == SLASH_R_UTF8)
                    {
                        startLine = FIRST_R_STATE;
                    }
                    else
                    {
                        startLine = NORMAL_STATE;
                    }
                }
                    break;
                case FIRST_R_STATE:
                {
                    if (internalBuffer[0] == SLASH_N_UTF8)
                    {
                        startLine = FIRST_N_STATE;
                    }
                    else
                    {
                        startLine = NORMAL_STATE;
                    }
                }
                    break;
                case FIRST_N_STATE:
                {
                    if (internalBuffer[0] == SLASH_R_UTF8)
                    {
                        startLine = SECOND_R_STATE;
                    }
                    else
                    {
                        startLine = NORMAL_STATE;
                    }
                }
                    break;
                case SECOND_R_STATE:
                {
                    if (internalBuffer[0] == SLASH_N_UTF8)
                    {
                        // We are Done with the HTTP Header
                        read = SECOND_R_STATE;
                    }
                    else
                    {
                        startLine = NORMAL_STATE;
                    }
                }
                    break;
                // The four states cover every value this method sets, so this branch is reached
                // only if readHeaderStart returns some other value.
                default:
                    throw new TException("Unknown state reading header");
            }

            if (read == SECOND_R_STATE)
            {
                // We are all done
                return;
            }
        }

        // Reached after MAX_STRING_LENGTH bytes without the blank line.
        throw new TProtocolException(TProtocolException.INVALID_DATA,
                "Header data too long.");
    }

    /**
     * The structure markers below write nothing, so a struct write puts only the bytes from
     * writeString on the wire.
     */
    @Override
    public void writeMessageBegin(TMessage message) throws TException
    {

    }

    @Override
    public void writeMessageEnd()
    {

    }

    @Override
    public void writeStructBegin(TStruct struct)
    {

    }

    @Override
    public void writeStructEnd()
    {

    }

    @Override
    public void writeFieldBegin(TField field) throws TException
    {

    }

    @Override
    public void writeFieldEnd()
    {

    }

    @Override
    public void writeFieldStop() throws TException
    {

    }

    @Override
    public void writeMapBegin(TMap map) throws TException
    {

    }

    @Override
    public void writeMapEnd()
    {

    }

    @Override
    public void writeListBegin(TList list) throws TException
    {

    }

    @Override
    public void writeListEnd()
    {

    }

    @Override
    public void writeSetBegin(TSet set) throws TException
    {

    }

    @Override
    public void writeSetEnd()
    {

    }

    @Override
    public void writeBool(boolean b) throws TException
    {
        // Numeric writes are unsupported; writeDouble delegates to writeI64 and so throws as well.
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot write boolean to headers");
    }

    @Override
    public void writeByte(byte b) throws TException
    {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot write byte to headers");
    }

    @Override
    public void writeI16(short i16) throws TException
    {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot write i16 to headers");
    }

    @Override
    public void writeI32(int i32) throws TException
    {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot write i32 to headers");
    }

    @Override
    public void writeI64(long i64) throws TException
    {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot write i64 to headers");
    }

    @Override
    public void writeDouble(double dub) throws TException
    {
        writeI64(Double.doubleToLongBits(dub));
    }

    @Override
    public void writeString(String str) throws TException
    {
        try
        {
            // The limit counts UTF-16 chars, not encoded bytes, so a string of 8192 multibyte
            // characters passes and encodes to more than 8192 bytes.
            if (str.length() > MAX_STRING_LENGTH)
            {
                throw new TException("String write contains more than max chars. Size:" + str.length() + ". Max:" + MAX_STRING_LENGTH);
            }
            final byte[] dat = str.getBytes("UTF-8");
            // No length prefix or delimiter is added; the caller's string must carry its own
            // CRLFs.
            trans_.write(dat, 0, dat.length);
        }
        catch (UnsupportedEncodingException uex)
        {
            throw new TException("JVM does not support UTF-8");
        }
    }

    @Override
    public void writeBinary(java.nio.ByteBuffer buf) throws TException
    {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot write binary data to headers");
    }

    @Override
    public TMessage readMessageBegin() throws TException
    {
        // There is no message envelope, so this returns null rather than a TMessage.
        return null;
    }

    @Override
    public void readMessageEnd()
    {

    }

    @Override
    public TStruct readStructBegin()
    {
        // An empty struct lets a struct read begin; readFieldBegin below then returns null.
        return new TStruct();
    }

    @Override
    public void readStructEnd()
    {

    }

    @Override
    public TField readFieldBegin() throws TException
    {
        return null;
    }

    @Override
    public void readFieldEnd()
    {

    }

    @Override
    public TMap readMapBegin() throws TException
    {
        return null;
    }

    @Override
    public void readMapEnd()
    {

    }

    @Override
    public TList readListBegin() throws TException
    {
        return null;
    }

    @Override
    public void readListEnd()
    {

    }

    @Override
    public TSet readSetBegin() throws TException
    {
        return null;
    }

    @Override
    public void readSetEnd()
    {

    }

    @Override
    public boolean readBool() throws TException
    {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot read boolean from headers");
    }

    @Override
    public byte readByte() throws TException
    {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot read byte from headers");
    }

    @Override
    public short readI16() throws TException
    {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot read i16 from headers");
    }

    @Override
    public int readI32() throws TException
    {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot read i32 from headers");
    }

    @Override
    public long readI64() throws TException
    {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot read i64 from headers");
    }

    @Override
    public double readDouble() throws TException
    {
        // readI64 always throws, so readDouble throws too.
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() throws TException
    {
        String retval = null;
        try
        {
            // Starts at NORMAL_HEADER_SIZE bytes and grows as the header is read.
            final ByteArrayOutputStream outArray = new ByteArrayOutputStream(
                    NORMAL_HEADER_SIZE);
            // The subclass checks and stores the start of the first line, then returns the matcher
            // state in which the body scan resumes.
            final int startLine = readHeaderStart(outArray);
            readStringBody(outArray, startLine);
            // Decodes the whole header, from the first byte to the closing blank line, as UTF-8.
            retval = outArray.toString("UTF-8");
        }
        catch (UnsupportedEncodingException uex)
        {
            throw new TException("JVM does not support UTF-8");
        }
        return retval;
    }

    /**
     * Reads the start of the header into the given buffer.
     * 
     * @param outArray
     *            the storage string buffer
     * @return the state in which reading of the header continues
     */
    protected abstract int readHeaderStart(ByteArrayOutputStream outArray)
            throws TException;

    @Override
    public java.nio.ByteBuffer readBinary() throws TException
    {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED,
                "Cannot read binary data from headers");
    }

}
