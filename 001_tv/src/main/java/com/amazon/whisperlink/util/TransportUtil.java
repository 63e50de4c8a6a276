/*
 * Reads and writes big-endian ints, longs, single bytes and length-prefixed UTF-8 strings over a
 * Thrift transport, mostly through caller-supplied scratch buffers. A string goes out as a
 * four-byte byte count followed by its encoded bytes. readString undoes writeString by reading
 * that prefix through toInt and then the body through readBytes. Separate helpers map explorer ids
 * to transport ids and back.
 */
package com.amazon.whisperlink.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TransportUtil {
    private static final String TAG = "TransportUtil";

    /**
     * Caps the first allocation in readBytes, so a large length prefix does not allocate the full
     * size before any data has arrived.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Writes size big-endian into the first four bytes of bArr, which needs at least four bytes;
     * for example, 258 gives 00 00 01 02.
     */
    public static final byte[] toByteArr(byte[] bArr, int size) {
        bArr[0] = (byte) (size >>> 24);
        bArr[1] = (byte) (size >>> 16);
        bArr[2] = (byte) (size >>> 8);
        bArr[3] = (byte) size;
        return bArr;
    }

    public static final byte[] toByteArr(byte[] data, byte sign) {
        data[0] = sign;
        return data;
    }

    public static byte[] toByteArr(byte[] buf, long v) {
        buf[0] = (byte) (v >>> 56);
        buf[1] = (byte) (v >>> 48);
        buf[2] = (byte) (v >>> 40);
        buf[3] = (byte) (v >>> 32);
        buf[4] = (byte) (v >>> 24);
        buf[5] = (byte) (v >>> 16);
        buf[6] = (byte) (v >>> 8);
        buf[7] = (byte) (v >>> 0);
        return buf;
    }

    /**
     * The first byte is left signed so the result keeps its sign. The other bytes are masked with
     * 0xff so negative bytes don't spread ones into the higher bits.
     */
    public static final long toLong(byte[] data) {
        long ch1 = data[0];
        long ch2 = data[1] & 0xff;
        long ch3 = data[2] & 0xff;
        long ch4 = data[3] & 0xff;
        long ch5 = data[4] & 0xff;
        long ch6 = data[5] & 0xff;
        long ch7 = data[6] & 0xff;
        long ch8 = data[7] & 0xff;
        return ((ch1 << 56) + (ch2 << 48) + (ch3 << 40) + (ch4 << 32) + (ch5 << 24) + (ch6 << 16)
                + (ch7 << 8) + (ch8 << 0));
    }

    public static final long toLong(TTransport trans, byte[] buf) throws TTransportException {
        // Uses readAll so all eight bytes are filled from the transport; buf needs at least 8
        // bytes.
        trans.readAll(buf, 0, 8);
        return toLong(buf);
    }

    public static final int toInt(byte[] data) {
        int ch1 = data[0];
        int ch2 = data[1] & 0xff;
        int ch3 = data[2] & 0xff;
        int ch4 = data[3] & 0xff;
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
    }

    /**
     * Reads exactly buf.length bytes but decodes only the first four, which is why readString and
     * readInt pass four-byte buffers.
     */
    public static final int toInt(TTransport trans, byte[] buf) throws TTransportException {
        trans.readAll(buf, 0, buf.length);
        return toInt(buf);
    }

    public static final byte toByte(TTransport trans, byte[] buf) throws TTransportException {
        trans.read(buf, 0, 1);
        return buf[0];
    }

    public static byte readByte(TTransport trans, byte[] buf) throws TTransportException {
        return toByte(trans, buf);
    }

    /**
     * Stages the byte in buf[0], so buf needs at least one element.
     */
    public static void writeByte(byte aByte, TTransport trans, byte[] buf)
            throws TTransportException {
        buf[0] = aByte;
        trans.write(buf, 0, 1);
    }

    public static String readString(TTransport trans) throws TTransportException {
        return readString(trans, null);
    }

    public static String readString(TTransport trans, byte[] buf) throws TTransportException {
        if (buf == null) {
            buf = new byte[4];
        }
        int size;
        // A zero prefix stands for both null and the empty string, since writeString sends a zero
        // length for each of them.
        if ((size = toInt(trans, buf)) == 0) {
            return null;
        }
        if (size < 0) {
            throw new TTransportException("Invalid string length: " + size);
        }
        buf = readBytes(trans, size);
        return WhisperLinkUtil.newUTF8String(buf);
    }

    private static byte[] readBytes(TTransport trans, int size) throws TTransportException {
        byte[] data = new byte[Math.min(size, READ_CHUNK_SIZE)];
        int read = 0;
        // Reads in growing steps, doubling the buffer up to size. For a size of 20000 it reads
        // 8192 bytes, grows to 16384 and fills that, then grows to 20000 and fills the rest.
        while (read < size) {
            if (read == data.length) {
                data = Arrays.copyOf(data, (int) Math.min((long) size, (long) data.length * 2));
            }
            trans.readAll(data, read, data.length - read);
            // readAll fills the requested range or throws, so after each pass the whole buffer
            // holds data.
            read = data.length;
        }
        return data;
    }

    public static void writeString(String str, TTransport trans) throws TTransportException {
        writeString(str, trans, null);
    }

    public static void writeString(String str, TTransport trans, byte[] buf)
            throws TTransportException {
        if (buf == null) {
            buf = new byte[4];
        }
        byte[] strBytes = null;
        int len;
        if (str == null) {
            len = 0;
        } else {
            // length prefix is the encoded byte count, as read back by readString
            strBytes = WhisperLinkUtil.getBytes(str);
            len = strBytes.length;
        }
        trans.write(toByteArr(buf, len));
        if (str != null) {
            trans.write(strBytes);
        }
    }

    public static void writeInt(int val, TTransport trans) throws TTransportException {
        trans.write(toByteArr(new byte[4], val));
    }

    public static int readInt(TTransport trans) throws TTransportException {
        return toInt(trans, new byte[4]);
    }

    /**
     * "tclocal" and "mdns" both map to "inet", so the reverse lookup below returns only "mdns" for
     * "inet".
     */
    public static String getTransportIdByExplorerId(String explorerId) {
        if (StringUtil.isEmpty(explorerId)) {
            return null;
        }
        if ("mdns".equals(explorerId)) {
            return "inet";
        } else if ("tcomm".equals(explorerId)) {
            return "cloud";
        } else if ("bt".equals(explorerId)) {
            return "bt";
        } else if ("dial".equals(explorerId)) {
            return "dial";
        } else if ("tclocal".equals(explorerId)) {
            return "inet";
        } else if ("ssdp".equals(explorerId)) {
            return "ssdp";
        }
        return null;
    }

    public static String getExplorerIdByTransportId(String transportId) {
        if (StringUtil.isEmpty(transportId)) {
            return null;
        }
        if ("inet".equals(transportId)) {
            return "mdns";
        } else if ("cloud".equals(transportId)) {
            return "tcomm";
        } else if ("bt".equals(transportId)) {
            return "bt";
        } else if ("dial".equals(transportId)) {
            return "dial";
        } else if ("ssdp".equals(transportId)) {
            return "ssdp";
        }
        return null;
    }

    /**
     * The result keeps the input's order and size, and unknown transport ids become null entries.
     * A null or empty input returns Collections.emptyList(), which cannot be modified.
     */
    public static List<String> getExplorerIdsByTransportIds(List<String> transportIds) {
        if (transportIds == null || transportIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> explorerIds = new ArrayList<String>(transportIds.size());
        for (String tId : transportIds) {
            String eId = getExplorerIdByTransportId(tId);
            explorerIds.add(eId);
        }
        return explorerIds;
    }
}
