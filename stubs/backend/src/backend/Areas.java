/*
 * Part of the backend stand-in: the provinces and cities of the app's Area table (Seed.areas()) looked
 * up by name, so an event or planet created with a city name is found again by the app's area ids.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Areas {
	private static List<Map<String, String>> rows;

	private static synchronized List<Map<String, String>> rows() {
		if (rows == null) {
			try {
				rows = Seed.areas();
			} catch (IOException e) {
				rows = new ArrayList<>();
			}
		}
		return rows;
	}

	/**
	 * {city id, province id} of a city name ("广州市" or "广州"); {0, province id} for a province name;
	 * {0, 0} when unknown. A city row (non-zero parent) wins over a province row of the same name.
	 */
	static long[] city(String name) {
		String key = bare(name);
		if (key.isEmpty())
			return new long[] { 0, 0 };
		Map<String, String> found = null;
		for (Map<String, String> row : rows()) {
			if (!bare(row.get("AName")).equals(key))
				continue;
			if (found == null || "0".equals(found.get("ParentID")) && !"0".equals(row.get("ParentID")))
				found = row;
		}
		if (found == null)
			return new long[] { 0, 0 };
		long id = Long.parseLong(found.get("AID")), parent = Long.parseLong(found.get("ParentID"));
		return parent == 0 ? new long[] { 0, id } : new long[] { id, parent };
	}

	/** The name without the administrative suffix (广州市 -> 广州, 广东省 -> 广东). */
	private static String bare(String name) {
		String s = name == null ? "" : name.trim();
		for (String suffix : new String[] { "特别行政区", "自治区", "市", "省" })
			if (s.length() > suffix.length() && s.endsWith(suffix))
				return s.substring(0, s.length() - suffix.length());
		return s;
	}
}
