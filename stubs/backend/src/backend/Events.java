/*
 * Part of the backend stand-in: events (星事). Lists (near a place, by city, joined), creation, details,
 * enrolment / sign-in / withdrawal, interest, comments, photos, invitations (type-21 notifications) and a
 * shop's discount offer. Spread over YueXinWebService, ActivityService and ShopService, as the app calls
 * them. What only the real server owns comes from seed.xml: the quick-create pictures (<quickpic>) and
 * the shops with their discount offer and password (<shop>).
 *
 * Event status: 2 = open, 1 = waiting for review. A private event (limit 0) is open at once; a public one
 * (limit -1) goes to the operators' review, which has no reviewer here and passes at once. The creator is enrolled.
 */
package backend;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Events {
	static final class Activity {
		long aid, creator, cid, pid;
		int typeId, status, min, max;
		String name, begin, end, address, require, content, logo, city, shop = "", createTime;
		double x, y;
		/** Enrolled users: uid -> 0 enrolled, 1 signed in. */
		final Map<Long, Integer> members = new LinkedHashMap<>();
		final Set<Long> interested = new LinkedHashSet<>();
		final List<Talk> talks = new ArrayList<>();
		final List<Image> images = new ArrayList<>();
	}

	static final class Talk {
		long tid, uid;
		String content, time;
	}

	static final class Image {
		long id, uid;
		String name, src, time;
	}

	private final Server server;
	private final Map<Long, Activity> activities = new LinkedHashMap<>();
	private long nextAid = 1, nextTid = 1, nextImg = 1, nextEnrolment = 1;

	Events(Server server) {
		this.server = server;
		server.register("getActivity", p -> {
			List<Activity> list = new ArrayList<>();
			for (Activity a : activities.values())
				if ((p.integer("state") <= 0 || a.status == p.integer("state")) && inArea(a, p.num("pid"), p.num("cid"))
						&& (p.integer("type") <= 0 || a.typeId == p.integer("type")))
					list.add(a);
			return nodes(nearest(list, p), p, p.integer("pageIndex"), p.integer("pageSize"));
		});
		server.register("GetHotActivityListByAreaId", p -> {
			long[] area = Areas.city(p.str("areaName"));
			List<Activity> list = new ArrayList<>();
			for (Activity a : activities.values())
				if (a.status == 2 && !ended(a) && (area[0] != 0 || area[1] != 0) && inArea(a, area[1], area[0]))
					list.add(a);
			list.sort(Comparator.comparingInt((Activity a) -> -(a.members.size() + a.interested.size()))
					.thenComparing(a -> -a.aid));
			return nodes(list, p, 1, p.integer("count"));
		});
		server.register("GetXingYue", p -> {
			List<Activity> list = new ArrayList<>();
			for (Activity a : activities.values())
				if (!ended(a) && (a.status == 2 || a.members.containsKey(p.num("uid"))))
					list.add(a);
			return nodes(nearest(list, p), p, p.integer("pageIndex"), p.integer("pageSize"));
		});
		server.register("getMyActivity", p -> {
			List<Activity> list = new ArrayList<>();
			for (Activity a : activities.values())
				if (a.members.containsKey(p.num("userId")) && inArea(a, p.num("pid"), p.num("cid"))
						&& (p.integer("type") <= 0 || a.typeId == p.integer("type")))
					list.add(0, a);
			return nodes(list, p, p.integer("pageIndex"), p.integer("pageSize"));
		});
		server.register("addUserActivity", this::add);
		server.register("GetQuickPic", p -> {
			List<Node> list = new ArrayList<>();
			for (Map<String, String> row : server.seed.rows("quickpic"))
				list.add(new Node("ActivityLogo").put("Path", row.get("path")).put("Default", row.get("title")));
			return list;
		});
		server.register("GetActivityInfo", this::info);
		server.register("isJoined", p -> {
			Activity a = activities.get(p.num("aid"));
			Integer state = a == null ? null : a.members.get(p.num("uid"));
			return state == null ? -1 : state;
		});
		server.register("joinActivity", this::join);
		server.register("modifyActivityState", p -> {
			Activity a = activities.get(p.num("aid"));
			long uid = p.num("uid");
			if (a == null || !Integer.valueOf(0).equals(a.members.get(uid)))
				return false;
			if (p.str("state").trim().equals("1")) {
				a.members.put(uid, 1);
				return true;
			}
			if (!p.str("state").trim().equals("-1") || uid == a.creator)
				return false;
			a.members.remove(uid);
			count(uid, -1);
			tellCreator(a, uid, 25, "ActivityName", a.name, "ActivityID", a.aid, "ActivityLogo", a.logo);
			return true;
		});
		server.register("getActivityUserList", p -> {
			List<Node> list = new ArrayList<>();
			Activity a = activities.get(p.num("aid"));
			if (a != null)
				for (long uid : a.members.keySet())
					list.add(server.accounts.node(server.accounts.get(uid)));
			return list;
		});
		server.register("getActivityTalks", p -> {
			List<Node> list = new ArrayList<>();
			Activity a = activities.get(p.num("aid"));
			if (a != null)
				for (Talk t : Notices.page(newest(a.talks), p.integer("pageIndex"), p.integer("pageSize")))
					list.add(new Node("ActivityTalk").put("TID", t.tid).put("T_ActivityID", a.aid).put("TypeID", 0)
							.put("RootID", 0).put("T_UID", t.uid).put("Content", t.content).put("CreateTime", t.time)
							.put("TalkUser", server.accounts.node(server.accounts.get(t.uid))));
			return list;
		});
		server.register("addActivityTalk", p -> {
			Activity a = activities.get(p.num("aid"));
			Accounts.User u = server.accounts.get(p.num("uid"));
			if (a == null || u == null || p.str("content").trim().isEmpty())
				return false;
			Talk t = new Talk();
			t.tid = nextTid++;
			t.uid = u.uid;
			t.content = p.str("content");
			t.time = Server.now();
			a.talks.add(t);
			if (u.uid != a.creator)
				tell(a.creator, u.uid, 84, a.aid, Notices.by(u, "ActivityName", a.name, "ActivityID", a.aid));
			return true;
		});
		server.register("getActivityPhotos", p -> {
			List<Node> list = new ArrayList<>();
			Activity a = activities.get(p.num("aid"));
			if (a != null)
				for (Image i : Notices.page(newest(a.images), p.integer("pIndex"), p.integer("pageSize")))
					list.add(new Node("ActivityImage").put("ImgID", i.id).put("ImgName", i.name).put("ImgSrc", i.src)
							.put("MinImageSrc", i.src).put("Img_TypeID", 0).put("ActivityID", a.aid).put("IsTop", false)
							.put("CreateTime", i.time).put("User", server.accounts.node(server.accounts.get(i.uid))));
			return list;
		});
		server.register("postActivityImage", p -> {
			Activity a = activities.get(p.num("aid"));
			Accounts.User u = server.accounts.get(p.num("uid"));
			byte[] bytes = decode(p.str("fileStr"));
			if (a == null || u == null || !a.members.containsKey(u.uid) || bytes == null || bytes.length == 0)
				return false;
			Image i = new Image();
			i.id = nextImg++;
			i.uid = u.uid;
			i.name = p.str("name");
			i.src = server.files.store("userActivity", bytes);
			i.time = Server.now();
			a.images.add(i);
			server.notices.dynamic(26, u.uid, a.aid,
					Notices.by(u, "ActivityName", a.name, "ActivityID", a.aid, "ActivityImage", i.src));
			return true;
		});
		server.register("DeletePhotoById", p -> {
			for (Activity a : activities.values())
				if (a.images.removeIf(i -> i.id == p.num("id")))
					return 1;
			return 0;
		});
		server.register("IsInterest", p -> {
			Activity a = activities.get(p.num("aid"));
			return a != null && a.interested.contains(p.num("uid"));
		});
		server.register("ActivityInterest", p -> {
			Activity a = activities.get(p.num("aid"));
			if (a == null || server.accounts.get(p.num("uid")) == null)
				return 0;
			return a.interested.add(p.num("uid")) ? a.interested.size() : -1;
		});
		server.register("InviteMyFriend", p -> {
			Activity a = activities.get(p.num("aid"));
			Accounts.User from = server.accounts.get(p.num("sendUid"));
			if (a == null || from == null)
				return false;
			Notices.Dynamic d = null;
			for (String id : p.str("toUserIDs").split(",")) {
				Accounts.User to = id.trim().matches("\\d+") ? server.accounts.get(Long.parseLong(id.trim())) : null;
				if (to == null || to.uid == from.uid || a.members.containsKey(to.uid))
					continue;
				if (d == null) {
					d = server.notices.dynamic(21, from.uid, a.aid, Notices.by(from, "ActivityName", a.name, "ActivityID", a.aid));
					d.isPrivate = 1;
				}
				server.notices.message(to.uid, from.uid, d);
			}
			return d != null;
		});
		server.register("GetDiscountContent", p -> {
			Map<String, String> offer = offer(activities.get(p.num("activityID")));
			return offer == null ? strings("该活动暂无优惠", "0") : strings(offer.get("discount"), offer.get("min"));
		});
		server.register("CheckOut", p -> {
			Activity a = activities.get(p.num("activityID"));
			Map<String, String> offer = offer(a);
			if (offer == null)
				return -1;
			int nums = p.integer("nums");
			if (nums < Integer.parseInt(offer.get("min")) || nums > a.members.size())
				return -2;
			return offer.get("password").equals(p.str("payPassword").trim()) ? 1 : 0;
		});
	}

	/** addUserActivity: the created event, or a Fault (the only failure the app can tell apart). */
	private Object add(Soap.Params p) throws Soap.Fault {
		Accounts.User u = server.accounts.get(p.num("userId"));
		if (u == null)
			throw new Soap.Fault("no such user");
		if (p.str("title").trim().isEmpty())
			throw new Soap.Fault("no title");
		Activity a = new Activity();
		for (Map<String, String> row : server.seed.rows("type"))
			if (row.get("name").equals(p.str("themeType").trim()))
				a.typeId = Integer.parseInt(row.get("id"));
		if (a.typeId == 0)
			throw new Soap.Fault("unknown type " + p.str("themeType"));
		LocalDateTime begin = time(p.str("beginTime")), end = time(p.str("endTime"));
		if (begin == null || end == null || end.isBefore(begin))
			throw new Soap.Fault("bad begin or end time");
		a.min = p.integer("minNum");
		a.max = p.integer("maxNum");
		if (a.min < 0 || a.max < 0 || a.max > 0 && a.min > a.max)
			throw new Soap.Fault("bad number of people");
		try {
			a.x = p.dbl("x");
			a.y = p.dbl("y");
		} catch (NumberFormatException e) {
			throw new Soap.Fault("bad position");
		}
		String picture = p.str("uploadImageStr").trim();
		List<Map<String, String>> quick = server.seed.rows("quickpic");
		if (picture.isEmpty()) {
			a.logo = quick.isEmpty() ? "" : quick.get(0).get("path");
		} else {
			for (Map<String, String> row : quick)
				if (row.get("path").equals(picture))
					a.logo = picture;
			if (a.logo == null) {
				byte[] bytes = decode(picture);
				if (bytes == null || bytes.length == 0)
					throw new Soap.Fault("bad picture");
				a.logo = server.files.store("userActivityLogo", bytes);
			}
		}
		a.aid = nextAid++;
		a.creator = u.uid;
		a.name = p.str("title").trim();
		a.begin = format(begin);
		a.end = format(end);
		a.address = p.str("address");
		a.require = p.str("remark");
		a.content = p.str("content");
		a.city = p.str("cityName");
		long[] area = Areas.city(a.city);
		a.cid = area[0];
		a.pid = area[1];
		a.status = 2;
		a.createTime = Server.now();
		for (Map<String, String> row : server.seed.rows("shop"))
			if (a.address.contains(row.get("name")) || a.name.contains(row.get("name")))
				a.shop = row.get("name");
		a.members.put(u.uid, 0);
		count(u.uid, 1);
		activities.put(a.aid, a);
		server.notices.dynamic(28, u.uid, a.aid, Notices.by(u, "ActivityName", a.name, "ActivityID", a.aid, "ActivityLogo", a.logo));
		return node(a, null);
	}

	/** joinActivity: a positive enrolment number, -1 already enrolled, 0 refused (no event, ended, full). */
	private Object join(Soap.Params p) {
		Activity a = activities.get(p.num("aid"));
		Accounts.User u = server.accounts.get(p.num("uid"));
		if (a == null || u == null)
			return 0;
		if (a.members.containsKey(u.uid))
			return -1;
		if (ended(a) || a.max > 0 && a.members.size() >= a.max)
			return 0;
		a.members.put(u.uid, 0);
		count(u.uid, 1);
		tellCreator(a, u.uid, 24, "ActivityName", a.name, "ActivityID", a.aid, "ActivityLogo", a.logo);
		return nextEnrolment++;
	}

	/** GetActivityInfo: the 17 positional strings of ActivityInfo, none empty. */
	private Object info(Soap.Params p) throws Soap.Fault {
		Activity a = activities.get(p.num("aid"));
		if (a == null)
			throw new Soap.Fault("no such activity");
		Accounts.User c = server.accounts.get(a.creator);
		String time = a.begin.replace('T', ' ').substring(0, 16) + " 至 " + a.end.replace('T', ' ').substring(0, 16);
		return strings(a.name, a.name, time, or(a.logo, "无"), or(a.address, "无"), a.max > 0 ? "" + a.max : "不限",
				"免费", or(c.nick, c.username), or(c.mobile, "未公开"), "" + a.members.size(), "" + a.interested.size(),
				or(a.require, "无"), or(a.logo, "无"), or(a.shop, "无"), "无", "0,0,0", or(a.content, a.name));
	}

	/** The seeded discount offer of a discount-type event held at a seeded shop, or null. */
	private Map<String, String> offer(Activity a) {
		if (a == null || a.typeId != 2 || a.shop.isEmpty())
			return null;
		for (Map<String, String> row : server.seed.rows("shop"))
			if (row.get("name").equals(a.shop))
				return row;
		return null;
	}

	/** The UserActivity element praseUserActivity reads, with the event's TypeID. */
	Node node(Activity a, Soap.Params near) {
		String distance = null;
		if (near != null && !near.str("x").trim().isEmpty() && !near.str("y").trim().isEmpty()) {
			double m = Geo.distance(near.dbl("x"), near.dbl("y"), a.x, a.y);
			distance = m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
		}
		return new Node("UserActivity").put("IsRecommand", false).put("A_UID", a.creator).put("AID", a.aid)
				.put("TypeID", a.typeId).put("Name", a.name).put("X", a.x).put("Y", a.y).put("Content", a.content)
				.put("BeginTime", a.begin).put("EndTime", a.end).put("Address", a.address).put("minCount", a.min)
				.put("maxCount", a.max).put("ImgUrl", a.logo).put("Require", a.require)
				.put("InterestCount", a.interested.size()).put("UserCount", a.members.size()).put("Remark", a.require)
				.put("ShopName", a.shop).put("DistanceString", distance).put("TimeInterval", interval(a));
	}

	private List<Node> nodes(List<Activity> list, Soap.Params p, int pageIndex, int pageSize) {
		List<Node> nodes = new ArrayList<>();
		for (Activity a : Notices.page(list, pageIndex, pageSize))
			nodes.add(node(a, p));
		return nodes;
	}

	/** Nearest to the request's x/y first (creation order when no position is sent). */
	private static List<Activity> nearest(List<Activity> list, Soap.Params p) {
		if (!p.str("x").trim().isEmpty() && !p.str("y").trim().isEmpty()) {
			double x = p.dbl("x"), y = p.dbl("y");
			list.sort(Comparator.comparingDouble(a -> Geo.distance(x, y, a.x, a.y)));
		}
		return list;
	}

	private static boolean inArea(Activity a, long pid, long cid) {
		return (pid <= 0 || a.pid == pid) && (cid <= 0 || a.cid == cid);
	}

	private static boolean ended(Activity a) {
		return LocalDateTime.parse(a.end).isBefore(LocalDateTime.now());
	}

	private static String interval(Activity a) {
		LocalDateTime now = LocalDateTime.now(), begin = LocalDateTime.parse(a.begin);
		if (ended(a))
			return "已结束";
		if (!now.isBefore(begin))
			return "进行中";
		Duration d = Duration.between(now, begin);
		return d.toDays() > 0 ? d.toDays() + "天后开始" : d.toHours() > 0 ? d.toHours() + "小时后开始" : "即将开始";
	}

	/** Keeps the user's ActivityCount (events enrolled in) current. */
	private void count(long uid, int delta) {
		Accounts.User u = server.accounts.get(uid);
		if (u != null)
			u.activityCount += delta;
	}

	/** A dynamic of the user about the event, and a message telling its creator (not the user himself). */
	private void tellCreator(Activity a, long uid, int type, Object... pairs) {
		Notices.Dynamic d = server.notices.dynamic(type, uid, a.aid, Notices.by(server.accounts.get(uid), pairs));
		if (uid != a.creator)
			server.notices.message(a.creator, uid, d);
	}

	/** A message-only notification (a private dynamic that no feed shows). */
	private void tell(long to, long from, int type, long target, String data) {
		Notices.Dynamic d = server.notices.dynamic(type, from, target, data);
		d.isPrivate = 1;
		server.notices.message(to, from, d);
	}

	/** Data naming the acting user (UserName = nickname, else user name; UserID; UserAvatar), then the pairs. */
	/** A list of plain strings (ArrayOfString), read positionally by the app. */
	static Node strings(String... values) {
		Node n = new Node("ArrayOfString");
		for (String v : values)
			n.put("string", v);
		return n;
	}

	/** Base64 picture bytes; null when the text is not Base64. */
	static byte[] decode(String base64) {
		try {
			return Files.decode(base64);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String or(String s, String fallback) {
		return s == null || s.trim().isEmpty() ? fallback : s;
	}

	private static <T> List<T> newest(List<T> list) {
		List<T> copy = new ArrayList<>(list);
		java.util.Collections.reverse(copy);
		return copy;
	}

	private static final String[] TIME_FORMATS = { "yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d'T'H:m:s",
			"yyyy-M-d'T'H:m", "yyyy/M/d H:m:s", "yyyy/M/d H:m", "yyyy年M月d日 H:m", "yyyy年M月d日 H时m分", "yyyy-M-d" };

	/** A begin/end time in any of the forms the app's screens write; null if none fits. */
	static LocalDateTime time(String text) {
		String s = text.trim();
		for (String f : TIME_FORMATS) {
			SimpleDateFormat format = new SimpleDateFormat(f);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = format.parse(s, pos);
			if (d != null && pos.getIndex() == s.length())
				return LocalDateTime.ofInstant(d.toInstant(), ZoneId.systemDefault());
		}
		return null;
	}

	private static String format(LocalDateTime t) {
		return t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
	}
}
