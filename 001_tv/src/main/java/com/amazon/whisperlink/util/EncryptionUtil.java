package com.amazon.whisperlink.util;

import com.amazon.whisperlink.transport.EncryptionException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;


/**
 * Utility class for various cryptography functions.
 */
public class EncryptionUtil {

    public static Random randomGenerator;

    private static final String TAG = "EncryptionUtil";
    /**
     * Original algorithm used to generate Random numbers. This causes problems on Android devices.
     * This should be used to maintain backwards compatibility with old registrations.
     * @deprecated
     * */
    @Deprecated
    private static final String NATIVE_RAND_ALGORITHM = "NativePRNG";
    private static final String DEFAULT_RAND_ALGORITHM = "SHA1PRNG";

    static {
        initializeRandomGenerator();
    }

    /**
     * Tries algorithms in order: the old native one for compatibility, then SHA1PRNG, then the
     * platform default. The field is never left null.
     */
    private static void initializeRandomGenerator() {
        try{
            randomGenerator = SecureRandom.getInstance(NATIVE_RAND_ALGORITHM);
        } catch(NoSuchAlgorithmException e) {
            Log.warning(TAG, String.format("No random generator algorithm %s available, fall back to %s", NATIVE_RAND_ALGORITHM, DEFAULT_RAND_ALGORITHM));
            try{
                randomGenerator = SecureRandom.getInstance(DEFAULT_RAND_ALGORITHM);
            } catch(NoSuchAlgorithmException e1) {
                Log.error(TAG, String.format("No default random generator algorithm %s, security may be compromised", DEFAULT_RAND_ALGORITHM));
                randomGenerator = new SecureRandom();
            }
        }
    }

    /**
     * HMAC of the raw bytes, returned base64 encoded. A null algorithm means HmacSHA256. Both
     * lookup and key failures are wrapped in EncryptionException.
     */
    public static String hmacEncrypt(byte[] data, byte[] secretKey, String algorithm) throws EncryptionException {
        String hmacAlgorithm = algorithm == null ? "HmacSHA256" : algorithm;

        SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey, hmacAlgorithm);

        Mac mac;
        try {
            mac = Mac.getInstance(hmacAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptionException(e);
        }
        try {
            mac.init(secretKeySpec);
        } catch (InvalidKeyException e) {
            throw new EncryptionException(e);
        }
        byte[] encrypted = mac.doFinal(data);
        return base64Encode(encrypted);
    }

    /**
     * Convenience method to compute HMAC with SHA256 on some data given a nonce
     * and a secret key
     *
     * @param data       one or more data signed
     * @param nonce
     * @param secretKey
     * @param algorithm  Hash algorithm to use
     * @return base64Encoded HMAC of the nonce and data
     * @throws EncryptionException
     */
    public static String hmacEncrypt(String[] data, long nonce, byte[] secretKey, String algorithm) throws EncryptionException {
        String hmacAlgorithm = algorithm == null ? "HmacSHA256" : algorithm;
        byte[] nonceAsBytes = null;
        if (nonce != 0) {
            nonceAsBytes = new byte[8];

            // Big-endian order, most significant byte first, so the same nonce yields the same
            // bytes on every platform. A nonce of 0 feeds no bytes into the MAC at all.
            nonceAsBytes[0] = (byte) (nonce >>> 56);
            nonceAsBytes[1] = (byte) (nonce >>> 48);
            nonceAsBytes[2] = (byte) (nonce >>> 40);
            nonceAsBytes[3] = (byte) (nonce >>> 32);
            nonceAsBytes[4] = (byte) (nonce >>> 24);
            nonceAsBytes[5] = (byte) (nonce >>> 16);
            nonceAsBytes[6] = (byte) (nonce >>> 8);
            nonceAsBytes[7] = (byte) nonce;
        }

        SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey, hmacAlgorithm);

        Mac mac;
        try {
            mac = Mac.getInstance(hmacAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptionException(e);
        }
        try {
            mac.init(secretKeySpec);
        } catch (InvalidKeyException e) {
            throw new EncryptionException(e);
        }
        // The nonce bytes go first, then each string in array order. Reordering these updates
        // changes every digest.
        if (nonce != 0) {
            mac.update(nonceAsBytes);
        }
        for (String d : data) {
            // Null entries are skipped rather than rejected, so {"a", null} and {"a"} give the
            // same HMAC.
            if (d != null) {
                try {
                    // Strings are fed as UTF-8 with no separator, so {"ab","c"} and {"a","bc"}
                    // produce the same HMAC.
                    mac.update(d.getBytes("UTF-8"));
                } catch (IllegalStateException e) {
                    throw new EncryptionException(e);
                } catch (UnsupportedEncodingException e) {
                    throw new EncryptionException(e);
                }
            }
        }
        byte[] encrypted = mac.doFinal();
        return base64Encode(encrypted);
    }

    public static String hmacEncrypt(String[] data, long nonce, byte[] secretKey) throws EncryptionException {
        return hmacEncrypt(data, nonce, secretKey, null);
    }

    /**
     * Convenience method to compute HMAC with HmacSHA256 on a string given a nonce.
     *
     * @param data       data signed
     * @param nonce
     * @return base64Encoded HMAC of the nonce and data
     * @throws EncryptionException
     * @deprecated
     */
    @Deprecated
    public static String oneWayHash(String data, long nonce) throws EncryptionException {
        return oneWayHash(new String[]{data}, nonce);
    }

    /**
     * Convenience method to compute HMAC with HmacSHA256 on some data given a nonce.
     *
     * @param input one or more data signed
     * @param nonceLong
     * @return base64Encoded HMAC of the nonce and data
     * @throws EncryptionException
     * @deprecated
     */
    @Deprecated
    public static String oneWayHash(String[] input, long nonceLong) throws EncryptionException {
        // Rejects a null or empty array. Null elements inside a non-empty array still pass through
        // and are skipped later.
        if (input == null || input.length == 0) {
            throw new EncryptionException(new InvalidParameterException("Cannot hash null data"));
        }
        // The nonce bytes serve as the HMAC key
        byte nonce[] = new byte[8];
        nonce[0] = (byte)(nonceLong >>> 56);
        nonce[1] = (byte)(nonceLong >>> 48);
        nonce[2] = (byte)(nonceLong >>> 40);
        nonce[3] = (byte)(nonceLong >>> 32);
        nonce[4] = (byte)(nonceLong >>> 24);
        nonce[5] = (byte)(nonceLong >>> 16);
        nonce[6] = (byte)(nonceLong >>> 8);
        nonce[7] = (byte)(nonceLong);

        // The nonce is already the key here, so 0 is passed to keep it from also being prepended
        // to the data.
        return hmacEncrypt(input, 0, nonce);
    }

    /**
     * @deprecated Computes the HMAC of the input keyed with an all-zero nonce.
     *             If that fails, a base64 encoded random number is returned
     *             instead.
     */
    @Deprecated
    public static String oneWayHash(String input) {
        try {
            return oneWayHash(input, 0);
        } catch (EncryptionException e) {
            // On failure the result is random, so two calls with the same input will not match.
            return base64Encode(String.valueOf(randomGenerator.nextLong()).getBytes());
        }
    }

    /**
     * Base64 encoding and decoding.
     * <p>
     * alphabet: we map out binary data into 6 bit characters, making up a 64
     * character set: A-Z a - z 0-9 + / For missing bytes at the end, use string
     * "==", or one of those for 1 or 2 bytes missing.
     * <p>
     * base64Encoding: We take three bytes, or 24 bits. We divide into 4 parts,
     * with 6 bits each, and use them to index into the 64 character alphabet
     * the returns a character from the alphabet
     */
    private static final String base64code = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private static int[] reverseBase64code = buildReverseBase64code();

    private static int[] buildReverseBase64code() {
        // Sized to 'z' + 1. Any character above 'z' indexes past the end and is reported through
        // the ArrayIndexOutOfBoundsException handler below.
        int rbCode[] = new int[123];
        for (int i = 0; i < 64; i++) {
            char c = base64code.charAt(i);
            rbCode[c] = i;
        }
        return rbCode;
    }

    public static String base64Encode(byte[] message) {

        int remainder = message.length % 3;
        int padding = 0;
        if (remainder != 0) {
            padding = 3 - remainder;
        }

        int messageIn = 0;
        int size = (int) (Math.ceil(message.length / 3.0));

        // The output omits the "=" characters, which are appended as text afterwards. For a
        // 32-byte HMAC: remainder 2, padding 1, size 11, giving 43 chars plus "=" for 44.
        byte charOut[] = new byte[(size * 4) - padding];
        int charCounter = 0;

        int bytesToEncode = 0;
        // Strict "<" keeps the final 1 to 3 bytes out of the loop, so the tail is always encoded
        // by the single call below. For 6 bytes the loop runs once and the tail call encodes 3
        // bytes.
        while (messageIn < message.length - 3) {
            bytesToEncode = 3;
            TBase64Utils.encode(message, messageIn, bytesToEncode, charOut, charCounter);
            messageIn += bytesToEncode;
            charCounter += 4;

        }
        // The last characters need to be padded for 1 or 2 bytes missing.
        bytesToEncode = message.length - messageIn;
        TBase64Utils.encode(message, messageIn, bytesToEncode, charOut, charCounter);

        try {
            String returnVal = new String(charOut, "UTF8");
            // Appends 0, 1 or 2 "=" characters so the total length is a multiple of 4.
            return returnVal + "==".substring(0, padding);
        } catch (UnsupportedEncodingException e) {
            Log.error(TAG, e.toString());
            return null;
        }
    }

    public static byte[] base64Decode(String input) throws EncryptionException {

        if (input == null || input.length() < 4) {
            throw new EncryptionException("Encoded String too short");
        }
        // Each 4 chars hold 3 bytes, and every trailing "=" removes one byte. For 8 chars ending
        // in one "=": 6 - 1 = 5 bytes.
        int outSize = input.length() / 4 * 3;
        // padding holds the number of bytes decoded from the final partial block
        int padding = 0;
        // After this, padding is the number of bytes the last partial block still yields: 2 for
        // one "=", 1 for "==", or 0 when there is no partial block.
        if (input.charAt(input.length() - 1) == '=') {
            outSize--;
            padding = 2;
            if (input.charAt(input.length() - 2) == '=') {
                outSize--;
                padding = 1;
            }
        }

        byte[] output = new byte[outSize];
        int i = 0, j = 0;

        try {
            // Decodes only full 3-byte groups. The partial last group, if any, is handled below.
            while (j < outSize - padding) {
                int n = (reverseBase64code[input.charAt(i++)] << 18) + (reverseBase64code[input.charAt(i++)] << 12)
                        + (reverseBase64code[input.charAt(i++)] << 6) + (reverseBase64code[input.charAt(i++)]);

                output[j++] = (byte) ((n >> 16) & 0xFF);
                output[j++] = (byte) ((n >> 8) & 0xFF);
                output[j++] = (byte) ((n) & 0xFF);
            }

            // outSize is smaller than the full-block size only when "=" was present, so this
            // branch runs just for padded input.
            if (outSize != input.length() / 4 * 3) {
                int n = (reverseBase64code[input.charAt(i++)] << 18) + (reverseBase64code[input.charAt(i++)] << 12);
                if (padding == 2) {
                    n += reverseBase64code[input.charAt(i++)] << 6;
                }
                output[j++] = (byte) ((n >> 16) & 0xFF);
                // Only a one-"=" block carries a second byte. With "==" the block yields one byte.
                if (j < outSize) {
                    output[j++] = (byte) ((n >> 8) & 0xFF);
                }
            }

            return output;
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.error(TAG, "Illegal base64 character (something over 'z') found while decoding");
            throw new EncryptionException("Illegal encoding character in base64 string to decode");
        }
    }
}
