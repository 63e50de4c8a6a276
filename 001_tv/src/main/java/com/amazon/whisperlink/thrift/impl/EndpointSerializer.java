/*
 * serialize and deserialize must undo each other, so an endpoint passed through a call arrives
 * equal to the one sent.
 */
package com.amazon.whisperlink.thrift.impl;

import com.amazon.whisperplay.ServiceEndpoint;

import java.io.IOException;

/**
 * Turns a ServiceEndpoint into the string that travels in a Thrift string field, and back; used
 * by the reflective marshalling of annotated service interfaces.
 */
public interface EndpointSerializer {

    ServiceEndpoint deserialize(String s) throws IOException;

    String serialize(ServiceEndpoint endpoint) throws IOException;
}
