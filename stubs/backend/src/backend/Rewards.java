/*
 * Part of the backend stand-in: what the real server's own rules award, from seed.xml: medals
 * (GetAllMedal; rule "all" = every registered user owns it, "photos:N" = granted once the album holds N
 * photos, told through a private type-82 message "奖励了你一个勋章") and U (Wealth) / V (Score) points
 * (getUVRecord; <uv on="register|photo"> rows say what each thing the user does earns).
 * A user's Wealth and Score are the sums of their records.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Rewards {
	private static final class Record {
		long rid, uid;
		boolean u;
		int amount;
		String text, time;
	}

	private final Server server;
	private final List<Record> records = new ArrayList<>();
	/** uid -> ids of the medals granted by a rule (the "all" medals are owned without being listed). */
	private final Map<Long, Set<String>> granted = new HashMap<>();
	private long nextRid = 1;

	Rewards(Server server) {
		this.server = server;
		server.register("GetAllMedal", p -> {
			Accounts.User u = server.accounts.get(p.num("uid"));
			List<Node> medals = new ArrayList<>();
			for (Map<String, String> m : server.seed.rows("medal")) {
				boolean owner = u != null && owns(u, m);
				if (owner || p.bool("IsAll"))
					medals.add(new Node("Medal").put("MID", m.get("id")).put("M_TypeID", m.get("type"))
							.put("Name", m.get("name")).put("ImgSrc", m.get("image")).put("SmallImgSrc", m.get("image"))
							.put("Description", m.get("description")).put("Sort", m.get("sort")).put("Status", true)
							.put("IsAllow", true).put("U", m.get("u")).put("V", m.get("v")).put("IsOwner", owner)
							.put("IsValid", owner));
			}
			return Notices.page(medals, p.integer("pageIndex"), p.integer("pageSize"));
		});
		server.register("getUVRecord", p -> {
			long uid = p.num("uid");
			boolean u = p.integer("type") == 1;
			List<Record> mine = new ArrayList<>();
			for (int i = records.size() - 1; i >= 0; i--)
				if (records.get(i).uid == uid && records.get(i).u == u)
					mine.add(records.get(i));
			List<Node> page = new ArrayList<>();
			for (Record r : Notices.page(mine, p.integer("pageIndex"), p.integer("pageSize")))
				page.add(new Node("UVRecord").put("RID", r.rid).put("UID", r.uid).put("OperTime", r.time)
						.put("OperType", r.text).put("Score", r.u ? 0 : r.amount).put("Wealth", r.u ? r.amount : 0));
			return page;
		});
	}

	/** The user did something (register, photo): award its points, then grant the medals now earned. */
	void event(Accounts.User u, String on) {
		for (Map<String, String> row : server.seed.rows("uv"))
			if (on.equals(row.get("on")))
				award(u, "U".equals(row.get("kind")), Integer.parseInt(row.get("amount")), row.get("text"));
		for (Map<String, String> m : server.seed.rows("medal")) {
			String rule = m.get("rule");
			if (owns(u, m) || !rule.startsWith("photos:")
					|| server.album.of(u.uid).size() < Integer.parseInt(rule.substring(7)))
				continue;
			granted.computeIfAbsent(u.uid, k -> new HashSet<>()).add(m.get("id"));
			award(u, true, Integer.parseInt(m.get("u")), "获得勋章" + m.get("name"));
			award(u, false, Integer.parseInt(m.get("v")), "获得勋章" + m.get("name"));
			Notices.Dynamic d = server.notices.dynamic(82, u.uid, Long.parseLong(m.get("id")),
					Notices.by(u, "MedalName", m.get("name"), "MedalImage", m.get("image")));
			d.isPrivate = 1;
			server.notices.message(u.uid, 0, d);
		}
	}

	private boolean owns(Accounts.User u, Map<String, String> medal) {
		return "all".equals(medal.get("rule")) || granted.getOrDefault(u.uid, Set.of()).contains(medal.get("id"));
	}

	private void award(Accounts.User user, boolean u, int amount, String text) {
		if (amount == 0)
			return;
		Record r = new Record();
		r.rid = nextRid++;
		r.uid = user.uid;
		r.u = u;
		r.amount = amount;
		r.text = text;
		r.time = Server.now();
		records.add(r);
		if (u)
			user.wealth += amount;
		else
			user.score += amount;
	}
}
