/*
 * Builds PrintStream objects for logging: a tee that copies each write to several streams, a
 * "clamshell" that keeps a file open only while it is being written to, and a lookup that turns a
 * name such as "stderr", "default" or a path into a stream. Both custom streams extend
 * PrintStreamBase. PrintStreamBase routes its print, println, format, printf and append overloads
 * into UTF-8 bytes, which it hands to write(byte[],int,int), the method each subclass supplies. A
 * static default stream is set through setDefault and shared by open and close under the class
 * lock.
 */
package com.fendevio.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PrintStreams {
	/**
	 * Returned by open for "default" or a true-looking name, and skipped by close; null until
	 * setDefault is called.
	 */
	private static PrintStream defaultPrintStream;

	/**
	 * Uses the line ending in PrintStreamBase.EOL, and the given array itself is kept as the tee's
	 * target list.
	 */
	public static PrintStream tee( PrintStream...streams )
	{
		return new PrintStreamTee( PrintStreamBase.EOL, streams );
	}

	public static PrintStream[] getTeedStreams( PrintStream stream )
	{
		// Hands back the tee's own array, so changing its entries changes where later writes go.
		// Returns null for any other stream and for a tee that has been closed.
		return stream instanceof PrintStreamTee ? ( ( PrintStreamTee )stream ).streams : null;
	}
	
	public static File getClamshelledFile( PrintStream stream )
	{
		// Null for any non-clamshell stream, and also for a clamshell after close, because close
		// clears its file.
		return stream instanceof PrintStreamClamshell ? ( ( PrintStreamClamshell )stream ).file : null;
	}
	
	public static PrintStream tee( byte[] eol, PrintStream...streams )
	{
		return new PrintStreamTee( eol, streams );
	}

	public static PrintStream clamshell( File file )
	{
		// With the default keep-alive of 800 ms, the file is closed once roughly that long passes
		// without a write.
		return new PrintStreamClamshell( PrintStreamBase.EOL, PrintStreamClamshell.DEFAULT_KEEPALIVE_MILLISECONDS, file );
	}
	
	public static PrintStream clamshell( byte[] eol, long keepAliveMillis, File file )
	{
		return new PrintStreamClamshell( eol, keepAliveMillis, file );
	}
	
	/**
	 * Returns the previous default so a caller can restore it later.
	 */
	public static synchronized PrintStream setDefault( PrintStream stream )
	{
		PrintStream old = defaultPrintStream;
		defaultPrintStream = stream;
		return old;
	}

	public static synchronized PrintStream open( String nameOfPrintStreamOrFile )
	{
		return open( nameOfPrintStreamOrFile, false );
	}
	
	public static synchronized PrintStream open( String nameOfPrintStreamOrFile, boolean clam )
	{
		// Names are tested in this order, so a name matched by an earlier test never reaches a
		// later one. Blank names and names that Booleans.parseExactlyFalse accepts mean "no
		// output".
		if( Strings.isNullOrWhiteSpace( nameOfPrintStreamOrFile ) || Booleans.parseExactlyFalse( nameOfPrintStreamOrFile ) )
		{
			return null;
		}
		else if( StringComparer.InvariantCultureIgnoreCase.compare( "stderr", nameOfPrintStreamOrFile ) == 0 )
		{
			return System.err;
		}
		else if( StringComparer.InvariantCultureIgnoreCase.compare( "stdout", nameOfPrintStreamOrFile ) == 0 )
		{
			return System.out;
		}
		else if( StringComparer.InvariantCultureIgnoreCase.compare( "default", nameOfPrintStreamOrFile ) == 0 || Booleans.parseExactlyTrue( nameOfPrintStreamOrFile ) )
		{
			// Can return null when setDefault has never been called.
			return defaultPrintStream;
		}
		else if( StringComparer.InvariantCultureIgnoreCase.compare( "null", nameOfPrintStreamOrFile ) == 0 )
		{
			// Each call builds a new stream.
			return new PrintStream( new NullSinkOutputStream() );
		}
		else
		{
			try
			{
				// Any other name is a file path, canonicalized and opened for appending. With clam
				// set, a clamshell opens the file on demand instead. A failure to open gives null
				// rather than an exception.
				return clam ? clamshell( Filesystems.canonicalize( nameOfPrintStreamOrFile ) ) : open( new FileOutputStream( Filesystems.canonicalize( nameOfPrintStreamOrFile ), true ) );
			}
			catch( IOException e )
			{
				return null;
			}
		}
	}

	public static synchronized PrintStream open( OutputStream stream )
	{
		try
		{
			// Auto-flush is on, and the charset name comes from UTF8.CHARSET. The checked
			// exception for an unknown charset name becomes a null result.
			return new PrintStream( stream, true, UTF8.CHARSET.name() );
		}
		catch( UnsupportedEncodingException e )
		{
			return null;
		}
	}

	public static synchronized void close( PrintStream stream )
	{
		// System.err, System.out and the current default stay open, because other code may still
		// write to them.
		if( stream != null && stream != System.err && stream != System.out && stream != defaultPrintStream )
		{
			// Taking the stream's monitor first waits out any tee write in progress, since the tee
			// holds the same monitor while it writes.
			synchronized( stream )
			{
				stream.close();
			}
		}
	}

	public static interface PrintStreamExceptions
	{
		public IOException checkException();
		public void setException( IOException exception );
	}
	
	private static class PrintStreamBase extends PrintStream
	{
		public static final byte[] LF = new byte[] { 0xa };																	// UNIX
		public static final byte[] CRLF = new byte[] { 0xd, 0xa };															// Windows
		/**
		 * Read when each stream is built, so reassigning it affects only streams made later. A
		 * host whose os.name contains "Windows" gets CRLF; every other host gets LF.
		 */
		public static byte[] EOL = System.getProperty("os.name").indexOf("Windows") >= 0 ? PrintStreamBase.CRLF : PrintStreamBase.LF;

		/**
		 * Replaces PrintStream's own error flag: non-null means an error was recorded, and it
		 * holds the cause when one is known.
		 */
		private IOException errorFlag;
		private byte[] eol;

		protected PrintStreamBase( byte[] eol )
		{
			// The superclass gets a NullSinkOutputStream. Text reaches a real destination only
			// through a subclass's write(byte[],int,int).
			super( new NullSinkOutputStream() );
			this.eol = eol;
		}
		
		@Override
		public void close()
		{
			// PrintStreamTee and PrintStreamClamshell override this method and the write and flush
			// below it, and all output ends in their write.
			throw new UnsupportedOperationException();
		}

		@Override
		public void write( byte[] bytes, int offset, int length )
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void flush()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public PrintStream append( char ch )
		{
			print( ch );
			return this;
		}

		@Override
		public PrintStream append( CharSequence seq )
		{
			print( seq );
			return this;
		}
		
		@Override
		public PrintStream append( CharSequence seq, int start, int end )
		{
			// The start..end subrange is copied out with StringBuffer.append, which throws
			// IndexOutOfBoundsException for a bad range.
			print( new StringBuffer().append( seq, start, end ).toString() );
			return this;
		}
		
		@Override
		public boolean checkError()
		{
			// Unlike PrintStream.checkError, this does not flush first; it only reports whether
			// errorFlag is set.
			return errorFlag != null;
		}

		@Override
		protected void clearError()
		{
			errorFlag = null;
		}

		@Override
		public void setError()
		{
			// Records an IOException with no message, so checkException still shows an error when
			// no cause was given.
			errorFlag = new IOException();
		}

		public IOException checkException()
		{
			return errorFlag;
		}

		public void setException( IOException exception )
		{
			errorFlag = exception;
		}
		
		@Override
		public PrintStream format( Locale locale, String format, Object...args )
		{
			print( String.format( locale, format, args ) );
			return this;
		}
		
		@Override
		public PrintStream format( String format, Object...args )
		{
			// Uses Locale.ROOT rather than the default locale, so numbers format the same on every
			// host; printf without a locale does the same.
			print( String.format( Locale.ROOT, format, args ) );
			return this;
		}
		
		@Override
		public void print( boolean b )
		{
			print( b ? "true" : "false" );
		}
		
		@Override
		public void print( char c )
		{
			// Formatting with %c turns the char into a one-character String, which print then
			// encodes as UTF-8.
			format( "%c", c );
		}

		@Override
		public void print( char[] s )
		{
			print( new StringBuffer().append( s ).toString() );
		}

		@Override
		public void print( double d )
		{
			// The text for floating values comes from Numbers.toString, not from String.valueOf.
			print( Numbers.toString( d ) );
		}

		@Override
		public void print( float f )
		{
			print( Numbers.toString( f ) );
		}

		@Override
		public void print( int i )
		{
			format( "%d", i );
		}
		
		@Override
		public void print( long l )
		{
			format( "%d", l );
		}

		@Override
		public void print( Object obj )
		{
			print( obj == null ? "null" : obj.toString() );
		}
		
		@Override
		public void print( String s )
		{
			// Every print overload ends here. The whole text is encoded once and written in a
			// single call, so a tee or clamshell receives it as one block.
			byte[] bytes = UTF8.encode( s );
			write( bytes, 0, bytes.length );
		}

		@Override
		public PrintStream printf( Locale locale, String format, Object...args )
		{
			print( String.format( locale, format, args ) );
			return this;
		}
		
		@Override
		public PrintStream printf( String format, Object...args )
		{
			print( String.format( Locale.ROOT, format, args ) );
			return this;
		}
	
		@Override
		public void println()
		{
			// Writes the eol bytes given at construction, not the system line.separator.
			write( eol, 0, eol.length );
		}
	
		@Override
		public void println( boolean b )
		{
			print( b );
			println();
		}
	
		@Override
		public void println( char c )
		{
			print( c );
			println();
		}
	
		@Override
		public void println( char[] s )
		{
			print( s );
			println();
		}
	
		@Override
		public void println( double d )
		{
			print( d );
			println();
		}
	
		@Override
		public void println( float f )
		{
			print( f );
			println();
		}
	
		@Override
		public void println( int i )
		{
			print( i );
			println();
		}
	
		@Override
		public void println( long l )
		{
			print( l );
			println();
		}
	
		@Override
		public void println( Object obj )
		{
			print( obj );
			println();
		}
	
		@Override
		public void println( String s )
		{
			print( s );
			println();
		}
	
		@Override
		public void write( int b )
		{
			byte[] bytes = new byte[] { Bits.U8( b ) };
			write( bytes, 0, bytes.length );
		}
	}
	
	private static class PrintStreamTee extends PrintStreamBase implements PrintStreamExceptions
	{
		/**
		 * Set to null by close, which turns later writes and flushes into no-ops.
		 */
		private PrintStream[] streams;
	
		public PrintStreamTee( byte[] eol, PrintStream[] streams )
		{
			super( eol );
			this.streams = streams;
		}
		
		@Override
		public void close()
		{
			// Only drops the array: the teed streams stay open and remain the caller's to close.
			streams = null;
		}

		@Override
		public void write( byte[] bytes, int offset, int length )
		{
			if( streams != null )
			{
				for( PrintStream stream : streams )
				{
					// Targets are written in array order, each while its monitor is held, which
					// matches the lock that close(PrintStream) takes.
					synchronized( stream )
					{
						stream.write( bytes, offset, length );
					}
				}
			}
		}

		@Override
		public void flush()
		{
			if( streams != null )
			{
				for( PrintStream stream : streams )
				{
					synchronized( stream )
					{
						stream.flush();
					}
				}
			}
		}
	}

	/**
	 * Appends to a file that it opens when needed and closes after keepAlive ms without a write,
	 * so the file is not held open between bursts of output.
	 */
	private static class PrintStreamClamshell extends PrintStreamBase implements Runnable
	{
		public static final long DEFAULT_KEEPALIVE_MILLISECONDS = 800;
		
		private File file;
		private FileOutputStream stream;
		private ScheduledThreadPoolExecutor pool;
		private ScheduledFuture<?> future;
		private long keepAlive;
		/**
		 * Time of the last write in epoch milliseconds; 0 means the file is closed, and run skips
		 * that case.
		 */
		private long touched;
		
		public PrintStreamClamshell( byte[] eol, long keepAliveMillis, File file )
		{
			super( eol );
			this.file = file;
			this.keepAlive = keepAliveMillis;
			// Opens the file at once and starts the idle check.
			touch();
		}
		
		private synchronized void touch()
		{
			// After close the file is null, so each later write only records a "Stream is closed"
			// IOException.
			if( file == null )
			{
				setException( new IOException( "Stream is closed" ) );
			}
			else if( stream == null )
			{
				try
				{
					stream = new FileOutputStream( Filesystems.canonicalize( file ), true );
					touched = System.currentTimeMillis();
				}
				catch( IOException e )
				{
					setException( e );
				}

				// The scheduler is made once, on the first open attempt even if that attempt
				// fails. It keeps running through later closes and reopens until close.
				if( pool == null )
				{
					pool = new ScheduledThreadPoolExecutor( 1 );
					// The first check runs after keepAlive ms, then again max(keepAlive/2, 100) ms
					// after each run ends. With 800 that is 800 ms, then every 400 ms; a keepAlive
					// of 150 gives 150 ms, then 100 ms.
					future = pool.scheduleWithFixedDelay( this, keepAlive, Math.max( keepAlive / 2, 100 ), TimeUnit.MILLISECONDS );
				}
			}
			else
			{
				touched = System.currentTimeMillis();
			}
		}

		private synchronized void untouch()
		{
			if( stream != null )
			{
				try
				{
					stream.close();
				}
				catch( IOException e )
				{
					setException( e );
				}
				finally
				{
					stream = null;
				}
			}

			// Zero tells run there is no open file to close.
			touched = 0;
		}
		
		@Override
		public void close()
		{
			untouch();
			// With file cleared, touch refuses to reopen.
			file = null;
			if( future != null )
			{
				future.cancel( false );
				future = null;
			}
			if( pool != null )
			{
				// shutdownNow stops the scheduler's worker thread.
				pool.shutdownNow();
				pool = null;
			}
		}
		
		@Override
		public synchronized void write( byte[] bytes, int offset, int length )
		{
			// Reopens the file if the idle check closed it; otherwise this refreshes the
			// last-write time.
			touch();
			if( stream != null )
			{
				try
				{
					stream.write( bytes, offset, length );
				}
				catch( IOException e )
				{
					// On a failed write the file is closed, so the next write opens it again.
					untouch();
					setException( e );
				}
			}
		}
		
		@Override
		public void flush()
		{
			// Flushing closes the FileOutputStream; the next write reopens the file.
			untouch();
		}

		@Override
		public void run()
		{
			if( touched > 0 )
			{
				long delta = System.currentTimeMillis() - touched;
				// Closes the file once more than keepAlive ms have passed since the last write, or
				// when the clock has moved back by more than keepAlive. Example: keepAlive 800,
				// last write at 10000, run at 10900 gives delta 900, so the file is closed.
				if( delta < -keepAlive || delta > keepAlive )
				{
					untouch();
				}
			}
		}
	}
}
