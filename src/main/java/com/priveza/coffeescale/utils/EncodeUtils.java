/*
 * Hashes text with MD5 into a fixed-width hex string.
 */
package com.priveza.coffeescale.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtils {

    /** The MD5 digest of the text, as 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            // BigInteger(1, ...) reads the digest as positive, and %032x pads with zeros so a
            // digest whose first byte is below 0x10 still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
