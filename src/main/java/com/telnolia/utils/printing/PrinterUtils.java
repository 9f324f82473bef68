package com.telnolia.utils.printing;

import java.util.ArrayList;

import javax.print.PrintService;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * General static utilities for dealing with printers.
 *
 */
public final class PrinterUtils {

	/** no instances needed. */
	private PrinterUtils() {
	}
	
	/** logger. */
	private static final Log LOG = LogFactory.getLog(PrinterUtils.class);
	
	/**
	 * String array caontaining all known tray types.
	 */
	private static final String[] VALID_TRAY_NAMES = new String[] {
		"top",
		"bottom",
		"tray",
		"bandeja",
		"cassete",
		"cassette",
		"feeder",
		"main",
		"middle",
		"manual",
		"form"
	};

	/**
	 * Enumerate and return all printer trays found in the printer.
	 * This method only performs matches against a set of known paper
	 * bowl names.
	 *
	 * @param svc printer service
	 * @return array of valid tray names found, {@code null} if svc is null
	 */
	public static MediaTray[] enumerateTrays(final PrintService svc) {
		// Null only for a null service; no matching tray gives an empty array.
		if (svc == null) {
			return null;
		}

		// get trays
		Media[] med = (Media[]) svc.getSupportedAttributeValues(Media.class, null, null);
		if (med == null) {
			return new MediaTray[0];
		}
		ArrayList<MediaTray> trays = new ArrayList<MediaTray>();

		for (Media element : med) {
			// Media values also include sizes and names; only trays are kept.
			if (!(element instanceof MediaTray)) {
				continue;
			}

			// Lowercased so matching against the lowercase list ignores case.
			String name = element.toString().toLowerCase();
			LOG.debug("Found tray: " + name + " -- " + element.getClass() + " -- " + element.getCategory());

			if (isValidTrayName(name)) {
				trays.add((MediaTray) element);
			}
		}

		return trays.toArray(new MediaTray[trays.size()]);
	}

	/**
	 * Check know tray names against the one given.
	 *
	 * @param name the tray name to check
	 * @return {@code true} if it matches agains one we know, {@code false} otherwise
	 */
	private static boolean isValidTrayName(final String name) {
		boolean valid = false;

		for (String element : VALID_TRAY_NAMES) {
			// Substring match, so names such as "tray-2" or "manual-feeder" are accepted.
			if (name.contains(element)) {
				valid = true;
				break;
			}
		}

		return valid;
	}
}
