/*
 * Part of the backend stand-in (a small replacement of the app's SOAP server, see README): one reply
 * element with its child fields in order. A field's value is text (String, number, boolean), a nested
 * Node, or a list of Nodes; null fields are left out, as the app reads a missing field as ""/0.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

final class Node {
	final String name;
	final List<String> keys = new ArrayList<>();
	final List<Object> values = new ArrayList<>();

	Node(String name) {
		this.name = name;
	}

	Node put(String key, Object value) {
		if (value != null) {
			keys.add(key);
			values.add(value);
		}
		return this;
	}

	/** Writes the fields (not the element itself) as XML. */
	void writeFields(StringBuilder out) {
		for (int i = 0; i < keys.size(); i++)
			write(out, keys.get(i), values.get(i));
	}

	static void write(StringBuilder out, String key, Object value) {
		out.append('<').append(key).append('>');
		if (value instanceof Node) {
			((Node) value).writeFields(out);
		} else if (value instanceof List) {
			for (Object item : (List<?>) value) {
				Node node = (Node) item;
				write(out, node.name, node);
			}
		} else {
			out.append(Soap.escape(String.valueOf(value)));
		}
		out.append("</").append(key).append('>');
	}
}
