/*
 * Reads just enough of a JPEG or PNG stream to report its pixel size and, for JPEG, the
 * orientation value held in an embedded directory, without decoding any image data. getInfo reads
 * the stream forward only. It uses skip to pass over blocks it does not need and readEndianInt to
 * parse multi-byte fields in either byte order, then returns an Info built through chained
 * setters. Info normalizes the format and orientation, and derives rotation, mirroring and the
 * displayed width and height from them. The nested constant classes supply the accepted format
 * strings, orientation codes, file extensions and a quality range.
 */
package com.fendevio.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Bitmaps {
    /**
     * Widens each byte to 0..255 so comparisons with positive constants such as 255 work. A count
     * of -1 from a failed read copies nothing, so values keeps its earlier contents.
     */
    private static void unsignedBytesToInts(final byte[] buffer, final int[] values, final int count) {
        for(int index = 0; index < count; ++index) {
            values[index] = buffer[index] & 0xff;
        }
    }

    /**
     * In big-endian order the first byte ends up highest, and otherwise it ends up lowest. For
     * example, bytes {0x01, 0x02} give 258 big-endian and 513 little-endian.
     */
    private static int readEndianInt(final byte[] buffer, final int offset, final int size, final boolean bigEndian) {
        int result = 0;
        int position = offset;
        int remaining = size;

        if (bigEndian) {
            while(remaining > 0) {
                result = (buffer[position] & 0xff) | result << 8;
                --remaining;
                ++position;
            }
            return result;
        }

        int shift = 0;
        while(remaining > 0) {
            result |= (buffer[position] & 0xff) << shift;
            --remaining;
            ++position;
            shift += 8;
        }

        return result;
    }

    /**
     * Skips count bytes, or up to the end of input, however few bytes each skip call passes over.
     */
    private static void skip(final InputStream input, long count) throws IOException {
        // A zero or negative count returns at once, so a negative remainder computed by a caller
        // passes over nothing.
        while (count > 0) {
            long skipped = input.skip(count);
            // A skip of zero bytes is not taken as end of input. One read decides instead: -1
            // stops the loop, and any byte counts as one byte skipped.
            if (skipped <= 0) {
                if (input.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    /**
     * Tries JPEG first and then PNG on the same stream, leaving it partway consumed. Every read
     * compares the returned length with the requested one, so a short read counts as a failure. An
     * IllegalArgumentException is thrown when neither format yields dimensions.
     */
    public static Info getInfo(final InputStream input) throws IOException {
        int nativeWidth = -1;
        int nativeHeight = -1;
        int orientation = -1;
        // The largest single read is 14 bytes, so 16 entries cover every read.
        byte[] buffer = new byte[16];
        int[] progress = new int[16];
        // Check for JPEG.
        int len = input.read(buffer, 0, 2);
        unsignedBytesToInts(buffer, progress, len);
        // After the two-byte start, each block begins with 255, a type byte and a big-endian
        // two-byte length that includes the length bytes themselves, so len - 2 bytes follow.
        if (len == 2 && progress[0] == 255 && progress[1] == 216) {
            while(true) {
                len = input.read(buffer, 0, 4);
                unsignedBytesToInts(buffer, progress, len);
                // Stops at a short read or at any byte other than 255 where a block should start,
                // keeping whatever dimensions were found so far.
                if (len != 4 || progress[0] != 255) {
                    break;
                }

                len = progress[2] << 8 | progress[3];
                int blockType = progress[1];
                // Number of bytes left in the current block.
                int numremain;
                int countread;
                int tiffoffset;
                boolean bigend;
                int tiff_numentries;
                // For type 224 the next five bytes must match the expected signature. The rest of
                // the block is len minus the 2 length bytes and the 5 just read. A mismatch ends
                // the JPEG scan.
                if (blockType == 224) {
                    countread = input.read(buffer, 0, 5);
                    if (countread == 5 && buffer[0] == 74 && buffer[1] == 70 && buffer[2] == 73 && buffer[3] == 70 && buffer[4] == 0) {
                        numremain = len - 7;
                        skip(input, numremain);
                        continue;
                    }
                    break;
                }
                // Types 192 and 194 carry the dimensions and are handled after this branch. Of all
                // other types, only a 225 block is parsed, and the rest are skipped whole.
                if (blockType != 192 && blockType != 194) {
                    // The first 14 bytes hold a six-byte header compared with exif, two byte-order
                    // bytes, two check bytes and a four-byte offset.
                    if (blockType == 225 && len > 14) {
                        numremain = len - 2;
                        countread = input.read(buffer, 0, 14);
                        if (countread == 14) {
                            numremain -= 14;
                            byte[] exif = new byte[]{69, 120, 105, 102, 0, 0};

                            boolean exifok = true;
                            int match = 0;
                            while(true) {
                                if (match >= exif.length) {
                                    break;
                                }

                                if (buffer[match] != exif[match]) {
                                    exifok = false;
                                    break;
                                }

                                ++match;
                            }
                            if (!exifok) {
                                skip(input, numremain);
                                continue;
                            }

                            // Both byte-order bytes must be equal and must be 73 or 77, where 77
                            // selects big-endian. The two check bytes must then read 42 in that
                            // order. Any failed check skips the rest of the block and scanning
                            // continues.
                            byte endianmark = buffer[6];
                            if (endianmark != buffer[7] || endianmark != 73 && endianmark != 77) {
                                skip(input, numremain);
                                continue;
                            }

                            bigend = endianmark == 77;
                            if (bigend && (buffer[8] != 0 || buffer[9] != 42) || !bigend && (buffer[8] != 42 || buffer[9] != 0)) {
                                skip(input, numremain);
                                continue;
                            }

                            tiffoffset = readEndianInt(buffer, 10, 4, bigend);
                            // The offset counts from the first byte-order byte, and 8 bytes from
                            // there (order, check, offset) are already consumed. An offset of 8
                            // therefore skips nothing.
                            tiffoffset -= 8;
                            skip(input, tiffoffset);
                            // Tracks the bytes of this block still unread, so that the skip after
                            // the directory lands exactly at the next block.
                            int tiffremain = numremain - tiffoffset;
                            countread = input.read(buffer, 0, 2);
                            if (countread == 2) {
                                tiffremain -= 2;
                                tiff_numentries = readEndianInt(buffer, 0, 2, bigend);
                                boolean shouldskip = true;

                                int entry;
                                // Each entry is 12 bytes: a 2-byte tag, a 2-byte format, a 4-byte
                                // count, and a value read from the first 2 bytes of the last 4. A
                                // short entry read clears shouldskip, and the break below then
                                // ends the whole JPEG scan.
                                for(entry = 0; entry < tiff_numentries; ++entry) {
                                    countread = input.read(buffer, 0, 12);
                                    if (countread != 12) {
                                        shouldskip = false;
                                        break;
                                    }

                                    tiffremain -= 12;
                                    int tag = readEndianInt(buffer, 0, 2, bigend);
                                    int format = readEndianInt(buffer, 2, 2, bigend);
                                    int count = readEndianInt(buffer, 4, 4, bigend);
                                    int value = readEndianInt(buffer, 8, 2, bigend);
                                    // Orientation tag holding a single short value.
                                    if (tag == 274 && format == 3 && count == 1 && value >= 1 && value <= 8) {
                                        orientation = value;
                                        break;
                                    }
                                }

                                if (shouldskip) {
                                    skip(input, tiffremain);
                                    continue;
                                }
                            }
                            break;
                        }

                        break;
                    }

                    numremain = len - 2;
                    skip(input, numremain);
                    continue;
                }

                // Of these five bytes, the first is unused, followed by big-endian height and
                // width. For example, 8,1,0,2,0 gives height 256 and width 512. The loop goes on
                // afterwards, so a later block of these types overwrites both values.
                countread = input.read(buffer, 0, 5);
                if (countread == 5) {
                    numremain = len - 7;
                    skip(input, numremain);
                    unsignedBytesToInts(buffer, progress, 5);
                    nativeHeight = progress[1] << 8 | progress[2];
                    nativeWidth = progress[3] << 8 | progress[4];
                } else {
                    break;
                }
            }

            // Both dimensions must be at least 1. Otherwise control falls through to the PNG check
            // from wherever the stream now stands.
            if (nativeWidth >= 1 && nativeHeight >= 1) {
                return (new Info()).setFormat("image/jpeg").setNativeWidth(nativeWidth).setNativeHeight(nativeHeight).setOrientation(orientation);
            }
        }

        // Check for PNG.
        len = input.read(buffer, 2, 6) + 2;
        // The PNG signature is built from the first two bytes already in buffer, which are the
        // stream's first two bytes when the JPEG branch was not taken, plus six more. A read
        // returning -1 makes len 1, so the check fails.
        unsignedBytesToInts(buffer, progress, len);
        if (len == 8 && progress[0] == 137 && progress[1] == 80 && progress[2] == 78 && progress[3] == 71 && progress[4] == 13 && progress[5] == 10 && progress[6] == 26 && progress[7] == 10) {
            while(true) {
                len = input.read(buffer, 0, 8);
                if (len != 8) {
                    break;
                }

                unsignedBytesToInts(buffer, progress, len);
                // The chunk length and type are both four-byte big-endian values, and the type is
                // compared as one int.
                int chunkLength = progress[0] << 24 | progress[1] << 16 | progress[2] << 8 | progress[3];
                int chunkType = progress[4] << 24 | progress[5] << 16 | progress[6] << 8 | progress[7];
                // IHDR chunk.
                if (chunkType == 1229472850) {
                    // The first eight data bytes are the width and then the height, each a
                    // four-byte big-endian value. They are returned at once without a range check.
                    len = input.read(buffer, 0, 8);
                    if (len == 8) {
                        unsignedBytesToInts(buffer, progress, len);
                        nativeWidth = progress[0] << 24 | progress[1] << 16 | progress[2] << 8 | progress[3];
                        nativeHeight = progress[4] << 24 | progress[5] << 16 | progress[6] << 8 | progress[7];
                        return (new Info()).setFormat("image/png").setNativeWidth(nativeWidth).setNativeHeight(nativeHeight);
                    }
                    break;
                }

                // Passes over the chunk data and the four bytes after it, reaching the next
                // eight-byte chunk header.
                skip(input, chunkLength + 4);
            }
        }

        // Reached for an unknown signature, and for either format when the dimensions are never
        // found or a read falls short.
        throw new IllegalArgumentException("Unrecognized bitmap format.");
    }

    /**
     * Several names share a code: DEFAULT, UP and TOP_LEFT are all 1, so callers can use either
     * naming scheme.
     */
    public static class Orientations {
        public static final int MIN_VALUE = 1;
        public static final int MAX_VALUE = 8;
        public static final int DEFAULT = 1;
        public static final int UP = 1;
        public static final int DOWN = 3;
        public static final int RIGHT = 8;
        public static final int LEFT = 6;
        public static final int TOP_LEFT = 1;
        public static final int TOP_RIGHT = 2;
        public static final int BOTTOM_RIGHT = 3;
        public static final int BOTTOM_LEFT = 4;
        public static final int LEFT_TOP = 5;
        public static final int RIGHT_TOP = 6;
        public static final int RIGHT_BOTTOM = 7;
        public static final int LEFT_BOTTOM = 8;
    }

    public static class Formats {
        public static final String JPEG = "image/jpeg";
        public static final String PNG = "image/png";
        public static final String TIFF = "image/tiff";

        /**
         * Every format match in this file goes through this method, including those in setFormat
         * and Lookup.
         */
        public static boolean equal(String first, String second) {
            return StringComparer.InvariantCultureIgnoreCase.compare(first, second) == 0;
        }
    }

    /**
     * Fields start at zero or null until the setters run. The getters map unset values to null or
     * to the default orientation.
     */
    public static class Info {
        private String m_format;
        private int m_nativeWidth;
        private int m_nativeHeight;
        private int m_orientation;

        public String format() {
            // A blank stored format reads back as null.
            return Strings.isNullOrWhiteSpace(this.m_format) ? null : this.m_format;
        }

        /**
         * Stores the constant spelling for a matching JPEG or PNG name, and null for blank input.
         * Any other value throws IllegalArgumentException and leaves the field unchanged.
         */
        public Info setFormat(String format) {
            if (Strings.isNullOrWhiteSpace(format)) {
                this.m_format = null;
            } else if (Formats.equal(format, "image/jpeg")) {
                this.m_format = "image/jpeg";
            } else {
                if (!Formats.equal(format, "image/png")) {
                    throw new IllegalArgumentException(String.format(Locale.ROOT, "Unrecognized bitmap format: \"%s\". Supported formats are \"%s\", \"%s\", and \"%s\".", format, "image/jpeg", "image/png", "image/tiff"));
                }

                this.m_format = "image/png";
            }

            return this;
        }

        public int nativeWidth() {
            return this.m_nativeWidth;
        }

        public Info setNativeWidth(int nativeWidth) {
            this.m_nativeWidth = nativeWidth;
            return this;
        }

        public int nativeHeight() {
            return this.m_nativeHeight;
        }

        public Info setNativeHeight(int nativeHeight) {
            this.m_nativeHeight = nativeHeight;
            return this;
        }

        public int orientation() {
            // An orientation never set (0) reads as 1.
            return this.m_orientation >= Orientations.MIN_VALUE && this.m_orientation <= Orientations.MAX_VALUE ? this.m_orientation : Orientations.DEFAULT;
        }

        public Info setOrientation(int toValue) {
            // Out-of-range values become 1. For example, getInfo passes -1 when no orientation
            // entry was found, and 1 is stored.
            this.m_orientation = toValue >= Orientations.MIN_VALUE && toValue <= Orientations.MAX_VALUE ? toValue : Orientations.DEFAULT;
            return this;
        }

        public int renderWidth() {
            // Rotations of 90 and 270 swap the axes. For example, a native 4000x3000 image with
            // orientation 6 rotates 90, so renderWidth is 3000 and renderHeight is 4000.
            int rotation = this.rotation();
            return rotation != 90 && rotation != 270 ? this.m_nativeWidth : this.m_nativeHeight;
        }

        public int renderHeight() {
            int rotation = this.rotation();
            return rotation != 90 && rotation != 270 ? this.m_nativeHeight : this.m_nativeWidth;
        }

        /**
         * Codes 2, 4, 5 and 7 are mirrored and are combined with rotation(). For example, 4 is a
         * 180-degree rotation plus a flip, and 2 is a flip alone.
         */
        public boolean flipX() {
            int orientation = this.orientation();
            return orientation == 2 || orientation == 4 || orientation == 5 || orientation == 7;
        }

        public int rotation() {
            int orientation = this.orientation();

            // orientation() keeps the value within 1..8, so the default branch only sees 1 and
            // returns 0.
            switch (orientation) {
                case 2:
                    return 0;
                case 3:
                case 4:
                    return 180;
                case 5:
                case 6:
                    return 90;
                case 7:
                case 8:
                    return 270;
                default:
                    if (orientation > 1) {
                        throw new IllegalStateException("Invalid orientation.");
                    } else {
                        return 0;
                    }
            }
        }
    }

    public static class FileExtensions {
        public static final String JPEG = ".jpg";
        public static final String PNG = ".png";

        /**
         * Any format other than the two matched here yields an empty string.
         */
        public static String Lookup(String bitmapFormat) {
            if (Formats.equal(bitmapFormat, "image/jpeg")) {
                return ".jpg";
            } else {
                return Formats.equal(bitmapFormat, "image/png") ? ".png" : "";
            }
        }
    }

    public static class Quality {
        public static final int MIN_VALUE = 1;
        public static final int MAX_VALUE = 100;
        public static final int DEFAULT = 85;
    }
}
