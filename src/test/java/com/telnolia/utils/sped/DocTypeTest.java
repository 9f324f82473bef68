/*
 * DocType equality and hash code follow the number alone, so two names with number 1 are equal,
 * while toString gives the name.
 */
package com.telnolia.utils.sped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DocTypeTest {

	@Test
	public void equalAndHashedAlikeByEventType() {
		DocType first = new DocType("NF-e", 1);
		DocType renamed = new DocType("Nota", 1);
		assertEquals(first, renamed);
		assertEquals(first.hashCode(), renamed.hashCode());
		assertFalse(first.equals(new DocType("NF-e", 2)));
		assertEquals("Nota", renamed.toString());
	}
}
