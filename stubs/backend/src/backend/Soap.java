/*
 * Part of the backend stand-in: reads a SOAP 1.1 request (operation = the body element's local name,
 * parameters by local name, xsi:nil = null) and writes the reply shapes the app's parse code expects
 * (one <XxxResult> in <XxxResponse>, or none for a null answer; a Fault for a refused call).
 */
package backend;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Soap {
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** A refused call: answered as a SOAP Fault, which the app's client throws as an IOException. */
	static final class Fault extends Exception {
		private static final long serialVersionUID = 1L;

		Fault(String message) {
			super(message);
		}
	}

	/** The request parameters, read by name. */
	static final class Params {
		final String operation;
		final String namespace;
		private final Map<String, String> values = new HashMap<>();

		Params(String operation, String namespace) {
			this.operation = operation;
			this.namespace = namespace;
		}

		boolean has(String name) {
			return values.get(name) != null;
		}

		String str(String name) {
			String value = values.get(name);
			return value == null ? "" : value;
		}

		long num(String name) {
			String value = str(name).trim();
			if (value.isEmpty())
				return 0;
			try {
				return Long.parseLong(value);
			} catch (NumberFormatException e) {
				return (long) Double.parseDouble(value);
			}
		}

		int integer(String name) {
			return (int) num(name);
		}

		double dbl(String name) {
			String value = str(name).trim();
			return value.isEmpty() ? 0 : Double.parseDouble(value);
		}

		boolean bool(String name) {
			return Boolean.parseBoolean(str(name).trim());
		}
	}

	static Params parse(byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element envelope = document.getDocumentElement();
		Element soapBody = firstChild(envelope, "Body");
		Element call = firstChild(soapBody, null);
		Params params = new Params(call.getLocalName().trim(), call.getNamespaceURI());
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				boolean nil = "true".equals(e.getAttributeNS(XSI, "nil"));
				params.values.put(e.getLocalName(), nil ? null : e.getTextContent());
			}
		}
		return params;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		throw new IllegalArgumentException("no " + localName + " in " + parent.getLocalName());
	}

	static String reply(Params params, Object result) {
		StringBuilder out = new StringBuilder(envelopeStart());
		String op = params.operation;
		out.append('<').append(op).append("Response xmlns=\"").append(params.namespace).append("\">");
		if (result instanceof backend.Node) {
			backend.Node.write(out, op + "Result", result);
		} else if (result instanceof List) {
			backend.Node.write(out, op + "Result", result);
		} else if (result != null) {
			backend.Node.write(out, op + "Result", String.valueOf(result));
		}
		out.append("</").append(op).append("Response>");
		return out.append(envelopeEnd()).toString();
	}

	static String fault(String message) {
		return envelopeStart() + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soap:Fault>" + envelopeEnd();
	}

	private static String envelopeStart() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
	}

	private static String envelopeEnd() {
		return "</soap:Body></soap:Envelope>";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
