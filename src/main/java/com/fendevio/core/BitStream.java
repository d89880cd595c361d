/*
 * A first-in, first-out bit queue in a growable byte array: write appends bits at tail and read
 * and peek take them from head. Within each byte, bits fill from the highest bit down. mark and
 * unmark save and restore both positions so a read or write can be rolled back. compact moves the
 * unread bits to the start of the buffer and is skipped while a mark is set. dump returns the
 * whole unread bytes and empties the stream, and reset returns it to a fresh state.
 */
package com.fendevio.core;

import java.util.Arrays;

public class BitStream
{
    static public int DEFAULT_BLOCK_SIZE_BITS = 8192;
    static public int DEFAULT_COMPACTION_THRESHOLD_BITS = 1024;

    /**
     * Growth step and reset size, in bits rounded up to whole bytes.
     */
    final int BLOCK_SIZE_BITS;
    final int COMPACTION_THRESHOLD_BITS;

    // bit oriented reading/writing

    byte[] buffer;
    int head; // read index in bits
    int tail; // write index in bits
    /**
     * -1 while unmarked; mark, unmark, compact, dump and reset test headmark for this.
     */
    int headmark; // head index marked
    int tailmark; // tail index marked

    public BitStream()
    {
        this(DEFAULT_BLOCK_SIZE_BITS, DEFAULT_COMPACTION_THRESHOLD_BITS);
    }

    public BitStream(int blockSizeBits, int compactionThresholdBits)
    {
        super();

        BLOCK_SIZE_BITS = blockSizeBits;
        COMPACTION_THRESHOLD_BITS = compactionThresholdBits;
        buffer = new byte[(blockSizeBits + 7) / 8];
        head = 0;
        tail = 0;
        headmark = tailmark = -1;
    }

    public int available()
    {
        return tail - head;
    }

    public void write(int x, int nbbits)
    {
        int k = (tail + nbbits + 7) / 8;

        // k is the byte count needed after this write; the buffer grows by one block.
        if (k >= buffer.length)
            buffer = Arrays.copyOf(buffer, buffer.length + (BLOCK_SIZE_BITS + 7) / 8);

        // Writes the low nbbits of x, highest first: with tail 5 and six bits 101101, the first
        // pass puts 101 into bits 2..0 of byte 0 and the second puts 101 into the top three bits
        // of byte 1.
        while (nbbits > 0)
        {
            int w = Bits.I8(buffer[tail / 8]);
            int k0 = 8 - (tail & 7); // left side
            int n = Math.min(nbbits, k0); // min taken bits from x
            int k1 = k0 - n; // number of added 0s

            nbbits -= n;

            // Keeps the bits already written left of tail and clears those to its right, so stale
            // bits from earlier use never follow the new ones.
            int h = w & (0xFFFFFFFF << k0);
            int e = x >> nbbits & ~(0xFFFFFFFF << n);
            int y = h | e << k1;

            buffer[tail / 8] = Bits.U8(y);
            tail += n;
        }
    }

    public void write(byte[] data, int offset, int n8bits)
    {
        for (int i = 0; i < n8bits; ++i)
            write(Bits.I8(data[offset + i]), 8);
    }

    public int read(int nbbits)
    {
        // -1 is returned with head unchanged when fewer than nbbits are available; it stays
        // distinct from data only while nbbits is at most 31.
        int x = peek(0, nbbits);

        if (x >= 0)
            skip(nbbits);

        return x;
    }

    public int read(byte[] data, int offset, int n8bits)
    {
        int i;

        for (i = 0; i < n8bits; ++i)
        {
            int x = read(8);

            if (x < 0)
                break;
            else
                data[offset + i] = Bits.U8(x);
        }

        // Returns how many bytes were read, stopping at the first short read.
        return i;
    }

    public int peek(int nbbitsOffset, int nbbits)
    {
        // Reads nbbits starting nbbitsOffset past head without moving head.
        if (head + nbbitsOffset + nbbits > tail)
            return -1;

        int k = head + nbbitsOffset;
        int y = 0;

        while (nbbits > 0)
        {
            int w = Bits.I8(buffer[k / 8]);
            int k0 = 8 - (k & 7); // left side
            int n = Math.min(nbbits, k0); // min taken bits from w
            int k1 = k0 - n; // number of bits of w left out on the right
            // Keeps the bits from position k to the end of the byte, then drops those past the
            // request: with head 6 and 4 bits, the low 2 bits of byte 0 come first, then the top 2
            // bits of byte 1.
            int z = (w & ~(0xFFFFFFFF << k0)) >> k1;

            y = y << n | z; // concatenate taken bits of w to y

            nbbits -= n;
            k += n;
        }

        return y;
    }

    public void skip(int nbbits)
    {
        head += nbbits;

        // Skipping past the written data stops at tail.
        if (head > tail)
            head = tail;
    }

    public void mark()
    {
        if (headmark >= 0)
            throw new IllegalStateException("Bitstream is already marked");

        headmark = head;
        tailmark = tail;
    }

    public void unmark()
    {
        if (headmark < 0)
            throw new IllegalStateException("Bitstream is not marked");

        // Both positions go back, dropping bits read and written since mark.
        head = headmark;
        tail = tailmark;
        headmark = tailmark = -1;
    }

    public void compact()
    {
        // Skipped while marked, as unmark may rewind into bits before head.
        if (headmark >= 0)
            return;

        if (tail == head)
        {
            // With nothing unread, positions reset and the whole buffer is zeroed.
            head = tail = 0;

            Bits.setBytesToZero(buffer, 0, buffer.length);
        }
        else
        {
            if (head > 0)
            {
                // shift the unread bits to the start of the buffer
                int k9 = head;
                int y = 0;
                int k = 0;
                int m = 0;

                // Each step takes the bits from k9 to the end of its byte, appends them to y and
                // emits every full byte; the write position never passes k9, so copying in place
                // is fine.
                while (k9 < tail)
                {
                    int k0 = 8 - (k9 & 7);

                    y = y << k0 | ~(0xFFFFFFFF << k0) & Bits.I8(buffer[k9 / 8]);
                    k9 += k0;

                    k += k0;

                    while (k >= 8)
                    {
                        int z = k - 8;

                        buffer[m++] = Bits.U8((y >> z) & 0x000000FF);
                        k = z;
                        y &= ~(0xFFFFFFFF << k);
                    }
                }

                // Fewer than 8 bits remain; they are left-aligned into the next byte.
                if (k > 0)
                    buffer[m] = Bits.U8(y << (8 - k));

                int k00 = tail / 8;

                tail -= head;
                head = 0;

                int k01 = (tail + 7) / 8;

                // Bytes left from the old tail beyond the new one are zeroed: with head 8 and tail
                // 20, 12 bits move down, the new tail is 12 and byte 2 is cleared.
                if (k01 <= k00)
                    Bits.setBytesToZero(buffer, k01, k00 - k01 + 1);
            }
        }
    }

    public byte[] dump()
    {
        // Only whole bytes are returned; a trailing available() % 8 bits is dropped when head and
        // tail are set to 0.
        byte[] bs = new byte[available() / 8];

        read(bs, 0, bs.length);

        head = tail = 0; // emptied

        // head equals tail here, so compact zeroes the buffer; while marked, unmark later restores
        // the saved positions.
        if (headmark < 0)
            compact();

        return bs;
    }

    public void write(byte[] bs)
    {
        if (bs != null && bs.length > 0)
            write(bs, 0, bs.length);
    }

    public void reset()
    {
        if (headmark >= 0)
            throw new IllegalStateException("Won't reset a marked bitstream");

        // A grown buffer shrinks back to one block; otherwise it is zeroed in place.
        if (buffer.length > (BLOCK_SIZE_BITS + 7) / 8)
            buffer = new byte[(BLOCK_SIZE_BITS + 7) / 8];
        else
            Bits.setBytesToZero(buffer, 0, buffer.length);

        head = 0;
        tail = 0;
        headmark = -1;
        tailmark = -1;
    }
}
