/*
 * Defines the remote interface of a media player and carries each of its calls over Apache Thrift,
 * in both directions. On the calling side, Client turns an Iface call into a CALL message. It
 * raises a per-client sequence number, writes that method's _args struct, flushes, then blocks on
 * the reply and turns it into a return value, a SimplePlayerException or a TApplicationException.
 * On the serving side, Processor reads one message, matches its name, decodes the _args struct,
 * invokes the wrapped Iface implementation, and answers with a REPLY carrying the _result struct
 * or with an EXCEPTION message. Both sides use the same _args and _result codecs, so field ids,
 * wire types and which fields may be absent must stay identical for client and server.
 */
package com.amazon.whisperlink.service.fling.media;

import com.amazon.whisperlink.service.DeviceCallback;

import java.io.Serializable;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Holds no state of its own and only groups the client stub, the server dispatcher, the interface
 * and one args/result struct pair per method. Dispatch is by method-name string, so each name
 * written by Client must appear verbatim as a branch in Processor.processMessage.
 */
public class SimplePlayer
{
  /**
   * Blocking stub in which every Iface method is one request/response round trip on the same
   * protocol pair. Nothing here synchronizes seqid_ or the protocols. One Client should therefore
   * make one call at a time; overlapping calls would interleave their bytes and trip the sequence
   * check.
   */
  public static class Client
    extends TServiceClient implements SimplePlayer.Iface
  {
    /**
     * These references are kept next to the superclass's copies, so the methods below and the
     * overridden getters use exactly the protocols passed in. iprot_ reads replies and oprot_
     * writes requests. The two may be one object when the single-argument Factory method built the
     * client.
     */
    protected TProtocol iprot_;
    protected TProtocol oprot_;
    /**
     * Sequence number of the last request sent. It starts at 0, so the first call goes out as 1.
     * Each call raises it before writing and later compares the reply's seqid with it. As an int
     * it wraps from Integer.MAX_VALUE to Integer.MIN_VALUE, and the comparison still holds because
     * both ends carry the wrapped value.
     */
    protected int seqid_;

    /**
     * Both protocols also go to the TServiceClient constructor; this class keeps its own
     * references so its methods do not depend on how the superclass stores them.
     */
    public Client(TProtocol iprot, TProtocol oprot)
    {
      super(iprot, oprot);
      this.iprot_ = iprot;
      this.oprot_ = oprot;
    }

    @Override
    public TProtocol getInputProtocol()
    {
      return this.iprot_;
    }

    @Override
    public TProtocol getOutputProtocol()
    {
      return this.oprot_;
    }

    /**
     * Every Client method follows the same steps, shown here in full. It raises seqid_, writes the
     * CALL header and the args struct, ends the message and flushes. It then reads the reply
     * header, rejects EXCEPTION and out-of-sequence replies, and decodes the result struct. The
     * flush is what hands the request to the transport. Without it, a buffered transport could
     * keep the request while readMessageBegin waits for a reply that was never requested.
     */
    @Override
    public SimplePlayerMediaInfo getMediaInfo()
      throws SimplePlayerException, TException
    {
      // The counter is incremented and stored before anything is sent, so the check further down
      // compares against this call's number. For example, after two earlier calls seqid_ is 2,
      // this request goes out as 3, and only a reply tagged 3 is accepted.
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      // The header carries the method name, the CALL type and the sequence number. The name must
      // equal a branch in Processor.processMessage, or the server answers with UNKNOWN_METHOD.
      this.oprot_.writeMessageBegin(new TMessage("getMediaInfo", TMessageType.CALL, seqid));
      // getMediaInfo takes no arguments, so the body is an empty struct that holds only the
      // field-stop marker.
      new SimplePlayer.getMediaInfo_args().write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      // Blocks until the peer's reply header arrives; a transport failure surfaces here as a
      // TException.
      TMessage message = this.iprot_.readMessageBegin();
      // An EXCEPTION message means the server failed outside the declared SimplePlayerException:
      // unknown method, protocol error or internal error. Its body is a TApplicationException,
      // which is read, its message ended and then thrown as is. This test comes before the
      // sequence test, so such a reply is thrown whatever seqid it carries.
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      // A reply tagged with another number belongs to a different request, so the exchange is out
      // of step; this is reported as BAD_SEQUENCE_ID instead of decoding a body that may not
      // match.
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMediaInfo failed: out of sequence response");
        throw outOfSequence;
      }
      // Decodes the reply body: field 0 holds the SimplePlayerMediaInfo value and field 1 holds
      // the declared exception.
      SimplePlayer.getMediaInfo_result result = new SimplePlayer.getMediaInfo_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      // success is an object, so null means the field was not on the wire. The server's result
      // writer sends success or ue but not both. The order of these tests only matters if some
      // peer sent both, and then the value wins.
      if (result.success != null)
        return result.success;
      if (result.ue != null)
        throw result.ue;
      // This is reached when neither field is present. For example, if the server's getMediaInfo
      // returns null, it writes an empty result struct, and the caller gets MISSING_RESULT instead
      // of a null value.
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMediaInfo failed: unknown result");
    }

    /**
     * Void call whose reply carries only field 1 (ue), so returning normally means the reply held
     * no exception. A null command is left out of the args struct, and the server then sees
     * command as null.
     */
    @Override
    public void sendCommand(String command)
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("sendCommand", TMessageType.CALL, seqid));
      new SimplePlayer.sendCommand_args(command).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendCommand failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.sendCommand_result result = new SimplePlayer.sendCommand_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      // Void methods have no MISSING_RESULT case, because an empty result struct is the success
      // reply.
      if (result.ue != null)
        throw result.ue;
    }

    /**
     * freqMs goes out as an I64 field that is written in every case, including 0 or negative
     * values; no range is checked on this side.
     */
    @Override
    public void setPositionUpdateInterval(long freqMs)
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("setPositionUpdateInterval", TMessageType.CALL, seqid));
      new SimplePlayer.setPositionUpdateInterval_args(freqMs).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setPositionUpdateInterval failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.setPositionUpdateInterval_result result = new SimplePlayer.setPositionUpdateInterval_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.ue != null)
        throw result.ue;
    }

    /**
     * Declares no SimplePlayerException, because removeStatusCallback_result has no fields. The
     * reply is still read so that the stream is consumed and the call is known to have completed
     * on the server. A null cb is omitted from the args.
     */
    @Override
    public void removeStatusCallback(DeviceCallback cb)
      throws TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("removeStatusCallback", TMessageType.CALL, seqid));
      new SimplePlayer.removeStatusCallback_args(cb).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "removeStatusCallback failed: out of sequence response");
        throw outOfSequence;
      }
      // Reading the empty struct and ending the message leaves iprot_ at the start of the next
      // reply; skipping it would desynchronize the following call.
      SimplePlayer.removeStatusCallback_result result = new SimplePlayer.removeStatusCallback_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    /**
     * Same shape as removeStatusCallback. The DeviceCallback is sent as a nested struct that
     * serializes itself. A successful return carries no value and no declared exception, only the
     * fact that the server replied.
     */
    @Override
    public void addStatusCallback(DeviceCallback cb)
      throws TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("addStatusCallback", TMessageType.CALL, seqid));
      new SimplePlayer.addStatusCallback_args(cb).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "addStatusCallback failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.addStatusCallback_result result = new SimplePlayer.addStatusCallback_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    /**
     * styleJson travels as an opaque string and nothing on this side parses it. Only a
     * SimplePlayerException from the server's handler comes back as a checked failure.
     */
    @Override
    public void setPlayerStyle(String styleJson)
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("setPlayerStyle", TMessageType.CALL, seqid));
      new SimplePlayer.setPlayerStyle_args(styleJson).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setPlayerStyle failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.setPlayerStyle_result result = new SimplePlayer.setPlayerStyle_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.ue != null)
        throw result.ue;
    }

    /**
     * The five parameters become fields 1 to 5 of setMediaSource_args. autoPlay and playInBg are
     * written in every case, while source, metadataJson and info are left out when null, so the
     * server reads them as null.
     */
    @Override
    public void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info)
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("setMediaSource", TMessageType.CALL, seqid));
      new SimplePlayer.setMediaSource_args(source, metadataJson, autoPlay, playInBg, info).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setMediaSource failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.setMediaSource_result result = new SimplePlayer.setMediaSource_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.ue != null)
        throw result.ue;
    }

    /**
     * seekMode is sent as its integer value and is left out when null; positionMilliseconds is
     * written in every case, so a seek to 0 cannot be told apart from a missing position on the
     * wire.
     */
    @Override
    public void seek(SimplePlayerSeekMode seekMode, long positionMilliseconds)
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("seek", TMessageType.CALL, seqid));
      new SimplePlayer.seek_args(seekMode, positionMilliseconds).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "seek failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.seek_result result = new SimplePlayer.seek_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.ue != null)
        throw result.ue;
    }

    /**
     * No arguments and no return value; the reply either is empty or carries the player's
     * exception in field 1.
     */
    @Override
    public void stop()
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("stop", TMessageType.CALL, seqid));
      new SimplePlayer.stop_args().write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "stop failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.stop_result result = new SimplePlayer.stop_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.ue != null)
        throw result.ue;
    }

    /**
     * Same pattern as stop and pause: empty args, and a result holding at most a
     * SimplePlayerException that is rethrown here.
     */
    @Override
    public void play()
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("play", TMessageType.CALL, seqid));
      new SimplePlayer.play_args().write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "play failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.play_result result = new SimplePlayer.play_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.ue != null)
        throw result.ue;
    }

    /**
     * The server's pause handler runs synchronously before the reply is sent, so returning means
     * that handler has finished.
     */
    @Override
    public void pause()
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("pause", TMessageType.CALL, seqid));
      new SimplePlayer.pause_args().write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "pause failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.pause_result result = new SimplePlayer.pause_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.ue != null)
        throw result.ue;
    }

    /**
     * The boolean result cannot be null, so presence is tracked by __isset_vector[0] on the
     * result. That private array is reachable here because nested classes of one outer class share
     * private access.
     */
    @Override
    public boolean isMimeTypeSupported(String mimeType)
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("isMimeTypeSupported", TMessageType.CALL, seqid));
      new SimplePlayer.isMimeTypeSupported_args(mimeType).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "isMimeTypeSupported failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.isMimeTypeSupported_result result = new SimplePlayer.isMimeTypeSupported_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      // The test is on the presence flag, not on the value. A reply of false has the flag set and
      // is returned as false, while a reply without field 0 falls through to ue or to
      // MISSING_RESULT.
      if (result.__isset_vector[0])
        return result.success;
      if (result.ue != null)
        throw result.ue;
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "isMimeTypeSupported failed: unknown result");
    }

    /**
     * Object result like getMediaInfo: a non-null SimplePlayerStatus is returned, and if both
     * fields are absent the call fails with MISSING_RESULT.
     */
    @Override
    public SimplePlayerStatus getStatus()
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("getStatus", TMessageType.CALL, seqid));
      new SimplePlayer.getStatus_args().write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getStatus failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.getStatus_result result = new SimplePlayer.getStatus_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.success != null)
        return result.success;
      if (result.ue != null)
        throw result.ue;
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "getStatus failed: unknown result");
    }

    /**
     * The long result uses the presence flag. For example, a server reporting a duration of 0
     * still sets the flag, so 0 is returned rather than treated as missing.
     */
    @Override
    public long getDuration()
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("getDuration", TMessageType.CALL, seqid));
      new SimplePlayer.getDuration_args().write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDuration failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.getDuration_result result = new SimplePlayer.getDuration_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.__isset_vector[0])
        return result.success;
      if (result.ue != null)
        throw result.ue;
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDuration failed: unknown result");
    }

    /**
     * Same decoding as getDuration. The position comes back as a plain long in whatever unit the
     * server uses; nothing here converts it.
     */
    @Override
    public long getPosition()
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("getPosition", TMessageType.CALL, seqid));
      new SimplePlayer.getPosition_args().write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getPosition failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.getPosition_result result = new SimplePlayer.getPosition_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.__isset_vector[0])
        return result.success;
      if (result.ue != null)
        throw result.ue;
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPosition failed: unknown result");
    }

    /**
     * The flag goes out as a BOOL field that is written in every case; the reply holds only an
     * optional exception.
     */
    @Override
    public void setMute(boolean mute)
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("setMute", TMessageType.CALL, seqid));
      new SimplePlayer.setMute_args(mute).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setMute failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.setMute_result result = new SimplePlayer.setMute_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.ue != null)
        throw result.ue;
    }

    /**
     * The boolean result is read through the presence flag, so a muted state of false is a valid
     * answer and not MISSING_RESULT.
     */
    @Override
    public boolean isMute()
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("isMute", TMessageType.CALL, seqid));
      new SimplePlayer.isMute_args().write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "isMute failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.isMute_result result = new SimplePlayer.isMute_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.__isset_vector[0])
        return result.success;
      if (result.ue != null)
        throw result.ue;
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "isMute failed: unknown result");
    }

    /**
     * The double volume is written in every case and is not range-checked here; any clamping is
     * left to the server's implementation.
     */
    @Override
    public void setVolume(double volume)
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("setVolume", TMessageType.CALL, seqid));
      new SimplePlayer.setVolume_args(volume).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setVolume failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.setVolume_result result = new SimplePlayer.setVolume_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.ue != null)
        throw result.ue;
    }

    /**
     * The double result is guarded by the presence flag, so 0.0 is returned as a real value when
     * field 0 was sent.
     */
    @Override
    public double getVolume()
      throws SimplePlayerException, TException
    {
      int seqid = 1 + this.seqid_;
      this.seqid_ = seqid;
      this.oprot_.writeMessageBegin(new TMessage("getVolume", TMessageType.CALL, seqid));
      new SimplePlayer.getVolume_args().write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage message = this.iprot_.readMessageBegin();
      if (message.type == TMessageType.EXCEPTION)
      {
        TApplicationException applicationException = new TApplicationException(); applicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw applicationException;
      }
      if (message.seqid != this.seqid_)
      {
        TApplicationException outOfSequence = new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getVolume failed: out of sequence response");
        throw outOfSequence;
      }
      SimplePlayer.getVolume_result result = new SimplePlayer.getVolume_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.__isset_vector[0])
        return result.success;
      if (result.ue != null)
        throw result.ue;
      throw new TApplicationException(TApplicationException.MISSING_RESULT, "getVolume failed: unknown result");
    }

    /**
     * getClient(prot) passes one protocol for both reading and writing. The two-argument form
     * allows separate input and output protocols, for example over different transports.
     */
    public static class Factory
      implements TServiceClientFactory<SimplePlayer.Client>
    {
      @Override
      public SimplePlayer.Client getClient(TProtocol prot)
      {
        return new SimplePlayer.Client(prot, prot);
      }

      @Override
      public SimplePlayer.Client getClient(TProtocol iprot, TProtocol oprot)
      {
        return new SimplePlayer.Client(iprot, oprot);
      }
    }
  }

  /**
   * Server-side dispatcher that wraps one Iface implementation and serves one message for each
   * process call. iface_ is shared by all calls, so any thread safety must come from that
   * implementation.
   */
  public static class Processor<I extends SimplePlayer.Iface>
    implements TProcessor
  {
    private SimplePlayer.Iface iface_;

    public Processor(SimplePlayer.Iface iface)
    {
      this.iface_ = iface;
    }

    /**
     * The boolean from processMessage is dropped here. Callers of process learn of failures only
     * through exceptions that escape processMessage, not through the replies it has already
     * written.
     */
    @Override
    public void process(TProtocol iprot, TProtocol oprot)
      throws TException
    {
      processMessage(iprot, oprot);
    }

    /** Handles one call as described above; returns false when it failed. */
    boolean processMessage(TProtocol iprot, TProtocol oprot)
      throws TException
    {
      // ok stays true on every path except the TProtocolException catch. Branches return it
      // directly, and the primitive-result branches also copy it into the presence flag.
      boolean ok = true;
      // The header is read before the try, so a protocol error while reading it escapes to the
      // caller unanswered, because no seqid is known yet to answer with.
      TMessage message = iprot.readMessageBegin();
      // Kept so every answer carries the caller's number; the client rejects a REPLY whose seqid
      // differs from the one it sent.
      int seqid = message.seqid;
      try
      {
        // Dispatch is a chain of exact, case-sensitive string comparisons. A new method needs a
        // branch here with exactly the name the Client writes, or its requests fall through to
        // UNKNOWN_METHOD.
        if (message.name.equals("getVolume"))
        {
          SimplePlayer.getVolume_args args = new SimplePlayer.getVolume_args();
          // The args are decoded and the message ended before the handler runs, so the input
          // stream sits at the next message boundary even when the handler then fails.
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.getVolume_result result = new SimplePlayer.getVolume_result();
          try
          {
            // The presence flag is set only after getVolume returns. If the call throws, the flag
            // stays false and the result writer sends ue instead of a stale 0.0.
            result.success = this.iface_.getVolume();
            result.__isset_vector[0] = ok;
          }
          catch (SimplePlayerException e)
          {
            // Declared failures go back in a normal REPLY as field 1, and the client rethrows them
            // as SimplePlayerException; the method still returns true.
            result.ue = e;
          }
          catch (Throwable t)
          {
            // Any other throwable, runtime exceptions included, becomes an EXCEPTION message with
            // INTERNAL_ERROR and a fixed text; the original throwable's message is not sent.
            // Returning false marks the call as failed.
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing getVolume");
            oprot.writeMessageBegin(new TMessage("getVolume", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          // Success and the declared exception both end here: a REPLY with the caller's seqid,
          // then a flush so the client's blocking read can return.
          oprot.writeMessageBegin(new TMessage("getVolume", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("setVolume"))
        {
          SimplePlayer.setVolume_args args = new SimplePlayer.setVolume_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.setVolume_result result = new SimplePlayer.setVolume_result();
          try
          {
            // The value is passed through as decoded; if field 1 was absent or had another wire
            // type, args.volume keeps its default of 0.0.
            this.iface_.setVolume(args.volume);
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing setVolume");
            oprot.writeMessageBegin(new TMessage("setVolume", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("setVolume", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("isMute"))
        {
          SimplePlayer.isMute_args args = new SimplePlayer.isMute_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.isMute_result result = new SimplePlayer.isMute_result();
          try
          {
            // ok is true, so the boolean result is marked present even when the player reports
            // false.
            result.success = this.iface_.isMute();
            result.__isset_vector[0] = ok;
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing isMute");
            oprot.writeMessageBegin(new TMessage("isMute", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("isMute", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("setMute"))
        {
          SimplePlayer.setMute_args args = new SimplePlayer.setMute_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.setMute_result result = new SimplePlayer.setMute_result();
          try
          {
            // A missing or wrongly typed field 1 leaves args.mute at false, which the handler
            // receives as a request to unmute.
            this.iface_.setMute(args.mute);
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing setMute");
            oprot.writeMessageBegin(new TMessage("setMute", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("setMute", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("getPosition"))
        {
          SimplePlayer.getPosition_args args = new SimplePlayer.getPosition_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.getPosition_result result = new SimplePlayer.getPosition_result();
          try
          {
            // Like the other primitive results, the flag is set only after a normal return, so a
            // thrown SimplePlayerException leaves only ue to be written.
            result.success = this.iface_.getPosition();
            result.__isset_vector[0] = ok;
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing getPosition");
            oprot.writeMessageBegin(new TMessage("getPosition", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("getPosition", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("getDuration"))
        {
          SimplePlayer.getDuration_args args = new SimplePlayer.getDuration_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.getDuration_result result = new SimplePlayer.getDuration_result();
          try
          {
            // Worked case: a duration of 5000 sets success to 5000 and flags it, the result writer
            // emits field 0, and the client's presence test returns 5000.
            result.success = this.iface_.getDuration();
            result.__isset_vector[0] = ok;
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing getDuration");
            oprot.writeMessageBegin(new TMessage("getDuration", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("getDuration", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("getStatus"))
        {
          SimplePlayer.getStatus_args args = new SimplePlayer.getStatus_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.getStatus_result result = new SimplePlayer.getStatus_result();
          try
          {
            // No presence flag for an object result. If getStatus returns null, success stays
            // null, the result writer emits an empty struct, and the client throws MISSING_RESULT.
            result.success = this.iface_.getStatus();
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing getStatus");
            oprot.writeMessageBegin(new TMessage("getStatus", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("getStatus", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("isMimeTypeSupported"))
        {
          SimplePlayer.isMimeTypeSupported_args args = new SimplePlayer.isMimeTypeSupported_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.isMimeTypeSupported_result result = new SimplePlayer.isMimeTypeSupported_result();
          try
          {
            // args.mimeType is null when the request left out field 1 or sent it with another wire
            // type; the handler receives that null.
            result.success = this.iface_.isMimeTypeSupported(args.mimeType);
            result.__isset_vector[0] = ok;
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing isMimeTypeSupported");
            oprot.writeMessageBegin(new TMessage("isMimeTypeSupported", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("isMimeTypeSupported", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("pause"))
        {
          SimplePlayer.pause_args args = new SimplePlayer.pause_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.pause_result result = new SimplePlayer.pause_result();
          try
          {
            // Void handler: on normal return the result stays empty, and the client treats that as
            // success.
            this.iface_.pause();
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing pause");
            oprot.writeMessageBegin(new TMessage("pause", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("pause", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("play"))
        {
          SimplePlayer.play_args args = new SimplePlayer.play_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.play_result result = new SimplePlayer.play_result();
          try
          {
            // Same flow as pause: only a SimplePlayerException is carried back inside the REPLY;
            // anything else turns into INTERNAL_ERROR.
            this.iface_.play();
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing play");
            oprot.writeMessageBegin(new TMessage("play", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("play", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("stop"))
        {
          SimplePlayer.stop_args args = new SimplePlayer.stop_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.stop_result result = new SimplePlayer.stop_result();
          try
          {
            // stop's declared exception is stored in field 1 and the reply is still a REPLY, so
            // the exchange itself counts as handled.
            this.iface_.stop();
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing stop");
            oprot.writeMessageBegin(new TMessage("stop", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("stop", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("seek"))
        {
          SimplePlayer.seek_args args = new SimplePlayer.seek_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.seek_result result = new SimplePlayer.seek_result();
          try
          {
            // args.seekMode is null if field 1 was absent or not an I32, and positionMilliseconds
            // is 0 if field 2 was absent. Both reach the handler unchecked.
            this.iface_.seek(args.seekMode, args.positionMilliseconds);
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing seek");
            oprot.writeMessageBegin(new TMessage("seek", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("seek", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("setMediaSource"))
        {
          SimplePlayer.setMediaSource_args args = new SimplePlayer.setMediaSource_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.setMediaSource_result result = new SimplePlayer.setMediaSource_result();
          try
          {
            // Missing boolean fields arrive as false and missing string fields as null, since the
            // args struct starts from Java defaults.
            this.iface_.setMediaSource(args.source, args.metadataJson, args.autoPlay, args.playInBg, args.info);
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing setMediaSource");
            oprot.writeMessageBegin(new TMessage("setMediaSource", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("setMediaSource", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("setPlayerStyle"))
        {
          SimplePlayer.setPlayerStyle_args args = new SimplePlayer.setPlayerStyle_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.setPlayerStyle_result result = new SimplePlayer.setPlayerStyle_result();
          try
          {
            // styleJson reaches the handler as the raw decoded string, or as null when field 1 was
            // not sent.
            this.iface_.setPlayerStyle(args.styleJson);
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing setPlayerStyle");
            oprot.writeMessageBegin(new TMessage("setPlayerStyle", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("setPlayerStyle", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("addStatusCallback"))
        {
          SimplePlayer.addStatusCallback_args args = new SimplePlayer.addStatusCallback_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.addStatusCallback_result result = new SimplePlayer.addStatusCallback_result();
          // This call is not wrapped in a handler try, because the interface declares no
          // SimplePlayerException for it. A TProtocolException from the handler lands in the outer
          // catch; any other exception propagates out of processMessage and no reply is written.
          this.iface_.addStatusCallback(args.cb);
          oprot.writeMessageBegin(new TMessage("addStatusCallback", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("removeStatusCallback"))
        {
          SimplePlayer.removeStatusCallback_args args = new SimplePlayer.removeStatusCallback_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.removeStatusCallback_result result = new SimplePlayer.removeStatusCallback_result();
          // Same handling as addStatusCallback: no result fields, and no reply is written if the
          // handler throws.
          this.iface_.removeStatusCallback(args.cb);
          oprot.writeMessageBegin(new TMessage("removeStatusCallback", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("setPositionUpdateInterval"))
        {
          SimplePlayer.setPositionUpdateInterval_args args = new SimplePlayer.setPositionUpdateInterval_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.setPositionUpdateInterval_result result = new SimplePlayer.setPositionUpdateInterval_result();
          try
          {
            // args.freqMs is 0 when field 1 was missing; the handler gets the value unchecked.
            this.iface_.setPositionUpdateInterval(args.freqMs);
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing setPositionUpdateInterval");
            oprot.writeMessageBegin(new TMessage("setPositionUpdateInterval", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("setPositionUpdateInterval", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("sendCommand"))
        {
          SimplePlayer.sendCommand_args args = new SimplePlayer.sendCommand_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.sendCommand_result result = new SimplePlayer.sendCommand_result();
          try
          {
            // The command string is forwarded as is; the client learns only whether a
            // SimplePlayerException was thrown.
            this.iface_.sendCommand(args.command);
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing sendCommand");
            oprot.writeMessageBegin(new TMessage("sendCommand", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("sendCommand", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        if (message.name.equals("getMediaInfo"))
        {
          SimplePlayer.getMediaInfo_args args = new SimplePlayer.getMediaInfo_args();
          args.read(iprot);
          iprot.readMessageEnd();
          SimplePlayer.getMediaInfo_result result = new SimplePlayer.getMediaInfo_result();
          try
          {
            // A null SimplePlayerMediaInfo from the handler yields an empty result struct, which
            // the client reports as MISSING_RESULT.
            result.success = this.iface_.getMediaInfo();
          }
          catch (SimplePlayerException e)
          {
            result.ue = e;
          }
          catch (Throwable t)
          {
            TApplicationException error = new TApplicationException(TApplicationException.INTERNAL_ERROR, "Internal error processing getMediaInfo");
            oprot.writeMessageBegin(new TMessage("getMediaInfo", TMessageType.EXCEPTION, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
          }
          oprot.writeMessageBegin(new TMessage("getMediaInfo", TMessageType.REPLY, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return ok;
        }
        // Unknown method: answer with an exception message but report the request as handled
        TProtocolUtil.skip(iprot, TType.STRUCT);
        // The unread args struct was skipped just above, so the message can be ended and the next
        // request starts at a clean message boundary.
        iprot.readMessageEnd();
        TApplicationException error = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + message.name + "'");
        // The answer is tagged with the caller's seqid. The client checks for the EXCEPTION type
        // before comparing seqids and throws UNKNOWN_METHOD with the name quoted.
        oprot.writeMessageBegin(new TMessage(message.name, TMessageType.EXCEPTION, message.seqid));
        error.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }
      catch (TProtocolException e)
      {
        // Reached when reading args or writing a reply raises a TProtocolException. The answer
        // carries PROTOCOL_ERROR with that exception's message, echoes the name received from the
        // peer, and ok becomes false.
        iprot.readMessageEnd();
        TApplicationException error = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
        oprot.writeMessageBegin(new TMessage(message.name, TMessageType.EXCEPTION, seqid));
        error.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        ok = false;
      }
      return ok;
    }
  }

  /**
   * Contract shared by both sides: Client implements it by forwarding over the wire, and Processor
   * calls a local implementation. SimplePlayerException from an implementation is carried back to
   * the remote caller. Other exceptions from methods other than the two callback ones become
   * INTERNAL_ERROR.
   */
  public static abstract interface Iface
  {
    /**
     * Returned to a remote caller as field 0 of getVolume_result, a DOUBLE guarded by a presence
     * flag.
     */
    public abstract double getVolume()
      throws SimplePlayerException, TException;

    public abstract void setVolume(double volume)
      throws SimplePlayerException, TException;

    public abstract boolean isMute()
      throws SimplePlayerException, TException;

    public abstract void setMute(boolean mute)
      throws SimplePlayerException, TException;

    public abstract long getPosition()
      throws SimplePlayerException, TException;

    public abstract long getDuration()
      throws SimplePlayerException, TException;

    public abstract SimplePlayerStatus getStatus()
      throws SimplePlayerException, TException;

    public abstract boolean isMimeTypeSupported(String mimeType)
      throws SimplePlayerException, TException;

    public abstract void pause()
      throws SimplePlayerException, TException;

    public abstract void play()
      throws SimplePlayerException, TException;

    public abstract void stop()
      throws SimplePlayerException, TException;

    /**
     * seekMode crosses the wire as its integer value, and positionMilliseconds as an I64 field
     * that is written in every case.
     */
    public abstract void seek(SimplePlayerSeekMode seekMode, long positionMilliseconds)
      throws SimplePlayerException, TException;

    /**
     * Parameters map in order to fields 1 to 5 of setMediaSource_args; when served remotely,
     * absent strings arrive as null and absent booleans as false.
     */
    public abstract void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info)
      throws SimplePlayerException, TException;

    public abstract void setPlayerStyle(String styleJson)
      throws SimplePlayerException, TException;

    /**
     * The only two methods without SimplePlayerException. Their result structs are empty, so a
     * remote caller cannot receive a player-level failure from them.
     */
    public abstract void addStatusCallback(DeviceCallback cb)
      throws TException;

    public abstract void removeStatusCallback(DeviceCallback cb)
      throws TException;

    public abstract void setPositionUpdateInterval(long freqMs)
      throws SimplePlayerException, TException;

    public abstract void sendCommand(String command)
      throws SimplePlayerException, TException;

    public abstract SimplePlayerMediaInfo getMediaInfo()
      throws SimplePlayerException, TException;
  }

  /**
   * Reply body of getMediaInfo. Processor fills and writes it, and Client reads it and picks the
   * value or the exception.
   */
  public static final class getMediaInfo_result
    implements Serializable
  {
    /**
     * Field ids and wire types form the wire contract shared with the read switch below. Id 0
     * carries the return value and id 1 the declared exception.
     */
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerMediaInfo success;
    public SimplePlayerException ue;

    public getMediaInfo_result()
    {
    }

    public getMediaInfo_result(SimplePlayerMediaInfo success, SimplePlayerException ue)
    {
      this.success = success;
      this.ue = ue;
    }

    /**
     * Reads field headers until STOP. A known id is decoded only if its wire type matches;
     * otherwise it is skipped, and so are unknown ids, so a peer that sends extra fields is
     * tolerated. Fields not present keep their current values.
     */
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 0:
          if (field.type == TType.STRUCT)
          {
            // A new object is created for each occurrence, so a repeated field 0 replaces the
            // earlier value instead of merging into it.
            this.success = new SimplePlayerMediaInfo();
            this.success.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        // The field end is read after every field, skipped ones included, to keep the protocol's
        // field framing balanced.
        iprot.readFieldEnd();
      }
    }

    /**
     * Writes at most one field: success if non-null, otherwise ue if non-null, otherwise nothing.
     * The empty struct is what the client reports as MISSING_RESULT.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("getMediaInfo_result"));
      if (this.success != null)
      {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        this.success.write(oprot);
        oprot.writeFieldEnd();
      }
      else if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      // The stop marker is written in every case; each read loop here ends only when it sees it.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * No fields. read still drains and skips anything a peer sends, and write emits only the stop
   * marker.
   */
  public static final class getMediaInfo_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("getMediaInfo_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for sendCommand with only field 1, the declared exception; an empty struct means
   * the command succeeded.
   */
  public static final class sendCommand_result
    implements Serializable
  {
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerException ue;

    public sendCommand_result()
    {
    }

    public sendCommand_result(SimplePlayerException ue)
    {
      this.ue = ue;
    }

    /**
     * Same skip rules as the other result readers: only a STRUCT-typed field 1 is decoded into ue,
     * and anything else is discarded.
     */
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * Field 1 is written only when ue is set, so a successful reply is the struct header plus the
     * stop marker.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("sendCommand_result"));
      if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Request body for sendCommand: field 1, command, as a STRING.
   */
  public static final class sendCommand_args
    implements Serializable
  {
    private static final TField COMMAND_FIELD_DESC = new TField("command", TType.STRING, (short) 1);
    public String command;

    public sendCommand_args()
    {
    }

    public sendCommand_args(String command)
    {
      this.command = command;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          // A field 1 of another wire type is skipped and leaves command null, so a type mismatch
          // looks the same as an absent argument.
          if (field.type == TType.STRING)
            this.command = iprot.readString();
          else
            TProtocolUtil.skip(iprot, field.type);
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("sendCommand_args"));
      // A null command is left out rather than written as an empty string; the server then reads
      // null.
      if (this.command != null)
      {
        oprot.writeFieldBegin(COMMAND_FIELD_DESC);
        oprot.writeString(this.command);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for setPositionUpdateInterval, holding only the optional declared exception in
   * field 1.
   */
  public static final class setPositionUpdateInterval_result
    implements Serializable
  {
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerException ue;

    public setPositionUpdateInterval_result()
    {
    }

    public setPositionUpdateInterval_result(SimplePlayerException ue)
    {
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * An empty struct is written when the handler succeeded; the client then returns without a
     * value.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("setPositionUpdateInterval_result"));
      if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Request body with field 1, freqMs, as an I64. A flag records whether freqMs was given, because
   * 0 is a valid long and cannot mark absence.
   */
  public static final class setPositionUpdateInterval_args
    implements Serializable
  {
    private static final TField FREQ_MS_FIELD_DESC = new TField("freqMs", TType.I64, (short) 1);
    private static final int __FREQMS_ISSET_ID = 0;
    public long freqMs;
    /**
     * One slot per primitive field; slot 0 belongs to freqMs.
     */
    private boolean[] __isset_vector = new boolean[1];

    public setPositionUpdateInterval_args()
    {
    }

    public setPositionUpdateInterval_args(long freqMs)
    {
      this.freqMs = freqMs;
      // The value constructor marks freqMs as present; the no-argument constructor leaves the flag
      // false and freqMs at 0.
      this.__isset_vector[0] = true;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.I64)
          {
            this.freqMs = iprot.readI64();
            // The flag is set only when an I64 field 1 was actually decoded.
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * freqMs is written whatever its flag says; for example, a default-constructed args sends
     * freqMs 0.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("setPositionUpdateInterval_args"));
      oprot.writeFieldBegin(FREQ_MS_FIELD_DESC);
      oprot.writeI64(this.freqMs);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty reply body. read skips any fields present, and write sends only the struct frame and the
   * stop marker.
   */
  public static final class removeStatusCallback_result
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("removeStatusCallback_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Request body carrying field 1, cb, as a nested DeviceCallback struct that reads and writes
   * itself.
   */
  public static final class removeStatusCallback_args
    implements Serializable
  {
    private static final TField CB_FIELD_DESC = new TField("cb", TType.STRUCT, (short) 1);
    public DeviceCallback cb;

    public removeStatusCallback_args()
    {
    }

    public removeStatusCallback_args(DeviceCallback cb)
    {
      this.cb = cb;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            // A new DeviceCallback is decoded from the stream, so the server receives its own
            // instance built from the wire data.
            this.cb = new DeviceCallback();
            this.cb.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("removeStatusCallback_args"));
      // A null cb is left out, and the server-side args then carries cb as null.
      if (this.cb != null)
      {
        oprot.writeFieldBegin(CB_FIELD_DESC);
        this.cb.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty reply body for addStatusCallback; reading it only consumes the reply.
   */
  public static final class addStatusCallback_result
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("addStatusCallback_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Request body for addStatusCallback, laid out exactly like removeStatusCallback_args: field 1
   * is a DeviceCallback struct.
   */
  public static final class addStatusCallback_args
    implements Serializable
  {
    private static final TField CB_FIELD_DESC = new TField("cb", TType.STRUCT, (short) 1);
    public DeviceCallback cb;

    public addStatusCallback_args()
    {
    }

    public addStatusCallback_args(DeviceCallback cb)
    {
      this.cb = cb;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            // Only a STRUCT-typed field 1 is decoded; any other type is skipped and cb stays null.
            this.cb = new DeviceCallback();
            this.cb.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("addStatusCallback_args"));
      // The callback is written only when non-null, by delegating to DeviceCallback.write between
      // the field header and field end.
      if (this.cb != null)
      {
        oprot.writeFieldBegin(CB_FIELD_DESC);
        this.cb.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for setPlayerStyle, holding the optional declared exception in field 1.
   */
  public static final class setPlayerStyle_result
    implements Serializable
  {
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerException ue;

    public setPlayerStyle_result()
    {
    }

    public setPlayerStyle_result(SimplePlayerException ue)
    {
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * Writes ue only when present; otherwise the reply body is the stop marker alone.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("setPlayerStyle_result"));
      if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Request body with field 1, styleJson, as a STRING; no JSON checks are made in this codec.
   */
  public static final class setPlayerStyle_args
    implements Serializable
  {
    private static final TField STYLE_JSON_FIELD_DESC = new TField("styleJson", TType.STRING, (short) 1);
    public String styleJson;

    public setPlayerStyle_args()
    {
    }

    public setPlayerStyle_args(String styleJson)
    {
      this.styleJson = styleJson;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          // A non-string field 1 is skipped, leaving styleJson null for the handler.
          if (field.type == TType.STRING)
            this.styleJson = iprot.readString();
          else
            TProtocolUtil.skip(iprot, field.type);
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("setPlayerStyle_args"));
      // A null styleJson is left out, so the server sees null and not an empty string.
      if (this.styleJson != null)
      {
        oprot.writeFieldBegin(STYLE_JSON_FIELD_DESC);
        oprot.writeString(this.styleJson);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for setMediaSource with only field 1, the declared exception.
   */
  public static final class setMediaSource_result
    implements Serializable
  {
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerException ue;

    public setMediaSource_result()
    {
    }

    public setMediaSource_result(SimplePlayerException ue)
    {
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * An empty struct signals success; the client rethrows ue when this writer included it.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("setMediaSource_result"));
      if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Request body with five fields: 1 source, 2 metadataJson, 5 info as STRINGs, and 3 autoPlay, 4
   * playInBg as BOOLs.
   */
  public static final class setMediaSource_args
    implements Serializable
  {
    private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRING, (short) 1);
    private static final TField METADATA_JSON_FIELD_DESC = new TField("metadataJson", TType.STRING, (short) 2);
    private static final TField AUTO_PLAY_FIELD_DESC = new TField("autoPlay", TType.BOOL, (short) 3);
    private static final TField PLAY_IN_BG_FIELD_DESC = new TField("playInBg", TType.BOOL, (short) 4);
    private static final TField INFO_FIELD_DESC = new TField("info", TType.STRING, (short) 5);
    /**
     * Indices into __isset_vector: 0 for autoPlay and 1 for playInBg. The strings need no flag
     * because null marks absence.
     */
    private static final int __AUTOPLAY_ISSET_ID = 0;
    private static final int __PLAYINBG_ISSET_ID = 1;
    public String source;
    public String metadataJson;
    public boolean autoPlay;
    public boolean playInBg;
    public String info;
    private boolean[] __isset_vector = new boolean[2];

    public setMediaSource_args()
    {
    }

    public setMediaSource_args(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info)
    {
      // The value constructor marks both booleans as present, whatever their values.
      this.source = source;
      this.metadataJson = metadataJson;
      this.autoPlay = autoPlay;
      this.__isset_vector[0] = true;
      this.playInBg = playInBg;
      this.__isset_vector[1] = true;
      this.info = info;
    }

    /**
     * Fields are matched by id, so their order in the stream does not matter. Each id is decoded
     * only with the expected wire type.
     */
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRING)
            this.source = iprot.readString();
          else
            TProtocolUtil.skip(iprot, field.type);
          break;
        case 2:
          if (field.type == TType.STRING)
            this.metadataJson = iprot.readString();
          else
            TProtocolUtil.skip(iprot, field.type);
          break;
        case 3:
          if (field.type == TType.BOOL)
          {
            // The presence flag for autoPlay is set only on a real BOOL field 3; a skipped field
            // leaves both value and flag false.
            this.autoPlay = iprot.readBool();
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.BOOL)
          {
            // Slot 1 tracks playInBg in the same way as slot 0 tracks autoPlay.
            this.playInBg = iprot.readBool();
            this.__isset_vector[1] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.STRING)
            this.info = iprot.readString();
          else
            TProtocolUtil.skip(iprot, field.type);
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * Writes fields in id order. Strings are included only when non-null, and the two booleans are
     * written in every case. For example, args("u", null, true, false, null) writes fields 1, 3
     * and 4 only.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("setMediaSource_args"));
      if (this.source != null)
      {
        oprot.writeFieldBegin(SOURCE_FIELD_DESC);
        oprot.writeString(this.source);
        oprot.writeFieldEnd();
      }
      if (this.metadataJson != null)
      {
        oprot.writeFieldBegin(METADATA_JSON_FIELD_DESC);
        oprot.writeString(this.metadataJson);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(AUTO_PLAY_FIELD_DESC);
      oprot.writeBool(this.autoPlay);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PLAY_IN_BG_FIELD_DESC);
      oprot.writeBool(this.playInBg);
      oprot.writeFieldEnd();
      if (this.info != null)
      {
        oprot.writeFieldBegin(INFO_FIELD_DESC);
        oprot.writeString(this.info);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for seek, holding the optional declared exception in field 1.
   */
  public static final class seek_result
    implements Serializable
  {
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerException ue;

    public seek_result()
    {
    }

    public seek_result(SimplePlayerException ue)
    {
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * Field 1 is written only when the handler threw SimplePlayerException.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("seek_result"));
      if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Request body with field 1, seekMode, as an I32 enum value, and field 2, positionMilliseconds,
   * as an I64.
   */
  public static final class seek_args
    implements Serializable
  {
    private static final TField SEEK_MODE_FIELD_DESC = new TField("seekMode", TType.I32, (short) 1);
    private static final TField POSITION_MILLISECONDS_FIELD_DESC = new TField("positionMilliseconds", TType.I64, (short) 2);
    private static final int __POSITIONMILLISECONDS_ISSET_ID = 0;
    public SimplePlayerSeekMode seekMode;
    public long positionMilliseconds;
    /**
     * Single slot for positionMilliseconds; seekMode needs none because null marks it absent.
     */
    private boolean[] __isset_vector = new boolean[1];

    public seek_args()
    {
    }

    public seek_args(SimplePlayerSeekMode seekMode, long positionMilliseconds)
    {
      this.seekMode = seekMode;
      this.positionMilliseconds = positionMilliseconds;
      // The value constructor flags the position as present even if it is 0.
      this.__isset_vector[0] = true;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          // The received integer is mapped back through SimplePlayerSeekMode.findByValue; a
          // non-I32 field 1 is skipped and seekMode stays null.
          if (field.type == TType.I32)
            this.seekMode = SimplePlayerSeekMode.findByValue(iprot.readI32());
          else
            TProtocolUtil.skip(iprot, field.type);
          break;
        case 2:
          if (field.type == TType.I64)
          {
            this.positionMilliseconds = iprot.readI64();
            // The flag is set only when field 2 arrived as an I64.
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("seek_args"));
      // seekMode is written as getValue() only when non-null; the position is written in every
      // case.
      if (this.seekMode != null)
      {
        oprot.writeFieldBegin(SEEK_MODE_FIELD_DESC);
        oprot.writeI32(this.seekMode.getValue());
        oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(POSITION_MILLISECONDS_FIELD_DESC);
      oprot.writeI64(this.positionMilliseconds);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for stop with only field 1, the declared exception.
   */
  public static final class stop_result
    implements Serializable
  {
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerException ue;

    public stop_result()
    {
    }

    public stop_result(SimplePlayerException ue)
    {
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * Empty on success; writes ue when the handler threw.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("stop_result"));
      if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * No fields. write sends only the stop marker, and read skips anything received.
   */
  public static final class stop_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("stop_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for play, with the same one-field layout as stop_result.
   */
  public static final class play_result
    implements Serializable
  {
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerException ue;

    public play_result()
    {
    }

    public play_result(SimplePlayerException ue)
    {
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * Field 1 is included only when ue is non-null.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("play_result"));
      if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty request body for play.
   */
  public static final class play_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("play_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for pause holding the optional declared exception.
   */
  public static final class pause_result
    implements Serializable
  {
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerException ue;

    public pause_result()
    {
    }

    public pause_result(SimplePlayerException ue)
    {
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * Writes ue when set, otherwise an empty struct that the client treats as success.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("pause_result"));
      if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty request body for pause; read skips any fields a peer sends.
   */
  public static final class pause_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("pause_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for isMimeTypeSupported: field 0, success, as a BOOL guarded by a presence flag,
   * and field 1 the declared exception.
   */
  public static final class isMimeTypeSupported_result
    implements Serializable
  {
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    private static final int __SUCCESS_ISSET_ID = 0;
    public boolean success;
    public SimplePlayerException ue;
    private boolean[] __isset_vector = new boolean[1];

    public isMimeTypeSupported_result()
    {
    }

    /**
     * This constructor sets the presence flag in every case. If it is built with a non-null ue as
     * well, write sends only success.
     */
    public isMimeTypeSupported_result(boolean success, SimplePlayerException ue)
    {
      this.success = success;
      this.__isset_vector[0] = true;
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 0:
          if (field.type == TType.BOOL)
          {
            this.success = iprot.readBool();
            // The flag is set only when a BOOL field 0 was decoded, which lets the client tell a
            // sent false from an absent value.
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("isMimeTypeSupported_result"));
      // The test is on the presence flag, not the value: a false result is written when flagged,
      // and ue is written only when no result is flagged.
      if (this.__isset_vector[0])
      {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        oprot.writeBool(this.success);
        oprot.writeFieldEnd();
      }
      else if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Request body with field 1, mimeType, as a STRING that may be null.
   */
  public static final class isMimeTypeSupported_args
    implements Serializable
  {
    private static final TField MIME_TYPE_FIELD_DESC = new TField("mimeType", TType.STRING, (short) 1);
    public String mimeType;

    public isMimeTypeSupported_args()
    {
    }

    public isMimeTypeSupported_args(String mimeType)
    {
      this.mimeType = mimeType;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          // A field 1 of another wire type is skipped, leaving mimeType null.
          if (field.type == TType.STRING)
            this.mimeType = iprot.readString();
          else
            TProtocolUtil.skip(iprot, field.type);
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("isMimeTypeSupported_args"));
      // A null mimeType is not written, so the server's handler receives null.
      if (this.mimeType != null)
      {
        oprot.writeFieldBegin(MIME_TYPE_FIELD_DESC);
        oprot.writeString(this.mimeType);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for getStatus: field 0 is a SimplePlayerStatus struct and field 1 is the declared
   * exception.
   */
  public static final class getStatus_result
    implements Serializable
  {
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerStatus success;
    public SimplePlayerException ue;

    public getStatus_result()
    {
    }

    public getStatus_result(SimplePlayerStatus success, SimplePlayerException ue)
    {
      this.success = success;
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 0:
          if (field.type == TType.STRUCT)
          {
            // A new status object is built and filled from the stream by its own read method.
            this.success = new SimplePlayerStatus();
            this.success.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      // success takes precedence over ue; if both are null the struct is empty and the client
      // throws MISSING_RESULT.
      oprot.writeStructBegin(new TStruct("getStatus_result"));
      if (this.success != null)
      {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        this.success.write(oprot);
        oprot.writeFieldEnd();
      }
      else if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty request body for getStatus.
   */
  public static final class getStatus_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("getStatus_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for getDuration: field 0 is an I64 result guarded by a presence flag, and field 1
   * is the declared exception.
   */
  public static final class getDuration_result
    implements Serializable
  {
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I64, (short) 0);
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    private static final int __SUCCESS_ISSET_ID = 0;
    public long success;
    public SimplePlayerException ue;
    private boolean[] __isset_vector = new boolean[1];

    public getDuration_result()
    {
    }

    public getDuration_result(long success, SimplePlayerException ue)
    {
      this.success = success;
      // The flag is set in every case, so a result built this way writes success even when ue is
      // also given.
      this.__isset_vector[0] = true;
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 0:
          if (field.type == TType.I64)
          {
            this.success = iprot.readI64();
            // The flag is set only when an I64 field 0 arrived; a mistyped field 0 is skipped and
            // leaves the result unflagged.
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("getDuration_result"));
      // The flag, not the value, decides: a duration of 0 is still sent when it was set.
      if (this.__isset_vector[0])
      {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        oprot.writeI64(this.success);
        oprot.writeFieldEnd();
      }
      else if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty request body for getDuration.
   */
  public static final class getDuration_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("getDuration_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for getPosition, laid out exactly like getDuration_result: an I64 field 0 with a
   * flag, and ue in field 1.
   */
  public static final class getPosition_result
    implements Serializable
  {
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.I64, (short) 0);
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    private static final int __SUCCESS_ISSET_ID = 0;
    public long success;
    public SimplePlayerException ue;
    private boolean[] __isset_vector = new boolean[1];

    public getPosition_result()
    {
    }

    public getPosition_result(long success, SimplePlayerException ue)
    {
      this.success = success;
      this.__isset_vector[0] = true;
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 0:
          if (field.type == TType.I64)
          {
            this.success = iprot.readI64();
            // Presence is recorded separately because any long, 0 included, can be a real
            // position.
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("getPosition_result"));
      // Writes the flagged position, otherwise ue, otherwise nothing, which leads the client to
      // MISSING_RESULT.
      if (this.__isset_vector[0])
      {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        oprot.writeI64(this.success);
        oprot.writeFieldEnd();
      }
      else if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty request body for getPosition.
   */
  public static final class getPosition_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("getPosition_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for setMute with only field 1, the declared exception.
   */
  public static final class setMute_result
    implements Serializable
  {
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerException ue;

    public setMute_result()
    {
    }

    public setMute_result(SimplePlayerException ue)
    {
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * Empty on success; field 1 is included only when the handler threw.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("setMute_result"));
      if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Request body with field 1, mute, as a BOOL and a flag recording whether it was given.
   */
  public static final class setMute_args
    implements Serializable
  {
    private static final TField MUTE_FIELD_DESC = new TField("mute", TType.BOOL, (short) 1);
    private static final int __MUTE_ISSET_ID = 0;
    public boolean mute;
    private boolean[] __isset_vector = new boolean[1];

    public setMute_args()
    {
    }

    public setMute_args(boolean mute)
    {
      this.mute = mute;
      this.__isset_vector[0] = true;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.BOOL)
          {
            // The flag marks that field 1 was received; the value alone cannot show that, because
            // false is also the default.
            this.mute = iprot.readBool();
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * mute is written whatever its flag says, so a default-constructed args asks for false.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("setMute_args"));
      oprot.writeFieldBegin(MUTE_FIELD_DESC);
      oprot.writeBool(this.mute);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for isMute: field 0 is a BOOL with a presence flag, and field 1 is the declared
   * exception.
   */
  public static final class isMute_result
    implements Serializable
  {
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short) 0);
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    private static final int __SUCCESS_ISSET_ID = 0;
    public boolean success;
    public SimplePlayerException ue;
    private boolean[] __isset_vector = new boolean[1];

    public isMute_result()
    {
    }

    public isMute_result(boolean success, SimplePlayerException ue)
    {
      this.success = success;
      this.__isset_vector[0] = true;
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 0:
          if (field.type == TType.BOOL)
          {
            // Only a BOOL-typed field 0 sets both the value and its flag.
            this.success = iprot.readBool();
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("isMute_result"));
      // A flagged false is written like a flagged true; ue is written only when no result is
      // flagged.
      if (this.__isset_vector[0])
      {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        oprot.writeBool(this.success);
        oprot.writeFieldEnd();
      }
      else if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty request body for isMute.
   */
  public static final class isMute_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("isMute_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for setVolume with only field 1, the declared exception.
   */
  public static final class setVolume_result
    implements Serializable
  {
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    public SimplePlayerException ue;

    public setVolume_result()
    {
    }

    public setVolume_result(SimplePlayerException ue)
    {
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * Field 1 is included only when ue is non-null; otherwise the body is just the stop marker.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("setVolume_result"));
      if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Request body with field 1, volume, as a DOUBLE and a presence flag.
   */
  public static final class setVolume_args
    implements Serializable
  {
    private static final TField VOLUME_FIELD_DESC = new TField("volume", TType.DOUBLE, (short) 1);
    private static final int __VOLUME_ISSET_ID = 0;
    public double volume;
    private boolean[] __isset_vector = new boolean[1];

    public setVolume_args()
    {
    }

    public setVolume_args(double volume)
    {
      this.volume = volume;
      this.__isset_vector[0] = true;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 1:
          if (field.type == TType.DOUBLE)
          {
            // Only a DOUBLE-typed field 1 sets the volume and its flag; other types are skipped
            // and leave 0.0.
            this.volume = iprot.readDouble();
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      // volume is written whatever its flag says, so an unset args sends 0.0.
      oprot.writeStructBegin(new TStruct("setVolume_args"));
      oprot.writeFieldBegin(VOLUME_FIELD_DESC);
      oprot.writeDouble(this.volume);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for getVolume: field 0 is a DOUBLE with a presence flag, and field 1 is the
   * declared exception.
   */
  public static final class getVolume_result
    implements Serializable
  {
    private static final TField SUCCESS_FIELD_DESC = new TField("success", TType.DOUBLE, (short) 0);
    private static final TField UE_FIELD_DESC = new TField("ue", TType.STRUCT, (short) 1);
    private static final int __SUCCESS_ISSET_ID = 0;
    public double success;
    public SimplePlayerException ue;
    private boolean[] __isset_vector = new boolean[1];

    public getVolume_result()
    {
    }

    public getVolume_result(double success, SimplePlayerException ue)
    {
      this.success = success;
      // Flags the value as present even if ue is also passed, so such a result writes only the
      // volume.
      this.__isset_vector[0] = true;
      this.ue = ue;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        switch (field.id)
        {
        case 0:
          if (field.type == TType.DOUBLE)
          {
            this.success = iprot.readDouble();
            // The flag makes a received 0.0 a real answer and not a missing one.
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 1:
          if (field.type == TType.STRUCT)
          {
            this.ue = new SimplePlayerException();
            this.ue.read(iprot);
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("getVolume_result"));
      // Writes the flagged volume, otherwise ue, otherwise an empty struct.
      if (this.__isset_vector[0])
      {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        oprot.writeDouble(this.success);
        oprot.writeFieldEnd();
      }
      else if (this.ue != null)
      {
        oprot.writeFieldBegin(UE_FIELD_DESC);
        this.ue.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty request body for getVolume; it still reads up to the stop marker so the message can be
   * ended cleanly.
   */
  public static final class getVolume_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == TType.STOP)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("getVolume_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
}
