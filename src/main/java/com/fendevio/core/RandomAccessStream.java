/*
 * Abstract seekable byte stream: subclasses supply close, flush, position, length and ranged read
 * and write. The whole-array overloads delegate to the ranged ones, and flush() requests a durable
 * flush. seek takes one of the SEEK_ORIGIN constants as whence.
 */
package com.fendevio.core;

import java.io.IOException;

public abstract class RandomAccessStream {

	/**
	 * whence values for seek: offsets count from the start, the current position or the end.
	 */
	public static final int SEEK_ORIGIN_FILE_BEGINNING = 0;
	public static final int SEEK_ORIGIN_CURRENT_POSITION = 1;
	public static final int SEEK_ORIGIN_FILE_END = 2;

	protected RandomAccessStream() {
	}

	public abstract void close() throws IOException;

	public abstract void flush(boolean durable) throws IOException;

	public void flush()
		throws IOException
	{
		flush(true);
	}

	public abstract long getFilePointer() throws IOException;

	public abstract boolean writable();

	public void write(byte[] source)
		throws IOException
	{
		write(source, 0, source.length);
	}

	public abstract void write(byte[] source, int offset, int length)
		throws IOException;

	public abstract boolean readable();

	public int read(byte[] destination)
		throws IOException
	{
		return read(destination, 0, destination.length);
	}

	public abstract int read(byte[] destination, int offset, int length)
		throws IOException;

	public abstract long length() throws IOException;

	public abstract void setLength(long length) throws IOException;

	public abstract long seek(long offset, int whence) throws IOException;

}
