/*
 * Keeps form fields in one map from name to either a String value or a FileField, filled through
 * the constructor and the with methods and read through the FormFields overrides. When getField
 * reads a FileField, the text it reads replaces that entry.
 */
package com.fendevio.core;

import java.util.HashMap;
import java.util.Locale;

public class SimpleFormFields extends FormFields  {
	HashMap<String, Object> m_cache = new HashMap<String, Object>();

	/**
	 * Each String argument is parsed as name=value and each FileField is added under its own name.
	 * Nulls are skipped, and any other type throws IllegalArgumentException.
	 */
	public SimpleFormFields(Object...defaultValues) {
		for (Object obj : defaultValues) {
			if (null == obj) continue;
			else if (obj instanceof String)
				with((String)obj);
			else if (obj instanceof FileField)
				with((FileField)obj);
			else throw new IllegalArgumentException(String.format(Locale.ROOT,
				"Object of illegal type %s passed to constructor",
				obj.getClass().toString()));
		}
	}

	public SimpleFormFields with(String nameAndValue) {
		final int eq = nameAndValue.indexOf('=');
		// Text without '=' or with an empty name, such as "abc" or "=x", is ignored. A later entry
		// with the same name overwrites an earlier one.
		if (eq > 0) {
			String key = nameAndValue.substring(0, eq);
			String value = nameAndValue.substring(eq + 1);
			m_cache.put(key, value);
		}
		return this;
	}

	public SimpleFormFields with(String fieldName, String valueIfMissing) {
		// Only fills a missing name; a name already present keeps its value, even if that value is
		// null.
		if (!m_cache.containsKey(fieldName))
			m_cache.put(fieldName, valueIfMissing);
		return this;
	}

	public SimpleFormFields with(FileField field) {
		m_cache.put(field.name, field);
		return this;
	}

	@Override
	public boolean hasField(String name) {
		return m_cache.containsKey(name);
	}

	@Override
	public String getField(String name, String dfl) {
		if (m_cache.containsKey(name)) {
			Object obj = m_cache.get(name);
			// An entry that is null or of another type falls through to dfl.
			if (null != obj) {
				if (obj instanceof String)
					return (String)obj;
				// The file is read once and its text replaces the FileField, so later getFileField
				// calls for this name return null. If reading fails, whatever text was read so far
				// is kept.
				if (obj instanceof FileField) {
					StringBuffer result = new StringBuffer();
					try {
						FileField.readToEnd(result, ((FileField)obj).inputStream);
					} catch (Exception ex) { /* swallow */ }
					dfl = result.toString();
					m_cache.put(name, dfl); // cache the read
				}
			}
		}
		return dfl;
	}

	@Override
	public FileField getFileField(String name) {
		if (m_cache.containsKey(name)) {
			Object obj = m_cache.get(name);
			if (null != obj && obj instanceof FileField) {
				return (FileField)obj;
			}
		}
		return null;
	}
}
