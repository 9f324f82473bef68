/*
 * Writes an edi-config.xml with three document types out of code order into a temporary folder and
 * points integrator.home at it. It then checks that EDIProperties returns them sorted by code, in
 * a set that refuses changes.
 */
package com.telnolia.integrator.components.telnolia.data;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EDIPropertiesTest {

	@ClassRule
	public static final TemporaryFolder HOME = new TemporaryFolder();

	@BeforeClass
	public static void writeConfig() throws Exception {
		FileUtils.writeStringToFile(new File(HOME.getRoot(), "edi-config.xml"), "<ediconfig><doctypes>"
				+ "<doctype><code>5</code><name>Invoice</name></doctype>"
				+ "<doctype><code>1</code><name>Order</name></doctype>"
				+ "<doctype><code>2</code><name>Notice</name></doctype>"
				+ "</doctypes></ediconfig>", StandardCharsets.UTF_8);
		// Set before the test first calls getInstance, so the configuration is read from this
		// folder.
		System.setProperty("integrator.home", HOME.getRoot().getPath());
	}

	@Test(expected = UnsupportedOperationException.class)
	public void docTypesAreReadInCodeOrderAndReadOnly() {
		Set<EDIDocumentType> types = EDIProperties.getInstance().getDocTypes();
		List<String> read = new ArrayList<String>();
		for (EDIDocumentType type : types) {
			read.add(type.getCode() + " " + type.getName());
		}
		assertEquals("[1 Order, 2 Notice, 5 Invoice]", read.toString());
		// The expected UnsupportedOperationException must come from this clear, after the order
		// check has passed.
		types.clear();
	}
}
