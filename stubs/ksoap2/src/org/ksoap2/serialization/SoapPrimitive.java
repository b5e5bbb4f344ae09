/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive: an element that holds text only.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String name;
	private final String value;

	public SoapPrimitive(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value;
	}
}
