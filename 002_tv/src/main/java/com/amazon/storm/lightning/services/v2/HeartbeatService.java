/*
 * Declares a single no-argument one-way remote call, so callers send it without waiting for a
 * reply.
 */
package com.amazon.storm.lightning.services.v2;

import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

public interface HeartbeatService {
   @TFunctionMetadata(
      oneway = true,
      ids = {}
   )
   void relayHeartbeat() throws TException;
}
