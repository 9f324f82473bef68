/*
 * With a printer offering TOP, an A4 size, ENVELOPE and MANUAL, enumerateTrays keeps only TOP and
 * MANUAL in that order, dropping the size and ENVELOPE, and gives null for a null service.
 */
package com.telnolia.utils.printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;

import org.junit.Test;

import com.telnolia.stubs.StandInPrintService;

public class PrinterUtilsTest {

	@Test
	public void keepsOnlyTraysOfKnownNames() {
		StandInPrintService printer = new StandInPrintService(MediaTray.TOP, MediaSizeName.ISO_A4,
				MediaTray.ENVELOPE, MediaTray.MANUAL);
		assertArrayEquals(new MediaTray[] {MediaTray.TOP, MediaTray.MANUAL}, PrinterUtils.enumerateTrays(printer));
		assertNull(PrinterUtils.enumerateTrays(null));
	}
}
