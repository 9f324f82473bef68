/*
 * Stand-in for a printer, a device these machines lack: a PrintService that answers the
 * Media values (trays and sizes) its creator hands it. Its other members only compile.
 * Compiled for the tests and the example only.
 */
package com.telnolia.stubs;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.event.PrintServiceAttributeListener;

public class StandInPrintService implements PrintService {

	private final Media[] media;

	public StandInPrintService(final Media... media) {
		this.media = media;
	}

	@Override
	public Object getSupportedAttributeValues(final Class<? extends Attribute> category,
			final DocFlavor flavor, final AttributeSet attributes) {
		return category == Media.class ? media.clone() : null;
	}

	@Override
	public String getName() {
		return "stand-in printer";
	}

	@Override
	public DocPrintJob createPrintJob() {
		// Gives null here, whereas a real PrintService returns a DocPrintJob.
		return null;
	}

	@Override
	public void addPrintServiceAttributeListener(final PrintServiceAttributeListener listener) {
	}

	@Override
	public void removePrintServiceAttributeListener(final PrintServiceAttributeListener listener) {
	}

	@Override
	public PrintServiceAttributeSet getAttributes() {
		return null;
	}

	@Override
	public <T extends PrintServiceAttribute> T getAttribute(final Class<T> category) {
		return null;
	}

	@Override
	public DocFlavor[] getSupportedDocFlavors() {
		return new DocFlavor[0];
	}

	@Override
	public boolean isDocFlavorSupported(final DocFlavor flavor) {
		return false;
	}

	@Override
	public Class<?>[] getSupportedAttributeCategories() {
		return new Class<?>[] {Media.class};
	}

	@Override
	public boolean isAttributeCategorySupported(final Class<? extends Attribute> category) {
		return category == Media.class;
	}

	@Override
	public Object getDefaultAttributeValue(final Class<? extends Attribute> category) {
		return null;
	}

	@Override
	public boolean isAttributeValueSupported(final Attribute attrval, final DocFlavor flavor,
			final AttributeSet attributes) {
		// Always false here, even for the Media values it lists.
		return false;
	}

	@Override
	public AttributeSet getUnsupportedAttributes(final DocFlavor flavor, final AttributeSet attributes) {
		return null;
	}

	@Override
	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}
}
