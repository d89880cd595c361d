/*
 * Collects named form fields, plain strings and uploaded files, for a form sent with either
 * multipart/form-data or application/x-www-form-urlencoded encoding. The encoding is fixed at
 * construction and decides whether file fields are accepted: both the file overload of add and
 * with(Variable) refuse a FileVariable on a URL-encoded form. Fields are kept in insertion order
 * in one list, and clear releases each field, closing file streams, before emptying it.
 */
package com.fendevio.core;

public class FormData
	{
	public static final String MULTIPART = "multipart/form-data";
	public static final String URLENCODED = "application/x-www-form-urlencoded";
	private final String m_enc;
	/**
	 * Keeps insertion order; nothing checks for duplicate names, so the same name may appear more
	 * than once.
	 */
	private java.util.ArrayList<Variable> m_vars;

	public static abstract class Variable
		{
		private java.lang.String m_name;

		protected Variable(java.lang.String n)
			{
			if (com.fendevio.core.Strings.isNullOrWhiteSpace(n))
				{
				throw new java.lang.IllegalArgumentException(java.lang.String.format(java.util.Locale.ROOT, "Argument n [%s] must contain at least one non-whitespace character.", n == null ? "null" : "\"" + n + "\""));
				}
			this.m_name = n;
			}

		public java.lang.String name()
			{
			return this.m_name;
			}

		/**
		 * Sets the name to null, after which name() returns null; subclasses extend this to drop
		 * their own data.
		 */
		public void clear()
			{
			this.m_name = null;
			}
		}

	public static class FileVariable extends Variable
		{
		private java.lang.String m_fileName;
		private java.lang.String m_mimeType;
		private java.io.InputStream m_data;

		public FileVariable(java.lang.String n, java.lang.String fn, java.lang.String mt, java.io.InputStream d)
			{
			super(n);
			if (com.fendevio.core.Strings.isNullOrWhiteSpace(fn))
				{
				throw new java.lang.IllegalArgumentException(java.lang.String.format(java.util.Locale.ROOT, "Argument fn [%s] must contain at least one non-whitespace character.", fn == null ? "null" : "\"" + fn + "\""));
				}
			if (com.fendevio.core.Strings.isNullOrWhiteSpace(mt))
				{
				throw new java.lang.IllegalArgumentException(java.lang.String.format(java.util.Locale.ROOT, "Argument mt [%s] must contain at least one non-whitespace character.", mt == null ? "null" : "\"" + mt + "\""));
				}
			if (d == null)
				{
				throw new java.lang.NullPointerException("Argument d must not be null");
				}
			this.m_fileName = fn;
			this.m_mimeType = mt;
			this.m_data = d;
			}

		public java.lang.String fileName()
			{
			return this.m_fileName;
			}

		public java.lang.String mimeType()
			{
			return this.m_mimeType;
			}

		public java.io.InputStream data()
			{
			return this.m_data;
			}

		/**
		 * Nulls the stream in finally even if closing throws; a close failure is only logged under
		 * the tag FormData.FileVariable, never rethrown.
		 */
		@Override
		public void clear()
			{
			super.clear();
			if (this.m_data != null)
				{
				try
					{
					this.m_data.close();
					} catch (Exception ex)
					{
					com.fendevio.core.Logging.getDefault().retag("FormData.FileVariable").w("clear", ex, "failed to clear form data").close();
					} finally
					{
					this.m_data = null;
					}
				}
			this.m_fileName = null;
			this.m_mimeType = null;
			}
		}

	public static class StringVariable extends Variable
		{
		private java.lang.String m_data;

		public StringVariable(java.lang.String n, java.lang.String d)
			{
			super(n);
			// A null value is stored as the empty string, so data() is non-null until clear.
			this.m_data = d == null ? "" : d;
			}

		public java.lang.String data()
			{
			return this.m_data;
			}

		@Override
		public void clear()
			{
			super.clear();
			this.m_data = null;
			}
		}

	public FormData()
		{
		this(MULTIPART);
		}

	public FormData(java.lang.String enc)
		{
		// Only the two constants are accepted, compared exactly with equals, so a different letter
		// case or an added parameter is rejected.
		if (!(MULTIPART.equals(enc) || URLENCODED.equals(enc)))
			{
			throw new java.lang.IllegalArgumentException(java.lang.String.format(java.util.Locale.ROOT, "Invalid form encoding type \"%s\"", com.fendevio.core.Strings.isNullOrWhiteSpace(enc) ? "" : enc));
			}
		this.m_enc = enc;
		this.m_vars = new java.util.ArrayList<Variable>();
		}

	public java.lang.String encoding()
		{
		return this.m_enc;
		}

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public java.util.ArrayList<Variable> vars()
		{
		return this.m_vars;
		}

	public StringVariable add(java.lang.String name, java.lang.String data)
		{
		StringVariable v = new StringVariable(name, data);
		this.m_vars.add(v);
		return v;
		}

	public FileVariable add(java.lang.String name, java.lang.String fileName, java.lang.String mimeType, java.io.InputStream data)
		{
		if (URLENCODED.equals(this.m_enc))
			{
			throw new java.lang.IllegalStateException("Forms using application/x-www-form-urlencoded encoding cannot contain file variables");
			}
		FileVariable v = new FileVariable(name, fileName, mimeType, data);
		this.m_vars.add(v);
		return v;
		}

	public FormData with(Variable v)
		{
		if (v == null)
			{
			throw new java.lang.NullPointerException("Argument v must not be null");
			}
		if (URLENCODED.equals(this.m_enc) && (v instanceof FileVariable))
			{
			throw new java.lang.IllegalStateException("Forms using application/x-www-form-urlencoded encoding cannot contain file variables");
			}
		this.m_vars.add(v);
		return this;
		}

	/**
	 * Chaining forms of add: the same checks run, but this form is returned instead of the new
	 * variable.
	 */
	public FormData with(java.lang.String name, java.lang.String data)
		{
		add(name, data);
		return this;
		}

	public FormData with(java.lang.String name, java.lang.String fileName, java.lang.String mimeType, java.io.InputStream data)
		{
		add(name, fileName, mimeType, data);
		return this;
		}

	public static FormData createInstance()
		{
		return new FormData();
		}

	public static FormData createInstance(java.lang.String enc)
		{
		return new FormData(enc);
		}

	/**
	 * Clears every variable before emptying the list, so file streams are closed even for variable
	 * objects callers still hold.
	 */
	public void clear()
		{
		for (Variable v : this.m_vars)
			{
			v.clear();
			}
		this.m_vars.clear();
		}
	}
