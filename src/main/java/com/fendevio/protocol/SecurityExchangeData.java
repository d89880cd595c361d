/*
 * Builds and parses the 258-byte blob that a security exchange carries in three 86-byte parts. On
 * the sending side, the private constructor fills a 16-byte IV, a 16-byte secret and 106 bytes of
 * padding, random unless given. It signs a signature key identifier plus those bytes, zero-pads
 * the signature to 72 bytes, encrypts signature and signed bytes into 256 bytes, and prefixes the
 * 2-byte cipher key identifier. On the receiving side, the byte[] constructor reverses those steps
 * and records any failure in exception instead of throwing. Both sides derive hash from the
 * padding.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.Logging;
import com.fendevio.core.RSA;
import com.fendevio.core.SHA;

import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;

public class SecurityExchangeData {
   public static final int IV_SIZE_BYTES = 16;
   public static final int SECRET_SIZE_BYTES = 16;
   /**
    * The IV, secret and padding total 16 + 16 + 106 = 138 bytes. With a 2-byte signature key
    * identifier in front, the signed bytes come to 140.
    */
   public static final int PADDING_SIZE_BYTES = 106;
   /**
    * A signature outside MIN..MAX bytes makes construction throw. A shorter valid one is
    * zero-filled to MAX before encryption, and the receiver recovers the real length from the
    * signature's second byte.
    */
   public static final int SIGNATURE_SIZE_BYTES_MAX = 72;
   public static final int SIGNATURE_SIZE_BYTES_MIN = 69;
   /**
    * 258 = a 2-byte cipher key identifier plus 256 encrypted bytes, which is exactly three parts
    * of PART_SIZE_BYTES (3 × 86).
    */
   public static final int EXCHANGE_DATA_SIZE_BYTES = 258;
   public static final int HASH_SIZE_BYTES = 32;
   public static final int ENCRYPTED_DATA_SIZE_BYTES = 256;
   public static final int PART_SIZE_BYTES = 86;
   private static final int MAX_RETRIES_GENERATE_VALID_SIGNATURE = 10;
   /**
    * Null when construction succeeded; the receiving constructor stores its failure here instead
    * of throwing, so callers must check it before relying on the other fields.
    */
   public final Exception exception;
   public final short signatureKeyIdentifier;
   public final short cipherKeyIdentifier;
   public final byte[] IV;
   public final byte[] secret;
   public final byte[] padding;
   public final byte[] signature;
   public final byte[] exchangeData;
   public final byte[] hash;

   public static byte[] getIV(SecurityExchangeData data) {
      return data == null ? null : data.IV;
   }

   /**
    * With padded set, returns 32 bytes: the 16-byte secret followed by the first 16 bytes of
    * padding. Returns null for null data.
    */
   public static byte[] getSecret(SecurityExchangeData data, boolean padded) {
      if (data == null) {
         return null;
      } else if (!padded) {
         return data.secret;
      } else {
         byte[] rval = new byte[32];
         Bits.copyBytes(rval, 0, data.secret, 0, Math.min(16, 32));
         Bits.copyBytes(rval, data.secret.length, data.padding, 0, 16);
         return rval;
      }
   }

   public static byte[] getPadding(SecurityExchangeData data) {
      return data == null ? null : data.padding;
   }

   public static byte[] getHash(SecurityExchangeData data) {
      return data == null ? null : data.hash;
   }

   public SecurityExchangeData() {
      // All-null arguments make the private constructor pick a random IV, secret, padding,
      // signature key and cipher key.
      this((byte[])null, (byte[])null, (byte[])null, (Short)null, (Short)null);
   }

   /**
    * A key identifier of 0 also makes the constructor choose that key at random.
    */
   public SecurityExchangeData(short signatureKeyId, short cipherKeyId) {
      this((byte[])null, (byte[])null, (byte[])null, new Short(signatureKeyId), new Short(cipherKeyId));
   }

   public SecurityExchangeData(byte[] IV, byte[] secret, byte[] padding, short signatureKeyId, short cipherKeyId) {
      this(IV, secret, padding, new Short(signatureKeyId), new Short(cipherKeyId));
   }

   private SecurityExchangeData(byte[] IV, byte[] secret, byte[] padding, Short signatureKeyId, Short cipherKeyId) {
      SecureRandom prng = new SecureRandom();
      this.IV = new byte[IV_SIZE_BYTES];
      this.secret = new byte[SECRET_SIZE_BYTES];
      this.padding = new byte[PADDING_SIZE_BYTES];
      byte[] signature = null;
      int signatureKeyIndex = -1;
      byte[] signedData = null;

      int signatureGenerationAttempts;
      // Each pass regenerates any random inputs and signs again. The loop ends early only when the
      // new signature verifies with the matching verifying key. A bad argument or a wrong-length
      // signature throws at once instead of retrying.
      for(signatureGenerationAttempts = 0; signatureGenerationAttempts < MAX_RETRIES_GENERATE_VALID_SIGNATURE; ++signatureGenerationAttempts) {
         if (IV == null) {
            prng.nextBytes(this.IV);
         } else {
            if (IV.length != this.IV.length) {
               throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid IV[length=%d]: must be exactly %d bytes length", IV.length, this.IV.length));
            }

            Bits.copyBytes(this.IV, 0, IV, 0, this.IV.length);
         }

         if (secret == null) {
            prng.nextBytes(this.secret);
         } else {
            if (secret.length != this.secret.length) {
               throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid secret[length=%d]: must be exactly %d bytes length", secret.length, this.secret.length));
            }

            Bits.copyBytes(this.secret, 0, secret, 0, this.secret.length);
         }

         if (padding == null) {
            prng.nextBytes(this.padding);
         } else {
            if (padding.length != this.padding.length) {
               throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid padding[length=%d]: must be exactly %d bytes length", padding.length, this.padding.length));
            }

            Bits.copyBytes(this.padding, 0, padding, 0, this.padding.length);
         }

         byte[] msg = new byte[this.IV.length + this.secret.length + this.padding.length];
         Bits.copyBytes(msg, 0, this.IV, 0, this.IV.length);
         Bits.copyBytes(msg, this.IV.length, this.secret, 0, this.secret.length);
         Bits.copyBytes(msg, this.IV.length + this.secret.length, this.padding, 0, this.padding.length);
         // Null or 0 selects a random signature key; any other value must appear in
         // ECDSA_SIGNATURE_KEY_IDENTIFIERS, or the constructor throws.
         if (signatureKeyId != null && signatureKeyId != 0) {
            signatureKeyIndex = Keys.indexOf(signatureKeyId, Keys.ECDSA_SIGNATURE_KEY_IDENTIFIERS);
            if (signatureKeyIndex < 0) {
               throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid signatureKeyIdentifier %d (0x%04x)", signatureKeyId, signatureKeyId & 0xffff));
            }
         } else {
            signatureKeyIndex = prng.nextInt(Keys.ECDSA_SIGNATURE_KEY_COUNT);
         }

         // The signed bytes are the 2-byte signature key identifier followed by IV, secret and
         // padding: 2 + 138 = 140 bytes, the same layout the receiver verifies.
         signedData = new byte[2 + msg.length];
         Bits.setBytes(Bits.I16(Keys.ECDSA_SIGNATURE_KEY_IDENTIFIERS[signatureKeyIndex]), signedData, 0, 2);
         Bits.copyBytes(signedData, 2, msg, 0, msg.length);
         Signature signer = Keys.ECDSA_SIGNATURE_KEYS[signatureKeyIndex].getSignatureForSigning();

         try {
            signer.update(signedData);
            signature = signer.sign();
         } catch (Exception e) {
            throw new UnsupportedOperationException("Failed to generate signature", e);
         }

         if (signature.length >= SIGNATURE_SIZE_BYTES_MIN && signature.length <= SIGNATURE_SIZE_BYTES_MAX) {
            Signature verifier = Keys.ECDSA_SIGNATURE_KEYS[signatureKeyIndex].getSignatureForVerifying();

            boolean verified;
            try {
               verifier.update(signedData);
               verified = verifier.verify(signature);
            } catch (Exception e) {
               verified = false;
            }

            if (verified) {
               break;
            }
         } else {
            throw new IllegalStateException(String.format(Locale.ROOT, "Signature generated by algorithm %s produced n = %d bytes; expected: %d <= n <= %d", "SHA1withECDSA", signature.length, SIGNATURE_SIZE_BYTES_MIN, SIGNATURE_SIZE_BYTES_MAX));
         }
      }

      // After the loop the counter is 0 for a first-try success and 1 to 9 for a later success,
      // which is logged as counter + 1 attempts. It is 10 when no pass verified, which throws.
      if (signatureGenerationAttempts > 0) {
         if (signatureGenerationAttempts >= MAX_RETRIES_GENERATE_VALID_SIGNATURE) {
            throw new UnsupportedOperationException(String.format(Locale.ROOT, "Failed to generate self-verifying exchange data, even after %d attempts", signatureGenerationAttempts));
         }

         Logging.getDefault().retag("SecurityExchangeData").w(".ctor", "security exchange data took %d attempts", signatureGenerationAttempts + 1).close();
      }

      this.signatureKeyIdentifier = Keys.ECDSA_SIGNATURE_KEY_IDENTIFIERS[signatureKeyIndex];
      this.signature = signature;
      int signatureLen;
      // A 69- to 71-byte signature is copied into a zeroed 72-byte array; for example, 70 bytes
      // leave two trailing zeros. this.signature keeps the unpadded bytes, while the local
      // signature now holds the padded copy used below.
      if (this.signature.length >= SIGNATURE_SIZE_BYTES_MIN && this.signature.length < SIGNATURE_SIZE_BYTES_MAX) {
         signatureLen = SIGNATURE_SIZE_BYTES_MAX;
         signature = new byte[SIGNATURE_SIZE_BYTES_MAX];
         Bits.copyBytes(signature, 0, this.signature, 0, this.signature.length);
      } else {
         if (this.signature.length != SIGNATURE_SIZE_BYTES_MAX) {
            throw new IllegalStateException(String.format(Locale.ROOT, "Signature generated by algorithm %s produced n = %d bytes; expected: %d <= n <= %d", "SHA1withECDSA", this.signature.length, SIGNATURE_SIZE_BYTES_MIN, SIGNATURE_SIZE_BYTES_MAX));
         }

         signatureLen = this.signature.length;
      }

      // fullData is 72 + 140 = 212 bytes: the padded signature, then the signed bytes. The cipher
      // must turn these into exactly 256 bytes.
      byte[] fullData = new byte[signatureLen + signedData.length];
      Bits.copyBytes(fullData, 0, signature, 0, signature.length);
      Bits.copyBytes(fullData, signature.length, signedData, 0, signedData.length);
      int cipherKeyIndex;
      // Null or 0 selects a random cipher key; any other value must appear in
      // RSA_CIPHER_KEY_IDENTIFIERS.
      if (cipherKeyId != null && cipherKeyId != 0) {
         cipherKeyIndex = Keys.indexOf(cipherKeyId, Keys.RSA_CIPHER_KEY_IDENTIFIERS);
         if (cipherKeyIndex < 0) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid cipherKeyIdentifier %d (0x%04x)", cipherKeyId, cipherKeyId & 0xffff));
         }
      } else {
         cipherKeyIndex = prng.nextInt(Keys.RSA_CIPHER_KEY_COUNT);
      }

      this.cipherKeyIdentifier = Keys.RSA_CIPHER_KEY_IDENTIFIERS[cipherKeyIndex];
      Cipher cipher = Keys.RSA_CIPHER_KEYS[Keys.indexOf(Keys.RSA_CIPHER_KEY_IDENTIFIERS[cipherKeyIndex], Keys.RSA_CIPHER_KEY_IDENTIFIERS)].getCipherForEncryption();

      byte[] encrypted;
      try {
         encrypted = cipher.doFinal(fullData);
      } catch (Exception e) {
         throw new UnsupportedOperationException("Failed to encrypt signed data", e);
      }

      // The length check protects the fixed 258-byte layout that splitIntoThreeParts and
      // combineFromThreeParts rely on.
      if (encrypted.length != ENCRYPTED_DATA_SIZE_BYTES) {
         throw new IllegalStateException(String.format(Locale.ROOT, "Encrypted data generated by %s algorithm produced %d bytes; expected: %d", RSA.CIPHER_ALGORITHM_NAME, encrypted.length, ENCRYPTED_DATA_SIZE_BYTES));
      } else {
         this.exchangeData = new byte[2 + encrypted.length];
         Bits.setBytes(Bits.I16(Keys.RSA_CIPHER_KEY_IDENTIFIERS[cipherKeyIndex]), this.exchangeData, 0, 2);
         Bits.copyBytes(this.exchangeData, 2, encrypted, 0, encrypted.length);
         // hash depends only on padding, so sender and receiver compute the same value once
         // decryption succeeds.
         this.hash = SHA.hash(this.padding);
         this.exception = null;
      }
   }

   public SecurityExchangeData(byte[] recv) {
      // A wrong length sets exception and nulls every array field without attempting decryption.
      if (recv.length != EXCHANGE_DATA_SIZE_BYTES) {
         this.exception = new IllegalArgumentException(String.format(Locale.ROOT, "Argument recv[length=%d] must be exactly %d bytes long", recv.length, EXCHANGE_DATA_SIZE_BYTES));
         this.exchangeData = null;
         this.cipherKeyIdentifier = 0;
         this.signatureKeyIdentifier = 0;
         this.signature = null;
         this.hash = null;
         this.padding = null;
         this.secret = null;
         this.IV = null;
      } else {
         this.exchangeData = Arrays.copyOf(recv, EXCHANGE_DATA_SIZE_BYTES);
         this.cipherKeyIdentifier = Bits.U16(Bits.getBytes(this.exchangeData, 0, 2));
         byte[] decrypted = null;
         byte[] fullData = null;
         byte[] sig = null;
         byte[] processedKeyIdentifier = null;
         // The first two bytes name the cipher key; an unknown identifier is recorded in
         // exception, and nothing is decrypted.
         int cipherKeyIndex = Keys.indexOf(this.cipherKeyIdentifier, Keys.RSA_CIPHER_KEY_IDENTIFIERS);
         if (cipherKeyIndex < 0) {
            this.exception = new IllegalStateException(String.format(Locale.ROOT, "Received data indicates it was encrypted using RSA cipher key with identifier %d (0x%x) but this is not a valid cipher key identifier.", this.cipherKeyIdentifier, Bits.I16(this.cipherKeyIdentifier)));
            this.signatureKeyIdentifier = 0;
            this.signature = null;
            this.hash = null;
            this.padding = null;
            this.secret = null;
            this.IV = null;
         } else {
            Cipher cipher = Keys.RSA_CIPHER_KEYS[cipherKeyIndex].getCipherForDecryption();

            // Bytes 2 to 257 are the ciphertext. A decryption failure nulls the fields and returns
            // early.
            try {
               decrypted = cipher.doFinal(this.exchangeData, 2, this.exchangeData.length - 2);
            } catch (Exception e) {
               this.exception = new UnsupportedOperationException("Failed to decrypt exchange data", e);
               this.signatureKeyIdentifier = 0;
               this.signature = null;
               this.hash = null;
               this.padding = null;
               this.secret = null;
               this.IV = null;
               return;
            }

            // Decrypted layout: bytes 0 to 71 hold the zero-padded signature. Bytes 72 to 211 hold
            // the 140 signed bytes: the 2-byte signature key identifier, then IV, secret and
            // padding.
            sig = new byte[SIGNATURE_SIZE_BYTES_MAX];
            Bits.copyBytes(sig, 0, decrypted, 0, SIGNATURE_SIZE_BYTES_MAX);
            fullData = new byte[140];
            Bits.copyBytes(fullData, 0, decrypted, SIGNATURE_SIZE_BYTES_MAX, 140);
            // The second signature byte plus 2 header bytes gives the signature length. For
            // example, 0x44 gives 2 + 68 = 70, so the signature is trimmed to 70 bytes, which
            // drops the zero fill before verification.
            int derLen = 2 + Bits.I8(sig[1]);
            if (derLen >= SIGNATURE_SIZE_BYTES_MIN && derLen <= SIGNATURE_SIZE_BYTES_MAX) {
               if (derLen < SIGNATURE_SIZE_BYTES_MAX) {
                  sig = Arrays.copyOfRange(sig, 0, derLen);
               }

               this.signature = sig;
               this.signatureKeyIdentifier = Bits.U16(Bits.getBytes(fullData, 0, 2));
               processedKeyIdentifier = new byte[138];
               Bits.copyBytes(processedKeyIdentifier, 0, fullData, 2, 138);
               this.IV = new byte[IV_SIZE_BYTES];
               Bits.copyBytes(this.IV, 0, processedKeyIdentifier, 0, this.IV.length);
               this.secret = new byte[SECRET_SIZE_BYTES];
               Bits.copyBytes(this.secret, 0, processedKeyIdentifier, this.IV.length, this.secret.length);
               this.padding = new byte[PADDING_SIZE_BYTES];
               Bits.copyBytes(this.padding, 0, processedKeyIdentifier, this.IV.length + this.secret.length, this.padding.length);
               this.hash = SHA.hash(this.padding);
               // IV, secret, padding and hash are already filled here. An unknown signature key or
               // a failed verification still leaves them set, and only exception tells the caller
               // that verification did not succeed.
               int signatureKeyIndex = Keys.indexOf(this.signatureKeyIdentifier, Keys.ECDSA_SIGNATURE_KEY_IDENTIFIERS);
               if (signatureKeyIndex < 0) {
                  this.exception = new IllegalStateException(String.format(Locale.ROOT, "Received data indicates it was signed using signature key with identifier %d (0x%x) but this is not a valid signature key identifier.", this.signatureKeyIdentifier, Bits.I16(this.signatureKeyIdentifier)));
               } else {
                  Signature sign = Keys.ECDSA_SIGNATURE_KEYS[signatureKeyIndex].getSignatureForVerifying();

                  boolean valid;
                  try {
                     // Verification covers the same 140 signed bytes the sender signed, key
                     // identifier included.
                     sign.update(fullData);
                     valid = sign.verify(sig);
                  } catch (Exception e) {
                     this.exception = new UnsupportedOperationException("Failed to verify signature", e);
                     return;
                  }

                  if (!valid) {
                     this.exception = new IllegalStateException("Invalid signature");
                  } else {
                     this.exception = null;
                  }
               }
            } else {
               this.exception = new IllegalStateException(String.format(Locale.ROOT, "Invalid signature: the length reported in the DER-encoded ASN.1 signature data n = %d is outside the allowed range %d <= n <= %d", derLen, SIGNATURE_SIZE_BYTES_MIN, SIGNATURE_SIZE_BYTES_MAX));
               this.signatureKeyIdentifier = 0;
               this.signature = null;
               this.hash = null;
               this.padding = null;
               this.secret = null;
               this.IV = null;
            }
         }
      }
   }

   /**
    * Cuts exchangeData into bytes 0–85, 86–171 and 172–257, one for each request part.
    */
   public byte[][] splitIntoThreeParts() {
      byte[][] rval = new byte[3][];

      for(int i = 0; i < 3; ++i) {
         rval[i] = Arrays.copyOfRange(this.exchangeData, PART_SIZE_BYTES * i, PART_SIZE_BYTES * (i + 1));
      }

      return rval;
   }

   /**
    * Reverses splitIntoThreeParts: part one goes at offset 0, part two at 86 and part three at 172
    * (2 × 86). The 258 bytes are then parsed, so callers should check exception on the result.
    */
   public static SecurityExchangeData combineFromThreeParts(byte[] one, byte[] two, byte[] three) {
      byte[] data = new byte[EXCHANGE_DATA_SIZE_BYTES];
      Bits.copyBytes(data, 0, one, 0, PART_SIZE_BYTES);
      Bits.copyBytes(data, PART_SIZE_BYTES, two, 0, PART_SIZE_BYTES);
      Bits.copyBytes(data, 172, three, 0, PART_SIZE_BYTES);
      return new SecurityExchangeData(data);
   }
}
