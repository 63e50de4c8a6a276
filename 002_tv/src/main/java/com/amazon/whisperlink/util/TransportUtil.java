/*
 * Encodes and decodes big-endian ints, longs and length-prefixed UTF-8 strings over a Thrift
 * TTransport, and maps between explorer ids and transport ids. Strings go out as a four-byte
 * length followed by the bytes from WhisperLinkUtil.getBytes. readString reads that length through
 * toInt, then pulls the body in chunks of up to 8192 bytes through readBytes. Many helpers take a
 * caller-supplied scratch array and overwrite it, so one buffer should not be shared by calls
 * running at the same time.
 */
package com.amazon.whisperlink.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TransportUtil {
    private static final String TAG = "TransportUtil";

    public TransportUtil() {
    }

    /**
     * Writes val big-endian into the first four bytes of in and returns that same array, so in
     * needs at least four elements; for example 0x01020304 becomes 1, 2, 3, 4.
     */
    public static final byte[] toByteArr(byte[] in, int val) {
        in[0] = (byte)(val >>> 24);
        in[1] = (byte)(val >>> 16);
        in[2] = (byte)(val >>> 8);
        in[3] = (byte)val;
        return in;
    }

    public static final byte[] toByteArr(byte[] in, byte val) {
        in[0] = val;
        return in;
    }

    /**
     * Same big-endian layout as the int version, spread over eight bytes with the most significant
     * byte first.
     */
    public static byte[] toByteArr(byte[] b, long val) {
        b[0] = (byte)((int)(val >>> 56));
        b[1] = (byte)((int)(val >>> 48));
        b[2] = (byte)((int)(val >>> 40));
        b[3] = (byte)((int)(val >>> 32));
        b[4] = (byte)((int)(val >>> 24));
        b[5] = (byte)((int)(val >>> 16));
        b[6] = (byte)((int)(val >>> 8));
        b[7] = (byte)((int)(val >>> 0));
        return b;
    }

    /**
     * Reverses the eight-byte layout. Only arr[0] keeps its sign; the others are masked with 255,
     * so a byte of -1 adds 255 instead of sign-extending. Bytes 5 to 7 are shifted as int before
     * widening, which gives the same value because shifts of 16 or less keep the result positive.
     */
    public static final long toLong(byte[] arr) {
        long l = 0L;
        l += (long)arr[0] << 56;
        l += (long)(arr[1] & 255) << 48;
        l += (long)(arr[2] & 255) << 40;
        l += (long)(arr[3] & 255) << 32;
        l += (long)(arr[4] & 255) << 24;
        l += (long)((arr[5] & 255) << 16);
        l += (long)((arr[6] & 255) << 8);
        l += (long)((arr[7] & 255) << 0);
        return l;
    }

    /**
     * readAll blocks until all eight bytes arrive, so in must hold at least eight elements.
     */
    public static final long toLong(TTransport t, byte[] in) throws TTransportException {
        t.readAll(in, 0, 8);
        return toLong(in);
    }

    /**
     * Only arr[0] is used signed, so the bytes 0xFF, 0, 0, 1 decode to -16777215.
     */
    public static final int toInt(byte[] arr) {
        return (arr[0] << 24) + ((arr[1] & 255) << 16) + ((arr[2] & 255) << 8) + (arr[3] & 255);
    }

    public static final int toInt(TTransport t, byte[] in) throws TTransportException {
        // Reads in.length bytes rather than four. A larger scratch array would consume extra bytes
        // from the stream but decode only the first four.
        t.readAll(in, 0, in.length);
        return toInt(in);
    }

    public static final byte toByte(TTransport t, byte[] in) throws TTransportException {
        t.read(in, 0, 1);
        return in[0];
    }

    public static byte readByte(TTransport socket, byte[] byteIn) throws TTransportException {
        return toByte(socket, byteIn);
    }

    public static void writeByte(byte s, TTransport out, byte[] b) throws TTransportException {
        b[0] = s;
        out.write(b, 0, 1);
    }

    public static String readString(TTransport inputTransport) throws TTransportException {
        return readString(inputTransport, (byte[])null);
    }

    public static String readString(TTransport inputTransport, byte[] inputValue) throws TTransportException {
        // A null scratch array is replaced by a fresh four-byte array for the length prefix.
        byte[] bytes = inputValue == null?new byte[4]:inputValue;
        int len = toInt(inputTransport, bytes);
        // A negative prefix is rejected. A zero prefix gives null, which is also what writeString
        // sends for a null string, so an empty string comes back as null.
        if(len < 0) {
            throw new TTransportException("Invalid string length: " + len);
        } else if(len == 0) {
            return null;
        } else {
            bytes = readBytes(inputTransport, len);
            return WhisperLinkUtil.newUTF8String(bytes);
        }
    }

    private static byte[] readBytes(TTransport inputTransport, int len) throws TTransportException {
        // The read buffer never exceeds 8192 bytes whatever length the prefix claims, and the
        // output stream grows only as data arrives; for example, len 20000 is read as 8192, 8192
        // and 3616.
        int chunkSize = Math.min(len, 8192);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = len;
        while(remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            inputTransport.readAll(chunk, 0, n);
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    public static void writeString(String s, TTransport out) throws TTransportException {
        writeString(s, out, (byte[])null);
    }

    public static void writeString(String s, TTransport out, byte[] b) throws TTransportException {
        byte[] lenBytes = b == null?new byte[4]:b;
        // The length prefix counts encoded bytes, matching what readString consumes
        byte[] data = s == null?null:WhisperLinkUtil.getBytes(s);
        // A null string is sent as length 0 with no body.
        out.write(toByteArr(lenBytes, data == null?0:data.length));
        if(data != null) {
            out.write(data);
        }

    }

    public static void writeInt(int val, TTransport delegate) throws TTransportException {
        // Allocates a new array on every call instead of taking a scratch buffer.
        byte[] b = new byte[4];
        toByteArr(b, val);
        delegate.write(b);
    }

    public static int readInt(TTransport delegate) throws TTransportException {
        byte[] bytes = new byte[4];
        return toInt(delegate, bytes);
    }

    /**
     * Both "mdns" and "tclocal" map to "inet", so this mapping is not one-to-one. An empty or
     * unrecognised id gives null.
     */
    public static String getTransportIdByExplorerId(String explorerId) {
        if(StringUtil.isEmpty(explorerId)) {
            return null;
        } else if("mdns".equals(explorerId)) {
            return "inet";
        } else if("tcomm".equals(explorerId)) {
            return "cloud";
        } else if("bt".equals(explorerId)) {
            return "bt";
        } else if("dial".equals(explorerId)) {
            return "dial";
        } else if("tclocal".equals(explorerId)) {
            return "inet";
        } else {
            return "ssdp".equals(explorerId)?"ssdp":null;
        }
    }

    /**
     * "inet" maps back only to "mdns", so "tclocal" does not survive a round trip through both
     * methods.
     */
    public static String getExplorerIdByTransportId(String transportId) {
        if(StringUtil.isEmpty(transportId)) {
            return null;
        } else if("inet".equals(transportId)) {
            return "mdns";
        } else if("cloud".equals(transportId)) {
            return "tcomm";
        } else if("bt".equals(transportId)) {
            return "bt";
        } else if("dial".equals(transportId)) {
            return "dial";
        } else {
            return "ssdp".equals(transportId)?"ssdp":null;
        }
    }

    /**
     * Keeps the input order and size and adds null for any unrecognised id. A null or empty input
     * list yields an immutable empty list.
     */
    public static List<String> getExplorerIdsByTransportIds(List<String> transportIdList) {
        if(transportIdList != null && !transportIdList.isEmpty()) {
            ArrayList explorerIdList = new ArrayList(transportIdList.size());
            Iterator iterator = transportIdList.iterator();

            while(iterator.hasNext()) {
                String transportId = (String)iterator.next();
                explorerIdList.add(getExplorerIdByTransportId(transportId));
            }

            return explorerIdList;
        } else {
            return Collections.emptyList();
        }
    }
}
