/*
 * Part of the backend stand-in: questions (问问, ShopService.asmx) with their replies and the comments on a
 * reply. A planet's topics are questions of that planet (SID = its GID, see Groups); the Q&A screens see
 * the questions of no planet (groupdID 0). A question counts as solved once it has a reply. Pictures are
 * stored under question/: a question's as its QuestionPicture (the list shows the text as it is), a reply's
 * or comment's referenced in the text as <img src='$img_root<file>'>, which the app resolves against its
 * question/ image folder.
 */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Questions {
	static final class Question {
		long tid, sid, uid;
		String content, picture = "", adds, time;
		double x, y;
		int clicks;
		final List<Reply> replies = new ArrayList<>();
	}

	static final class Reply {
		long rid, qid, uid;
		String content, adds, time;
		double x, y;
		final List<Comment> comments = new ArrayList<>();
	}

	static final class Comment {
		long cid, rid, uid;
		String content, time;
	}

	private final Server server;
	final Map<Long, Question> questions = new LinkedHashMap<>();
	private final Map<Long, Reply> replies = new LinkedHashMap<>();
	private long nextTid = 1, nextRid = 1, nextCid = 1;

	Questions(Server server) {
		this.server = server;
		server.register("getQuestions", p -> {
			long uid = p.num("uid");
			int state = p.integer("state");
			String key = p.str("key").trim().toLowerCase();
			List<Question> list = new ArrayList<>();
			for (Question q : questions.values())
				if (q.sid == p.num("groupdID") && (uid <= 0 || q.uid == uid)
						&& (state != 0 && state != 1 || (state == 1) == !q.replies.isEmpty())
						&& (key.isEmpty() || q.content.toLowerCase().contains(key)))
					list.add(0, q);
			if (uid <= 0 && !p.str("x").trim().isEmpty() && !p.str("y").trim().isEmpty()) {
				double x = p.dbl("x"), y = p.dbl("y");
				list.sort(Comparator.comparingDouble(q -> Geo.distance(x, y, q.x, q.y)));
			}
			List<Node> nodes = new ArrayList<>();
			for (Question q : Notices.page(list, p.integer("pageIndex"), p.integer("pageSize")))
				nodes.add(node(q));
			return nodes;
		});
		server.register("addQuestion", p -> {
			Accounts.User u = server.accounts.get(p.num("uid"));
			String picture = p.str("uploadImageStr").trim();
			byte[] bytes = picture.isEmpty() ? new byte[0] : Events.decode(picture);
			if (u == null || bytes == null)
				return -1;
			if (p.str("content").trim().isEmpty() && bytes.length == 0)
				return 0;
			ask(p.num("groupid"), u, p.str("content"), bytes, p.str("x"), p.str("y"), p.str("adds"));
			return 1;
		});
		server.register("getQuestionReplies", p -> {
			List<Node> nodes = new ArrayList<>();
			Question q = questions.get(p.num("aid"));
			if (q != null) {
				q.clicks++;
				for (Reply r : q.replies)
					nodes.add(node(r));
			}
			return nodes;
		});
		server.register("getReplyQuestionResult", p -> {
			Question q = questions.get(p.num("qid"));
			if (q == null)
				return -1;
			Accounts.User u = server.accounts.get(p.num("uid"));
			String content = withPicture(p.str("content"), p.str("uploadImageStr"));
			if (u == null || content == null)
				return 0;
			reply(q, u, content, p.str("x"), p.str("y"), p.str("adds"));
			if (u.uid != q.uid)
				tell(q.uid, u, 41, q.tid, Notices.by(u));
			return 1;
		});
		server.register("getReplyContentResult", p -> {
			Reply r = replies.get(p.num("rid"));
			if (r == null)
				return -1;
			Accounts.User u = server.accounts.get(p.num("uid"));
			String content = withPicture(p.str("content"), p.str("uploadImageStr"));
			if (u == null || content == null)
				return 0;
			Comment c = new Comment();
			c.cid = nextCid++;
			c.rid = r.rid;
			c.uid = u.uid;
			c.content = content;
			c.time = Server.now();
			r.comments.add(c);
			if (u.uid != r.uid)
				tell(r.uid, u, 42, r.rid, Notices.by(u));
			return 1;
		});
	}

	/** Stores a question (a planet topic when sid is a GID) with its optional picture. */
	Question ask(long sid, Accounts.User u, String content, byte[] picture, String x, String y, String adds) {
		Question q = new Question();
		q.tid = nextTid++;
		q.sid = sid;
		q.uid = u.uid;
		q.content = content.trim();
		q.x = number(x, u.x);
		q.y = number(y, u.y);
		q.adds = adds;
		q.time = Server.now();
		if (picture.length > 0)
			q.picture = server.files.store("question", picture);
		questions.put(q.tid, q);
		return q;
	}

	Reply reply(Question q, Accounts.User u, String content, String x, String y, String adds) {
		Reply r = new Reply();
		r.rid = nextRid++;
		r.qid = q.tid;
		r.uid = u.uid;
		r.content = content;
		r.x = number(x, u.x);
		r.y = number(y, u.y);
		r.adds = adds;
		r.time = Server.now();
		q.replies.add(r);
		replies.put(r.rid, r);
		return r;
	}

	/** The text with its optional Base64 picture appended as an <img>; null when empty or not Base64. */
	private String withPicture(String content, String base64) {
		byte[] bytes = base64.trim().isEmpty() ? new byte[0] : Events.decode(base64);
		if (bytes == null || content.trim().isEmpty() && bytes.length == 0)
			return null;
		return bytes.length == 0 ? content.trim()
				: content.trim() + "<img src='$img_root" + server.files.store("question", bytes) + "'>";
	}

	private void tell(long to, Accounts.User from, int type, long target, String data) {
		Notices.Dynamic d = server.notices.dynamic(type, from.uid, target, data);
		d.isPrivate = 1;
		server.notices.message(to, from.uid, d);
	}

	/** The text of a question without markup, cut to 20 characters (a topic's title). */
	static String title(Question q) {
		String text = q.content.replaceAll("<[^>]*>", "").trim();
		return text.length() > 20 ? text.substring(0, 20) : text;
	}

	/** A question as praseQuestion reads it: wrappers only when there is a picture / a reply. */
	Node node(Question q) {
		Node n = new Node("Question").put("TID", q.tid).put("SID", q.sid)
				.put("UserAccount", server.accounts.node(server.accounts.get(q.uid)));
		if (!q.picture.isEmpty())
			n.put("QuestionPicture", new Node("QuestionPicture").put("QuestionPicture", new Node("QuestionPicture")
					.put("PID", q.tid).put("P_QID", q.tid).put("TypeID", 0).put("PictureUrl", q.picture)));
		if (!q.replies.isEmpty())
			n.put("QuestionReply", new Node("QuestionReply").put("QuestionReplyWebService", node(q.replies.get(0))));
		return n.put("CommCount", q.replies.size()).put("Content", q.content).put("T_UID", q.uid).put("AskTime", q.time)
				.put("X", q.x).put("Y", q.y).put("Clicks", q.clicks).put("IsSolve", !q.replies.isEmpty())
				.put("Status", true).put("Title", title(q)).put("Adds", q.adds);
	}

	/** A reply as praseQuestionReply reads it (numeric X/Y always, comments as a list). */
	Node node(Reply r) {
		List<Node> comments = new ArrayList<>();
		for (Comment c : r.comments)
			comments.add(new Node("ReplyComment").put("C_RID", c.rid).put("C_UID", c.uid).put("CID", c.cid)
					.put("CommentTime", c.time).put("Content", c.content)
					.put("UserAccount", server.accounts.node(server.accounts.get(c.uid))));
		return new Node("QuestionReplyWebService").put("RID", r.rid)
				.put("UserAccount", server.accounts.node(server.accounts.get(r.uid))).put("Content", r.content)
				.put("R_QuestionID", r.qid).put("T_UID", r.uid).put("ReplyTime", r.time).put("X", r.x).put("Y", r.y)
				.put("IsBest", false).put("Ding", 0).put("Cai", 0).put("Adds", r.adds).put("ReplyComment", comments);
	}

	private static double number(String s, double fallback) {
		try {
			return s.trim().isEmpty() ? fallback : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
