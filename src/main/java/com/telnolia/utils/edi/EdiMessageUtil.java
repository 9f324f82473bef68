/*
 * Integer codes kept as plain constants: message statuses 0 to 2 and document types 0 and 1.
 */
package com.telnolia.utils.edi;

public final class EdiMessageUtil {

	// EdiMessageUtil's status.
	public static final int IN_PROCESSING_STATUS = 0;
	public static final int CONFIRMED_STATUS = 1;
	public static final int PROCESSED_STATUS = 2;
	
	// EdiMessageUtil's doc type.
	public static final int DOCTYPE_EDI = 0;
	public static final int DOCTYPE_NGPROXY = 1;
	
}
