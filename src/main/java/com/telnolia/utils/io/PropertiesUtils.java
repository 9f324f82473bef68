package com.telnolia.utils.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Utilities to deal with files.
 */
public final class PropertiesUtils {

	/**
	 * No objects needed here.
	 */
	private PropertiesUtils() {
	}

	/**
	 * Modifies the properties file by replacing all
	 * properties and values found to the property and
	 * values in {@code newProps}.
	 *
	 * <p>If not found, it will be appended to the end of
	 * the file. If parameter {@code modifyComments} is
	 * {@code true}, comments will also be modifyed even
	 * if they are commented (with the # sign), otherwise
	 * they will be left as is.</p>
	 *
	 * <p>If there is a property in {@code newProps} that
	 * is not in the file, it will be appended until
	 * there are no new parameters to add.</p>
	 *
	 * @param propsFile properties file
	 * @param newProps new parameters
	 * @param modifyComments if {@code true}, comments
	 * that have same var name as {@code newProps} keys
	 * will be changed to use the new value
	 * @throws IOException on IO related errors
	 */
	public static void modifyProperties(final File propsFile,
			final Properties newProps, final boolean modifyComments) throws IOException {
		// A null propsToRemove means no key is removed.
		modifyProperties(propsFile, newProps, null, modifyComments);
	}

	/**
	 * Modifies the properties file by replacing all
	 * properties and values found to the property and
	 * values in {@code newProps}.
	 *
	 * <p>If not found, it will be appended to the end of
	 * the file. If parameter {@code modifyComments} is
	 * {@code true}, comments will also be modifyed even
	 * if they are commented (with the # sign), otherwise
	 * they will be left as is.</p>
	 *
	 * <p>If there is a property in {@code newProps} that
	 * is not in the file, it will be appended until
	 * there are no new parameters to add.</p>
	 *
	 * <p>Property keys found in {@code propsToRemove}
	 * will be removed entirely.</p>
	 *
	 * @param propsFile properties file
	 * @param newProps new parameters
	 * @param propsToRemove list of property names to remove, may be {@code null}
	 * @param modifyComments if {@code true}, comments
	 * that have same var name as {@code newProps} keys
	 * will be changed to use the new value
	 * @throws IOException on IO related errors
	 */
	public static void modifyProperties(final File propsFile,
			final Properties newProps, final Set<String> propsToRemove,
			final boolean modifyComments) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(propsFile)));
		StringBuilder builder = new StringBuilder();

		try {
			// two sets are needed
			// first is to update what we found, second is
			// to append what was not found
			Set<String> propKeys = new HashSet<String>(newProps.stringPropertyNames());

			String line;
			while ((line = reader.readLine()) != null) {
				// found?
				int idxOfEq = line.indexOf('=');
				// Lines without '=' (blank lines, plain comments, "key: value" entries) are copied
				// unchanged.
				if (idxOfEq > -1) {
					// Split at the first '='; the key part is written back verbatim, spacing and
					// '#' included.
					String var = line.substring(0, idxOfEq);
					String value = line.substring(idxOfEq + 1);

					// handle comments
					String varFormatted = var.trim();
					boolean isComment = varFormatted.startsWith("#");
					if (isComment && (modifyComments == false)) {
						// this var is a comment, and follow the rule of leaving
						// comments untouched
						builder.append(line).append('\n');
						continue;
					}

					// we now see if we have to remove the property
					varFormatted = uncomment(varFormatted);
					// With modifyComments true, a commented entry whose key is listed for removal
					// is dropped too.
					if (propsToRemove != null && propsToRemove.contains(varFormatted)) {
						// remove property, dont modify it
						continue;
					}

					// A matched commented line keeps its '#', so it stays commented with the new
					// value, and its key is not appended again.
					if (newProps.containsKey(varFormatted)) {
						// remove entry from the list
						propKeys.remove(varFormatted);
						value = escape(newProps.getProperty(varFormatted));
					}
					builder.append(var).append('=').append(value);
				} else {
					// not found? just add to the file
					builder.append(line);
				}

				// with the new line, break it
				builder.append('\n');
			}

			// add properties that we dont have yet
			addNewProperties(newProps, builder, propKeys);
		} finally {
			// The file is read fully and closed before FileOutputStream reopens and truncates it.
			IOUtils.closeQuietly(reader);
		}

		// write to disk
		OutputStream output = new FileOutputStream(propsFile);
		try {
			// Platform default charset, the same one the reader used.
			IOUtils.write(builder.toString(), output);
		} finally {
			IOUtils.closeQuietly(output);
		}
	}

	/**
	 * Adds new properties to the StringBuilder, for
	 * each property in {@code propKeys}, a line is added
	 * with {@code <property>=<value>} in the
	 * {@code builder}.
	 *
	 * @param newProps properties for new keys
	 * @param builder where the properties will be appended
	 * @param propKeys the property keys that should be added
	 */
	private static void addNewProperties(final Properties newProps,
			final StringBuilder builder, final Set<String> propKeys) {
		if (!propKeys.isEmpty()) {
			for (String key : propKeys) {
				// HashSet order, so appended lines come in no fixed order.
				builder.append(key).append('=').append(escape(newProps.getProperty(key))).append('\n');
			}
		}
	}

	/**
	 * Remove leading # characters from a property
	 * <br>For example: ### ## #x.y is turned to x.y, propname is left as is.
	 * <br>Any leading spaces before the '#' characters are not removed either.
	 *
	 * @param varName the potentially commented variable name to uncomment, if it is not a comment, it is not altered in any way
	 * @return if not commented, original, otherwise variable name w/o leading '#' characters
	 */
	private static String uncomment(final String varName) {
		String name = varName;
		// Trims after each '#', so "# # a.b" becomes "a.b".
		while (name.startsWith("#")) {
			name = name.substring(1).trim();
		}
		return name;
	}

	/**
	 * Escapes property values, that is, pre-pends backslashes to special
	 * character, such as the backslash itself, the colon, and the equals
	 * sign characters.
	 *
	 * <p>Note this might not work with keys, as they must be trimmed.</p>
	 *
	 * @param value the value to escape
	 * @return the value with all the special characters escaped
	 */
	private static String escape(final String value) {
		// backslash must go first
		String val = value.replace("\\", "\\\\");
		// Backslashes were doubled first so these new ones are not; a=b:c becomes a\=b\:c.
		val = val.replace(":", "\\:");
		val = val.replace("=", "\\=");
		return val;
	}
}
