package com.fendevio.core;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stream utilities
 */
public class Streams {
  //region Constants
  public static final long TRANSFER_EVERYTHING = 0x7FFFFFFFFFFFFFFFL;
  /**
   * Default chunk of 4096 bytes, used by every transfer overload that takes no buffer size.
   */
  public static final int DEFAULT_BUFFER_SIZE_BYTES = 4 * 1024;
  //endregion

  //region Manage transfers
  /**
   * Transfers bytes from one stream to another
   * 
   * @param input     The input stream to be read
   * @param output    The output stream to be written
   * 
   * @return       The number of bytes transferred
   * @throws IOException If an I/O error occurs
   */
  public static long transfer(InputStream input, OutputStream output) throws IOException {
    try {
      // No abort callback is passed, so an abort cannot happen here; if one surfaces anyway it is
      // rethrown unchecked to keep this overload free of the checked exception.
      return transfer(input, output, TRANSFER_EVERYTHING, null, null, DEFAULT_BUFFER_SIZE_BYTES);
    } catch (TransferAbortedException e) {
      // Should never happen
      throw new IllegalStateException("Unexpceted TransferAbortedException thrown", e);
    }
  }

  /**
   * Transfers bytes from one stream to another
   * 
   * @param input     The input stream to be read
   * @param output    The output stream to be written
   * @param abortCb   The callback to check abort status
   * @param progressCb   The callback to report transfer progress
   * 
   * @return       The number of bytes transferred
   * @throws IOException
   * @throws TransferAbortedException
   */
  public static long transfer(InputStream input, OutputStream output, AbortCallback abortCb, TransferProgressCallback progressCb) throws IOException, TransferAbortedException {
    return transfer(input, output, TRANSFER_EVERYTHING, abortCb, progressCb, DEFAULT_BUFFER_SIZE_BYTES);
  }

  /**
   * Transfers bytes from one stream to another
   * 
   * @param input     The input stream to be read
   * @param output    The output stream to be written
   * @param maxBytesToTransfer The maximum bytes to be transferred; use -1 to transfer all remaining bytes from the input stream
   * @param abortCb   The callback to check abort status
   * @param progressCb   The callback to report transfer progress
   * @param bufferSize   Buffer size (in bytes) to use for data transfers
   * 
   * @return       The number of bytes transferred
   * @throws IOException If an I/O error occurs
   * @throws TransferAbortedException If the transfer operation is aborted
   */
  public static long transfer(InputStream input, OutputStream output, long maxBytesToTransfer, AbortCallback abortCb, TransferProgressCallback progressCb, int bufferSize) throws IOException, TransferAbortedException {
    // -1 is mapped to the TRANSFER_EVERYTHING sentinel, which is never decremented below, so an
    // unlimited transfer runs until EOF. Progress and abort reports turn the sentinel back into
    // -1.
    if (maxBytesToTransfer == -1) {
      maxBytesToTransfer = TRANSFER_EVERYTHING;
    } else if (maxBytesToTransfer < 0) {
      throw new IllegalArgumentException(String.format(Locale.ROOT, "Argument maxBytesToTransfer expected long value greater than or equal to -1; passed: %d", maxBytesToTransfer));
    }

    if (bufferSize < 1) {
      throw new IllegalArgumentException(String.format(Locale.ROOT, "Argument bufferSize expected int value greater than zero; passed: %d", bufferSize));
    }

    // One buffer is reused for every chunk, so the output must not keep a reference to it after
    // write returns.
    byte[] buf = new byte[bufferSize];
    long totalRead = 0;
    int bytesRead = 0;
    while (maxBytesToTransfer > 0) {
      // Abort is polled before each read, so an abort raised between chunks reports zero bytes
      // lost.
      if (abortCb != null && abortCb.abortRequested()) {
        throw new TransferAbortedException(totalRead, maxBytesToTransfer == TRANSFER_EVERYTHING ? -1 : maxBytesToTransfer, 0);
      }
      // The cast cannot overflow because the minimum is at most bufferSize. A limit of 10000 with
      // a 4096 buffer reads at most 4096, 4096 and 1808 bytes.
      bytesRead = input.read(buf, 0, (int)Math.min(maxBytesToTransfer, bufferSize));
      if (bytesRead > 0 ) {
        // Abort is checked again after a read. Bytes already taken from the input but not yet
        // written are reported as lost, so the input is left 'bytesRead' bytes further on than the
        // output.
        if (abortCb != null && abortCb.abortRequested()) {
          // bytes already read but not yet written count as lost in-flight
          throw new TransferAbortedException(totalRead, maxBytesToTransfer == TRANSFER_EVERYTHING ? -1 : maxBytesToTransfer, bytesRead);
        }

        output.write(buf, 0, bytesRead);
        totalRead += bytesRead;
        if (maxBytesToTransfer != TRANSFER_EVERYTHING) {
          maxBytesToTransfer -= bytesRead;
        }
        if (progressCb != null) {
          progressCb.transferProgress(totalRead, maxBytesToTransfer == TRANSFER_EVERYTHING ? -1 : maxBytesToTransfer, bytesRead);
        }
      } else if (bytesRead < 0) {
        break;  // EOF
      } else {
        // Yielding prevents a user-thread spin-wait for data
        Thread.yield();
      }
    }

    return totalRead;
  }

  /**
  * Transfers bytes from one stream to another
  *
  * @param input     The input stream to be read
  * @param output    The output stream to be written
  * @param maxBytesToTransfer The maximum bytes to be transferred; use -1 to transfer all remaining bytes from the input stream
  *
  * @return       The number of bytes transferred
  * @throws IOException If an I/O error occurs
  */
  public static long transfer(InputStream input, OutputStream output, long maxBytesToTransfer) throws IOException {
    try {
      return transfer(input, output, maxBytesToTransfer, null, null, DEFAULT_BUFFER_SIZE_BYTES);
    } catch (TransferAbortedException e) {
      // Should never happen
      throw new IllegalStateException("Unexpceted TransferAbortedException thrown", e);
    }
  }
  //endregion

  //region Read streams
  private static final int DEFAULT_READ_LEN_CHARS = 1024;
  /**
   * The returned count is in chars decoded as UTF-8, not in input bytes.
   */
  public static int readToEnd(InputStream input, StringBuffer output) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(input, UTF8.CHARSET));
    char[] buf = new char[DEFAULT_READ_LEN_CHARS];
    int totalRead = 0;
    int bytesRead;
    while ((bytesRead = reader.read(buf, 0, DEFAULT_READ_LEN_CHARS)) >= 0) {
      output.append(buf, 0, bytesRead);
      totalRead += bytesRead;
    }

    return totalRead;
  }

  public static String readToEnd(InputStream input) throws IOException {
    StringBuffer value = new StringBuffer();
    readToEnd(input, value);
    return value.toString();
  }

  public static List<String> readAllLines(InputStream input) {
    return readAllLines(input, UTF8.CHARSET);
  }

  public static byte[] readAllBytes(InputStream stream)
  {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    int nRead;
    byte[] data = new byte[4096];

    try {

      // Reading stops on EOF and also on a zero-length read. Any exception ends the loop, and the
      // bytes gathered so far are still returned.
      while ((nRead = stream.read(data)) > 0)
       buffer.write(data, 0, nRead);

    } catch (Exception e) {
    }

    return buffer.toByteArray();
  }

  public static List<String> readAllLines(InputStream input, Charset charset) {
    // An IOException while reading ends the list early with the lines read so far. The reader is
    // always closed, which also closes the input. A failure to close is only logged.
    BufferedReader reader = new BufferedReader(new InputStreamReader(input, charset));
    List<String> results = new ArrayList<String>();
    try {
      for(;;) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        results.add(line);
      }
    } catch (IOException e) {
    } finally {
      try {
        reader.close();
      } catch (IOException e) {
        Logging.getDefault().retag("Streams").w("readAllLines", e, "read failed").close();
      }
    }
    return results;
  }
  //endregion

  //region Random Access streams
  /**
   * Creates and returns a {@link RandomAccessStream} for a {@link File}
   * 
   * @param target    The target
   * @return       The random access stream for the target
   * @throws IOException    If the file cannot be opened, or an I/O error occurs
   */
  public static RandomAccessStream wrapRandomAccess(File target) throws IOException {
    // Mode "rw" creates the file when it does not exist.
    return new RandomAccessFileWrapper(new RandomAccessFile(target, "rw"));
  }

  /**
   * Creates and returns a {@link RandomAccessStream} for an existing {@link OutputStream}
   * 
   * @param output    The output stream to be wrapped
   * @return       The random access stream for the target
   * @throws IOException    If an I/O error occurs
   */
  public static RandomAccessStream wrapRandomAccess(OutputStream output) throws IOException {
    // Writes are held in memory until flush, because a plain OutputStream can only append.
    return new RandomAccessOutputStreamWrapper(output);
  }
  //endregion

  //region Exceptions
  /**
   * Thrown when a transfer operation is aborted
   */
  public static class TransferAbortedException extends Exception {
    //region Constants
    private static final long serialVersionUID = 5422504272979681956L;
    //endregion

    //region Properties
    public final long bytesTransferred;
    /**
     * Set to -1 when the transfer had no byte limit.
     */
    public final long bytesRemaining;
    public final int bytesLostInFlight;
    //endregion

    //region Constructors
    public TransferAbortedException(long bytesTransferred, long bytesRemaining, int bytesLostInFlight) {
      this(bytesTransferred, bytesRemaining, bytesLostInFlight, null);
    }

    public TransferAbortedException(long bytesTransferred, long bytesRemaining, int bytesLostInFlight, Throwable cause) {
      super(String.format(Locale.ROOT, "Operation aborted after %d bytes transferred (%d bytes remaining, %d bytes lost in-flight)", bytesTransferred, bytesRemaining, bytesLostInFlight), cause);
      this.bytesTransferred = bytesTransferred;
      this.bytesRemaining = bytesRemaining;
      this.bytesLostInFlight = bytesLostInFlight;
    }
    //endregion
  }
  //endregion

  //region RandomAccessStream implementations
  /**
   * OutputStream-based random access stream implementation
   */
  private static class RandomAccessOutputStreamWrapper extends RandomAccessStream {
    //region Nested types
    private static class Buffer {
      /**
       * Absolute range covered is [from, to). 'timestamp' orders writes so that newer bytes win
       * where ranges overlap.
       */
      public long from;
      public byte[] data;
      public long timestamp;
      public long to;
      public int length;

      public Buffer(long from, byte[] data, int offset, int length) {
        this.from = from;
        // The slice is copied, so the caller may reuse its array after write returns.
        this.data = Arrays.copyOfRange(data, offset, offset + length);
        this.length = length;
        this.to = this.from + (long)this.length;
      }

      public Buffer() {
        this.data = null;
        this.from = 0;
        this.to = 0;
        this.length = 0;
      }
    }
    //endregion

    //region Fields
    private OutputStream stream;
    private long position;
    private long length;
    private long timestamp;
    /**
     * Count of bytes already written to the underlying stream. Every pending buffer is written at
     * or after this offset.
     */
    private long bottom;
    private ArrayList<Buffer> buffers;
    //endregion

    //region Constructors
    public RandomAccessOutputStreamWrapper(OutputStream stream) {
      this.stream = stream;
      this.buffers = new ArrayList<Buffer>();
      this.bottom = 0;
    }
    //endregion

    //region Lifecycle
    @Override
    public void close() throws IOException {
      if (this.stream != null) {
        try {
          try {
            this.flush(true);
          } finally {
            this.stream.close();
          }
        } finally {
          // The stream is cleared even when flush or close throws, so a second close does nothing.
          this.stream = null;
        }
      }
    }
    //endregion

    //region IO overrides
    @Override
    public long length() throws IOException {
      return this.length;
    }

    @Override
    public void setLength(long value) throws IOException {
      // Only the reported length changes; no buffered data is dropped or padded.
      this.length = value;
    }

    @Override
    public long getFilePointer() throws IOException {
      return this.position;
    }

    @Override
    public long seek(long pos, int origin) throws IOException {
      switch(origin) {
        case 0: // from start
          this.position = pos;
          break;
        case 1: // from current position
          this.position += pos;
          break;
        case 2: // from end
          this.position = length + pos;
          break;
        default:
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid seek origin: %d", origin));
      }

      // Seeking before the start is clamped to 0 instead of failing.
      if (this.position < 0) {
        this.position = 0;
      }

      return this.position;
    }

    @Override
    public void write(byte[] data, int off, int length) throws IOException {
      Buffer buffer = new Buffer(this.position, data, off, length);
      buffer.timestamp = ++this.timestamp;
      buffers.add(buffer);
      this.position += length;

      // Merges overlapping ranges pairwise until none overlap. Touching ranges such as [0,4) and
      // [4,8) stay separate.
      for(int i = 0; i < buffers.size(); ++i) {
        buffer = buffers.get(i);
        Buffer coalesced = null;
        int j;
        for(j = i + 1; j < buffers.size(); ++j) {
          final Buffer next = buffers.get(j);
          // True when the two ranges share at least one byte, whichever one starts first.
          if ((buffer.from <= next.from && buffer.to > next.from) || (buffer.from < next.to && buffer.to > next.to) || (buffer.from >= next.from && buffer.to <= next.to) || (buffer.from <= next.from && buffer.to >= next.to)) {
            coalesced = new Buffer();
            coalesced.from = Math.min(buffer.from, next.from);
            coalesced.to = Math.max(buffer.to, next.to);
            // The merged range must fit in an int because it is held in one array.
            coalesced.length = (int)(coalesced.to - coalesced.from);
            coalesced.data = new byte[coalesced.length];
            // The older buffer is copied first and the newer one over it. [0,4) written first and
            // [2,6) written later merge into [0,6), with bytes 2 to 5 taken from the later write.
            Buffer first = buffer.timestamp < next.timestamp ? buffer : next;
            Buffer second = buffer.timestamp > next.timestamp ? buffer : next;

            Bits.copyBytes(coalesced.data, (int)(first.from - coalesced.from), first.data, 0, first.length);
            Bits.copyBytes(coalesced.data, (int)(second.from - coalesced.from), second.data, 0, second.length);

            coalesced.timestamp = Math.max(first.timestamp, second.timestamp);

            break;
          }
        }

        if (coalesced != null) {
          buffer = coalesced;
          // Index j is removed before i is replaced. Since j > i, slot i is unaffected. Stepping i
          // back rescans the merged buffer, because it may now overlap others.
          buffers.remove(j);
          buffers.set(i, buffer);
          --i;
        }
      }
      Collections.sort(buffers, new Comparator<Buffer>() {
        @Override
        public int compare(Buffer a, Buffer b) {
          return a.from < b.from ? -1 : (a.from > b.from ? 1 : 0);
        }
      });
      // The length only grows here, up to the largest buffered end offset.
      for (Buffer b: buffers) {
        this.length = Math.max(this.length, b.to);
      }
    }

    @Override
    public int read(byte[] data, int off, int length) throws IOException {
      int bytesRead = 0;
      int buffer;

      // Finds the first buffer that ends after the current position.
      for(buffer = 0; buffer < this.buffers.size(); ++buffer) {
        final Buffer buf = this.buffers.get(buffer);
        if (this.position < buf.to) {
          break;
        }
      }

      while (bytesRead < length && buffer < this.buffers.size()) {
        final Buffer buf = this.buffers.get(buffer++);
        int bytesToRead = Math.min(length - bytesRead, (int)(buf.to - this.position));
        if (bytesToRead > 0 && this.position >= buf.from) {
          Bits.copyBytes(data, off + bytesRead, buf.data, (int)(this.position - buf.from), bytesToRead);
          bytesRead += bytesToRead;
          this.position += bytesToRead;
        } else {
          break;
        }
      }

      // Returns -1 whenever nothing was copied, including a request for zero bytes.
      return bytesRead > 0 ? bytesRead : -1;
    }

    @Override
    public void flush(boolean writeAll) throws IOException {
      byte[] zeros = null;
      while (!this.buffers.isEmpty()) {
        final Buffer buffer = this.buffers.get(0);
        // A gap before the first pending buffer is zero-filled only when writeAll is set.
        // Otherwise flushing stops there and the buffers are kept. A 2500-byte gap is written as
        // 1024, 1024 and 452 zeros.
        while (buffer.from > this.bottom) {
          if (writeAll) {
            if (zeros == null) {
              zeros = new byte[1024];
            }
            int numBytes = (int)(Math.min(buffer.from - bottom, zeros.length));
            this.stream.write(zeros, 0, numBytes);
            this.bottom += numBytes;
          } else {
            return;
          }
        }
        // Buffers are written in list order, each after the previous one.
        this.stream.write(buffer.data, 0, buffer.length);
        this.buffers.remove(0);
        this.bottom += (long)buffer.length;
      }
    }

    @Override
    public boolean readable() {
      return true;
    }

    @Override
    public boolean writable() {
      return true;
    }
    //endregion
  }

  private static class RandomAccessFileWrapper extends RandomAccessStream {
    //region Fields
    private RandomAccessFile file;
    //endregion

    //region Constructors
    public RandomAccessFileWrapper(RandomAccessFile file) {
      this.file = file;
    }
    //endregion

    //region Lifecycle
    @Override
    public void close() throws IOException {
      this.file.close();
    }
    //endregion

    //region IO overrides
    @Override
    public long length() throws IOException {
      return this.file.length();
    }

    @Override
    public void setLength(long value) throws IOException {
      this.file.setLength(value);
    }

    @Override
    public long getFilePointer() throws IOException {
      return this.file.getFilePointer();
    }

    @Override
    public long seek(long pos, int origin) throws IOException {
      switch(origin) {
        case 0: // from start
          this.file.seek(pos);
          break;
        case 1: // from current position
          // RandomAccessFile.seek throws IOException for a negative offset, so relative and end
          // seeks are not clamped as in the stream wrapper.
          this.file.seek(this.file.getFilePointer() + pos);
          break;
        case 2: // from end
          this.file.seek(this.file.length() + pos);
          break;
        default:
          throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid seek origin: %d", origin));
      }

      return this.file.getFilePointer();
    }

    @Override
    public void write(byte[] data, int off, int length) throws IOException {
      this.file.write(data, off, length);
    }

    @Override
    public int read(byte[] data, int off, int length) throws IOException {
      return this.file.read(data, off, length);
    }

    @Override
    public void flush(boolean writeAll) throws IOException {
      // nop
    }

    @Override
    public boolean readable() {
      return true;
    }

    @Override
    public boolean writable() {
      return true;
    }
    //endregion
  }
  //endregion

  //region Callback interfaces
  /**
   * Represents a callback that reports transfer progress to clients
   */
  public interface TransferProgressCallback {
    //region APIs
    void transferProgress(long bytesTransferred, long bytesRemaining, int bytesLostInFlight);
    //endregion
  }

  /**
   * Represents a callback that lets clients abort transfers
   */
  public interface AbortCallback {
    //region APIs
    /**
     * Called by the transfer method to download any pending data it will call
     * this cb. If this cb returns true it will terminate the transfer process
     * and throw an exception.
     * 
     * @return true if the transfer should be cancelled, false if no.
     */
    boolean abortRequested();
    //endregion
  }
  //endregion
}
