package com.norletor.imagehelper;

import android.graphics.Bitmap;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Decodes a GIF (87a or 89a) into its frames. Each frame is the whole image as it looks once that
 * frame is drawn over the ones before it (as the frames' disposal methods leave them), with the
 * time it stays in milliseconds. A stream that is no GIF leaves width and height 0 and no frames;
 * a GIF that breaks off keeps the frames read before. The decoder reads no further than the GIF's
 * trailer and never closes the stream.
 */
public class GifDecoder {

    public static class ImageFrame {
        public Bitmap image;
        public int delay;

        ImageFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    private static final int MAX_CODES = 4096;

    private static final int DISPOSE_TO_BACKGROUND = 2;
    private static final int DISPOSE_TO_PREVIOUS = 3;

    public int width;
    public int height;
    public Vector<ImageFrame> frames = new Vector<>();

    private InputStream mIn;
    private int[] mGlobalColorTable;
    /** The whole image as the frames drawn so far leave it. */
    private int[] mCanvas;

    /* The graphic control extension applies to the next image only. */
    private int mDisposal;
    private boolean mTransparency;
    private int mTransparentIndex;
    private int mDelay;

    /* Bit reader over the data sub-blocks of one image. */
    private int mBlockRemaining;
    private boolean mBlocksEnded;

    public void read(InputStream inputStream) {
        mIn = inputStream;
        width = 0;
        height = 0;
        frames = new Vector<>();
        try {
            if (!readHeader()) {
                return;
            }
            readContents();
        } catch (IOException e) {
            // A broken-off GIF keeps the frames read so far.
        }
    }

    private boolean readHeader() throws IOException {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) readByte());
        }
        if (!id.toString().equals("GIF87a") && !id.toString().equals("GIF89a")) {
            return false;
        }
        int screenWidth = readShort();
        int screenHeight = readShort();
        int packed = readByte();
        readByte(); // background colour index: disposed areas are cleared to transparent
        readByte(); // pixel aspect ratio
        mGlobalColorTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
        width = screenWidth;
        height = screenHeight;
        mCanvas = new int[width * height];
        return true;
    }

    private void readContents() throws IOException {
        int[] lastFrameRect = null;
        int lastDisposal = 0;
        int[] beforeLastFrame = null;
        while (true) {
            int code = readByte();
            if (code == 0x21) {
                readExtension();
            } else if (code == 0x2C) {
                // The last frame's disposal is applied before the next one is drawn.
                if (lastDisposal == DISPOSE_TO_BACKGROUND && lastFrameRect != null) {
                    clear(lastFrameRect);
                } else if (lastDisposal == DISPOSE_TO_PREVIOUS && beforeLastFrame != null) {
                    System.arraycopy(beforeLastFrame, 0, mCanvas, 0, mCanvas.length);
                }
                lastDisposal = mDisposal;
                beforeLastFrame = mDisposal == DISPOSE_TO_PREVIOUS ? mCanvas.clone() : null;
                lastFrameRect = readImage();
                frames.add(new ImageFrame(
                        Bitmap.createBitmap(mCanvas, width, height, Bitmap.Config.ARGB_8888), mDelay * 10));
                mDisposal = 0;
                mTransparency = false;
                mDelay = 0;
            } else {
                // 0x3B is the trailer; anything else is no GIF block, and ends the GIF as well.
                return;
            }
        }
    }

    private void readExtension() throws IOException {
        int label = readByte();
        if (label == 0xF9) {
            readByte(); // block size, always 4
            int packed = readByte();
            mDisposal = (packed >> 2) & 7;
            mTransparency = (packed & 1) != 0;
            mDelay = readShort();
            mTransparentIndex = readByte();
        }
        skipBlocks();
    }

    /**
     * Draws the next image over the canvas and returns its rectangle {x, y, w, h}.
     */
    private int[] readImage() throws IOException {
        int x = readShort();
        int y = readShort();
        int w = readShort();
        int h = readShort();
        int packed = readByte();
        boolean interlaced = (packed & 0x40) != 0;
        int[] colorTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : mGlobalColorTable;
        byte[] pixels = decodeImageData(w * h);

        int row = 0;
        int pass = 0;
        int step = interlaced ? 8 : 1;
        for (int i = 0; i < h; i++) {
            int line = i;
            if (interlaced) {
                // Rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
                // every 2nd from 1.
                while (row >= h) {
                    pass++;
                    row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                    step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                }
                line = row;
                row += step;
            }
            int canvasY = y + line;
            if (canvasY >= height) {
                continue;
            }
            for (int j = 0; j < w && x + j < width; j++) {
                int index = pixels[i * w + j] & 0xff;
                if (mTransparency && index == mTransparentIndex) {
                    continue;
                }
                mCanvas[canvasY * width + x + j] =
                        colorTable != null && index < colorTable.length ? colorTable[index] : 0;
            }
        }
        return new int[]{x, y, w, h};
    }

    /**
     * The LZW-coded colour indices of an image, w * h of them; missing ones are 0.
     */
    private byte[] decodeImageData(int pixelCount) throws IOException {
        int minCodeSize = readByte();
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int available = clear + 2;
        int codeSize = minCodeSize + 1;
        int oldCode = -1;
        int first = 0;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int code = 0; code < clear && code < MAX_CODES; code++) {
            suffix[code] = (byte) code;
        }

        byte[] pixels = new byte[pixelCount];
        int count = 0;
        int datum = 0;
        int bits = 0;
        mBlockRemaining = 0;
        mBlocksEnded = false;
        while (count < pixelCount) {
            while (bits < codeSize) {
                int next = nextDataByte();
                if (next < 0) {
                    return pixels;
                }
                datum |= next << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;

            if (code == end) {
                break;
            }
            if (code == clear) {
                codeSize = minCodeSize + 1;
                available = clear + 2;
                oldCode = -1;
                continue;
            }
            if (oldCode == -1) {
                if (code >= clear) {
                    break;
                }
                pixels[count++] = suffix[code];
                oldCode = code;
                first = code;
                continue;
            }
            if (code > available) {
                break;
            }
            int inCode = code;
            int top = 0;
            if (code == available) {
                // The code being defined: the previous string plus its own first index.
                stack[top++] = (byte) first;
                code = oldCode;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            if (available < MAX_CODES) {
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                if (available == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            oldCode = inCode;
            while (top > 0 && count < pixelCount) {
                pixels[count++] = stack[--top];
            }
        }
        if (!mBlocksEnded) {
            skipBytes(mBlockRemaining);
            skipBlocks();
        }
        return pixels;
    }

    /**
     * The next byte of the image's data sub-blocks, -1 after the terminating empty block.
     */
    private int nextDataByte() throws IOException {
        while (mBlockRemaining == 0) {
            if (mBlocksEnded) {
                return -1;
            }
            mBlockRemaining = readByte();
            if (mBlockRemaining == 0) {
                mBlocksEnded = true;
            }
        }
        mBlockRemaining--;
        return readByte();
    }

    private void clear(int[] rect) {
        for (int line = rect[1]; line < rect[1] + rect[3] && line < height; line++) {
            for (int column = rect[0]; column < rect[0] + rect[2] && column < width; column++) {
                mCanvas[line * width + column] = 0;
            }
        }
    }

    private int[] readColorTable(int size) throws IOException {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            table[i] = 0xFF000000 | readByte() << 16 | readByte() << 8 | readByte();
        }
        return table;
    }

    private void skipBlocks() throws IOException {
        int size;
        while ((size = readByte()) != 0) {
            skipBytes(size);
        }
    }

    private void skipBytes(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            readByte();
        }
    }

    private int readShort() throws IOException {
        return readByte() | readByte() << 8;
    }

    private int readByte() throws IOException {
        int value = mIn.read();
        if (value < 0) {
            throw new EOFException();
        }
        return value;
    }
}
