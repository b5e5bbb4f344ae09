/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (the library is not served by the registries here):
 * only the members the app calls, written from its call sites.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final int version;
	/** What the server answered: the first element of the Body, or a SoapFault. */
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
