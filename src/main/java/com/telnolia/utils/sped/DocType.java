/*
 * Value object pairing a display name with an int event type, where toString returns the name.
 */
package com.telnolia.utils.sped;

public class DocType {
	private final String eventName;
	private final int eventType;

	public DocType(final String eventName, final int eventType) {
		this.eventName = eventName;
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}

	@Override
	public String toString() {
		return eventName;
	}

	@Override
	public boolean equals(final Object that) {
		boolean value;
		if (that == this) {
			value = true;
		} else if (!(that instanceof DocType)) {
			value = false;
		} else {
			DocType thatDT = (DocType) that;
			// Only eventType counts, so DocType("A", 3) equals DocType("B", 3), and both hash to
			// 213.
			value = thatDT.eventType == eventType;
		}
		return value;
	}

	@Override
	public int hashCode() {
		return eventType * 71;
	}
}
