/*
 * Part of the backend stand-in: dynamics (feed items) and the system messages that tell a user of one;
 * the feeds (getMyMessage: a user's own dynamics, getMyFriendMessage: those of the users they follow;
 * neither shows a private dynamic, one that only tells its receiver through a system message).
 * A dynamic has a type (the codes view/SystemMsgAdapter renders) and Data: JSON object members without
 * the outer braces, e.g. "UserName":"a","UserID":5, as the app parses them.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class Notices {
	static final class Dynamic {
		long did, userId, targetId;
		int type, channel, isPrivate;
		String createTime, data;
	}

	static final class Message {
		long rid, sendUid, receiveUid;
		Dynamic dynamic;
		int isPrivate, status;
		String time;
	}

	final List<Dynamic> dynamics = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	private long nextDid = 1, nextRid = 1;

	Notices(Server server) {
		server.register("getMyMessage", p -> {
			long uid = p.num("uid");
			List<Node> page = new ArrayList<>();
			for (Dynamic d : page(newest(d -> d.isPrivate == 0 && (uid == 0 || d.userId == uid)), p.integer("pageIndex"), p.integer("pageSize")))
				page.add(node(d));
			return page;
		});
		server.register("getMyFriendMessage", p -> {
			long uid = p.num("uid");
			List<Node> page = new ArrayList<>();
			for (Dynamic d : page(newest(d -> d.isPrivate == 0 && server.people.follows(uid, d.userId)), p.integer("pageIndex"),
					p.integer("pageSize")))
				page.add(node(d));
			return page;
		});
		server.register("getNotReadSystemMegCount", p -> {
			int count = 0;
			for (Message m : messages)
				if (m.receiveUid == p.num("uid") && m.status == 0)
					count++;
			return count;
		});
		server.register("getSystemMsgs", p -> {
			List<Message> mine = new ArrayList<>();
			for (int i = messages.size() - 1; i >= 0; i--)
				if (messages.get(i).receiveUid == p.num("uid"))
					mine.add(messages.get(i));
			List<Node> page = new ArrayList<>();
			for (Message m : page(mine, p.integer("pageIndex"), p.integer("pageSize"))) {
				m.status = 1;
				page.add(node(m));
			}
			return page;
		});
	}

	/** The dynamics that pass the test, newest first (uid 0 in getMyMessage = everyone's). */
	private List<Dynamic> newest(Predicate<Dynamic> test) {
		List<Dynamic> list = new ArrayList<>();
		for (int i = dynamics.size() - 1; i >= 0; i--)
			if (test.test(dynamics.get(i)))
				list.add(dynamics.get(i));
		return list;
	}

	/** Records a dynamic of a user (type, the user acting, what it is about, Data members). */
	Dynamic dynamic(int type, long userId, long targetId, String data) {
		Dynamic d = new Dynamic();
		d.did = nextDid++;
		d.type = type;
		d.userId = userId;
		d.targetId = targetId;
		d.data = data;
		d.createTime = Server.now();
		dynamics.add(d);
		return d;
	}

	/** Tells a user of a dynamic through a system message (unread until the user reads the list). */
	Message message(long toUid, long fromUid, Dynamic d) {
		Message m = new Message();
		m.rid = nextRid++;
		m.receiveUid = toUid;
		m.sendUid = fromUid;
		m.dynamic = d;
		m.time = Server.now();
		messages.add(m);
		return m;
	}

	/** Data members from name/value pairs: "UserName":"a","UserID":5 */
	static String data(Object... pairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append('"').append(pairs[i]).append("\":");
			Object v = pairs[i + 1];
			if (v instanceof Number || v instanceof Boolean)
				sb.append(v);
			else
				sb.append('"').append(String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return sb.toString();
	}

	/** Data members naming the acting user (UserName = nickname, UserID, UserAvatar), then the given pairs. */
	static String by(Accounts.User u, Object... pairs) {
		String who = data("UserName", u.nick == null || u.nick.isEmpty() ? u.username : u.nick, "UserID", u.uid, "UserAvatar", u.avatar);
		return pairs.length == 0 ? who : who + "," + data(pairs);
	}

	static Node node(Dynamic d) {
		return new Node("Dynamic").put("DID", d.did).put("Type", d.type).put("UserID", d.userId)
				.put("TargetId", d.targetId).put("CreateTime", d.createTime).put("Data", d.data)
				.put("Channel", d.channel).put("IsPrivate", d.isPrivate);
	}

	static Node node(Message m) {
		return new Node("SystemMsg").put("RID", m.rid).put("Dynamic", node(m.dynamic)).put("R_DynamicID", m.dynamic.did)
				.put("SendUID", m.sendUid).put("ReceiveUID", m.receiveUid).put("IsPrivate", m.isPrivate)
				.put("Status", m.status).put("OperationTime", m.time);
	}

	/** One page of a list: pages are 1-based; pageSize <= 0 means all, pageIndex <= 0 the first page. */
	static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
		if (pageSize <= 0)
			return all;
		int from = (Math.max(pageIndex, 1) - 1) * pageSize;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + pageSize));
	}
}
