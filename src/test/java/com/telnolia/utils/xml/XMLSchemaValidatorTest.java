package com.telnolia.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.xml.sax.SAXException;

public class XMLSchemaValidatorTest {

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
	}

	@Test
	public void resolvesEntityFromClassPathOrFails() throws Exception {
		String expected = IOUtils.toString(getClass().getResource("/note.xsd"), StandardCharsets.UTF_8);
		Logger log = Logger.getLogger(XMLSchemaValidator.class);
		// the debug log reads the schema too
		for (Level level : new Level[] {Level.INFO, Level.DEBUG}) {
			log.setLevel(level);
			assertEquals(expected, IOUtils.toString(validator.resolveEntity(null, "note.xsd").getByteStream(),
					StandardCharsets.UTF_8));
		}
		log.setLevel(null);
		try {
			validator.resolveEntity(null, "nowhere.xsd");
			fail("entity that opens nowhere resolved");
		} catch (SAXException e) {
			// expected
		}
	}
}
