/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapFault: a SOAP 1.1 Fault answered by the server,
 * thrown as an IOException so that the app's callers treat it as a failed call.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;
	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
