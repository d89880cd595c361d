/*
 * Holds a P-256 key pair as a private scalar S and a public point (xW, yW), converts it to and
 * from a PKCS#8 PrivateKeyInfo structure, and turns it into JCA key, key-pair and Signature
 * objects. The PKCS#8 structure is built as nested lists that ASN1.format turns into bytes, and it
 * is read back the same way through ASN1.parse. Every JCA object comes from the provider that
 * PROVIDER() picks, with curve parameters from StandardCurve. SignatureEncoding separately builds
 * and reads the ASN.1 SEQUENCE of two INTEGERs that holds an ECDSA signature's r and s. An
 * optional KeyComponentTransform rewrites key bytes in place during both encoding and parsing.
 */
package com.fendevio.core;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** NIST P-256 Curve aka prime256v1 aka secp256r1. */
@SuppressWarnings({"UnnecessaryFinalOnLocalVariableOrParam"})
public class ECDSA {

    public static final String KEYFACTORY_ALGORITHM_NAME = "EC";
    // The JCA algorithm string passed to Signature.getInstance, so both getSignatureForSigning and
    // getSignatureForVerifying use it.
    public static final String SIGNATURE_ALGORITHM_NAME = "SHA1withECDSA";

    // Written by encode as the first element of the key's algorithm list, followed by the curve
    // OID.
    public static final ASN1.ObjectIdentifier id_ecPublicKey = new ASN1.ObjectIdentifier("id-ecPublicKey", 1, 2, 840, 10045, 2, 1);

    // Bundles a named curve's domain parameters; each getter builds new JCA spec objects, so
    // getParameterSpec returns a fresh ECParameterSpec on every call.
    public static class StandardCurve {
        public final ASN1.ObjectIdentifier oid;
        public final BigInteger prime;
        public final BigInteger a;
        public final BigInteger b;
        public final BigInteger xG;
        public final BigInteger yG;
        public final BigInteger order;
        public final int cofactor;
        public final byte[] seed;

        public StandardCurve(final ASN1.ObjectIdentifier oid, final BigInteger prime, final BigInteger a, final BigInteger b, final BigInteger xG, final BigInteger yG, final BigInteger order, final int cofactor, final byte[] seed) {
            this.oid = oid;
            this.prime = prime;
            this.a = a;
            this.b = b;
            this.xG = xG;
            this.yG = yG;
            this.order = order;
            this.cofactor = cofactor;
            this.seed = seed;
        }

        public ECFieldFp getField() {
            return new ECFieldFp(prime);
        }

        public EllipticCurve getCurve() {
            return new EllipticCurve(getField(), a, b, seed);
        }

        public ECPoint getGenerator() {
            return new ECPoint(xG, yG);
        }

        public ECParameterSpec getParameterSpec() {
            return new ECParameterSpec(getCurve(), getGenerator(), order, cofactor);
        }
    }

    // The only curve that encode, parsePKCS8, getKeyPairGenerator and generateRandomKeyPair use;
    // the leading 00 byte on prime, a and order keeps BigInteger(byte[]) from reading their set
    // top bit as a sign.
    public static final StandardCurve prime256v1 = new StandardCurve(
            new ASN1.ObjectIdentifier("prime256v1", 1, 2, 840, 10045, 3, 1, 7),
            new BigInteger(Bits.decode("00ffffffff00000001000000000000000000000000ffffffffffffffffffffffff")), // prime
            new BigInteger(Bits.decode("00ffffffff00000001000000000000000000000000fffffffffffffffffffffffc")), // a
            new BigInteger(Bits.decode("5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b")), // b
            new BigInteger(Bits.decode("6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296")), // xG
            new BigInteger(Bits.decode("4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5")), // yG
            new BigInteger(Bits.decode("00ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551")), // order
            1, // cofactor
            Bits.decode("c49d360886e704936a6678e1139d26b7819f7e90")    // seed
    );

    // Synchronized on the class, as are the other two factory getters; each call asks the JCA for
    // a new KeyFactory, and a missing EC algorithm becomes an unchecked
    // UnsupportedOperationException.
    public static synchronized KeyFactory getKeyFactory() {
        try {
            return KeyFactory.getInstance(KEYFACTORY_ALGORITHM_NAME, PROVIDER());
        } catch (final NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException("No Elliptic Curve (EC) Cryptographic support in this Java runtime.", e);
        }
    }

    // Initializes the generator with prime256v1's parameters so that generated keys lie on that
    // curve; the broad catch also turns a rejected parameter spec into
    // UnsupportedOperationException.
    public static synchronized KeyPairGenerator getKeyPairGenerator() {
        try {
            final KeyPairGenerator keypairGenerator = KeyPairGenerator.getInstance(KEYFACTORY_ALGORITHM_NAME, PROVIDER());
            keypairGenerator.initialize(prime256v1.getParameterSpec());
            return keypairGenerator;
        } catch (final Exception e) {
            throw new UnsupportedOperationException("No Elliptic Curve(EC) Cryptographic support in this Java runtime.", e);
        }
    }

    public static synchronized Signature getSignature() {
        try {
            return Signature.getInstance(SIGNATURE_ALGORITHM_NAME, PROVIDER());
        } catch (final Exception e) {
            throw new UnsupportedOperationException("No Elliptic Curve(EC) Cryptographic support in this Java runtime.", e);
        }
    }

    // Returns a new Signature already initialized with getPrivateKey(), ready for update and sign;
    // any failure, including a key the factory rejects, surfaces as UnsupportedOperationException.
    public Signature getSignatureForSigning() {
        try {
            final Signature signature = getSignature();
            signature.initSign(getPrivateKey());
            return signature;
        } catch (final Exception e) {
            throw new UnsupportedOperationException("No ECDSA (SHA-256 with ECDSA) digital signature support in this Java runtime.", e);
        }
    }

    // Same as getSignatureForSigning but initialized with getPublicKey(), ready for update and
    // verify.
    public Signature getSignatureForVerifying() {
        try {
            final Signature signature = getSignature();
            signature.initVerify(getPublicKey());
            return signature;
        } catch (final Exception e) {
            throw new UnsupportedOperationException("No ECDSA (SHA-256 with ECDSA) digital signature support in this Java runtime.", e);
        }
    }

    // Callback that alters key bytes in place over the given range; encode and parsePKCS8 call it
    // on the private scalar and on each public coordinate, skipping the first byte of each 32-byte
    // field.
    public interface KeyComponentTransform {
        void transform(final byte[] keyComponent, final int offset, final int length);
    }

    // Holds the r and s of an ECDSA signature and converts between them and the two-INTEGER
    // SEQUENCE shown below.
    public static class SignatureEncoding {
        // ASN1 Format of the ECDSA Signature:
        //     ECDSASignature ::= SEQUENCE {       // r+s
        //         INTEGER,    // Signature Component r
        //         INTEGER     // Signature Component s
        //     }
        public SignatureEncoding(final BigInteger r, final BigInteger s) {
            this.r = r;
            this.s = s;
        }

        /**
         * Expects ASN1.parse to yield a list whose first two elements are BigIntegers; any other
         * shape makes the casts or the get calls throw.
         */
        public SignatureEncoding(final byte[] ecdsaSignature) {
            final ArrayList<Object> signature = (ArrayList<Object>)ASN1.parse(ecdsaSignature);
            this.r = (BigInteger)signature.get(0);
            this.s = (BigInteger)signature.get(1);
        }

        /**
         * Lays out 30 len 02 rlen r 02 slen s in a single array, and each length is one byte from
         * Bits.U8, so the layout relies on short-form lengths. Example: a 32-byte r and a 33-byte
         * s give 2+32+2+33 = 69 content bytes and a 71-byte array.
         */
        public byte[] encode() {
            final int SEQUENCE_ID = 0, TYPE_ID = 2;
            final int LENGTH = 1, DATA_OFFSET = 2;
            final byte[] r_Data = r.toByteArray();
            // BigInteger.toByteArray yields a first byte with its high bit set only for a negative
            // value; in that case one extra byte, left zero, is reserved before the data.
            final int r_DataOffset = (r_Data[0] & 0x80) != 0x00 ? 1 : 0;
            final byte[] s_Data = s.toByteArray();
            final int s_DataOffset = (s_Data[0] & 0x80) != 0x00 ? 1 : 0;
            final byte[] ecdsaSignature = new byte[DATA_OFFSET + s_DataOffset + s_Data.length +
                    DATA_OFFSET + r_DataOffset + r_Data.length + DATA_OFFSET];
            ecdsaSignature[SEQUENCE_ID]          = 0x30; // SEQUENCE
            ecdsaSignature[SEQUENCE_ID + LENGTH] = Bits.U8(DATA_OFFSET + r_DataOffset + r_Data.length + DATA_OFFSET + s_DataOffset + s_Data.length);
            ecdsaSignature[TYPE_ID]              = 0x02; // INTEGER
            ecdsaSignature[TYPE_ID + LENGTH]     = Bits.U8(r_DataOffset + r_Data.length);
            Bits.copyBytes(ecdsaSignature, TYPE_ID + DATA_OFFSET + r_DataOffset, r_Data, 0, r_Data.length);
            // The header for s starts right after r's data; with a 32-byte positive r this is
            // index 2+2+0+32 = 36.
            final int s_TypeId = TYPE_ID + DATA_OFFSET + r_DataOffset + r_Data.length;
            ecdsaSignature[s_TypeId] = 0x02; // INTEGER
            ecdsaSignature[s_TypeId + LENGTH] = Bits.U8(s_DataOffset + s_Data.length);
            Bits.copyBytes(ecdsaSignature, s_TypeId + DATA_OFFSET + s_DataOffset, s_Data, 0, s_Data.length);
            return ecdsaSignature;
        }

        public final BigInteger r, s;
    }

    // Asks BouncyCastle.getPreferredProvider for a provider, passing both service names used in
    // this class; each factory getter calls it anew.
    public static Provider PROVIDER() {
        return BouncyCastle.getPreferredProvider("Signature." + SIGNATURE_ALGORITHM_NAME, "KeyFactory." + KEYFACTORY_ALGORITHM_NAME);
    }

    // Keeps the components as given; JCA key objects are built only later, by getPrivateKey and
    // getPublicKey.
    public ECDSA(final StandardCurve curve, final BigInteger privateScalar, final BigInteger publicPointX, final BigInteger publicPointY) {
        this.curve = curve;
        this.S = privateScalar;
        this.xW = publicPointX;
        this.yW = publicPointY;
    }

    public Object encode() {
        return encode(null);
    }

    // Builds the PKCS#8 PrivateKeyInfo as a list holding version 0, the algorithm list and the
    // formatted ECPrivateKey bytes. Coordinates are normalized to exactly 32 bytes, while the
    // private scalar keeps the length toByteArray gives it.
    public Object encode(final KeyComponentTransform transform) {
        final byte[] privateScalar  = this.S.toByteArray();

        byte[] publicPointX         = this.xW.toByteArray();
        if(publicPointX.length      > 32) {
           // Example: an x whose top byte is 0x9a comes back from toByteArray as 33 bytes led by
           // 0x00, and keeping the last 32 drops that sign byte.
           publicPointX             = Arrays.copyOfRange(publicPointX, publicPointX.length - 32, publicPointX.length); // BigInteger can overallocate in order to represent the sign.
        } else if(publicPointX.length < 32) {
           // Shorter values are left-padded with zeros, so a 31-byte x lands at indexes 1 through
           // 31 of a 32-byte array.
           final byte[] paddedX     = new byte[32];
           Bits.copyBytes(paddedX, 32 - publicPointX.length, publicPointX, 0, publicPointX.length);
           publicPointX             = paddedX;
        }

        byte[] publicPointY         = this.yW.toByteArray();
        if(publicPointY.length      > 32) {
           publicPointY             = Arrays.copyOfRange(publicPointY, publicPointY.length - 32, publicPointY.length); // BigInteger can overallocate in order to represent the sign.
        } else if(publicPointY.length < 32) {
           final byte[] paddedY     = new byte[32];
           Bits.copyBytes(paddedY, 32 - publicPointY.length, publicPointY, 0, publicPointY.length);
           publicPointY             = paddedY;
        }

        // Runs after normalization, so each coordinate's range starts at index 1 of its 32-byte
        // array, while the scalar's offset depends on its own length (2 for a 33-byte scalar).
        // toByteArray returns fresh arrays, so S, xW and yW stay unchanged.
        if(transform != null) {
           transform.transform(privateScalar, privateScalar.length - 32 + 1, 31);
           transform.transform(publicPointX,  publicPointX.length  - 32 + 1, 31);
           transform.transform(publicPointY,  publicPointY.length  - 32 + 1, 31);
        }

        // An uncompressed point is 1 prefix byte plus two 32-byte coordinates, 65 bytes in all.
        final byte[] encodedPoint   = new byte[65];
        encodedPoint[0]             = 0x04; // Denotes x||y (uncompressed).
        Bits.copyBytes(encodedPoint,  1, publicPointX, 0, 32); // x
        Bits.copyBytes(encodedPoint, 33, publicPointY, 0, 32); // y

        final ArrayList privateKeyInfo = new ArrayList();
        privateKeyInfo.add(0); // INTEGER -- version == 0
        final ArrayList algorithm = new ArrayList();
        algorithm.add(id_ecPublicKey);
        // The curve OID is always prime256v1's, whatever this.curve holds.
        algorithm.add(prime256v1.oid);
        privateKeyInfo.add(algorithm); // PrivateKeyAlgorithmIdentifier ::= AlgorithmIdentifier
        final ArrayList ecPrivateKey = new ArrayList();
        ecPrivateKey.add(1); // INTEGER -- version == 1
        ecPrivateKey.add(privateScalar); // OCTET STRING
        ecPrivateKey.add(new AbstractMap.SimpleEntry<Integer, ASN1.BitString>(1, new ASN1.BitString(encodedPoint, 0))); // tag +1 --> The public point (uncompressed) as a BIT STRING (first byte == 4).
        // The inner ECPrivateKey is formatted to bytes first and stored as the third element;
        // parsePKCS8 reads it back with a second ASN1.parse.
        privateKeyInfo.add(ASN1.format(ecPrivateKey));

        return privateKeyInfo;
    }
    public byte[] format(final KeyComponentTransform transform) {
        return ASN1.format(encode(transform));
    }
    public byte[] format() {
        return ASN1.format(encode());
    }

    public static ECDSA parsePKCS8(final byte[] privateKeyInfo) {
        return parsePKCS8(privateKeyInfo, null);
    }

    // Reverses encode: it parses the outer structure, parses its third element again as the
    // ECPrivateKey, then reads the scalar from index 1 and the tagged public point from index 2.
    // The result's curve is always prime256v1.
    public static ECDSA parsePKCS8(final byte[] privateKeyInfo, final KeyComponentTransform transform) {
        final ArrayList privateKeyInfo_ = (ArrayList)ASN1.parse(privateKeyInfo);
        final ArrayList privateKeyAlgorithm = (ArrayList)privateKeyInfo_.get(1); // AlgorithmIdentifier
        final ArrayList ecPrivateKey = (ArrayList)ASN1.parse((byte[])privateKeyInfo_.get(2)); // PrivateKey

        final byte[] privateScalar  = (byte[])ecPrivateKey.get(1);
        if(transform != null) {
           // Transforms the parsed scalar in place, over the same range encode used, before it
           // becomes a BigInteger.
           transform.transform(privateScalar, privateScalar.length - 32 + 1, 31);
        }

        final ASN1.BitString xy = (ASN1.BitString)((Map.Entry)ecPrivateKey.get(2)).getValue(); // The public point (uncompressed) as a BIT STRING (first byte == 4).
        if(transform != null) {
           // Within the point bytes x starts at 1 and y at 33, so offsets 2 and 34 skip each
           // coordinate's first byte, matching the range encode transformed.
           transform.transform(xy.bits, 2, 31); // x
           transform.transform(xy.bits, 34, 31); // y
        }

        // An extra leading zero byte is added when a coordinate's top bit is set, so new
        // BigInteger reads it as positive; for example, an x starting 0x9a becomes 00 9a followed
        // by the remaining 31 bytes.
        final byte[] publicPointX   = new byte[(xy.bits[1]  & 0x80) != 0 ? 33 : 32];
        Bits.copyBytes(publicPointX, publicPointX.length - 32, xy.bits,  1, 32);

        final byte[] publicPointY   = new byte[(xy.bits[33] & 0x80) != 0 ? 33 : 32];
        Bits.copyBytes(publicPointY, publicPointY.length - 32, xy.bits, 33, 32);

        return new ECDSA(prime256v1, new BigInteger(privateScalar), new BigInteger(publicPointX), new BigInteger(publicPointY));
    }

    // Pairs S with the stored curve's parameters; getPrivateKey turns this spec into a provider
    // key.
    public ECPrivateKeySpec getPrivateKeySpec() {
        return new ECPrivateKeySpec(S, curve.getParameterSpec());
    }

    public ECPrivateKey getPrivateKey() {
        try {
           return (ECPrivateKey)getKeyFactory().generatePrivate(getPrivateKeySpec());
        } catch (final InvalidKeySpecException e) {
           throw new UnsupportedOperationException("Failed to generate the EC private key.", e);
        }
    }

    // A point the provider rejects surfaces from getPublicKey as UnsupportedOperationException.
    public ECPublicKeySpec getPublicKeySpec() {
        return new ECPublicKeySpec(new java.security.spec.ECPoint(xW, yW), curve.getParameterSpec());
    }

    public ECPublicKey getPublicKey() {
        try {
           return (ECPublicKey)getKeyFactory().generatePublic(getPublicKeySpec());
        } catch (final InvalidKeySpecException e) {
           throw new UnsupportedOperationException("Failed to generate the EC public key.", e);
        }
    }

    // Each call rebuilds both keys through a new KeyFactory.
    public KeyPair getKeyPair() {
        return new KeyPair(getPublicKey(), getPrivateKey());
    }

    // Generates a fresh key on prime256v1 and keeps only its scalar and affine coordinates; JCA
    // key objects are rebuilt on demand from these.
    public static ECDSA generateRandomKeyPair() {
        final KeyPair keypair = ECDSA.getKeyPairGenerator().generateKeyPair();
        final ECPrivateKey privateKey = (ECPrivateKey) keypair.getPrivate();
        final java.security.spec.ECPoint publicPoint = ((ECPublicKey) keypair.getPublic()).getW();
        return new ECDSA(prime256v1, privateKey.getS(), publicPoint.getAffineX(), publicPoint.getAffineY());
    }

    public final StandardCurve curve;
    // encode writes this value's toByteArray bytes without padding or trimming.
    public final BigInteger S;  // aka privateKey
    public final BigInteger xW; // aka publicKey
    public final BigInteger yW;
}
