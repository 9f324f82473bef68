/*
 * Checks that the array and stream forms of compress and decompress round-trip text, and that data
 * that is not a ZIP comes back unchanged.
 */
package com.telnolia.utils.io;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ZipUtilsTest {

	private static final byte[] TEXT =
			"hello world, this is plain text longer than thirty bytes".getBytes(StandardCharsets.UTF_8);

	@Test
	public void compressedDataComesBackWhole() throws Exception {
		assertArrayEquals(TEXT, ZipUtils.decompress(ZipUtils.compress(TEXT, "a.txt")));
		byte[] zip = ZipUtils.compress(new ByteArrayInputStream(TEXT), "a.txt");
		assertArrayEquals(TEXT, IOUtils.toByteArray(ZipUtils.decompress(new ByteArrayInputStream(zip))));
	}

	@Test
	public void dataThatIsNotAZipComesBackWhole() throws Exception {
		assertArrayEquals(TEXT, ZipUtils.decompress(TEXT));
		// Whatever the stream form reads while checking for ZIP data must still reach the caller,
		// also for the PushbackInputStream below.
		assertArrayEquals(TEXT, IOUtils.toByteArray(ZipUtils.decompress(new ByteArrayInputStream(TEXT))));
		// a stream that cannot be marked
		assertArrayEquals(TEXT, IOUtils.toByteArray(ZipUtils.decompress(
				new PushbackInputStream(new ByteArrayInputStream(TEXT)))));
	}
}
