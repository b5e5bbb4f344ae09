/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: posts the envelope to the
 * endpoint and reads the answer into envelope.bodyIn (a SoapObject for the response element, or a
 * SoapFault).
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Posts the envelope's XML and parses the reply into envelope.bodyIn as a SoapObject tree or a
 * SoapFault; in this stub a fault keeps only faultcode and faultstring and drops everything else
 * in the fault, while the library's SoapFault also reads faultactor and detail.
 */
public class HttpTransportSE {
	protected final String url;
	protected final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = ((SoapSerializationEnvelope) envelope).toXml().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream out = connection.getOutputStream();
		out.write(request);
		out.close();
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null)
			throw new IOException("HTTP " + status);
		String answer = readAll(in);
		connection.disconnect();
		try {
			envelope.bodyIn = parse(answer);
		} catch (XmlPullParserException e) {
			if (status >= 400)
				throw new IOException("HTTP " + status);
			throw e;
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}

	/** The first element inside soap:Body. */
	static Object parse(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
				parser.nextTag();
				if ("Fault".equals(parser.getName()))
					return fault(parser);
				Object body = element(parser);
				return body instanceof SoapObject ? body : new SoapObject(parser.getNamespace(), parser.getName());
			}
		}
		throw new XmlPullParserException("no SOAP body");
	}

	private static SoapFault fault(XmlPullParser parser) throws XmlPullParserException, IOException {
		String code = "", text = "";
		while (!(parser.next() == XmlPullParser.END_TAG && "Fault".equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if ("faultcode".equals(parser.getName()))
					code = parser.nextText();
				else if ("faultstring".equals(parser.getName()))
					text = parser.nextText();
			}
		}
		return new SoapFault(code, text);
	}

	/** Parser on a start tag: nil -> null, children -> SoapObject, text -> SoapPrimitive, empty -> empty SoapObject. */
	private static Object element(XmlPullParser parser) throws XmlPullParserException, IOException {
		String namespace = parser.getNamespace(), name = parser.getName();
		boolean nil = "true".equals(parser.getAttributeValue(SoapEnvelope.XSI, "nil"));
		SoapObject object = new SoapObject(namespace, name);
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String child = parser.getName();
				object.addProperty(child, element(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (nil)
			return null;
		if (object.getPropertyCount() == 0 && text.length() > 0)
			return new SoapPrimitive(name, text.toString());
		return object;
	}
}
