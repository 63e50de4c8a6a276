/*
 * Adds the step in which a hosted service announces itself to the registrar, along with the
 * channels it can be reached on.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Registrar;

import org.apache.thrift.TException;

import java.util.List;

/** A service that a WPServer hosts and registers with the registrar. */
public interface WPService extends WPProcessor {

    void register(Registrar.Iface registrar, List<String> supportedChannels) throws TException;
}
