package tv.belsario.stubs.control;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a sleeping TV's network card: listens for Wake-on-LAN magic packets on a UDP port
 * (9 by default, as senders use) and records the MAC address of every valid packet
 * (6 bytes 0xFF, then the 6-byte MAC 16 times).
 */
public class WakeOnLanListener {

    private DatagramSocket socket;
    private Thread thread;
    private final List<String> wokenMacs = new ArrayList<String>();

    public void start() throws SocketException {
        start(9);
    }

    public synchronized void start(int port) throws SocketException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.setBroadcast(true);
        socket.bind(new InetSocketAddress(port));
        final DatagramSocket s = socket;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (!s.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(packet);
                    } catch (IOException e) {
                        return;
                    }
                    String mac = parseMagicPacket(packet.getData(), packet.getOffset(), packet.getLength());
                    if (mac != null) {
                        synchronized (wokenMacs) {
                            wokenMacs.add(mac);
                            wokenMacs.notifyAll();
                        }
                    }
                }
            }
        }, "WakeOnLanListener");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** MACs (upper case, colon separated) of the valid magic packets received so far. */
    public List<String> getWokenMacs() {
        synchronized (wokenMacs) {
            return new ArrayList<String>(wokenMacs);
        }
    }

    /** Waits up to timeoutMs for a magic packet for the given MAC; true when one came. */
    public boolean awaitWake(String mac, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (wokenMacs) {
            while (!wokenMacs.contains(mac.toUpperCase())) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                wokenMacs.wait(left);
            }
            return true;
        }
    }

    /** The MAC a magic packet wakes, or null when the data is not a magic packet. */
    static String parseMagicPacket(byte[] data, int offset, int length) {
        if (length < 6 + 16 * 6) {
            return null;
        }
        for (int i = 0; i < 6; i++) {
            if ((data[offset + i] & 0xFF) != 0xFF) {
                return null;
            }
        }
        for (int rep = 1; rep < 16; rep++) {
            for (int i = 0; i < 6; i++) {
                if (data[offset + 6 + i] != data[offset + 6 + rep * 6 + i]) {
                    return null;
                }
            }
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                mac.append(':');
            }
            mac.append(String.format("%02X", data[offset + 6 + i] & 0xFF));
        }
        return mac.toString();
    }
}
