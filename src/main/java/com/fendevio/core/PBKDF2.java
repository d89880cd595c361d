package com.fendevio.core;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PBKDF2
{	
	public static final int MINIMUM_SALT_LENGTH_BITS = 64;
	public static final int MINIMUM_ITERATION_COUNT = 1000;
 	
	public static final String ALGORITHM = "PBKDF2WithHmacSHA1";

	private static SecretKeyFactory g_factory = null;
	private static Object g_lock = new Object();
	
	/**
	 * Return a random salt of <code>MINIMUM_SALT_LENGTH_BITS</code>.
	 * 
	 * @return A new random salt.
	 */
	public static byte[] salt()
	{
		return salt( MINIMUM_SALT_LENGTH_BITS );
	}
	
	/**
	 * Return a random salt of at least <code>lengthBits</code>.
	 * 
	 * @param lengthBits The minimum desired length of the salt in bits.
	 * 
	 * @return A new salt that is at least <code>lengthBits</code> long.
	 */
	public static byte[] salt( int lengthBits )
	{
		SecureRandom random = new SecureRandom();

		// Rounds up to whole bytes: 64 bits gives 8 bytes, 65 gives 9.
		byte[] returnValue = new byte[( lengthBits + 7 ) / 8];
		
		random.nextBytes( returnValue );
		
		return returnValue;
	}
	
	/**
	 * Hash <code>password</code> with <code>salt</code>, returning an
	 * array that is <code>lengthBits</code> bits long.
	 * 
	 * <code>iterationCount</code> defaults to the value contained in
	 * <code>MINIMUM_ITERATION_COUNT</code>.
	 */
	public static byte[] hash( String password, byte[] salt, int lengthBits )
	{
		return hash( password, salt, lengthBits, MINIMUM_ITERATION_COUNT );
	}

	/**
	 * Hash <code>password</code> with <code>salt</code>, returning an
	 * array that is <code>lengthBits</code> bits long, performing
	 * the hash algorithm repeatedly <code>iterationCount</code>
	 * times.
	 */
	public static byte[] hash(
		String password, byte[] salt, int lengthBits, int iterationCount
	)
	{
		// A null password is hashed as an empty byte array.
		return
			hash(
				password != null
					? UTF8.encode( password )
					: new byte[ 0 ],
				salt,
				lengthBits,
				iterationCount
			);
	}

	/**
	 * Hash <code>password</code> with <code>salt</code>, returning an
	 * array that is <code>lengthBits</code> bits long, performing
	 * the hash algorithm repeatedly <code>iterationCount</code>
	 * times.
	 */
	public static byte[] hash(
		byte[] password, byte[] salt, int lengthBits, int iterationCount
	)
	{
		// Checked outside the try, so a missing or empty salt throws instead of returning the
		// fallback array.
		if( salt == null || salt.length < 1 )
		{
			throw new IllegalArgumentException( "Salt must contain at least 1 byte." );
		}

		char[] pwd = null;
		
		if( password != null )
		{
			pwd = new char[ password.length ];
			
			// One char per UTF-8 byte, so the key spec gets exactly as many chars as the encoded
			// password has bytes.
			for( int i = 0; i < password.length; i++ )
			{
				pwd[ i ] = ( char )Bits.I8( password[ i ] );
			}
		}
		
		// Counts or lengths that PBEKeySpec rejects, and an unavailable algorithm, are caught
		// below and end in the fallback.
		try
		{
			// The factory is created once and reused; access to it
			// is synchronized to keep the code thread-safe.
			
			PBEKeySpec spec = new PBEKeySpec( pwd, salt, iterationCount, lengthBits );
		
			SecretKey key;
			
			synchronized( g_lock )
			{
				if( g_factory == null )
				{
					g_factory = SecretKeyFactory.getInstance( ALGORITHM );
				}
				key = g_factory.generateSecret( spec );
			}
			
			return key.getEncoded();
		}
		catch( Exception ex )
		{
			// Failures are only logged. The fallback has lengthBits / 8 bytes, rounded down, so
			// 100 bits gives 12 bytes.
			Logging.getDefault().retag( "PBKDF2" ).w( "hash", ex, "hash failed" ).close();
		}
		
		// On error, return a zero-filled array of lengthBits / 8 bytes.

		return new byte[ lengthBits / 8 ];
	}
	
}
