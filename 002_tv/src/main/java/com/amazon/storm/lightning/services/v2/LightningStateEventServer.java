/*
 * Declares the one-way remote calls an endpoint implements on top of the inherited heartbeat
 * calls: a state-event relay, four calls that each carry two byte arrays, and two parameterless
 * invalidation notices.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

public abstract interface LightningStateEventServer extends HeartbeatService {
	@TFunctionMetadata(ids = {1}, oneway = true)
	public abstract void relayStateEvent(LStateEvent paramLStateEvent)
			throws TException;

	/**
	 * ids gives the Thrift field ids of the parameters in declaration order, so the two byte
	 * arrays travel as fields 1 and 2; oneway means the caller receives no reply.
	 */
	@TFunctionMetadata(ids = {1,2}, oneway = true)
	public abstract void patchClientText(byte[] dummy, byte[] voicemessage)
			throws TException;

	@TFunctionMetadata(ids = {1,2}, oneway = true)
	public abstract void shortcutsResponse(byte[] header, byte[] thumbnail)
			throws TException;

	@TFunctionMetadata(ids = {1,2}, oneway = true)
	public abstract void myAppsResponse(byte[] imagedata, byte[] manifest)
			throws TException;

	@TFunctionMetadata(ids = {1,2}, oneway = true)
	public abstract void imageResponse(byte[] header, byte[] data)
			throws TException;

	@TFunctionMetadata(ids = {}, oneway = true)
	public abstract void invalidateShortcutList() throws TException;

	@TFunctionMetadata(ids = {}, oneway = true)
	public abstract void invalidateAppsList() throws TException;
}
