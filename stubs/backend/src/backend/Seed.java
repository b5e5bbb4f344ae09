/*
 * Part of the backend stand-in: what the real server owns and the app cannot make (activity types,
 * quick-create pictures, medals ...), read from seed.xml on the class path; and the areas (provinces
 * and cities) from the app's own database script, so both sides use the same area ids.
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

final class Seed {
	private final Element root;

	Seed() {
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(Seed.class.getResourceAsStream("/seed.xml")).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("seed.xml", e);
		}
	}

	/** The attributes of every seed element with this tag, in file order. */
	List<Map<String, String>> rows(String tag) {
		List<Map<String, String>> rows = new ArrayList<>();
		NodeList list = root.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			NamedNodeMap attributes = list.item(i).getAttributes();
			Map<String, String> row = new LinkedHashMap<>();
			for (int j = 0; j < attributes.getLength(); j++)
				row.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
			rows.add(row);
		}
		return rows;
	}

	/** The Area rows of the app's database script (column name -> value). */
	static List<Map<String, String>> areas() throws IOException {
		String script = new String(java.nio.file.Files.readAllBytes(
				new File(System.getProperty("yuexin.script", "src/main/assets/script.txt")).toPath()),
				StandardCharsets.UTF_8);
		Pattern insert = Pattern.compile("INSERT INTO \\[?Area\\]?\\s*\\(([^)]*)\\)\\s*VALUES\\s*\\((.*)\\);",
				Pattern.CASE_INSENSITIVE);
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : script.split("\n")) {
			Matcher m = insert.matcher(line.trim());
			if (!m.matches())
				continue;
			String[] columns = m.group(1).split(",");
			List<String> values = new ArrayList<>();
			Matcher v = Pattern.compile("'((?:[^']|'')*)'|([^,\\s]+)").matcher(m.group(2));
			while (v.find())
				values.add(v.group(1) != null ? v.group(1).replace("''", "'") : v.group(2));
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < columns.length; i++)
				row.put(columns[i].trim().replaceAll("[\\[\\]]", ""), values.get(i));
			rows.add(row);
		}
		return rows;
	}
}
