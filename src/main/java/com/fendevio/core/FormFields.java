/*
 * Defines a read-only lookup of submitted form fields by name, with string values returned
 * directly and uploads returned as FileField holders; implementations supply the three abstract
 * lookups.
 */
package com.fendevio.core;

public abstract class FormFields
	{
	public abstract boolean hasField(String name);

	public abstract String getField(String name, String defValue);

	public abstract FileField getFileField(String name);

	/**
	 * Shortcut that passes null as the default value.
	 */
	public String getField(String name)
		{
		return getField(name, null);
		}

	public static class FileField
		{
		public final String name;
		public final String fileName;
		public final String contentType;
		public final java.io.InputStream inputStream;

		public FileField(String name, String fileName, String contentType, java.io.InputStream inputStream)
			{
			this.name = name;
			this.fileName = fileName;
			this.contentType = contentType;
			this.inputStream = inputStream;
			}

		/**
		 * Decodes with the platform default charset and stops at the first read value below 1,
		 * that is at end of stream or at a zero character; closing the reader also closes
		 * inputStream.
		 */
		public static void readToEnd(StringBuffer out, java.io.InputStream inputStream) throws java.io.IOException
			{
			java.io.BufferedReader rdr = new java.io.BufferedReader(new java.io.InputStreamReader(inputStream));
			try
			{
			while (true)
				{
				int c = rdr.read();
				if (c < 1)
					{
					break;
					}
				out.append((char) c);
				}
			}
			finally
			{
			rdr.close();
			}
			}
		}
	}
