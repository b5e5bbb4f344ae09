/*
 * Part of the backend stand-in: the catalogues the server owns, from seed.xml: activity types, and the
 * version file of the update server (/yuexin/version.txt).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Catalog {
	private final Server server;

	Catalog(Server server) {
		this.server = server;
		Map<String, String> version = server.seed.rows("version").get(0);
		version(Integer.parseInt(version.get("code")), version.get("name"), version.get("apk"));
		server.register("getTypes", p -> {
			List<Node> types = new ArrayList<>();
			for (Map<String, String> row : server.seed.rows("type"))
				types.add(new Node("ActivityType").put("TypeID", row.get("id")).put("TypeName", row.get("name")));
			return types;
		});
	}

	/** Publishes the app version the update server offers: three lines, as the app's UpdateManager reads them. */
	void version(int code, String name, String apk) {
		server.files.put("yuexin/version.txt", (code + "\n" + name + "\n" + apk + "\n").getBytes(StandardCharsets.UTF_8));
	}
}
