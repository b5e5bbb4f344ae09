/*
 * Part of the backend stand-in: people (ShopService.asmx): the nearby search (YuexinSearch), the user
 * directory (getUserList), following (focus, checkIsFocused), friends and contacts (getFriendsOrContacts,
 * AddContactRecord, getRecentAccounts). A "friend" is a user you follow; a follow writes a type-81
 * dynamic ("关注了你") and tells the followed user through a system message.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class People {
	/** uid follows fid, or uid contacted fid; the lists are kept oldest first. */
	private static final class Link {
		final long uid, fid;

		Link(long uid, long fid) {
			this.uid = uid;
			this.fid = fid;
		}
	}

	private final Server server;
	private final List<Link> follows = new ArrayList<>();
	private final List<Link> contacts = new ArrayList<>();

	People(Server server) {
		this.server = server;
		server.register("YuexinSearch", p -> {
			long me = p.num("myUID");
			int sex = p.integer("sex"), mins = p.integer("lastLoginMins");
			long since = System.currentTimeMillis() - mins * 60000L;
			String nick = p.str("nickName"), freeTime = p.str("freeTime");
			return nearby(p.dbl("x"), p.dbl("y"), p.integer("pageIndex"), p.integer("pageSize"),
					u -> u.uid != me && sexOk(u, sex) && ageOk(u, p.integer("ageA"), p.integer("ageB"))
							&& (mins <= 0 || millis(u.lastVisit) >= since) && u.nick.contains(nick)
							&& u.freeTime.contains(freeTime));
		});
		server.register("getUserList", p -> {
			int sex = p.integer("sex"), type = p.integer("userType");
			long cid = p.num("cid"), hangye = p.num("hangye");
			String key = p.str("keyword");
			return nearby(p.dbl("X"), p.dbl("Y"), p.integer("pageIndex"), p.integer("pageSize"),
					u -> sexOk(u, sex) && ageOk(u, p.integer("ageA"), p.integer("ageB"))
							&& (type == 0 || u.userType == type) && (cid == 0 || u.cityId == cid)
							&& (hangye == -1 || u.business == hangye)
							&& (u.nick.contains(key) || u.username.contains(key)));
		});
		server.register("focus", p -> {
			long uid = p.num("uid"), fid = p.num("fid");
			Accounts.User u = server.accounts.get(uid), f = server.accounts.get(fid);
			if (u == null || f == null || uid == fid)
				return false;
			if (p.integer("attentionType") == 1)
				return follows.removeIf(l -> l.uid == uid && l.fid == fid);
			if (p.integer("attentionType") != 2 || follows(uid, fid))
				return false;
			follows.add(new Link(uid, fid));
			server.notices.message(fid, uid, server.notices.dynamic(81, uid, fid, Notices.by(u)));
			return true;
		});
		server.register("checkIsFocused", p -> follows(p.num("uid"), p.num("fid")));
		server.register("getFriendsOrContacts", p -> {
			long uid = p.num("uid");
			int type = p.integer("type");
			List<Long> ids = new ArrayList<>();
			if (type == 1 || type == 0)
				for (int i = follows.size() - 1; i >= 0; i--) {
					Link l = follows.get(i);
					if (type == 1 ? l.uid == uid : l.fid == uid)
						ids.add(type == 1 ? l.fid : l.uid);
				}
			else
				ids = recent(uid);
			return nodes(ids, p.integer("pageIndex"), p.integer("pageSize"));
		});
		server.register("AddContactRecord", p -> {
			long uid = p.num("uid"), cid = p.num("contactorID");
			Accounts.User u = server.accounts.get(uid);
			if (u == null || !Accounts.tokenOk(u, p.str("token")))
				return -1;
			if (server.accounts.get(cid) == null || cid == uid)
				return 0;
			contacts.removeIf(l -> l.uid == uid && l.fid == cid);
			contacts.add(new Link(uid, cid));
			return 1;
		});
		server.register("getRecentAccounts",
				p -> nodes(recent(p.num("uid")), p.integer("pageIndex"), p.integer("pageSize")));
	}

	/** Whether uid follows fid. */
	boolean follows(long uid, long fid) {
		for (Link l : follows)
			if (l.uid == uid && l.fid == fid)
				return true;
		return false;
	}

	/** The users uid contacted, most recent first. */
	private List<Long> recent(long uid) {
		List<Long> ids = new ArrayList<>();
		for (int i = contacts.size() - 1; i >= 0; i--)
			if (contacts.get(i).uid == uid)
				ids.add(contacts.get(i).fid);
		return ids;
	}

	private List<Node> nodes(List<Long> ids, int pageIndex, int pageSize) {
		List<Node> page = new ArrayList<>();
		for (long id : Notices.page(ids, pageIndex, pageSize))
			page.add(server.accounts.node(server.accounts.get(id)));
		return page;
	}

	/** The users that pass the test, nearest to x/y first, one page of them. */
	private List<Node> nearby(double x, double y, int pageIndex, int pageSize, Predicate<Accounts.User> test) {
		List<Accounts.User> found = new ArrayList<>();
		for (Accounts.User u : server.accounts.all())
			if (test.test(u))
				found.add(u);
		found.sort(Comparator.comparingDouble(u -> Geo.distance(x, y, u.x, u.y)));
		List<Node> page = new ArrayList<>();
		for (Accounts.User u : Notices.page(found, pageIndex, pageSize))
			page.add(server.accounts.node(u));
		return page;
	}

	/** sex -1 = any, 1 = male, 0 = female. */
	private static boolean sexOk(Accounts.User u, int sex) {
		return sex == -1 || u.sex == (sex == 1);
	}

	/** Age in whole years from the birthday in Age; a bound of 0 is no bound. */
	private static boolean ageOk(Accounts.User u, int from, int to) {
		if (from <= 0 && to <= 0)
			return true;
		long birth = millis(u.age);
		if (birth == 0)
			return false;
		Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
		born.setTimeInMillis(birth);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR))
			age--;
		return (from <= 0 || age >= from) && (to <= 0 || age <= to);
	}

	/** A date ("yyyy-MM-dd") or date-time ("yyyy-MM-ddTHH:mm:ss") in ms, 0 if there is none. */
	private static long millis(String time) {
		try {
			return time.length() > 10
					? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time).getTime()
					: new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime();
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
	}
}
