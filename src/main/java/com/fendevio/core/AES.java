/*
 * Builds and runs AES ciphers in CBC mode with PKCS5 padding. iv makes random initialization
 * vectors. getCipher checks the key and IV sizes and returns an initialized Cipher. encrypt and
 * decrypt each run a single doFinal over a whole buffer. The output does not carry the IV, so
 * callers must keep it and pass the same key and IV to decrypt.
 */
package com.fendevio.core;

import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    public static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    public static final int BLOCK_SIZE_BITS = 128;

    public static byte[] iv() {
        return iv(BLOCK_SIZE_BITS);
    }

    /**
     * Rounds a size in bits up to whole bytes, e.g. 128 gives 16 and 129 gives 17.
     */
    public static byte[] iv(int size) {
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[(size+7)/8];
        random.nextBytes(iv);
        return iv;
    }

    public static Cipher getCipher(int mode, byte[] key, byte[] iv) {
        return getCipher(mode, key, iv, ALGORITHM);
    }

    public static Cipher getCipher(int mode, byte[] key, byte[] iv, String algorithm) {
        // Only a 16-byte IV passes, matching the 128-bit AES block, whatever algorithm string is
        // passed.
        if (iv==null || iv.length!=BLOCK_SIZE_BITS/8)
            throw new IllegalArgumentException("IV must be exactly 128 bits.");

        // Key lengths of 16, 24 or 32 bytes select AES-128, AES-192 or AES-256.
        if (key==null || (key.length!=16 && key.length!=24 && key.length!=32))
            throw new IllegalArgumentException("Key must be exactly 128, 192 or 256 bits.");

        // A provider returned by the BouncyCastle helper is used when present; a null result falls
        // back to the JVM's default provider lookup.
        Provider bcp = BouncyCastle.getPreferredProvider("Cipher." + algorithm);

        try {
            SecretKeySpec sk = new SecretKeySpec(key, "AES");
            IvParameterSpec ips = new IvParameterSpec(iv);
            Cipher cipher;
            if (bcp!=null)
                cipher = Cipher.getInstance(algorithm, bcp);
            else
                cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, sk, ips);
            return cipher;
        } catch (InvalidKeyException e) {
            // An InvalidKeyException on a key longer than 16 bytes is reported as a JVM policy
            // limit. Other key failures, and any other exception, become a generic initialization
            // error.
            if (key.length>16)
                throw new UnsupportedOperationException("Strong encryption is not permitted by the JVM's local policy. Download and install the Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy files for your platform.", e);
            else
                throw new UnsupportedOperationException("Encryption initialization failed.", e);
        } catch (Exception e) {
            throw new UnsupportedOperationException("Encryption initialization failed.", e);
        }
    }

    /**
     * Any failure from doFinal, such as a bad padding check on decrypt, is rethrown as an
     * unchecked exception.
     */
    public static byte[] encrypt(byte[] plaintext, byte[] key, byte[] iv) {
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
        try {
            return cipher.doFinal(plaintext);
        } catch (Exception e) {
            throw new UnsupportedOperationException("Encryption failed", e);
        }
    }

    public static byte[] decrypt(byte[] ciphertext, byte[] key, byte[] iv) {
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, iv);
        try {
            return cipher.doFinal(ciphertext);
        } catch (Exception e) {
            throw new UnsupportedOperationException("Encryption failed", e);
        }
    }
}
