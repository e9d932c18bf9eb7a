/*
 * Wraps DES in CBC mode with PKCS7 padding for text, and turns a digest into hex. encrypt turns a
 * string into UTF-8 bytes, enciphers them and returns Base64 without line wraps; decrypt reverses
 * those steps. getMD5 renders the first 16 digest bytes as 32 lowercase hex characters. The
 * private byte-array overloads build a new key, register the Bouncy Castle provider and set up a
 * new cipher on every call, so calls share no cipher state. The string wrappers swallow failures
 * from the byte-level work instead of throwing them.
 */
package com.prilaren.wechatpay1;

import android.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptUtil {
    private static final String KEY = "";
    private static final String ALGORITHM_CIPHER = "DES/CBC/PKCS7Padding";

    public EncryptUtil() {
    }

    public static String decrypt(String encryptText) {
        if (encryptText == null) {
            return null;
        } else {
            byte[] bytes = null;

            try {
                // Base64 flag 2 is NO_WRAP, so the input must have no line breaks; any exception
                // from decoding or deciphering leaves bytes null.
                bytes = decrypt(Base64.decode(encryptText.getBytes("utf-8"), 2), "".getBytes());
            } catch (Exception e) {
            }

            // A null argument returns null, while a failed decryption returns an empty string, so
            // callers can tell the two cases apart.
            if (bytes == null) {
                return "";
            } else {
                try {
                    return new String(bytes, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
        }
    }

    public static String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        } else {
            byte[] bytes = null;

            try {
                bytes = encrypt(plainText.getBytes("utf-8"), "".getBytes("utf-8"));
            } catch (Exception e) {
            }

            // Flag 2 (NO_WRAP) here matches the flag decrypt uses to read the text back.
            return Base64.encodeToString(bytes, 2);
        }
    }

    public static String getMD5(String text) {
        byte[] hash = null;

        String buf;
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(text.getBytes());
            hash = digest.digest();
            // Each digest byte becomes two hex digits, high nibble first, so 16 bytes fill exactly
            // 32 chars; byte 58 gives '3' (58>>>4&15=3) and 'a' (58&15=10), and masking keeps
            // negative bytes right, so byte -1 gives 'f','f'.
            char[] strBuf = new char[32];
            int k = 0;

            for (int i = 0; i < 16; ++i) {
                byte b = hash[i];
                strBuf[k++] = "0123456789abcdef".toCharArray()[b >>> 4 & 15];
                strBuf[k++] = "0123456789abcdef".toCharArray()[b & 15];
            }

            buf = new String(strBuf);
        } catch (Exception e) {
            e.printStackTrace();
            buf = null;
        }

        return buf;
    }

    private static byte[] encrypt(byte[] src, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        // The provider is registered before Cipher.getInstance on every call; Security.addProvider
        // returns -1 and leaves the list unchanged when the provider is already present, so
        // repeated calls do not stack copies.
        Security.addProvider(new BouncyCastleProvider());
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding", "");
        // The IV is always the bytes 1 to 8, and decrypt uses the same bytes, so data only
        // round-trips while both sides keep this IV and key.
        IvParameterSpec iv = new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, securekey, iv);
        byte[] encryptedData = cipher.doFinal(src);
        return encryptedData;
    }

    private static byte[] decrypt(byte[] src, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        Security.addProvider(new BouncyCastleProvider());
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding", "");
        IvParameterSpec iv = new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        // Mode 2 is Cipher.DECRYPT_MODE; doFinal throws BadPaddingException when the key, IV or
        // ciphertext do not match.
        cipher.init(2, securekey, iv);
        byte[] decryptedData = cipher.doFinal(src);
        return decryptedData;
    }
}
