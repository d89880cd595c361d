package com.fendevio.core;

import java.util.Arrays;
import java.util.Locale;

/**
 * Implements the padding operations specified for PKCS#5.
 * 
 * Padding is the process of adding bytes at the end of the clear text
 * data to be encrypted, so that its length becomes a multiple of 8 bytes.
 */
public class PKCS5
{
	/**
	 * Creates a new array with PKCS#5 one or more padding 
	 * bytes appended to the end.
	 * @param sample The input bytes to be padded. Each padding byte holds
	 * the number of padding bytes. If the input array
	 * is already a multiple of 8, the resulting array will have another
	 * <b>8</b> bytes added. The value of each padding byte will be <b>8</b>.
	 * @return an array that is a multiple of 8 in length with 1..8 bytes
	 * of value padding.
	 */
	public static byte[] pad( byte[] sample )
	{
		// Always adds 1..8 bytes. Five input bytes get three 0x03 bytes, 16 get eight 0x08 bytes
		// (24 total), and empty input becomes eight 0x08 bytes.
		int paddingRequired = 8 - ( sample.length % 8 );
		byte paddingByte = ( byte )paddingRequired;
		
		byte[] returnValue = Arrays.copyOf( sample, sample.length + paddingRequired );
		
		for( int i = 1; i <= paddingRequired; i++ )
		{
			returnValue[ returnValue.length - i ] = paddingByte;
		}
		
		return returnValue;
	}
	
	/**
	 * Extracts PKCS#5 one or more padding bytes from the end of
	 * <code>sample</code> creating a new array. 
	 * @param sample The input bytes, which should be a <b>multiple of 8</b>
	 * in length, having 1..8 bytes of PKCS#5 padding data appended. The last
	 * padding byte value represents the number of padding bytes.
	 * @return a new array containing the contents of <code>sample</code>
	 * with the padding bytes removed.
	 * @throws IllegalArgumentException is thrown if the <code>sample</code>
	 * does not represent padded data.
	 */
	public static byte[] unpad( byte[] sample )
	{
		// The shortest valid input is one block of eight padding bytes.
		if( sample.length < 8 || ( ( sample.length % 8 ) != 0 ) )
		{
			throw new IllegalArgumentException( "Padded input must be a multiple of 8 bytes in length." );
		}
		
		// get last byte which is the padding required
		int paddingRequired = sample[ sample.length - 1 ];
		// Bytes are signed, so a last byte of 0x80 or above reads as negative and fails this
		// check. The message masks it back to 0..255.
		if( paddingRequired < 1 || paddingRequired > 8 )
		{
			throw new IllegalArgumentException(
				String.format(
					Locale.ROOT,
					"Padded input has illegal padding byte: 0x%02x",
					paddingRequired & 0xFF
				)
			);
		}
		
		// Every padding byte, including the last, must equal the count. An ending of 03 03 03
		// strips three bytes, while an ending of 02 03 is rejected.
		for( int i = 1; i <= paddingRequired; i++ )
		{
			if( sample[ sample.length - i ] != paddingRequired )
			{
				throw new IllegalArgumentException(
					String.format(
						Locale.ROOT,
						"Padded input has illegal padding byte: 0x%02x",
						sample[ sample.length - i ] & 0xFF
					)
				);
			}
		}
		
		// strip off the padding bytes
		return Arrays.copyOf( sample, sample.length - paddingRequired );
	}
}
