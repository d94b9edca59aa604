/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key and IV given
 * as strings. The ciphertext travels as the text form made by ByteCodec. Both methods return null
 * on null or empty input and on any exception.
 */
package com.bravelor.ypai.crypto;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    @SuppressLint("TrulyRandom")
    public static String encrypt(String content, String key, String iv) {
        if (content != null && !content.isEmpty()) {
            try {
                // The key bytes come from the platform default charset and must be 16, 24 or 32
                // bytes long. The IV must be 16 bytes, or init throws and null is returned.
                SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
                byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
                return ByteCodec.encode(encrypted);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static String decrypt(String sSrc, String key, String iv) {
        if (sSrc != null && !sSrc.isEmpty()) {
            try {
                byte[] raw = key.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
                // A wrong key or IV, or damaged input, usually fails the padding check in doFinal,
                // which also returns null.
                byte[] original = cipher.doFinal(ByteCodec.decode(sSrc));
                return new String(original, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
