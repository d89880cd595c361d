/*
 * Copies classpath resources, found relative to a class, into files in a directory and returns a
 * map from name to file, sorted by name. Each resource is handled on its own: a missing stream or
 * an I/O error is logged and that name is skipped, so the map holds only names that copied
 * completely.
 */
package com.fendevio.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Resources {

	public static Map<String, File> extract(File destinationDirectory, Class<?> resourceClass, Iterable<String> resourceNames)
		throws IOException
	{
		String resourcePackage = resourceClass.getPackage().getName();
		Map<String, File> extractedResources = new TreeMap<>();
		for (String resourceName : resourceNames) {
			try {
				InputStream is = resourceClass.getResourceAsStream(resourceName);
				if (is == null) {
					throw new IOException(String.format(Locale.ROOT, "Resource stream not found: %s/%s", resourcePackage, resourceName));
				}
				File targetFile = Filesystems.canonicalize(new File(destinationDirectory, resourceName));
				// An existing file is deleted before it is rewritten.
				if (targetFile.exists()) {
					targetFile.delete();
				}
				// The nested finally blocks close both streams even when the transfer fails.
				try {
					OutputStream os = new FileOutputStream(targetFile);
					try {
						Streams.transfer(is, os);
						// Recorded only after the whole transfer succeeds.
						extractedResources.put(resourceName, targetFile);
					} finally {
						os.close();
					}
				} finally {
					is.close();
				}
			} catch (IOException ex) {
				Logging.getDefault().retag("Resources").w("extract", ex, "resource extraction failed").close();
			}
		}
		return extractedResources;
	}

}
