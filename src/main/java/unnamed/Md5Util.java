/*
 * Computes the MD5 digest of a byte array and returns it as 32 lowercase hex characters. md5Hex
 * hashes through digest2, which gets a new MessageDigest on every call, so no digest state is
 * shared between calls. toHexChars then turns the bytes into text. An algorithm the platform lacks
 * surfaces as IllegalStateException.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 创建Md5校验码的工具类
 */
public final class Md5Util {
    public static String md5Hex(byte[] data) {
        return digestHex("MD5", data);
    }


    private static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException( "Could not find MessageDigest with algorithm \"" + algorithm + "\"", e);
        }
    }


    private static byte[] digest2(String algorithm, byte[] data) {
        MessageDigest digest = getDigest(algorithm);
        return digest.digest(data);
    }


    private static String digestHex(String algorithm, byte[] data) {
        char[] chars = digestChars(algorithm, data);
        return new String(chars);
    }

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private static char[] toHexChars(byte[] data) {
        char[] out = new char[data.length * 2] ;
        // Each byte fills two characters, high nibble first; for example 0x3A becomes "3a". The
        // mask drops the sign bits that a negative byte gains when it is promoted to int.
        for (int i = 0; i < out.length; i+=2) {
            byte b = data[i/2];
            out[i + 0] = HEX_DIGITS[ (b >>> 4) & 0x0F ];
            out[i + 1] = HEX_DIGITS[ (b) & 0x0F ];
        }
        return out;
    }

    private static char[] digestChars(String algorithm, byte[] data) {
        byte[] digest = digest2(algorithm, data);
        return toHexChars(digest);
    }
}
