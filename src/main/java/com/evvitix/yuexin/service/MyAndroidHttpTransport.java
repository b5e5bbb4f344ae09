package com.evvitix.yuexin.service;

import org.ksoap2.transport.HttpTransportSE;

/**
 * The SOAP transport of every service call: endpoint URL and time-out in milliseconds.
 */
public class MyAndroidHttpTransport extends HttpTransportSE {

	public MyAndroidHttpTransport(String url, int timeout) {
		super(url, timeout);
	}
}
