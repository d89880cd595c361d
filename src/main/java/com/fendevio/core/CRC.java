/*
 * Computes a 16-bit CRC most significant bit first, with the CCITT polynomial 0x1021 and seed
 * 0xffff as defaults.
 */
package com.fendevio.core;

public class CRC
{
  public static final int CRC16_CCITT_POLYNOMIAL = 0x1021;
  public static final int CRC16_CCITT_SEED       = 0xffff;

  public static int crc16(byte [] data, int start, int length, int polynomial, int seed)
  {
    seed = seed & 0xffff;

    for (int i = 0; i < length; i++)
    {
      // Each byte is XORed into the high half and then shifted out one bit at a time; a top bit
      // that was set before the shift applies the polynomial.
      seed ^= Bits.U8(data[start + i]) << 8;

      for (int j = 0; j < 8; j++)
      {
        boolean bitIsSet = ((seed & 0x8000) != 0);
        seed <<= 1;
        if (bitIsSet)
          seed ^= polynomial;
      }

      // The mask cuts seed back to 16 bits, since the shifts run in a 32-bit int.
      seed = seed & 0xffff;
    }

    return seed;
  }

  public static int CRC16_CCITT(byte [] data, int start, int length)
  {
    return crc16(data, start, length, CRC16_CCITT_POLYNOMIAL, CRC16_CCITT_SEED);
  }

  public static int CRC16_CCITT(byte [] data)
  {
    // A null array counts as empty and returns the seed 0xffff unchanged.
    return crc16(data, 0, (data != null) ? data.length : 0, CRC16_CCITT_POLYNOMIAL, CRC16_CCITT_SEED);
  }
}
