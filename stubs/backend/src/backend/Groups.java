/*
 * Part of the backend stand-in: planets / star groups (星球, StraGroup.asmx). Creation and editing,
 * search, membership (join modes, approval, invitations, admins, removal; the creator cannot leave), the
 * daily sign-in that fills the energy bar (WeekSignCount = members who signed in this week), topics
 * (questions of the planet, kept by Questions) and the planet's dynamics.
 *
 * Membership Status strings are the names of the app's view/PlanteUserState. What happens is recorded
 * with the types view/SystemMsgAdapter renders: planet dynamics 0 (join request, also a message to each
 * admin), 3 (joined), 4 (left), 8 (signed in), 9 (edited), 10 (new topic); messages 1 (approved),
 * 2 (invitation), 5 (removed), 6 (made admin), 83 (reply to your topic).
 */
package backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Groups {
	static final String NORMAL = "正常", PENDING = "等待审核", APPROVED = "通过审核", ADMIN = "管理员", OWNER = "超级管理员";

	static final class Planet {
		long gid, master, cid, pid;
		String name, remark, tags, address, city, logo = "", createTime;
		double x, y;
		int autype;
		final Map<Long, Member> members = new LinkedHashMap<>();
		final Set<Long> invited = new HashSet<>();
		final Map<Long, LocalDate> signed = new HashMap<>();
		final List<Notices.Dynamic> feed = new ArrayList<>();
	}

	static final class Member {
		long sid, uid, gid;
		String status, time;
	}

	private final Server server;
	private final Map<Long, Planet> planets = new LinkedHashMap<>();
	private final Map<Long, Member> bySid = new HashMap<>();
	private long nextGid = 1, nextSid = 1;

	Groups(Server server) {
		this.server = server;
		server.register("Post", p -> {
			Accounts.User u = server.accounts.get(p.num("uid"));
			byte[] logo = logo(p.str("fileStr"));
			if (u == null || p.str("name").trim().isEmpty() || logo == null)
				return 0;
			Planet g = new Planet();
			g.gid = nextGid++;
			g.master = u.uid;
			g.createTime = Server.now();
			edit(g, p, logo);
			planets.put(g.gid, g);
			member(g, u.uid, OWNER);
			return g.gid;
		});
		server.register("Edit", p -> {
			Planet g = planets.get(p.num("sid"));
			Accounts.User u = server.accounts.get(p.num("uid"));
			byte[] logo = logo(p.str("fileStr"));
			if (g == null || u == null || !admin(g, u.uid) || p.str("name").trim().isEmpty() || logo == null)
				return 0;
			edit(g, p, logo);
			feed(g, 9, u);
			return g.gid;
		});
		server.register("EditAddres", p -> {
			Planet g = planets.get(p.num("sid"));
			if (g == null || !admin(g, p.num("uid")))
				return 0;
			place(g, p, p.str("addres"));
			return 1;
		});
		server.register("GetStarGroup", p -> {
			Planet g = planets.get(p.num("StarGroupID"));
			return g == null ? null : node(g, null);
		});
		server.register("GetStraUsers", p -> {
			Planet g = planets.get(p.num("gid"));
			Member m = g == null ? null : g.members.get(p.num("uid"));
			return m == null ? null : node(g, m.status);
		});
		server.register("Search", p -> {
			String key = p.str("key").trim().toLowerCase();
			List<Planet> list = new ArrayList<>();
			for (Planet g : planets.values())
				if ((p.num("cid") <= 0 || g.cid == p.num("cid")) && (p.num("pid") <= 0 || g.pid == p.num("pid"))
						&& (key.isEmpty() || (g.name + "," + g.tags + "," + g.remark).toLowerCase().contains(key)))
					list.add(g);
			return nodes(list, p, 0);
		});
		server.register("GetMyStarGroupList", p -> {
			List<Planet> list = new ArrayList<>();
			for (Planet g : planets.values())
				if (member(g, p.num("uid")))
					list.add(g);
			return nodes(list, p, p.num("uid"));
		});
		server.register("Join", p -> {
			Planet g = planets.get(p.num("GID"));
			Accounts.User u = server.accounts.get(p.num("UID"));
			if (g == null || u == null)
				return -1;
			if (g.members.containsKey(u.uid))
				return -2;
			if (g.autype == 0 || g.invited.remove(u.uid)) {
				member(g, u.uid, NORMAL);
				feed(g, 3, u);
				return 1;
			}
			member(g, u.uid, PENDING);
			Notices.Dynamic d = feed(g, 0, u);
			for (Member m : g.members.values())
				if (m.status.equals(ADMIN) || m.status.equals(OWNER))
					server.notices.message(m.uid, u.uid, d);
			return 2;
		});
		server.register("Exit", p -> {
			Planet g = planets.get(p.num("GID"));
			Member m = g == null ? null : g.members.get(p.num("UID"));
			if (m == null || m.status.equals(OWNER))
				return 0;
			remove(g, m);
			if (!m.status.equals(PENDING))
				feed(g, 4, server.accounts.get(m.uid));
			return 1;
		});
		server.register("Pass", p -> {
			Planet g = planets.get(p.num("GID"));
			Member m = g == null ? null : g.members.get(p.num("UID"));
			Accounts.User admin = server.accounts.get(p.num("loginUID"));
			if (m == null || !m.status.equals(PENDING))
				return -1;
			if (admin == null || !admin(g, admin.uid))
				return 0;
			m.status = APPROVED;
			tell(g, m.uid, admin, 1);
			feed(g, 3, server.accounts.get(m.uid));
			return 1;
		});
		server.register("InsertStarGroupUser", p -> {
			Planet g = planets.get(p.num("sid"));
			Accounts.User from = server.accounts.get(p.num("InviteId"));
			if (g == null || from == null || !member(g, from.uid))
				return 0;
			Notices.Dynamic d = null;
			int count = 0;
			for (String id : p.str("uid").split(",")) {
				Accounts.User to = id.trim().matches("\\d+") ? server.accounts.get(Long.parseLong(id.trim())) : null;
				if (to == null || g.members.containsKey(to.uid))
					continue;
				if (d == null) {
					d = server.notices.dynamic(2, from.uid, g.gid, data(g, from));
					d.isPrivate = 1;
				}
				g.invited.add(to.uid);
				server.notices.message(to.uid, from.uid, d);
				count++;
			}
			return count;
		});
		server.register("GetStarGroupUsers", p -> members(planets.get(p.num("groupID")), false));
		server.register("GetStarGroupUserAdmin", p -> members(planets.get(p.num("StarGroupID")), true));
		server.register("SetStarGroupUserAdmins", p -> {
			Accounts.User admin = server.accounts.get(p.num("loginUID"));
			int count = 0;
			for (Member m : bySids(p.str("strSID"))) {
				Planet g = planets.get(m.gid);
				if (admin != null && admin(g, admin.uid) && (m.status.equals(NORMAL) || m.status.equals(APPROVED))) {
					m.status = ADMIN;
					tell(g, m.uid, admin, 6);
					count++;
				}
			}
			return count;
		});
		server.register("DeleteStarGroupUser", p -> {
			Accounts.User admin = server.accounts.get(p.num("loginUID"));
			int count = 0;
			for (Member m : bySids(p.str("sid"))) {
				Planet g = planets.get(m.gid);
				if (admin == null || !admin(g, admin.uid) || m.uid == admin.uid || m.status.equals(OWNER)
						|| m.status.equals(ADMIN) && !g.members.get(admin.uid).status.equals(OWNER))
					continue;
				remove(g, m);
				tell(g, m.uid, admin, 5);
				count++;
			}
			return count;
		});
		server.register("GetStarGroupQuestion", p -> {
			List<Questions.Question> list = new ArrayList<>();
			for (Questions.Question q : server.questions.questions.values())
				if (q.sid > 0 && q.sid == p.num("groupID"))
					list.add(0, q);
			List<Node> nodes = new ArrayList<>();
			for (Questions.Question q : Notices.page(list, p.integer("pageIndex"), p.integer("pageSize")))
				nodes.add(server.questions.node(q));
			return nodes;
		});
		server.register("AddStarGroupdQuestion", p -> {
			Planet g = planets.get(p.num("groupID"));
			Accounts.User u = server.accounts.get(p.num("uid"));
			byte[] picture = logo(p.str("uploadImageStr"));
			if (g == null || u == null || !member(g, u.uid) || picture == null
					|| p.str("centent").trim().isEmpty() && picture.length == 0)
				return 0;
			Questions.Question q = server.questions.ask(g.gid, u, p.str("centent"), picture, "" + g.x, "" + g.y,
					g.address);
			feed(g, 10, u, "Title", Questions.title(q));
			return q.tid;
		});
		server.register("GetStarGroupQuestionReplys", p -> {
			List<Node> nodes = new ArrayList<>();
			Questions.Question q = server.questions.questions.get(p.num("qid"));
			if (q != null && q.sid > 0)
				for (Questions.Reply r : Notices.page(q.replies, p.integer("pageIndex"), p.integer("pageSize")))
					nodes.add(server.questions.node(r));
			return nodes;
		});
		server.register("AddStarGroupQeutionReply", p -> {
			Questions.Question q = server.questions.questions.get(p.num("qid"));
			Planet g = q == null ? null : planets.get(q.sid);
			Accounts.User u = server.accounts.get(p.num("uid"));
			if (g == null || u == null || !member(g, u.uid) || p.str("centent").trim().isEmpty())
				return 0;
			Questions.Reply r = server.questions.reply(q, u, p.str("centent").trim(), "" + g.x, "" + g.y, g.address);
			if (u.uid != q.uid) {
				Notices.Dynamic d = server.notices.dynamic(83, u.uid, q.tid, data(g, u, "Title", Questions.title(q)));
				d.isPrivate = 1;
				server.notices.message(q.uid, u.uid, d);
			}
			return r.rid;
		});
		server.register("GetStarGroupDynamic", p -> {
			List<Node> nodes = new ArrayList<>();
			Planet g = planets.get(p.num("groupID"));
			if (g != null) {
				List<Notices.Dynamic> newest = new ArrayList<>(g.feed);
				java.util.Collections.reverse(newest);
				for (Notices.Dynamic d : Notices.page(newest, p.integer("pageIndex"), p.integer("pageSize")))
					nodes.add(Notices.node(d));
			}
			return nodes;
		});
		server.register("Sign", p -> {
			Planet g = planets.get(p.num("gid"));
			Accounts.User u = server.accounts.get(p.num("uid"));
			if (g == null || u == null || !member(g, u.uid) || LocalDate.now().equals(g.signed.get(u.uid)))
				return 0;
			g.signed.put(u.uid, LocalDate.now());
			feed(g, 8, u);
			return week(g);
		});
		server.register("ExitSign", p -> {
			Planet g = planets.get(p.num("gid"));
			long uid = p.num("uid");
			// true = nothing to offer: signed in today, or not a member who could sign in
			return g == null || !member(g, uid) || LocalDate.now().equals(g.signed.get(uid));
		});
	}

	/** The form fields of Post / Edit (the logo only when one is sent). */
	private void edit(Planet g, Soap.Params p, byte[] logo) {
		g.name = p.str("name").trim();
		g.remark = p.str("content").trim();
		g.tags = p.str("key").trim();
		g.autype = p.integer("autype") == 1 ? 1 : 0;
		place(g, p, p.str("adds"));
		if (logo.length > 0)
			g.logo = server.files.store("StarGroupImage", logo);
	}

	private static void place(Planet g, Soap.Params p, String address) {
		g.x = number(p.str("x"), g.x);
		g.y = number(p.str("y"), g.y);
		g.address = address.trim();
		g.city = p.str("cityName").trim();
		long[] area = Areas.city(g.city);
		g.cid = area[0];
		g.pid = area[1];
	}

	/** Base64 picture bytes (empty when none is sent), null when the text is not Base64. */
	private static byte[] logo(String base64) {
		return base64.trim().isEmpty() ? new byte[0] : Events.decode(base64);
	}

	private Member member(Planet g, long uid, String status) {
		Member m = new Member();
		m.sid = nextSid++;
		m.uid = uid;
		m.gid = g.gid;
		m.status = status;
		m.time = Server.now();
		g.members.put(uid, m);
		bySid.put(m.sid, m);
		return m;
	}

	private void remove(Planet g, Member m) {
		g.members.remove(m.uid);
		g.signed.remove(m.uid);
		bySid.remove(m.sid);
	}

	/** A member (not a pending applicant). */
	private static boolean member(Planet g, long uid) {
		Member m = g.members.get(uid);
		return m != null && !m.status.equals(PENDING);
	}

	private static boolean admin(Planet g, long uid) {
		Member m = g == null ? null : g.members.get(uid);
		return m != null && (m.status.equals(ADMIN) || m.status.equals(OWNER));
	}

	private List<Member> bySids(String sids) {
		List<Member> list = new ArrayList<>();
		for (String s : sids.split(","))
			if (s.trim().matches("\\d+") && bySid.containsKey(Long.parseLong(s.trim())))
				list.add(bySid.get(Long.parseLong(s.trim())));
		return list;
	}

	private static int count(Planet g) {
		int n = 0;
		for (Member m : g.members.values())
			if (!m.status.equals(PENDING))
				n++;
		return n;
	}

	/** Members who signed in since this week's Monday. */
	private static int week(Planet g) {
		LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		int n = 0;
		for (LocalDate d : g.signed.values())
			if (!d.isBefore(monday))
				n++;
		return n;
	}

	private static String data(Planet g, Accounts.User u, Object... more) {
		String data = Notices.by(u, "StarGroupID", g.gid, "StarGroupName", g.name);
		return more.length == 0 ? data : data + "," + Notices.data(more);
	}

	/** A dynamic of the planet, shown in its feed. */
	private Notices.Dynamic feed(Planet g, int type, Accounts.User u, Object... more) {
		Notices.Dynamic d = server.notices.dynamic(type, u.uid, g.gid, data(g, u, more));
		g.feed.add(d);
		return d;
	}

	/** A message-only notification to a user, from the admin acting. */
	private void tell(Planet g, long to, Accounts.User from, int type) {
		Notices.Dynamic d = server.notices.dynamic(type, from.uid, g.gid, data(g, from));
		d.isPrivate = 1;
		server.notices.message(to, from.uid, d);
	}

	/** The members (or only the admins, creator first) as PlanetAdministrator items. */
	private List<Node> members(Planet g, boolean adminsOnly) {
		List<Node> list = new ArrayList<>();
		if (g == null)
			return list;
		List<Member> members = new ArrayList<>(g.members.values());
		members.sort(Comparator.comparingInt(m -> m.status.equals(OWNER) ? 0 : m.status.equals(ADMIN) ? 1 : 2));
		for (Member m : members)
			if (adminsOnly ? admin(g, m.uid) : !m.status.equals(PENDING))
				list.add(new Node("PlanetAdministrator").put("UserInfor", server.accounts.node(server.accounts.get(m.uid)))
						.put("GID", g.gid).put("SID", m.sid).put("UID", m.uid).put("Status", m.status)
						.put("CreateTime", m.time));
		return list;
	}

	/** Nearest to the request's x/y first; each with the status of uid (0 = none). */
	private List<Node> nodes(List<Planet> list, Soap.Params p, long uid) {
		if (!p.str("x").trim().isEmpty() && !p.str("y").trim().isEmpty()) {
			double x = p.dbl("x"), y = p.dbl("y");
			list.sort(Comparator.comparingDouble(g -> Geo.distance(x, y, g.x, g.y)));
		}
		List<Node> nodes = new ArrayList<>();
		for (Planet g : Notices.page(list, p.integer("pageIndex"), p.integer("pageSize")))
			nodes.add(node(g, uid > 0 && g.members.containsKey(uid) ? g.members.get(uid).status : null));
		return nodes;
	}

	/** A planet as PlanetService.getPlanet reads it (Status = the asking user's role, when given). */
	private Node node(Planet g, String status) {
		Accounts.User owner = server.accounts.get(g.master);
		return new Node("StarGroup").put("GID", g.gid).put("Status", status).put("G_AID", g.cid)
				.put("StarName", g.name).put("StarLogo", g.logo).put("Declarative", g.remark)
				.put("CreateTime", g.createTime).put("UserCount", count(g)).put("WeekSignCount", week(g))
				.put("IsRecom", 0).put("Tag", g.tags).put("AreaName", g.city).put("StarRemark", g.remark)
				.put("Address", g.address).put("AuType", g.autype == 1 ? "需要审核" : "允许任何人加入")
				.put("MasterId", g.master).put("UserInfor", owner == null ? null : server.accounts.node(owner))
				.put("X", g.x).put("Y", g.y);
	}

	private static double number(String s, double fallback) {
		try {
			return s.trim().isEmpty() ? fallback : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
