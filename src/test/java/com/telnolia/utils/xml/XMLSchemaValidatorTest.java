/*
 * Validates messages against a schema looked up by name, first on the test class path and then on
 * a context class loader only. It checks the line-first error position and that a message is read
 * as the UTF-8 it declares. resolveEntity must return the whole schema at each log level and fail
 * for a name found nowhere.
 */
package com.telnolia.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class XMLSchemaValidatorTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private final XMLSchemaValidator validator = new XMLSchemaValidator();

	@Test
	public void validatesAgainstSchemaOnClassPath() throws Exception {
		assertEquals("42", validator.validate("<note>42</note>", "note.xsd").getDocumentElement().getTextContent());
		try {
			validator.validate("<note>\nforty-two</note>", "note.xsd");
			fail("invalid message accepted");
		} catch (SAXException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error: [2,"));
		}
		// surefire runs with an ISO-8859-1 default charset: the message is still read as the UTF-8 it declares
		try {
			validator.validate("<?xml version=\"1.0\" encoding=\"UTF-8\"?><note>dez\u00e9</note>", "note.xsd");
			fail("invalid message accepted");
		} catch (SAXException e) {
			// The rejected value must be quoted in the message with é intact.
			assertTrue(e.getMessage(), e.getMessage().contains("'dez\u00e9'"));
		}
		// a schema only on the context class path, as in a container
		File dir = folder.newFolder();
		FileUtils.copyURLToFile(getClass().getResource("/note.xsd"), new File(dir, "context-note.xsd"));
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// The new loader's parent is the old one, and the finally block restores the old loader so
		// later tests are unaffected.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, loader));
		try {
			assertEquals("7", validator.validate("<note>7</note>", "context-note.xsd").getDocumentElement().getTextContent());
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	@Test
	public void resolvesEntityFromClassPathOrFails() throws Exception {
		String expected = IOUtils.toString(getClass().getResource("/note.xsd"), StandardCharsets.UTF_8);
		Logger log = Logger.getLogger(XMLSchemaValidator.class);
		// the debug log reads the schema too
		for (Level level : new Level[] {Level.INFO, Level.DEBUG}) {
			log.setLevel(level);
			// The stream returned after the debug read must still hold the full schema.
			assertEquals(expected, IOUtils.toString(validator.resolveEntity(null, "note.xsd").getByteStream(),
					StandardCharsets.UTF_8));
		}
		// A null level makes the logger inherit its level again.
		log.setLevel(null);
		try {
			validator.resolveEntity(null, "nowhere.xsd");
			fail("entity that opens nowhere resolved");
		} catch (SAXException e) {
			// expected
		}
	}
}
