package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;

import java.io.ByteArrayOutputStream;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TTransport;

/**
 * The TWhisperLinkHTTPRequestHeaderProtocol reads the HTTP request header as a
 * string, starting at the request line and ending at the blank line that
 * closes the header.
 * 
 * <p>
 * Note, this class is not thread safe and should only be used on a single
 * thread at a time
 * 
 */
public class TWhisperLinkHTTPRequestHeaderProtocol extends
        TWhisperLinkHTTPHeaderBaseProtocol
{
    /**
     * Convenience for no conversion of the P character
     */
    protected static final int UPPER_P_UTF8 = 80;

    /**
     * Convenience for no conversion of the G character
     */
    protected static final int UPPER_G_UTF8 = 71;

    /**
     * Constructor
     * 
     * @param trans
     *            The underlying transport
     */
    public TWhisperLinkHTTPRequestHeaderProtocol(TTransport trans)
    {
        super(trans);
    }

    @Override
    protected int readHeaderStart(ByteArrayOutputStream outArray) throws TException
    {
        // Read either P or G as the first character

        trans_.readAll(internalBuffer, 0, 1);

        // Only the first letter of the method is checked. The rest of the method name is copied
        // without checking.
        if (internalBuffer[0] != UPPER_P_UTF8
                && internalBuffer[0] != UPPER_G_UTF8)
        {
            // Carries the offending first byte.
            throw new TWPProtocolException(internalBuffer[0], TProtocolException.INVALID_DATA,
                    "HTTP request must start with POST or GET");
        }

        outArray.write(internalBuffer, 0, 1);

        // Read the method and the URI, up to the second space
        int spaceCount = 0;
        int i = 0;
        // The first space counted follows the method and the second follows the URI. Both spaces
        // are kept in outArray.
        while (spaceCount != 2)
        {
            trans_.readAll(internalBuffer, 0, 1);

            if (internalBuffer[0] == SPACE_UTF8)
            {
                ++spaceCount;
            }

            outArray.write(internalBuffer, 0, 1);
            ++i;

            // i counts bytes after the first letter. With "GET", "ET " plus a 260-char URI plus
            // the space gives i = 264, which is accepted; a 261-char URI reaches 265 and fails.
            if (i > MAX_URI_SIZE)
            {
                // 414 is the HTTP status for a URI that is too long.
                throw new WPTException(414,
                        "URI too long when reading HTTP header");
            }
        }

        // Read HTTP/ token

        trans_.readAll(internalBuffer, 0, httpcmdSize);
        // Takes exactly httpcmdSize bytes as the version token without checking them. The CR LF
        // after it is left to readStringBody.
        outArray.write(internalBuffer, 0, httpcmdSize);

        // NORMAL_STATE, because the CR LF of the request line has not been read yet.
        return NORMAL_STATE;
    }

    /**
     * Factory for creating TWhisperLinkHTTPRequestHeaderProtocol object from a
     * TProtocolFactory
     */
    public static class Factory implements TProtocolFactory
    {
        @Override
        public TProtocol getProtocol(TTransport trans)
        {
            TWhisperLinkHTTPRequestHeaderProtocol retval = new TWhisperLinkHTTPRequestHeaderProtocol(
                    trans);
            return retval;
        }
    }
}
