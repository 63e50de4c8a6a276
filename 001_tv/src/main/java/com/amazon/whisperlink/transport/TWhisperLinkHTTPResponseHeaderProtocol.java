package com.amazon.whisperlink.transport;

import java.io.ByteArrayOutputStream;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TTransport;

/**
 * The TWhisperLinkHTTPResponseHeaderProtocol reads the HTTP response header as
 * a string, starting at the status line and ending at the blank line that
 * closes the header.
 * 
 * <p>
 * Note, this class is not thread safe and should only be used on a single
 * thread at a time
 * 
 */
public class TWhisperLinkHTTPResponseHeaderProtocol extends
        TWhisperLinkHTTPHeaderBaseProtocol
{
    /**
     * Convenience for no conversion of the H character
     */
    protected static final int UPPER_H_UTF8 = 72;

    /**
     * Constructor
     * 
     * @param trans
     *            The underlying transport
     */
    public TWhisperLinkHTTPResponseHeaderProtocol(TTransport trans)
    {
        super(trans);
    }

    @Override
    protected int readHeaderStart(ByteArrayOutputStream outArray) throws TException
    {
        int startLine = NORMAL_STATE;

        // Read the HTTP Text

        trans_.readAll(internalBuffer, 0, 1);

        // Only the leading 'H' is checked. The next httpcmdSize bytes are copied without checking.
        if (internalBuffer[0] != UPPER_H_UTF8)
        {
            throw new TWPProtocolException(internalBuffer[0], TProtocolException.INVALID_DATA,
                    "Response header must start with HTTP");
        }

        outArray.write(internalBuffer, 0, 1);

        // Read HTTP/ token

        trans_.readAll(internalBuffer, 0, httpcmdSize);

        outArray.write(internalBuffer, 0, httpcmdSize);

        // Starting at 1 allows at most MAX_STRING_LENGTH - 1 further bytes of status line.
        for (int i = 1; i < MAX_STRING_LENGTH; ++i)
        {
            // Read the character

            trans_.readAll(internalBuffer, 0, 1);
            outArray.write(internalBuffer, 0, 1);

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
                    // On the CR LF that ends the status line, FIRST_N_STATE is returned. A header
                    // with no fields then ends at the very next CR LF.
                    if (internalBuffer[0] == SLASH_N_UTF8)
                    {
                        // The status line is done
                        return FIRST_N_STATE;
                    }
                    else
                    {
                        startLine = NORMAL_STATE;
                    }
                }
                    break;
                // Unreachable here, since this loop only ever sets NORMAL_STATE or FIRST_R_STATE.
                default:
                    throw new TProtocolException(TProtocolException.INVALID_DATA,
                            "Unknown state reading header.");
            }
        }

        throw new TProtocolException(TProtocolException.INVALID_DATA,
                "Response header text too long");
    }

    /**
     * Factory for creating TWhisperLinkHTTPResponseHeaderProtocol object from a
     * TProtocolFactory
     */
    public static class Factory implements TProtocolFactory
    {
        @Override
        public TProtocol getProtocol(TTransport trans)
        {
            TWhisperLinkHTTPResponseHeaderProtocol retval = new TWhisperLinkHTTPResponseHeaderProtocol(
                    trans);
            return retval;
        }
    }

}
