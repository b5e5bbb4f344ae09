/*
 * Part of the backend stand-in: the catalogues the server owns, from seed.xml: activity types.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Catalog {
	Catalog(Server server) {
		server.register("getTypes", p -> {
			List<Node> types = new ArrayList<>();
			for (Map<String, String> row : server.seed.rows("type"))
				types.add(new Node("ActivityType").put("TypeID", row.get("id")).put("TypeName", row.get("name")));
			return types;
		});
	}
}
