/*
 * Wraps an AES cipher keyed from a string. encrypt gives Base64 text, and the two decrypt methods
 * differ in whether Base64 decoding happens before or after decryption. All methods share one
 * Cipher that is re-initialized on every call, so calls on one instance must not overlap.
 */
package com.telvomex.core.sharing;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt
{
    private final SecretKeySpec key;
    private AlgorithmParameterSpec spec;
    private final Cipher cipher;

    public AESCrypt(String key) throws Exception
    {
        // use the first 16 bytes of the key string as a 128-bit key
        byte[] keyArray = new byte[16];
        byte[] keyBytes = key.getBytes();
        // Key strings shorter than 16 bytes in the platform default charset make this copy throw,
        // and longer ones are cut to their first 16 bytes.
        System.arraycopy(keyBytes, 0, keyArray, 0, keyArray.length);

        cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        this.key = new SecretKeySpec(keyArray, "AES");
        this.spec = getIV();
    }

    public AlgorithmParameterSpec getIV()
    {
        byte[] iv = new byte[16];
        return new IvParameterSpec(iv);
    }

    public String encrypt(String s) throws Exception
    {
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] bytes = s.getBytes("UTF-8");
        byte[] encrypted = cipher.doFinal(bytes);
        bytes = Base64.encode(encrypted, Base64.DEFAULT);
        return new String(bytes, "UTF-8");
    }

    public String decryptFirstBase64(final byte[] base64) throws Exception
    {
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The input is Base64 text, decoded to ciphertext before decrypting.
        final byte[] decrypted = Base64.decode(base64, Base64.DEFAULT);
        byte[] complete = cipher.doFinal(decrypted);
        return new String(complete, "UTF-8");
    }

    public String decrypt(final byte[] base64) throws Exception
    {
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] complete = cipher.doFinal(base64);
        // Here the ciphertext is raw bytes and the decrypted plaintext is itself Base64 text,
        // decoded after decryption.
        byte[] decoded = Base64.decode(new String(complete, "UTF-8"), Base64.DEFAULT);
        return new String(decoded, "UTF-8");
    }
}
