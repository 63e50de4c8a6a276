package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Connection;

import org.apache.thrift.TException;

/**
 * Server that gives services a direct reference to the registrar instead of
 * a connection to it.
 */
public class WPDirectRegistrarReferenceServer extends WPServer {
    private Registrar.Iface mReg;

    /**
     * Create a new Registrar Reference Server.
     *
     * @param mArgs      Relevant service creation arguments.
     * @param registrar   The registrar for this device.
     */
    public WPDirectRegistrarReferenceServer(WPServer.Args mArgs, Registrar.Iface registrar) {
        super(mArgs);
        mReg = registrar;
    }

    /**
     * Open a connection to the registrar. In this case it's a no-op since there is no client to connect back.
     *
     * @return always null.
     * @throws TException May be thrown if the connection cannot be made.
     */
    @Override
    protected Connection<Registrar.Iface, Registrar.Client> openRegistarConn() throws TException {
        // No connection is opened, so a null connection is passed on to closeRegistarConn and
        // getRegistrar, which both ignore it.
        return null;
    }

    /**
     * Close any resources related to accessing the registrar. In this case it's a no-op since there is no client to
     * connect back.
     *
     * @param conn  Registrar connection to close.
     */
    @Override
    protected void closeRegistarConn(Connection<Registrar.Iface, Registrar.Client> conn) {

    }

    /**
     * Get access to the device registrar.
     *
     * @param conn  Connection to use.
     * @return the registrar reference.
     */
    @Override
    protected Registrar.Iface getRegistrar(Connection<Registrar.Iface, Registrar.Client> conn) {
        // The same registrar reference is returned for every call, whatever connection is passed.
        return mReg;
    }

    @Override
    protected boolean restartServicesOnExit() {
        return true;
    }
}
