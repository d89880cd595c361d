package com.fendevio.protocol;

import com.fendevio.core.Bits;

public class PayloadLengthEncoding {

	// Short payload lengths [0,95] are encoded in the terminal byte alone.
	
	// Very large payload lengths are encoded as (length - 96): the upper bits go into the
	// byte before the terminal byte, the lower 5 bits into the terminal byte.
	public static final int VERY_LARGE_PAYLOAD_MIN_LENGTH_BYTES = 96;
	public static final int VERY_LARGE_PAYLOAD_MAX_LENGTH_BYTES = (1<<12) - 4;
	
	// bits [0,4]: length bits encoded on the terminal byte
	// bits [5,6]: flag bits encoded on the terminal byte to mark a very large payload length
	// bit [7]: flag bit set on every byte except the terminal byte

	private static final int MSB_FLAG_INDEX = 7;
	private static final long MSB_FLAG_BIT = 1L << MSB_FLAG_INDEX;
	private static final int VERY_LARGE_FLAG_BITS = 0x60;
			
	private static final int PAYLOAD_LENGTH_BITS = 5;
	private static final int PAYLOAD_LENGTH_MASK = (1<<PAYLOAD_LENGTH_BITS)-1;
	
	/**
	 * Skips bytes with bit 7 set, up to maxBytes; the first clear one is the terminal byte. If it
	 * has both bits 5 and 6 set, the preceding byte holds the upper length bits.
	 */
	public static int decode(byte[] buffer, int offset, int maxBytes) {
		int fByte = 0;				
		while(fByte < maxBytes && Bits.testFlag(Bits.I8(buffer[offset+fByte]), MSB_FLAG_INDEX))			
			++fByte;	
		if(fByte >= maxBytes)
			throw new MessageHeaderException("Payload length indicator termination byte missing");
		int fByteRepr = Bits.I8(buffer[offset+fByte]);
		// Lengths up to 95 (0x5F) never set both flag bits, which is why very large encoding
		// starts at 96 (0x60).
		if(((fByteRepr & VERY_LARGE_FLAG_BITS) == VERY_LARGE_FLAG_BITS)) {
			// A terminal byte at position 0 has no preceding byte to read.
			if(--fByte < 0)
				throw new MessageHeaderException("Very large payload length indicator byte missing");
			int sByteRepr = Bits.I8(buffer[offset+fByte]);
			return decode(sByteRepr,fByteRepr);
		} else
			return fByteRepr;
	}
	
	public static int encode(int payloadLength) {
		return (int)encode(payloadLength,0L);
	}

	public static int decode(int sByteRepr, int fByteRepr) {
		// Drops the continuation flag and keeps the 7 upper length bits.
		int md = sByteRepr & 0x7F;
		int edxm = fByteRepr & PAYLOAD_LENGTH_MASK;
		return ((md<<PAYLOAD_LENGTH_BITS) | edxm) + VERY_LARGE_PAYLOAD_MIN_LENGTH_BYTES;
	}
	
	/**
	 * Appends below the bytes already in fBytes, with the terminal byte lowest. Example: 100 gives
	 * 100-96=4 with upper bits 0, so 0x8064; decoding gives (0<<5|4)+96=100.
	 */
	public static long encode(int payloadLength, long fBytes) {
		if(payloadLength >= VERY_LARGE_PAYLOAD_MIN_LENGTH_BYTES) {
			payloadLength -= VERY_LARGE_PAYLOAD_MIN_LENGTH_BYTES;
			// Upper bits go into the flagged byte before the terminal byte,
			// the lower 5 bits into the terminal byte next to the very large flags.
			int mb = payloadLength >> PAYLOAD_LENGTH_BITS;
			int lb = payloadLength & PAYLOAD_LENGTH_MASK;
			fBytes <<= Byte.SIZE*2;
			fBytes |= (MSB_FLAG_BIT << Byte.SIZE) | VERY_LARGE_FLAG_BITS;
			fBytes |= mb << Byte.SIZE; 
			payloadLength = lb;
		} else
			fBytes <<= Byte.SIZE;
		fBytes |= payloadLength;
		return fBytes;
	}
	
}
