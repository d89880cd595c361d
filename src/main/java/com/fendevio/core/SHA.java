/*
 * Computes SHA-1 or SHA-256 digests of byte ranges, strings, streams and files through
 * java.security.MessageDigest. The algorithm name is matched only against SHA-1; any other name
 * selects SHA-256, and getLength gives the matching digest size. A failed digest lookup, or a
 * failed seek on a file, yields a zero-filled array rather than an exception.
 */
package com.fendevio.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA
{
	public static final String SHA1 = "SHA-1";
	public static final String SHA256 = "SHA-256";

	public static final String DEFAULT = SHA256;

	/**
	 * The match ignores case, so "sha-1" also selects SHA-1.
	 */
	private static boolean isSha1(String algorithm) {
		return (StringComparer.InvariantCultureIgnoreCase.compare(algorithm, SHA1) == 0);
	}

	/**
	 * For example, "MD5" or "SHA-512" gets a SHA-256 digest.
	 */
	public static MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(isSha1(algorithm) ? "SHA-1" : "SHA-256");
	}

	public static int getLength(String algorithm) {
		return (isSha1(algorithm) ? 20 : 32);
	}

	public static byte [] hash(byte [] data) {
		return hash(DEFAULT, data);
	}

	public static byte [] hash(String algorithm, byte [] data) {
		// A null array becomes length 0, which takes the empty-input path below.
		return hash(algorithm, data, 0, (data == null ? 0 : data.length));
	}

	public static byte [] hash(byte [] data, int offset, int length) {
		return hash(DEFAULT, data, offset, length);
	}

	public static byte [] hash(String algorithm, byte [] data, int offset, int length) {
		if ((data == null) || (length < 1)) {
			// Empty input yields the precomputed SHA-256 digest of zero bytes;
			// the SHA-1 counterpart is not provided.
			if (isSha1(algorithm)) throw new UnsupportedOperationException("not implemented");

			return new byte [] {
				-29, -80, -60, 66, -104, -4, 28, 20, -102, -5, -12, -56, -103, 111, -71, 36,
				39, -82, 65, -28, 100, -101, -109, 76, -92, -107, -103, 27, 120, 82, -72, 85
			};
		}

		try {
			MessageDigest digest = getDigest(algorithm);

			digest.update(data, offset, length);

			return digest.digest();
		} catch (NoSuchAlgorithmException nsae) {
			return new byte[32];
		}
	}

	public static String hash(String data) {
		return hash(DEFAULT, data);
	}

	/**
	 * Hashes the UTF-8 bytes of data and returns the digest as hex text.
	 */
	public static String hash(String algorithm, String data) {
		return Hex.encode(hash(algorithm, UTF8.encode(data)));
	}

	public static byte [] hash(InputStream stream) {
		return hash(DEFAULT, stream);
	}

	/**
	 * Reads in 4096-byte chunks until read returns 0 or less. bytesRead is reset to -1 before each
	 * read, so an IOException ends the loop and the digest covers only the bytes read before it.
	 */
	public static byte [] hash(String algorithm, InputStream stream) {
		long dataLength = 0;

		try {
			MessageDigest digest = getDigest(algorithm);
			byte [] buffer = new byte[4096];
			int bytesRead = -1;

			try { bytesRead = stream.read(buffer, 0, buffer.length); } catch (IOException ioe) { }

			while (bytesRead > 0) {
				digest.update(buffer, 0, bytesRead);
				dataLength += bytesRead;

				bytesRead = -1;

				try { bytesRead = stream.read(buffer, 0, buffer.length); } catch (IOException ioe) { }
			}

			return digest.digest();
		} catch (NoSuchAlgorithmException nsae) {
			Logging.getDefault().retag("SHA").w("hash", nsae, "hash failed").close();
		}

		return new byte[getLength(algorithm)];
	}

	public static byte [] hash(RandomAccessFile data, long start) {
		return hash(DEFAULT, data, start);
	}

	/**
	 * Hashes from byte position start to the end of the file, using the same chunked loop and
	 * read-error handling as the stream overload.
	 */
	public static byte [] hash(String algorithm, RandomAccessFile data, long start) {
		long dataLength = 0;

		try {
			data.seek(start);

			MessageDigest digest = getDigest(algorithm);
			byte [] buffer = new byte[4096];
			int bytesRead = -1;

			try { bytesRead = data.read(buffer, 0, buffer.length); } catch (IOException ioe) { }

			while (bytesRead > 0) {
				digest.update(buffer, 0, bytesRead);
				dataLength += bytesRead;

				bytesRead = -1;

				try { bytesRead = data.read(buffer, 0, buffer.length); } catch (IOException ioe) { }
			}

			return digest.digest();
		} catch (Exception nsae) { 
			Logging.getDefault().retag("SHA").w("hash", nsae, "hash failed").close();
		}

		return new byte[getLength(algorithm)];
	}
}
