package com.telnolia.integrator.components.telnolia.data;

/**
 * An EDI document type, as defined in {@code edi-config.xml}, ordered by its code.
 */
public final class EDIDocumentType implements Comparable<EDIDocumentType> {

	/** document type code. */
	private final int code;

	/** document type name. */
	private final String name;

	/**
	 * Constructor.
	 * @param code document type code
	 * @param name document type name
	 */
	public EDIDocumentType(final int code, final String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * @return the document type code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the document type name
	 */
	public String getName() {
		return name;
	}

	@Override
	public int compareTo(final EDIDocumentType that) {
		return Integer.compare(code, that.code);
	}
}
