/*
 * encrypt and decrypt leave their input untouched by passing a copy to the in-place routines with
 * DEFAULT_ROUNDS rounds. The in-place routines check sizes and read the key as four 32-bit words.
 * They then transform each 8-byte block on its own, writing the result over the same array.
 * Decryption must use the same round count as encryption, because its starting sum is derived from
 * that count.
 */
package com.fendevio.core;

import java.util.Arrays;

/** Implements the XTEA block cipher, which operates on 64-bit blocks with a
 * 128-bit key.
 * <p />
 * Padding is not supported; the data must already be a multiple of 8 bytes.
 */
public class xTEA {
	public static final int DEFAULT_ROUNDS = 32;
	private static final long MAGIC_128BIT_KEY = 0x9e3779b9;

	public static byte[] encrypt(byte[] data, byte[] key) {
		return encipherInPlace(DEFAULT_ROUNDS,
				Arrays.copyOf(data, data.length), key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		return decipherInPlace(DEFAULT_ROUNDS,
				Arrays.copyOf(data, data.length), key);
	}

	public static byte[] encipherInPlace(int rounds, byte[] data, byte[] key) {
		// Rejects empty input and any length not a multiple of 8: 16 passes, 12 fails.
		if (data.length < 8 || data.length % 8 != 0)
			throw new IllegalArgumentException("Data provided to the XTEA " +
					"cipher must be padded to a block size of 8 bytes.");

		if (key.length != 16)
			throw new IllegalArgumentException("Key provided to the XTEA " +
					"cipher must be exactly 128 bits.");

		// Write the four uints into an array for lookup in the encryption loop
		final long[] keyLongArray = new long[4];
		// Word i is read from key bytes 4i to 4i+3.
		for (int i = 0; i < 4; i++)
			keyLongArray[i] = Bits.getBytes64(key, i * 4, 4);

		long blockStep, value0, value1, sum;
		// Every block restarts with sum 0, so blocks do not depend on each other.
		for (int block = 0; block < data.length; block += 8) {
			value0 = Bits.getBytes64(data, block, 4);
			value1 = Bits.getBytes64(data, block + 4, 4);

			// Values are held in longs and masked to 32 bits after each step.
			sum = 0;
			blockStep = MAGIC_128BIT_KEY;

			for (int round = 0; round < rounds; round++) {
				// Both halves stay masked to 32 bits and so are non-negative, which makes >> 5
				// behave as an unsigned shift; this half picks its key word from the low two bits
				// of sum.
				value0 = (value0 +
						(((value1 << 4 ^ value1 >> 5) + value1)
								^
						(keyLongArray[(int)(sum & 3)]
								+
						(sum))
						))
						&
						0xFFFFFFFFL;
				// sum advances between the halves, so value1 picks its key word from bits 11 and
				// 12 of the new sum.
				sum += blockStep;
				value1 = (value1 +
						(((value0 << 4 ^ value0 >> 5) + value0)
								^
						(keyLongArray[(int)((sum >> 11) & 3)]
								+
						(sum))
						))
						&
						0xFFFFFFFFL;
			}

			// Results overwrite the bytes they were read from.
			Bits.setBytes64(value0, data, block, 4);
			Bits.setBytes64(value1, data, block + 4, 4);
		}

		return data;
	}

	/**
	 * Undoes the rounds in reverse order: value1 before value0, with sum stepped back between
	 * them, so each subtraction sees the same sum its matching addition saw.
	 */
	public static byte[] decipherInPlace(int numRounds, byte[] data, byte[] key) {
		if (data.length < 8 | data.length % 8 != 0)
			throw new IllegalArgumentException("Data provided to the XTEA " +
					"cipher must be padded to a block size of 8 bytes.");

		if (key.length != 16)
			throw new IllegalArgumentException("Key provided to the XTEA " +
					"cipher must be exactly 128 bits.");

		final long[] keyLongArray = new long[4];
		for (int i = 0; i < 4; i++)
			keyLongArray[i] = Bits.getBytes64(key, i * 4, 4);

		long blockStep, value0, value1, sum;
		for (int block = 0; block < data.length; block += 8) {
			value0 = Bits.getBytes64(data, block, 4);
			value1 = Bits.getBytes64(data, block + 4, 4);
			// The value sum reaches after numRounds encryption rounds; with 32 rounds, it is 32
			// steps of blockStep.
			sum = MAGIC_128BIT_KEY * numRounds;
			blockStep = MAGIC_128BIT_KEY;

			for (int round = 0; round < numRounds; round++) {
				value1 = (value1 -
						((((value0 << 4) ^ (value0 >> 5)) + (value0) )
								^
						((keyLongArray[(int)((sum >> 11) & 3)]) + (sum) )
						))
						&
						0xFFFFFFFFL;
				sum -= blockStep;
				value0 = (value0 -
						((((value1 << 4) ^ (value1 >> 5)) + (value1) )
								^
						+ (keyLongArray[(int)((sum) & 3)] +
						sum))
						)
						&
						0xFFFFFFFFL;
			}
			Bits.setBytes64(value0, data, block, 4);
			Bits.setBytes64(value1, data, block + 4, 4);
		}

		return data;
	}
}
