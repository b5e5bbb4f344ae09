/*
 * Part of the backend stand-in: user accounts (ShopService.asmx): register, log in, look users up,
 * change password, profile, avatar and free time.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Accounts {
	/** Largest avatar accepted by register (-4 above it). */
	static final int MAX_AVATAR_BYTES = 1024 * 1024;
	/** Labels of the blood and love types ManageAllInfor gets as indexes (the order of the app's ConstData). */
	static final String[] BLOOD = { "未选择", "A型血", "B型血", "AB型", "o型血", "其他" };
	static final String[] LOVE = { "未选择", "单身", "恋爱中", "已定婚", "已婚", "有对象但开放", "离异", "丧偶", "分居", "保密" };

	static final class User {
		long uid;
		String username, email, password, nick, age, avatar = "", token = "";
		boolean sex;
		double x, y;
		String createTime, lastVisit, sign = "", introduction = "", realName = "", mobile = "", freeTime = "";
		String blood = "", loveType = "";
		int loginTimes, score, wealth, userType, status, photoCount, activityCount;
		long hometownId, cityId;
		int business;
		String businessName = "", address = "", school = "", alwaysPlace = "", company = "", website = "";
	}

	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Server server;
	private long nextUid = 10001;

	Accounts(Server server) {
		this.server = server;
		server.register("register", this::register);
		server.register("userLogin", p -> {
			User u = byName(p.str("userName"));
			if (u == null || !u.password.equals(p.str("userPwd")))
				return null;
			u.x = p.dbl("x");
			u.y = p.dbl("y");
			u.lastVisit = Server.now();
			u.loginTimes++;
			u.token = UUID.randomUUID().toString();
			return node(u);
		});
		server.register("getUserAccountByID", p -> {
			User u = users.get(p.num("uid"));
			return u == null ? null : node(u);
		});
		server.register("getUserAccountByName", p -> {
			User u = byName(p.str("username"));
			return u == null ? null : node(u);
		});
		server.register("UpdatePwd", p -> {
			User u = byName(p.str("userName"));
			if (u == null || !tokenOk(u, p.str("token")) || p.str("password").isEmpty())
				return 0;
			if (!u.password.equals(p.str("agoPassword")))
				return -1;
			u.password = p.str("password");
			return 1;
		});
		server.register("ManageAllInfor", this::manageAllInfor);
		server.register("UpdateUserAv", p -> {
			User u = users.get(p.num("uid"));
			if (u == null || !tokenOk(u, p.str("token")))
				return false;
			byte[] avatar = Files.decode(p.str("fileStr"));
			if (avatar.length == 0 || avatar.length > MAX_AVATAR_BYTES)
				return false;
			u.avatar = server.files.store("avatar", avatar);
			return true;
		});
		server.register("UpdateFreeTime", p -> {
			User u = users.get(p.num("uid"));
			if (u == null)
				return false;
			u.freeTime = p.str("freeTime");
			return true;
		});
	}

	/** ManageAllInfor: 1 ok, 0 no such user, -1 bad token ("please log in again"). */
	private Object manageAllInfor(Soap.Params p) {
		User u = users.get(p.num("uid"));
		if (u == null)
			return 0;
		if (!tokenOk(u, p.str("token")))
			return -1;
		u.nick = p.str("nick");
		u.sex = p.bool("sex");
		if (!p.str("birthday").isEmpty())
			u.age = p.str("birthday");
		u.sign = p.str("qianming");
		u.introduction = p.str("jieshao");
		u.hometownId = p.num("hometownAreaID");
		u.cityId = p.num("nowAreaID");
		u.blood = label(BLOOD, p.integer("blood"));
		u.loveType = label(LOVE, p.integer("loveType"));
		u.website = p.str("Website");
		u.business = p.integer("Business");
		u.address = p.str("Address");
		if (p.has("AlwaysPlace"))
			u.alwaysPlace = p.str("AlwaysPlace");
		u.company = p.str("Company");
		u.school = p.str("School");
		u.mobile = p.str("mobile");
		return 1;
	}

	private static String label(String[] labels, int index) {
		return index >= 0 && index < labels.length ? labels[index] : "";
	}

	/** The token the user's last login issued (none before the first login). */
	static boolean tokenOk(User u, String token) {
		return !u.token.isEmpty() && u.token.equals(token);
	}

	private Object register(Soap.Params p) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(p.str("email")))
				return -1;
			if (u.username.equalsIgnoreCase(p.str("name")))
				return -2;
		}
		byte[] avatar = Files.decode(p.str("avatar"));
		if (avatar.length > MAX_AVATAR_BYTES)
			return -4;
		User u = new User();
		u.uid = nextUid++;
		u.username = p.str("name");
		u.email = p.str("email");
		u.password = p.str("password");
		u.x = p.dbl("x");
		u.y = p.dbl("y");
		u.nick = p.str("nick");
		u.sex = p.bool("sex");
		u.age = p.str("age");
		u.avatar = avatar.length == 0 ? "" : server.files.store("avatar", avatar);
		u.createTime = u.lastVisit = Server.now();
		users.put(u.uid, u);
		server.rewards.event(u, "register");
		return u.uid;
	}

	User get(long uid) {
		return users.get(uid);
	}

	User byName(String username) {
		for (User u : users.values())
			if (u.username.equalsIgnoreCase(username))
				return u;
		return null;
	}

	List<User> all() {
		return new ArrayList<>(users.values());
	}

	/** A user as the app's praseUser reads it, with UserDetails. */
	Node node(User u) {
		Node detail = new Node("UserDetails").put("UDID", u.uid).put("U_UID", u.uid).put("Sex", u.sex)
				.put("Business", u.business).put("BusinessName", u.businessName).put("Mobile", u.mobile)
				.put("Email", u.email).put("Address", u.address).put("School", u.school)
				.put("AlwaysPlace", u.alwaysPlace).put("Company", u.company).put("Website", u.website)
				.put("UserName", u.username).put("RealName", u.realName).put("LastVistiTime", u.lastVisit);
		return new Node("UserAccount").put("UID", u.uid).put("UserName", u.username).put("Sex", u.sex)
				.put("RealName", u.realName).put("UserType", u.userType).put("Mobile", u.mobile)
				.put("Email", u.email).put("Status", u.status).put("Score", u.score).put("Wealth", u.wealth)
				.put("CreateTime", u.createTime).put("LastVistiTime", u.lastVisit).put("X", u.x).put("Y", u.y)
				.put("MyToken", u.token).put("LoginTimes", u.loginTimes).put("HomeTownID", u.hometownId)
				.put("CityID", u.cityId).put("Age", u.age).put("Avatar", u.avatar).put("MidAvatar", u.avatar)
				.put("BigAvatar", u.avatar).put("Sign", u.sign).put("ActivityCount", u.activityCount)
				.put("PhotoCount", u.photoCount).put("LoveType", u.loveType).put("Diminutive", u.nick)
				.put("Introduction", u.introduction).put("Blood", u.blood).put("FreeTimeTip", u.freeTime)
				.put("UserDetails", detail);
	}
}
