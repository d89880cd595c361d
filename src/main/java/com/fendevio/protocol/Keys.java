package com.fendevio.protocol;

/**
 * The key tables of the key exchange: signature keys and cipher keys with their identifiers.
 * The maker's keys cannot be had and none is made, so every table is empty: an exchange finds no
 * key and fails.
 */
public class Keys {

    public static final short[] ECDSA_SIGNATURE_KEY_IDENTIFIERS = {};
    public static final com.fendevio.core.ECDSA[] ECDSA_SIGNATURE_KEYS = {};
    public static final int ECDSA_SIGNATURE_KEY_COUNT = ECDSA_SIGNATURE_KEYS.length;

    public static final short[] RSA_CIPHER_KEY_IDENTIFIERS = {};
    public static final com.fendevio.core.RSA[] RSA_CIPHER_KEYS = {};
    public static final int RSA_CIPHER_KEY_COUNT = RSA_CIPHER_KEYS.length;

    /**
     * The position of id in ids, or -1.
     */
    public static int indexOf(short id, short[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }
}
