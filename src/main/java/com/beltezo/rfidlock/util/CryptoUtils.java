/*
 * Provides DES and triple-DES (desede) encryption and decryption in CBC mode, with hex helpers for
 * ciphertext and keys. The DES pair uses the UTF-8 bytes of one key string as both key and IV,
 * with PKCS5 padding. The desede pair takes the key as hex digits in text form plus a separate IV
 * and uses no padding, so the input must be a multiple of eight bytes. Decryption expects hex
 * ciphertext, while both encrypt methods return raw bytes. Any Throwable is printed and gives
 * null, except in desede decryption, which returns an empty string.
 */
package com.beltezo.rfidlock.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Title: DES加密与解密类
 * Description: DES加密与解密类
 */
public class CryptoUtils {

    /**
     * Maps '0'-'9', 'A'-'F' and 'a'-'f' to 0-15 by comparing against 'a' and then 'A'; for example
     * 'c' gives 12 and 'F' gives 15. Other characters are not rejected, only masked to four bits.
     */
    private static int hexCharToNibble(char c) {
        int nibble;
        if (c < 'a')
            if (c < 'A')
                nibble = c - '0';
            else
                nibble = (c - 'A') + 10;
        else
            nibble = (c - 'a') + 10;
        return nibble & 0xf;
    }

    /**
     * Uses Integer.parseInt for each pair, so unlike hexPairsToBytes it throws on non-hex input; a
     * trailing odd character is dropped.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            String hexPair = hex.substring(i * 2, (i * 2) + 2);
            bytes[i] = (byte) Integer.parseInt(hexPair, 16);
        }
        return bytes;
    }

    /**
     * Combines two nibbles per byte; for example "1F" gives (1 << 4) | 15 = 31.
     */
    private static byte[] hexPairsToBytes(String pairs) {
        byte[] bytes = new byte[pairs.length() / 2];
        for (int i = 0, j = 0; i < bytes.length; i++) {
            char c = pairs.charAt(j++);
            char c2 = pairs.charAt(j++);
            bytes[i] = (byte) ((hexCharToNibble(c) << 4) | hexCharToNibble(c2));
        }
        return bytes;
    }

    /**
     * DES解密
     */
    public static String decrypt(String content, String key) {
        try {
            byte[] encrypted = hexToBytes(content);
            Cipher dcipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The same bytes serve as key and IV, and CBC DES needs an eight-byte IV, so the key
            // string must be exactly eight UTF-8 bytes; otherwise init throws and the method
            // returns null.
            DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(dks);
            dcipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(key.getBytes("UTF-8")));
            byte[] clearByte = dcipher.doFinal(encrypted);
            return new String(clearByte, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 3DES解密
     */
    public static String decrypt(String content, byte[] keyBytes, byte[] ivBytes) {
        try {
            byte[] encrypted = hexToBytes(content);
            Cipher dcipher = Cipher.getInstance("desede/CBC/NoPadding");
            // The key text is converted from hex, and DESedeKeySpec reads its first 24 bytes, so
            // it needs at least 48 hex characters; ivBytes must be eight bytes.
            DESedeKeySpec dks = new DESedeKeySpec(hexPairsToBytes(new String(keyBytes)));
            SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(dks);
            dcipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));
            byte[] clearbyte = dcipher.doFinal(encrypted);
            return new String(clearbyte, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * DES加密
     */
    public static byte[] encrypt(String content, String key) {
        try {
            IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
            byte[] rawKey = key.getBytes("UTF-8");
            DESKeySpec dks = new DESKeySpec(rawKey);
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
            // UTF-8 decoding in decrypt.
            byte[] doFinal = cipher.doFinal(content.getBytes());
            return doFinal;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 3DES加密
     */
    public static byte[] encrypt(String content, byte[] keyBytes, byte[] ivBytes) {
        try {
            byte[] bytes = content.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("desede/CBC/NoPadding");
            DESedeKeySpec dks = new DESedeKeySpec(hexPairsToBytes(new String(keyBytes)));
            SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(dks);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));
            // The result is raw bytes; AppUtils.bytesToHexString turns them into the upper-case
            // hex that the decrypt methods accept.
            return cipher.doFinal(bytes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
