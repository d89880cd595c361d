/*
 * Waits for a child process to exit within one time budget, while a second thread drains its
 * standard output into a buffer. It then reports whether the process exited, its exit code and the
 * text read so far. Running out of time does not stop the process.
 */
package com.fendevio.core;

public class Processes
{
	public static ProcessJoinResult join( Process process, int timeoutMillis )
	{
		ReadToEndThread r = new ReadToEndThread( process );
		Thread t1 = new Thread( r );
		t1.start();

		WaitForThread w = new WaitForThread( process );
		Thread t2 = new Thread( w );
		t2.start();
		
		long start = System.currentTimeMillis();
		boolean interrupted = false;
		
		try
		{
			// The wait for exit may use the whole budget before the reader is considered.
			t2.join( timeoutMillis );
		}
		catch( InterruptedException e )
		{
			interrupted = true;
		}
		
		// remaining is what is left of the single overall timeout.
		long remaining = timeoutMillis - ( System.currentTimeMillis() - start );
		
		// When the exit wait used up the budget, remaining is zero or less and the reader is
		// neither joined nor interrupted.
		if( remaining > 0 )
		{
			// After an exit, the reader gets at most 100 ms more to collect the tail of the
			// output. Example: a timeout of 5000 with exit at 1200 ms leaves 3800 ms, which is
			// capped to 100.
			long limit = w.exited() ? Math.min( 100, remaining ) : remaining;

			try
			{
				t1.join( limit );
				if( t1.isAlive() )
				{
					t1.interrupt();
				}
			}
			catch( Exception e )
			{
				// ignore
			}
		}
		
		if( interrupted )
		{
			// Puts back the interrupt that join consumed, so callers still see it.
			Thread.currentThread().interrupt();
		}
		
		boolean exited = w.exited();
		// exitcode is 0 when the process has not exited, so check exited before relying on it.
		return new ProcessJoinResult( exited, exited ? w.status() : 0, r.result() );
	}

	public static class ProcessJoinResult
	{
		public final boolean exited;
		public final int exitcode;
		public final String output;

		public ProcessJoinResult( boolean exited, int exitcode, String output )
		{
			this.exited = exited;
			this.exitcode = exitcode;
			this.output = output;
		}
	}

	public static class ReadToEndThread implements Runnable
	{
		private Process m_process;
		private StringBuffer m_buffer;
	
		public ReadToEndThread( Process process )
		{
			m_process = process;
			m_buffer = new StringBuffer();
		}

		@Override
		public void run()
		{
			try
			{
				Streams.readToEnd( m_process.getInputStream(), m_buffer );
			}
			catch( Exception e )
			{
				// Ignore the error.
			}
		}
	
		public String result()
		{
			// StringBuffer is synchronized, so this gives a consistent snapshot even while the
			// reader thread is still appending.
			return m_buffer.toString();
		}
	}

	private static class WaitForThread implements Runnable
	{
		private Process m_process;
		private volatile boolean m_exited;
		private int m_status;
	
		public WaitForThread( Process process )
		{
			m_process = process;
			m_exited = false;
			m_status = 0;
		}

		@Override
		public void run()
		{
			try
			{
				m_status = m_process.waitFor();
				// m_status is written before the volatile m_exited, so a caller that sees exited()
				// true also sees the status.
				m_exited = true;
			}
			catch( InterruptedException e )
			{
				// Ignored.
			}
		}
	
		public boolean exited()
		{
			return m_exited;
		}

		public int status()
		{
			return m_status;
		}
	}
}
