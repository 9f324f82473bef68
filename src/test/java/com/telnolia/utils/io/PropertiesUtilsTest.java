/*
 * modify writes one fixed properties file and asks modifyProperties to set a, b and c and to drop
 * old. It returns the raw text and loads the result with Properties; the test runs it with comment
 * editing off and on.
 */
package com.telnolia.utils.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesUtilsTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private String modify(final boolean modifyComments, final Properties result) throws Exception {
		File file = folder.newFile();
		// Colons are escaped as Properties.store writes them, and a=1 is commented out.
		FileUtils.writeStringToFile(file, "url=jdbc\\:mysql\\://h/db\n#a=1\nb=2\nold=x\n",
				StandardCharsets.ISO_8859_1);
		Properties newProps = new Properties();
		newProps.setProperty("a", "9");
		newProps.setProperty("b", "C:\\temp");
		// The backslashes and the '=' must be escaped on writing, or loading would not give these
		// values back.
		newProps.setProperty("c", "D:\\x=y");
		PropertiesUtils.modifyProperties(file, newProps, Collections.singleton("old"), modifyComments);
		InputStream in = new FileInputStream(file);
		try {
			result.load(in);
		} finally {
			in.close();
		}
		return FileUtils.readFileToString(file, StandardCharsets.ISO_8859_1);
	}

	@Test
	public void replacesAppendsRemovesAndKeepsOtherLines() throws Exception {
		for (boolean modifyComments : new boolean[] {false, true}) {
			Properties loaded = new Properties();
			String text = modify(modifyComments, loaded);
			// url is not among the new values, so its line stays first and unchanged.
			assertTrue(text, text.startsWith("url=jdbc\\:mysql\\://h/db\n"));
			assertEquals("jdbc:mysql://h/db", loaded.getProperty("url"));
			assertEquals("C:\\temp", loaded.getProperty("b"));
			assertEquals("D:\\x=y", loaded.getProperty("c"));
			assertFalse(loaded.containsKey("old"));
			// With comment editing, the commented a line takes the new value but stays a comment,
			// so a loads as unset; without it, the comment stays and a is added as a live key.
			if (modifyComments) {
				assertTrue(text, text.contains("#a=9\n"));
				assertNull(loaded.getProperty("a"));
			} else {
				assertTrue(text, text.contains("#a=1\n"));
				assertEquals("9", loaded.getProperty("a"));
			}
		}
	}
}
