/*
 * Drives events from creation through listing, detail, enrolment, sign-in, withdrawal, interest,
 * members, talk, photos, invitations and shop discounts, using UserActivityService and
 * UserAccountService against one backend per class. The static helpers user, create, ids,
 * lastMessage and fetch are shared, and PlanetServiceTest imports user, lastMessage and PNG from
 * here. Every test creates its own users and events, so the tests do not rely on one another's
 * data. Notification payloads arrive as the body of a JSON object without its braces, and the
 * tests wrap them in braces before parsing.
 */
package com.evvitix.yuexin.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.model.ActivityImage;
import com.evvitix.yuexin.model.ActivityInfo;
import com.evvitix.yuexin.model.ActivityLogo;
import com.evvitix.yuexin.model.SystemMsg;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserActivity;

/** Events (星事) through the app's services. */
@RunWith(RobolectricTestRunner.class)
public class EventServiceTest {
	/**
	 * Picture text used both as the avatar and as an uploaded event image; PlanetServiceTest also
	 * imports it as the planet logo.
	 */
	static final String PNG = "iVBORw0KGgo=";

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** A new user (nickname nick) at x/y; its uid. */
	static long user(String nick, String x, String y) throws Exception {
		String name = "u" + System.nanoTime();
		// register's int uid is widened to long so the tests can compare it with getAid and
		// get_uid values.
		return UserAccountService.register(name, name + "@mail.example", "pw", x, y, nick, "true", PNG, "1990-01-01");
	}

	static UserActivity create(long uid, String title, String type, String city, String x, String y, int limit,
			int max, String address) throws Exception {
		// Every event made here runs from 2030-05-01 9:05 to 17:05 and uses the quick picture
		// quick_sport.png rather than an upload. The single-digit hour lets the detail test check
		// that times come back padded, as "09:05".
		return UserActivityService.addUserActivity(title, "2030-05-01 9:05", "2030-05-01 17:05", limit, 1, max, address,
				"都可以", type, "<p>详情</p>", String.valueOf(uid), x, y, "quick_sport.png", city);
	}

	public static List<Long> ids(List<UserActivity> list) {
		// Keeps the list's order, so the tests can compare positions as well as membership.
		List<Long> ids = new ArrayList<Long>();
		for (UserActivity a : list)
			ids.add(a.getAid());
		return ids;
	}

	/**
	 * Returns the first of up to 50 system messages that has the wanted dynamic type, parsed as
	 * JSON.
	 */
	static JSONObject lastMessage(long uid, int type) throws Exception {
		for (SystemMsg m : UserAccountService.getSystemMsgs(uid, 1, 50))
			if (m.getDynamic().getType() == type)
				return new JSONObject("{" + m.getDynamic().getData() + "}");
		// Throwing here makes a missing notification fail the test with its type, instead of a
		// null dereference in the caller.
		throw new AssertionError("no message of type " + type);
	}

	@Test
	public void listedNearItsPlaceAndUnderItsCityAndType() throws Exception {
		long uid = user("阿强", "91.11", "29.65");
		// near lies 0.01 degree of longitude east of the user, far is in another city with another
		// type, and review differs from near only in its limit of -1 and a small shift north.
		UserActivity near = create(uid, "拉萨徒步", "运动", "拉萨市", "91.12", "29.65", 0, 20, "布达拉宫广场");
		UserActivity far = create(uid, "北京吃饭", "美食", "北京市", "116.40", "39.90", 0, 20, "王府井");
		UserActivity review = create(uid, "公开活动", "运动", "拉萨市", "91.12", "29.66", -1, 20, "八廓街");

		// With all filters zero, the assertion needs near ahead of far, so the list is expected
		// nearest first.
		List<Long> all = ids(UserActivityService.getActivity("91.11", "29.65", 2, 1, 0, 0, 0, 0));
		assertTrue(all.indexOf(near.getAid()) >= 0 && all.indexOf(near.getAid()) < all.indexOf(far.getAid()));
		// An event created with limit -1 must show up in the listing immediately.
		assertTrue("the stand-in's review passes public events at once", all.contains(review.getAid()));
		// These filter values keep the Lhasa sport event and drop the Beijing food one. With the
		// last filter set to 3 instead of 4, near drops out too.
		List<Long> lhasaSport = ids(UserActivityService.getActivity("91.11", "29.65", 2, 1, 20, 540000, 540100, 4));
		assertTrue(lhasaSport.contains(near.getAid()));
		assertFalse(lhasaSport.contains(far.getAid()));
		assertFalse(ids(UserActivityService.getActivity("91.11", "29.65", 2, 1, 20, 0, 0, 3)).contains(near.getAid()));
		assertTrue(ids(UserActivityService.getHotActivityListByCity("拉萨市", 5)).contains(near.getAid()));
		assertFalse(ids(UserActivityService.getHotActivityListByCity("拉萨市", 5)).contains(far.getAid()));
		assertTrue(ids(UserActivityService.getXingYue(1, 20, uid, "91.11", "29.65")).contains(near.getAid()));
		assertTrue(ids(UserActivityService.getMyActivity(1, 20, String.valueOf(uid), 0, 0, 0))
				.containsAll(ids(java.util.Arrays.asList(near, far, review))));
		// A page size of 1 returns the nearest matching event. For a shift of 0.01 degree of
		// longitude at latitude 29.65, 0.01 × 111 km × cos 29.65° ≈ 0.97 km, which is printed in
		// whole metres with an m suffix.
		assertEquals("966m", UserActivityService.getActivity("91.11", "29.65", 2, 1, 1, 540000, 540100, 4).get(0)
				.getDistanceString());
	}

	@Test
	public void createdWithAQuickPictureOrAnUploadAndShownInDetail() throws Exception {
		List<ActivityLogo> logos = UserActivityService.getQuickActivityLogos();
		assertEquals("quick_food.png", logos.get(0).getPath());
		assertEquals("一起吃饭吧", logos.get(0).getTitle());
		// The quick logo itself is served by the image host, and fetch asserts a 200 status.
		assertTrue(fetch("/userActivityLogo/quick_food.png").length > 100);

		long uid = user("小美", "113.32", "23.13");
		UserActivity quick = create(uid, "打球", "运动", "广州市", "113.32", "23.13", 0, 20, "天河体育中心");
		// A quick picture name is kept as the event's image name, unchanged.
		assertEquals("quick_sport.png", quick.getImgurl());
		// The "9:05" given at creation is stored as an ISO timestamp with a padded hour and
		// seconds.
		assertEquals("2030-05-01T09:05:00", quick.getBeginTime());
		assertEquals(1, quick.getToNum());
		// The begin time uses the space form and the end time the ISO "T" form, and both are
		// accepted. Passing the picture text instead of a quick name makes the server store an
		// upload under a name of its own choosing.
		UserActivity uploaded = UserActivityService.addUserActivity("唱歌", "2030-06-01 20:00", "2030-06-01T23:30:00",
				0, 1, 8, "KTV", "", "音乐", "", String.valueOf(uid), "113.3", "23.1", PNG, "广州");
		// The upload must be served back under the returned name with exactly these eight bytes.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 },
				fetch("/userActivityLogo/" + uploaded.getImgurl()));

		ActivityInfo info = UserActivityService.getActivityInfo(quick.getAid());
		assertEquals("打球", info.getActivityName());
		// The detail view drops the seconds and joins begin and end with "至".
		assertEquals("2030-05-01 09:05 至 2030-05-01 17:05", info.getTime());
		assertEquals("小美", info.getSponsorName());
		assertEquals("1", info.getJoinCount());
		assertEquals("<p>详情</p>", info.getContent());

		// A type the server does not know surfaces as an IOException from the service, not as a
		// null or an error code.
		try {
			create(uid, "x", "没有这种类型", "广州市", "113.32", "23.13", 0, 20, "");
			fail("an unknown type is refused with a fault");
		} catch (IOException expected) {
		}
		// Times that cannot be parsed are refused the same way.
		try {
			UserActivityService.addUserActivity("x", "明天", "后天", 0, 1, 2, "", "", "运动", "", String.valueOf(uid),
					"113", "23", "", "广州市");
			fail("a time that is no time is refused with a fault");
		} catch (IOException expected) {
		}
	}

	@Test
	public void enrolSignInWithdrawAndInterest() throws Exception {
		long owner = user("发起人", "113.32", "23.13"), b = user("小B", "113.32", "23.13"), c = user("小C", "113", "23");
		// A maximum of 2 people: the creator counts as one, so one more enrolment fills the event.
		long aid = create(owner, "爬山", "运动", "广州市", "113.3", "23.1", 0, 2, "白云山").getAid();
		// isJoined returns -1 when not enrolled, 0 when enrolled but not signed in (as the creator
		// is here), and 1 after sign-in.
		assertEquals(0, UserAccountService.isJoined(aid, owner));
		// For modifyActivityState, "-1" means withdraw and "1" means sign in; a refusal returns
		// false rather than throwing.
		assertFalse("the creator cannot withdraw", UserAccountService.modifyActivityState(aid, owner, "-1"));
		assertEquals(-1, UserAccountService.isJoined(aid, b));
		assertFalse("not enrolled: no sign-in", UserAccountService.modifyActivityState(aid, b, "1"));
		// joinActivity returns a positive value on success, -1 when the user is already enrolled,
		// and 0 when the event is full (here the owner plus b reach the maximum of 2).
		assertTrue(UserAccountService.joinActivity(aid, b) > 0);
		assertEquals(-1, UserAccountService.joinActivity(aid, b));
		assertEquals(0, UserAccountService.joinActivity(aid, c)); // full: max 2
		// After the refused join, the owner's newest message has type 24.
		assertEquals(24, lastMessageType(owner));
		// Withdrawing frees b's place, which is why b can enrol again two lines below.
		assertTrue(UserAccountService.modifyActivityState(aid, b, "-1"));
		assertEquals(-1, UserAccountService.isJoined(aid, b));
		assertTrue(UserAccountService.joinActivity(aid, b) > 0);
		assertTrue(UserAccountService.modifyActivityState(aid, b, "1"));
		assertEquals(1, UserAccountService.isJoined(aid, b));
		assertFalse("signed in: no withdrawal", UserAccountService.modifyActivityState(aid, b, "-1"));

		// The first interest call returns 1. The second returns -1 and leaves the interest in
		// place, since the next check still reports true.
		assertFalse(UserAccountService.getIsInteresttrationActivity(aid, c));
		assertEquals(1, UserAccountService.getActivityInterest(aid, c));
		assertEquals(-1, UserAccountService.getActivityInterest(aid, c));
		assertTrue(UserAccountService.getIsInteresttrationActivity(aid, c));
	}

	@Test
	public void membersPhotosAndTalk() throws Exception {
		long owner = user("甲", "113", "23"), b = user("乙", "113", "23"), stranger = user("丙", "113", "23");
		// A maximum of 0 does not stop enrolment here: b joins below, and the discount test adds
		// two more people to a max-0 event.
		long aid = create(owner, "拍照", "其他", "广州市", "113", "23", 0, 0, "公园").getAid();
		UserAccountService.joinActivity(aid, b);
		// The creator is listed first, then the joiner.
		List<UserAccount> members = UserAccountService.getActivityUserList(aid);
		assertEquals(2, members.size());
		assertEquals(b, members.get(1).get_uid());

		assertTrue(UserAccountService.addActivityTalks(aid, b, "几点集合?"));
		assertEquals("几点集合?", UserAccountService.getActivityTalks(aid, 1, 10).get(0).getContent());
		assertEquals(b, UserAccountService.getActivityTalks(aid, 1, 10).get(0).getUserAccount().get_uid());

		// A non-participant's post is refused with false; an empty caption is allowed to reach
		// that check.
		assertFalse("only participants post photos", UserActivityService.postActivityImage(aid, stranger, "", PNG));
		assertTrue(UserActivityService.postActivityImage(aid, b, "合影", PNG));
		// The large page size fetches every photo in one call.
		List<ActivityImage> photos = UserAccountService.getActivityImages(aid, 1, 10000);
		assertEquals(1, photos.size());
		assertEquals(8, fetch("/userActivity/" + photos.get(0).getImgSrc()).length);
		// Deleting a photo returns 1, the count removed, and the list below is then empty.
		assertEquals(1, UserAccountService.delStarthingsPhoto(photos.get(0).getImgID()));
		assertEquals(0, UserAccountService.getActivityImages(aid, 1, 10000).size());
	}

	@Test
	public void invitationBecomesANotificationWhoseButtonEnrols() throws Exception {
		long owner = user("邀请人", "113", "23"), friend = user("朋友", "113", "23");
		long aid = create(owner, "聚餐", "聚会活动", "广州市", "113", "23", 0, 0, "餐厅").getAid();
		// The friend list is a comma-separated string of uids. Including the unknown 999999 still
		// gives true, because at least the real friend is invited.
		assertTrue(UserAccountService.getInviteMyFriend(aid, owner, friend + ",999999"));
		// The invitation reaches the friend as a type-21 message carrying the inviter's nickname,
		// the event name and the ActivityID, which is enough to enrol.
		JSONObject data = lastMessage(friend, 21);
		assertEquals("邀请人", data.getString("UserName"));
		assertEquals("聚餐", data.getString("ActivityName"));
		assertEquals(aid, data.getLong("ActivityID"));
		assertTrue(UserAccountService.joinActivity(data.getLong("ActivityID"), friend) > 0);
		// Inviting someone who is already enrolled returns false.
		assertFalse("members are not invited", UserAccountService.getInviteMyFriend(aid, owner, "" + friend));
	}

	@Test
	public void discountNeedsTheShopPasswordAndEnoughPeople() throws Exception {
		long owner = user("店主朋友", "113", "23");
		long aid = create(owner, "喝咖啡", "商家优惠", "广州市", "113", "23", 0, 0, "天河路星巴克").getAid();
		// For a discount-type event, the backend derives a shop name from the address.
		assertEquals("星巴克", UserActivityService.getActivityInfo(aid).getShopName());
		// The discount content is the rule text plus the minimum head count as a string; a plain
		// event gets "0" as the count.
		assertArrayEquals(new String[] { "活动成员到店消费满3人享8折", "3" }, UserActivityService.getDiscountContent(aid));
		// checkOut(aid, password, people) returns -2 while either the stated head count or the
		// number enrolled is below 3; only the creator is enrolled at this point.
		assertEquals(-2, UserActivityService.checkOut(aid, "8888", 2));
		assertEquals(-2, UserActivityService.checkOut(aid, "8888", 3)); // only 1 enrolled
		UserAccountService.joinActivity(aid, user("a", "113", "23"));
		UserAccountService.joinActivity(aid, user("b", "113", "23"));
		// Once three people are enrolled, a wrong shop password gives 0 and the right one gives 1.
		assertEquals(0, UserActivityService.checkOut(aid, "1234", 3));
		assertEquals(1, UserActivityService.checkOut(aid, "8888", 3));

		long plain = create(owner, "喝咖啡2", "聚会活动", "广州市", "113", "23", 0, 0, "天河路星巴克").getAid();
		// An event that is not of the discount type gives -1 whatever the password.
		assertEquals(-1, UserActivityService.checkOut(plain, "8888", 3));
		assertEquals("0", UserActivityService.getDiscountContent(plain)[1]);
	}

	static int lastMessageType(long uid) throws Exception {
		// Page 1 of size 1 is taken as the user's latest message.
		return UserAccountService.getSystemMsgs(uid, 1, 1).get(0).getDynamic().getType();
	}

	/** A file the image hosts serve (through the same proxy as the app). */
	static byte[] fetch(String path) throws IOException {
		// Every path is requested from the image host, and the status is asserted before reading
		// so that a missing file fails on 200 rather than inside the stream.
		HttpURLConnection c = (HttpURLConnection) new URL("http://img.example" + path).openConnection();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1 at end of stream.
		for (int n; (n = in.read()) >= 0;)
			out.write(n);
		return out.toByteArray();
	}
}
