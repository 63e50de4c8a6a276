package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.util.Log;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The TWhisperLinkServerTransport class is a layered server transport that
 * wraps each accepted connection in a TWhisperLinkTransport and opens it.
 * 
 */
public class TWhisperLinkServerTransport extends TLayeredServerTransport
{
    private static final String TAG = "TWhisperLinkServerTransport";

    protected String channel;
    protected WhisperLinkConnHandler handler;
    protected boolean alreadyOpen;
    protected boolean canChangeConnectionValues;

    /**
     * Constructor, with the already open parameter set to false and a null
     * handler
     * 
     * @param underlying
     *            The underlying server transport
     * @param channel
     *            The channel represented by the server transport
     */
    public TWhisperLinkServerTransport(TServerTransport underlying, String channel)
    {
        // Uses no handler, alreadyOpen false, and accepted connections may not change their
        // connection values.
        this(underlying, null, channel, false);
    }

    /**
     * Constructor, with a null handler
     * 
     * @param underlying
     *            The underlying server transport
     * @param channel
     *            The channel represented by this server transport
     * @param alreadyOpen
     *            Passed to the open of each accepted transport
     * @param providesConnectionInfo
     *            Whether accepted connections may change their connection
     *            values
     */
    public TWhisperLinkServerTransport(TServerTransport underlying, String channel,
            boolean alreadyOpen, boolean providesConnectionInfo)
    {
        this(underlying, null, channel, providesConnectionInfo);
        // Set after delegating, because the four-argument constructor has no alreadyOpen
        // parameter.
        this.alreadyOpen = alreadyOpen;
    }

    /**
     * Constructor
     * 
     * @param underlying
     *            The underlying server transport
     * @param handler
     *            The connection handler given to each accepted transport
     * @param channel
     *            The channel represented by this server transport
     * @param providesConnectionInfo
     *            Whether accepted connections may change their connection
     *            values
     */
    public TWhisperLinkServerTransport(TServerTransport underlying, WhisperLinkConnHandler handler,
            String channel, boolean providesConnectionInfo)
    {
        super(underlying);

        this.handler = handler;
        this.channel = channel;
        this.canChangeConnectionValues = providesConnectionInfo;
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException
    {
        Log.debug(TAG, "WL Transport AcceptImpl chan=" + channel);

        TWhisperLinkTransport retval = null;

        try
        {
            // Blocks until the underlying server transport yields a connection.
            TTransport secureTransport = underlying.accept();

            // Wrap the accepted connection and open it

            retval = new TWhisperLinkTransport(secureTransport, handler, channel,
                    canChangeConnectionValues);

            try
            {
                // alreadyOpen is forwarded unchanged to every accepted connection.
                retval.open(alreadyOpen);
            }
            catch (WPTException wpte)
            {
                Log.error(TAG, "Fail to open TWhisperLinkTransport during TWhisperLinkServerTransport accept", wpte);
                // The failed connection is closed before rethrowing, so it is not left open.
                retval.close();
                throw new WPTException(wpte.getType(), wpte);
            }
            catch (TTransportException tte)
            {
                Log.error(TAG, "Fail to open TWhisperLinkTransport during TWhisperLinkServerTransport accept", tte);
                retval.close();
                throw new TTransportException(tte);
            }

        }
        catch (WPTException wpte)
        {
            // Rethrown as is, so it does not fall into the generic catch below, which closes the
            // listening transport.
            throw wpte;
        }
        catch (TTransportException tte)
        {
            throw tte;
        }
        catch (Exception e)
        {
            Log.debug(TAG, "Problem accepting connection", e);
            // Any other failure closes the underlying server transport itself, not only the one
            // connection. A failure to close is ignored, so the original cause is what gets
            // thrown.
            try
            {
                underlying.close();
            }
            catch (Exception ignored)
            {
            }
            throw new TTransportException(e);
        }

        return retval;
    }

    /**
     * Gets the channel represented by this server transport.
     * 
     * @return the channel
     */
    public String getChannel()
    {
        return channel;
    }

}
