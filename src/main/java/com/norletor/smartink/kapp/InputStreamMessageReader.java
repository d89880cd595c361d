package com.norletor.smartink.kapp;

import com.fendevio.protocol.Message;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads framed Message objects from an InputStream through a 1024-byte buffer. Unread bytes always
 * lie between index and size, and every public method is synchronized so the two stay consistent.
 */
public class InputStreamMessageReader
{
	/** Minimum number of unread bytes before a message is parsed without refilling */
	private static final int MIN_SIZE = 12;

	private static final int BUFFER_SIZE = 1024;

	private final InputStream in;
	private byte[] buffer = new byte[BUFFER_SIZE];
	private int index = 0;
	private int size = 0;
	
	
	public InputStreamMessageReader(InputStream in)
	{
		if (in == null) {
			throw new NullPointerException("in cannot be null");
		}
		
		this.in = in;
	}
	

	/**
	 * Fills the buffer with more data from the InputStream
	 * 
	 * @return true if data is available in the buffer, false if we reached EOF
	 */
	private synchronized boolean fillBuffer()
	{
		// create a new empty buffer and copy any unread contents from the old
		// buffer to the new one
		byte[] tmpBuf = new byte[BUFFER_SIZE];
		// Unread bytes move to the start of a fresh buffer. For example, index 1000 and size 1024
		// leave 24 bytes at positions 0 to 23, with size 24 and index 0.
		System.arraycopy(buffer, index, tmpBuf, 0, size - index);
		size -= index;
		index = 0;
		buffer = tmpBuf;

		// A single read blocks until some bytes or EOF arrive. It returns false at EOF.
		if (size < BUFFER_SIZE) {
			int bytesRead;

			try {
				bytesRead = in.read(buffer, size, buffer.length - size);
			} catch (IOException ex) {
				// The IOException is rethrown unchecked, so pull() and isEmpty() declare no
				// checked exception.
				throw new RuntimeException(ex);
			}

			if (bytesRead == -1) {
				return false;
			}

			size += bytesRead;
		}

		return true;
	}


	public synchronized Message pull()
	{
		// Skip zero padding bytes before the next message
		while (index < size && buffer[index] == 0) {
			index++;
		}

		// Call for more data if we run out of raw bytes
		if (size - index < MIN_SIZE) {
			// At EOF, any bytes that remain are still parsed below. The method returns null only
			// when nothing is left.
			if (!fillBuffer()) {
				// If there is nothing left, we are done
				if (index == size) {
					return null;
				}
			}
		}
		
		// Create a message from bytes in the buffer
		Message msg = Message.createWithContentsOfBuffer(buffer, index, size - index);

		// Maybe there wasn't enough space for a message header?
		while (msg == null) {
			if (size - index >= BUFFER_SIZE) {
				throw new RuntimeException("message does not fit in the read buffer");
			}
			if (!fillBuffer()) {
				return null;
			}
			msg = Message.createWithContentsOfBuffer(buffer, index, size - index);
		}

		// update index so we know where the next message will be found
		index += msg.length;

		return msg;
	}


	/**
	 * Check if any messages are currently available from the input stream.
	 * 
	 * Ideally this would be non-blocking, but frustratingly the InputStream
	 * class isn't super nice in that regard.
	 * 
	 * @return true if the input stream has no current data to offer
	 */
	public synchronized boolean isEmpty()
	{
		// if the index is in the middle of the current buffer, we have unread
		// data
		if (index < size) {
			// Unread bytes answer without touching the stream. Otherwise the refill below blocks
			// until some data or EOF arrives.
			return false;
		}

		// call fillBuffer() to get more data, but fail if we receive no data
		return !fillBuffer() && index == size;
	}
}
