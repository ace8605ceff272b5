/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 hex characters, two per byte.
 * toMD5 passes the lowercase hex through change to get uppercase, while toMD5Lower returns it as
 * built. Both encode the input with the platform default charset and return an empty string if MD5
 * is unavailable.
 */
package com.sytevio.sony_dpj_android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class MD5Utils {

    /**
     * A null str throws NullPointerException from getBytes.
     */
    public static String toMD5(String str) {
        String PSD = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] temp = md5.digest(str.getBytes());
            int length = temp.length;
            int value;
            StringBuilder stringBuilder = new StringBuilder(2 * temp.length);
            int i = 0;
            do {
                if (i >= length) {
                    PSD = stringBuilder.toString();
                    // Integer.toHexString emits lowercase, so swapping case here yields uppercase,
                    // e.g. 0a becomes 0A.
                    PSD = change(PSD);
                    return PSD;
                }
                // Masking maps the signed byte into 0..255, e.g. byte -6 becomes 250, which prints
                // as fa instead of a negative value.
                value = temp[i] & 255;
                // Values 0..15 give one hex digit, so a leading 0 keeps every byte at two
                // characters: 10 becomes 0a.
                if (value <= 15) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(Integer.toHexString(value));
                i++;
            } while (true);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return PSD;
    }

    public static String toMD5Lower(String str) {
        String PSD = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] temp = md5.digest(str.getBytes());
            int length = temp.length;
            int value;
            StringBuilder stringBuilder = new StringBuilder(2 * temp.length);
            int i = 0;
            do {
                if (i >= length) {
                    PSD = stringBuilder.toString();
                    return PSD;
                }
                value = temp[i] & 255;
                if (value <= 15) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(Integer.toHexString(value));
                i++;
            } while (true);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return PSD;
    }

    /**
     * Swaps the case of ASCII letters only, subtracting 32 from a..z and adding 32 to A..Z; other
     * characters are copied unchanged, so aB3 becomes Ab3.
     */
    public static String change(String b) {
        char[] c = new char[b.length()];
        for (int i = 0; i < b.length(); i++) {
            char e = b.charAt(i);
            if ((e >= 'a') && (e <= 'z'))
                e -= 32;
            else if ((e >= 'A') && (e <= 'Z'))
                e += 32;
            c[i] = e;
        }
        return new String(c);
    }

}
