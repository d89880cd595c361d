/*
 * Provides static file-system helpers: recursive directory removal that reports failures per path,
 * creation of uniquely named temporary directories and files, path canonicalization with
 * home-directory expansion, platform checks on the os.name property, and opening a URI with the
 * desktop. Tree removal recurses depth-first and shares one DirectoryTreeRemovalResult across all
 * levels, so failures and skipped directories from the whole tree end up in one object. The
 * temporary directory and file creators build random names the same way and differ only in calling
 * mkdirs or createNewFile. readAllLines and launch resolve paths through canonicalize before use.
 */
package com.fendevio.core;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Filesystems
	{
	/**
	 * Outcome of a tree removal: "failed" maps each path whose delete call returned false, or whose
	 * listing failed, to an IOException. "skipped" holds directories that were not attempted because something beneath
	 * them remained.
	 */
	public static class DirectoryTreeRemovalResult
		{
		/**
		 * A TreeMap, so iterating it follows File's natural ordering of paths rather than the
		 * order the failures happened in.
		 */
		public final Map<java.io.File, Exception> failed = new java.util.TreeMap<java.io.File, Exception>();
		public final Set<java.io.File> skipped = new HashSet<java.io.File>();

		/**
		 * True only when neither failed nor skipped holds an entry; unsuccessful is its exact
		 * negation.
		 */
		public boolean successful()
			{
			return (this.failed == null || this.failed.size() == 0) && (skipped == null || skipped.size() == 0);
			}

		public boolean unsuccessful()
			{
			return this.failed != null && this.failed.size() > 0 || (skipped != null && skipped.size() > 0);
			}
		}

	/**
	 * Removes children first and then dir itself, returning whether dir is gone. A failure
	 * anywhere below makes dir, and through the false return every ancestor up to the starting
	 * directory, land in skipped instead of being deleted. Example: if a/b/c.txt cannot be
	 * deleted, failed gets c.txt and skipped gets b and a.
	 */
	private static boolean removeDirectoryTree(java.io.File dir, DirectoryTreeRemovalResult result)
		{
		boolean b = true;
		String[] names = dir.list();
		// list returns null when dir is not a directory or cannot be read; dir is then recorded as
		// failed and its parent will be skipped.
		if (names == null)
			{
			result.failed.put(dir, new java.io.IOException(java.lang.String.format(Locale.ROOT, "Failed to list directory %s", dir.toURI())));
			return false;
			}
		for (String f : names)
			{
			java.io.File df = new java.io.File(dir, f);
			// Symbolic links are not descended into even when they point at a directory; they take
			// the delete branch, so the target's contents are never walked.
			if (df.isDirectory() && !java.nio.file.Files.isSymbolicLink(df.toPath()))
				{
				// The loop keeps going after a failure so every sibling still gets a deletion
				// attempt.
				if (!removeDirectoryTree(df, result))
					{
					b = false;
					}
				} else
				{
				boolean d = df.delete();
				if (!d)
					{
					b = false;
					result.failed.put(df, new java.io.IOException(java.lang.String.format(Locale.ROOT, "Failed to delete file %s", df.toURI())));
					}
				}
			}
		// dir is deleted only when every entry below it was removed, since File.delete cannot
		// remove a non-empty directory.
		if (b)
			{
			if (!dir.delete())
				{
				b = false;
				result.failed.put(dir, new java.io.IOException(java.lang.String.format(Locale.ROOT, "Failed to remove directory %s", dir.toURI())));
				}
			} else
			{
			result.skipped.add(dir);
			}
		return b;
		}

	/**
	 * The boolean from the recursion is discarded; callers check successful() or read the
	 * collections on the returned result.
	 */
	public static DirectoryTreeRemovalResult removeDirectoryTree(java.io.File dir)
		{
		DirectoryTreeRemovalResult result = new DirectoryTreeRemovalResult();
		removeDirectoryTree(dir, result);
		return result;
		}

	public static java.io.File createTempDirectory() throws java.io.IOException
		{
		return createTempDirectory(null, null, null);
		}

	public static java.io.File getTempDirectory() throws java.io.IOException
		{
		return new java.io.File(System.getProperty("java.io.tmpdir"));
		}

	public static java.io.File createTempDirectory(java.io.File parentdir, java.lang.String prefix, java.lang.String suffix) throws java.io.IOException
		{
		java.util.Random r = new java.util.Random();
		String dir = parentdir == null ? getTempDirectory().toString() : parentdir.toString();
		StringBuffer sb = new StringBuffer();
		if (!Strings.isNullOrWhiteSpace(prefix))
			{
			sb.append(prefix);
			}
		// k marks where the random part begins; only positions from k onward are ever rewritten,
		// so the prefix stays intact.
		int k = sb.length();
		int i = sb.length();
		// Pads the name to at least five characters. With no prefix the first character is a
		// lowercase letter and later ones are letters or digits; a prefix of five or more
		// characters gets no padding.
		while (i < 5)
			{
			if (sb.length() == 0)
				{
				sb.append((char) ((char) 97 + r.nextInt(26)));
				} else
				{
				int j = r.nextInt(36);
				if (j < 26)
					{
					sb.append((char) (97 + j));
					} else
					{
					sb.append((char) (48 + (j - 26)));
					}
				}
			i++;
			}
		String sfx = Strings.isNullOrWhiteSpace(suffix) ? null : suffix;
		// Each attempt first grows the name by one random character until it is k + 8 long, then
		// overwrites position k + i % 8. Example with no prefix: five padding characters, attempts
		// 0 to 2 append to reach eight, attempt 3 rewrites index 3, attempt 4 index 4.
		for (i = 0; i < 10000; i++)
			{
			int j = r.nextInt(36);
			char ch = (char) (j < 26 ? 97 + j : 48 + (j - 26));
			if (sb.length() < (k + 8))
				{
				sb.append(ch);
				} else
				{

				sb.setCharAt(i % 8 + k, ch);
				}
			// A non-blank suffix goes after the random part and is never altered.
			java.io.File f = sfx == null ? new java.io.File(dir, sb.toString()) : new java.io.File(dir, sb.toString() + sfx);
			if (!f.exists())
				{
				try
					{
					// mkdirs also creates missing parents; a false return or an exception just
					// moves on to the next name, and only after 10000 attempts is an IOException
					// thrown.
					if (f.mkdirs())
						{
						return f;
						}
					} catch (Exception ex)
					{
					// try the next name
					}
				}
			}
		throw new java.io.IOException(java.lang.String.format(Locale.ROOT, "Failed to create a unique sub-directory after %d iterations within %s", 10000, dir));
		}

	public static File createTempDirectory(File parentdir) throws java.io.IOException
		{
		return createTempDirectory(parentdir, null, null);
		}

	public static File createTempDirectory(String prefix) throws java.io.IOException
		{
		return createTempDirectory(null, prefix, null);
		}

	public static File createTempDirectory(File parentdir, String prefix) throws java.io.IOException
		{
		return createTempDirectory(parentdir, prefix, null);
		}

	public static File createTempDirectory(String prefix, String suffix) throws java.io.IOException
		{
		return createTempDirectory(null, prefix, suffix);
		}

	public static File createTempFile() throws java.io.IOException
		{
		return createTempFile(null, null, null);
		}

	/**
	 * Same naming scheme as createTempDirectory, but with a null parentdir the directory comes
	 * straight from java.io.tmpdir, and the entry is made with createNewFile, which succeeds only
	 * if the file did not yet exist, so a name taken between the exists check and creation is
	 * skipped.
	 */
	public static File createTempFile(File parentdir, String prefix, String suffix) throws java.io.IOException
		{
		java.util.Random r = new java.util.Random();
		String dir = parentdir == null ? java.lang.System.getProperty("java.io.tmpdir") : parentdir.toString();
		StringBuffer sb = new StringBuffer();
		if (!Strings.isNullOrWhiteSpace(prefix))
			{
			sb.append(prefix);
			}
		int k = sb.length();
		int i = sb.length();
		while (i < 5)
			{
			if (sb.length() == 0)
				{
				sb.append((char) ((char) 97 + r.nextInt(26)));
				} else
				{
				int j = r.nextInt(36);
				if (j < 26)
					{
					sb.append((char) (97 + j));
					} else
					{
					sb.append((char) (48 + (j - 26)));
					}
				}
			i++;
			}
		String sfx = Strings.isNullOrWhiteSpace(suffix) ? null : suffix;
		for (i = 0; i < 10000; i++)
			{
			int j = r.nextInt(36);
			char ch = (char) (j < 26 ? 97 + j : 48 + (j - 26));
			if (sb.length() < (k + 8))
				{
				sb.append(ch);
				} else
				{

				sb.setCharAt(i % 8 + k, ch);
				}
			File f = sfx == null ? new File(dir, sb.toString()) : new File(dir, sb.toString() + sfx);
			if (!f.exists())
				{
				try
					{
					if (f.createNewFile())
						{
						return f;
						}
					} catch (Exception ex)
					{
					// try the next name
					}
				}
			}
		throw new java.io.IOException(java.lang.String.format(Locale.ROOT, "Failed to create a unique sub-directory after %d iterations within %s", 10000, dir));
		}

	public static File createTempFile(File parentdir) throws java.io.IOException
		{
		return createTempFile(parentdir, null, null);
		}

	public static boolean isMandatoryFileLockingPlatform()
		{
		// Case is folded with the root locale, so any os.name starting with windows in any letter
		// case matches.
		String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
		return os.startsWith("windows");
		}

	public static java.util.List<String> readAllLines(java.io.File file, java.nio.charset.Charset charset) throws java.io.IOException
		{
		// The stream is closed in finally whether or not reading throws.
		java.io.FileInputStream fis = new java.io.FileInputStream(canonicalize(file));
		try
			{
			return Streams.readAllLines(fis, charset);
			} finally
			{
			fis.close();
			}
		}

	public static java.io.File canonicalize(String path)
		{
		return canonicalize(new java.io.File(path));
		}

	/**
	 * Absolute paths come back unchanged and uncanonicalized; only relative paths are normalized,
	 * home-expanded and resolved.
	 */
	public static java.io.File canonicalize(java.io.File file)
		{
		if (file.isAbsolute())
			{
			return file;
			}
		String path = file.getPath();
		// Separators are rewritten to the platform's own, so both ~/x and ~\x are recognized
		// below.
		String s = java.lang.System.getProperty("os.name").contains("Windows") ? path.replace('/', '\\') : path.replace('\\', '/');
		if (s.startsWith("~/") || s.startsWith("~\\"))
			{
			String h = System.getProperty("user.home");
			// Picks the cut so exactly one separator joins home and rest: ~/docs with home /home/u
			// keeps the slash via substring(1), giving /home/u/docs; with home /home/u/
			// substring(2) drops it, giving the same path.
			if (!(h.endsWith("/") || h.endsWith("\\")))
				{
				s = h + s.substring(1);
				} else
				{
				s = h + s.substring(2);
				}
			}
		java.io.File q = new java.io.File(s);
		try
			{
			// Resolves the relative path against the working directory; on IOException the
			// uncanonicalized file is returned instead.
			q = q.getCanonicalFile();
			} catch (java.io.IOException ex)
			{
			// fall back to the non-canonical file
			}
		return q;
		}

	public static boolean isMacOSX()
		{
		// Matches when the comparer reports os.name equal to Mac OS X.
		return StringComparer.InvariantCultureIgnoreCase.compare(java.lang.System.getProperty("os.name"), "Mac OS X") == 0;
		}

	/**
	 * Errors are returned, not thrown: null means the open or browse call completed, otherwise the
	 * caught exception, including URI syntax errors and desktop failures, is handed back.
	 */
	public static Exception launch(String url)
		{
		try
			{
			java.net.URI uri = new java.net.URI(url);
			String scheme = uri.getScheme();
			// file URIs open the path with its associated application; every other scheme goes to
			// the browser.
			if (StringComparer.InvariantCultureIgnoreCase.compare("file", scheme) == 0)
				{
				String path = uri.getPath();
				java.awt.Desktop.getDesktop().open(Filesystems.canonicalize(path));
				} else
				{
				java.awt.Desktop.getDesktop().browse(new java.net.URI(url));
				}
			return null;
			} catch (Exception ex)
			{
			return ex;
			}
		}
	}
