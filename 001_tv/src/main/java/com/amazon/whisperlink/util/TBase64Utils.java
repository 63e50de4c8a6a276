/*
 * Splits each 3-byte group into four 6-bit indexes into the standard Base64 alphabet, and a 1- or
 * 2-byte tail into two or three characters. For example, "Man" becomes "TWFu".
 */
package com.amazon.whisperlink.util;

/**
 * Base64 encoding of 1 to 3 bytes into 2 to 4 characters, without padding (the callers add it).
 * libthrift keeps its class of this name package-private.
 */
final class TBase64Utils {
    private static final byte[] ENCODE_TABLE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    private TBase64Utils() {
    }

    /** Encodes len (1 to 3) bytes of src from srcOff into dst from dstOff (len + 1 characters). */
    static void encode(byte[] src, int srcOff, int len, byte[] dst, int dstOff) {
        // The & 0x3F drops the sign bits that >> copies in for a negative byte: (byte) 0xFF >> 2
        // is -1, and -1 & 0x3F is 63, which maps to '/'.
        dst[dstOff] = ENCODE_TABLE[(src[srcOff] >> 2) & 0x3F];
        if (len == 3) {
            dst[dstOff + 1] = ENCODE_TABLE[((src[srcOff] << 4) & 0x30) | ((src[srcOff + 1] >> 4) & 0x0F)];
            dst[dstOff + 2] = ENCODE_TABLE[((src[srcOff + 1] << 2) & 0x3C) | ((src[srcOff + 2] >> 6) & 0x03)];
            dst[dstOff + 3] = ENCODE_TABLE[src[srcOff + 2] & 0x3F];
        } else if (len == 2) {
            dst[dstOff + 1] = ENCODE_TABLE[((src[srcOff] << 4) & 0x30) | ((src[srcOff + 1] >> 4) & 0x0F)];
            dst[dstOff + 2] = ENCODE_TABLE[(src[srcOff + 1] << 2) & 0x3C];
        } else {
            // One byte leaves 2 bits for the second character, so "M" (0x4D) gives indexes 0x13
            // and 0x10, which is "TQ". Any len other than 2 or 3 takes this branch.
            dst[dstOff + 1] = ENCODE_TABLE[(src[srcOff] << 4) & 0x30];
        }
    }
}
