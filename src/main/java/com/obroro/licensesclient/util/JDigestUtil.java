/*
 * Hashes text to a hex SHA-256 string; JSerialTest shows that the installation serial is this hash
 * of the disk ID followed by the MAC list.
 */
package com.obroro.licensesclient.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class JDigestUtil {

    /**
     * Lowercase hex SHA-256 of the UTF-8 text, 64 characters.
     */
    public static String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // HexFormat.of() writes each byte as two lowercase digits, so the 32-byte digest
            // becomes 64 characters; a null text throws NullPointerException.
            return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide SHA-256.
            throw new IllegalStateException(ex);
        }
    }
}
