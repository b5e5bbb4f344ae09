/*
 * Tests passwords, profile editing, avatars, free time, following with its notifications and
 * feeds, albums, medals, wealth and score records, nearby search and recent contacts through
 * UserAccountService. Each user is registered and then logged in at a position near (X, Y), and
 * the login token is what the token-checked calls are given. Ordinary users log in 50 degrees east
 * of X, so they stay out of the small area the nearby-search test covers. Message payloads arrive
 * without braces and are wrapped before JSON parsing.
 */
package com.evvitix.yuexin.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.model.Dynamic;
import com.evvitix.yuexin.model.Medal;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.model.SystemMsg;
import com.evvitix.yuexin.model.UVRecord;
import com.evvitix.yuexin.model.UserAccount;

/** Profiles, people, album, rewards and feeds through UserAccountService against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeopleServiceTest {
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };
	/**
	 * The encoder turns the raw bytes into the text form that upload calls take; the stored files
	 * are later compared with PNG itself.
	 */
	private static final String PICTURE = Base64.getEncoder().encodeToString(PNG);
	/** Somewhere no other test puts its users. */
	private static final double X = -70.0, Y = -45.0;

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** A new user away from the search tests' spot, logged in (so holding a token). */
	private static UserAccount user(boolean male) throws Exception {
		// Puts ordinary users at X+50, away from the search test's spot.
		return user(male, 50);
	}

	/** A new user, logged in at X+dx/Y. */
	private static UserAccount user(boolean male, double dx) throws Exception {
		// The nickname takes everything from index 8 onwards of this name; "p123456789012345", for
		// example, gives 昵称89012345.
		String name = "p" + System.nanoTime();
		// Registration is at 0/0. The position that counts is the one login sets next, and the
		// search test relies on it.
		UserAccountService.register(name, name + "@mail.example", "secret", "0", "0", "昵称" + name.substring(8),
				String.valueOf(male), PICTURE, "1990-05-01");
		// login returns the account together with the token that the token-checked calls below
		// need.
		return UserAccountService.login(name, "secret", String.valueOf(X + dx), String.valueOf(Y));
	}

	private static List<Long> uids(List<UserAccount> users) {
		List<Long> ids = new ArrayList<Long>();
		for (UserAccount u : users)
			ids.add(u.get_uid());
		return ids;
	}

	private static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// readAllBytes drains the stream, so a response of any size is compared whole.
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}

	@Test
	public void changePassword() throws Exception {
		UserAccount me = user(true);
		String name = me.getUsername();
		// updatePassword returns -1 for a wrong old password, 0 for a bad token and 1 on success.
		// After the change only the new password logs in.
		assertEquals(-1, UserAccountService.updatePassword(name, "wrong", "new", me.getToken()));
		assertEquals(0, UserAccountService.updatePassword(name, "secret", "new", "bad token"));
		assertEquals(1, UserAccountService.updatePassword(name, "secret", "new", me.getToken()));
		assertNull(UserAccountService.login(name, "secret", "0", "0"));
		assertEquals(me.get_uid(), UserAccountService.login(name, "new", "0", "0").get_uid());
	}

	@Test
	public void editProfileAvatarAndFreeTime() throws Exception {
		UserAccount me = user(true);
		long uid = me.get_uid();
		// A bad token gives -1. With the right token, only the second of the two area numbers
		// (120000) ends up as the city id, index 2 picks the blood type and index 3 the love type.
		// The empty birthday leaves the age at 1990-05-01.
		assertEquals(-1, UserAccountService.modifyAllUserInfo(uid, "新名", false, "", "签名", "介绍", 110000, 120000, 2, 3,
				"w.example", 0, "地址", null, "公司", "学校", "13800138000", "bad token"));
		assertEquals(1, UserAccountService.modifyAllUserInfo(uid, "新名", false, "", "签名", "介绍", 110000, 120000, 2, 3,
				"w.example", 0, "地址", null, "公司", "学校", "13800138000", me.getToken()));
		UserAccount saved = UserAccountService.getUserByID(uid);
		assertEquals("新名", saved.getDiminutive());
		assertFalse(saved.isSex());
		assertEquals("1990-05-01", saved.getAge());
		assertEquals(ConstData.getBloodType()[2], saved.getBloodType());
		assertEquals(3, ConstData.getIndexOfLoveType(saved.getLoveType()));
		assertEquals(120000, saved.getCityid());
		assertEquals("公司", saved.getUserDetail().getCompany());

		byte[] avatar = { (byte) 0x89, 'P', 'N', 'G', 42 };
		// updateUserAv reports failure as false. On success, the avatar host serves the uploaded
		// bytes under the new file name recorded on the account.
		assertFalse(UserAccountService.updateUserAv(uid, Base64.getEncoder().encodeToString(avatar), "bad token"));
		assertTrue(UserAccountService.updateUserAv(uid, Base64.getEncoder().encodeToString(avatar), me.getToken()));
		String file = UserAccountService.getUserByID(uid).get_avatar();
		assertArrayEquals(avatar, get("http://img.avatars.example/avatar/" + file));

		// The free-time text is stored and returned verbatim.
		assertTrue(UserAccountService.updateFreeTime(uid, "周六 18:00"));
		assertEquals("周六 18:00", UserAccountService.getUserByID(uid).getFreeTimeTip());
	}

	@Test
	public void followNotifiesAndFeeds() throws Exception {
		UserAccount me = user(true), star = user(false), other = user(true);
		long uid = me.get_uid(), fid = star.get_uid();
		assertFalse(UserAccountService.checkIsFocused(uid, fid));
		// With mode 2, focus follows. It refuses a repeat follow and a self-follow with false, and
		// following works one way only.
		assertTrue(UserAccountService.focus(uid, fid, 2));
		assertFalse(UserAccountService.focus(uid, fid, 2));
		assertFalse(UserAccountService.focus(uid, uid, 2));
		assertTrue(UserAccountService.checkIsFocused(uid, fid));
		assertFalse(UserAccountService.checkIsFocused(fid, uid));

		// Following sends the followed user a type-81 message with the follower's nickname and
		// uid. Reading the messages resets the unread count to 0, so the count is checked before
		// and after the read.
		assertEquals(1, UserAccountService.getNotReadSysMsgsCount(fid));
		SystemMsg msg = UserAccountService.getSystemMsgs(fid, 1, 10).get(0);
		assertEquals(81, msg.getDynamic().getType());
		JSONObject data = new JSONObject("{" + msg.getDynamic().getData() + "}");
		assertEquals(me.getDiminutive(), data.getString("UserName"));
		assertEquals(uid, data.getLong("UserID"));
		assertEquals(0, UserAccountService.getNotReadSysMsgsCount(fid));

		// With 1 as its second argument, getFriends lists the people the user follows; with 0 it
		// lists the user's followers.
		assertEquals(uids(UserAccountService.getFriends(uid, 1, 1, 12, "0", "0")), List.of(fid));
		assertEquals(uids(UserAccountService.getFriends(fid, 0, 1, 12, "0", "0")), List.of(uid));

		// the followed user's own dynamics reach my friends' feed; mine stay in my feed
		assertTrue(UserAccountService.focus(fid, other.get_uid(), 2));
		assertTrue(UserAccountService.focus(fid, uid, 2));
		// Both entries come from fid's two follows. Page 2 with size 1 gives the older one, and
		// uid's own follow stays in the feed that getDynamics returns.
		List<Dynamic> friends = UserAccountService.getMyFriendDynamics(uid, 1, 20);
		assertEquals(2, friends.size());
		assertEquals(fid, new JSONObject("{" + friends.get(0).getData() + "}").getLong("UserID"));
		assertEquals(fid, new JSONObject("{" + friends.get(1).getData() + "}").getLong("UserID"));
		assertEquals(1, UserAccountService.getMyFriendDynamics(uid, 2, 1).size());
		List<Dynamic> mine = UserAccountService.getDynamics(uid, 1, 20);
		assertEquals(1, mine.size());
		assertEquals(uid, new JSONObject("{" + mine.get(0).getData() + "}").getLong("UserID"));

		// With mode 1, focus unfollows; a second unfollow returns false. Once the follow ends,
		// both the friend list and the friend feed are empty.
		assertTrue(UserAccountService.focus(uid, fid, 1));
		assertFalse(UserAccountService.focus(uid, fid, 1));
		assertFalse(UserAccountService.checkIsFocused(uid, fid));
		assertTrue(UserAccountService.getFriends(uid, 1, 1, 12, "0", "0").isEmpty());
		assertEquals(0, UserAccountService.getMyFriendDynamics(uid, 1, 20).size());
	}

	@Test
	public void albumMedalsAndPoints() throws Exception {
		UserAccount me = user(true), other = user(true);
		long uid = me.get_uid();
		// With false the new user has one medal, which isOwner; with true the list has two
		// entries.
		List<Medal> medals = UserAccountService.getAllMedal(uid, 0, 0, false);
		assertEquals(1, medals.size());
		assertTrue(medals.get(0).isOwner());
		assertEquals(2, UserAccountService.getAllMedal(uid, 0, 0, true).size());
		assertTrue(get("http://img.appdata.example/medal/" + medals.get(0).getImgSrc()).length > 0);

		// addPhoto returns -1 for a bad token, -2 for an empty picture and 1 on success. Photos
		// come back newest first, and the account's photo count follows each change.
		assertEquals(-1, UserAccountService.addPhoto(uid, "", PICTURE, "bad token"));
		assertEquals(-2, UserAccountService.addPhoto(uid, "", "", me.getToken()));
		assertEquals(1, UserAccountService.addPhoto(uid, "a", PICTURE, me.getToken()));
		assertEquals(1, UserAccountService.addPhoto(uid, "b", PICTURE, me.getToken()));
		List<Photo> photos = UserAccountService.getPhotos(uid, 0, 0);
		assertEquals(2, photos.size());
		assertEquals("b", photos.get(0).getPhotoName());
		assertEquals(2, UserAccountService.getUserByID(uid).getPhotoCount());
		// The photo host serves back exactly the uploaded bytes.
		assertArrayEquals(PNG, get("http://img.photos.example/UserPhotos/" + photos.get(0).getImgUrl()));

		// the first photo earns the second medal, told by a type-82 message
		assertEquals(2, UserAccountService.getAllMedal(uid, 0, 0, false).size());
		SystemMsg award = UserAccountService.getSystemMsgs(uid, 1, 10).get(0);
		assertEquals(82, award.getDynamic().getType());
		assertTrue(award.getDynamic().getData().contains("\"MedalName\":\"摄影达人\""));

		// pid is photo "a". Another user's attempt and a repeat delete both return 0, a bad token
		// gives -1, and only the owner's first delete gives 1.
		long pid = photos.get(1).getPid();
		assertEquals(0, UserAccountService.delUserPhoto(other.get_uid(), pid, other.getToken()));
		assertEquals(-1, UserAccountService.delUserPhoto(uid, pid, "bad token"));
		assertEquals(1, UserAccountService.delUserPhoto(uid, pid, me.getToken()));
		assertEquals(0, UserAccountService.delUserPhoto(uid, pid, me.getToken()));
		assertEquals(1, UserAccountService.getPhotos(uid, 0, 0).size());
		assertEquals(1, UserAccountService.getUserByID(uid).getPhotoCount());

		// U = Wealth, V = Score, newest first; the user's totals are the sums
		List<UVRecord> u = UserAccountService.getUVRecords(uid, 1, 10, 1);
		assertEquals(2, u.size());
		// The newest Wealth record is 5, so the total of 25 leaves 20 for the registration reward.
		assertEquals(5, u.get(0).getWealth());
		assertEquals("注册奖励", u.get(1).getOperType());
		List<UVRecord> v = UserAccountService.getUVRecords(uid, 1, 10, 2);
		assertEquals(4, v.size());
		// The four Score records add up to the total checked below; the newest one carries no
		// Wealth.
		assertEquals(0, v.get(0).getWealth());
		UserAccount saved = UserAccountService.getUserByID(uid);
		assertEquals(25, saved.get_wealth());
		assertEquals(10 + 2 + 10 + 2, saved.get_score());
	}

	@Test
	public void searchNearbyByDistanceSexAndPage() throws Exception {
		// The users sit 0, 0.01, 0.02 and 0.03 degrees east of X. me does the searching and is
		// never in its own results.
		UserAccount me = user(true, 0), near = user(true, 0.01), woman = user(false, 0.02), far = user(true, 0.03);
		String x = String.valueOf(X), y = String.valueOf(Y);
		long uid = me.get_uid();
		// Page 1 of size 2 with sex -1 (no filter) gives the two nearest users in order; page 2
		// starts with far.
		assertEquals(List.of(near.get_uid(), woman.get_uid()),
				uids(UserAccountService.getUserAccountByAround(1, 2, -1, 0, 0, 0, "", x, y, "", uid)));
		assertEquals(far.get_uid(),
				(long) uids(UserAccountService.getUserAccountByAround(2, 2, -1, 0, 0, 10, "", x, y, "", uid)).get(0));
		// Sex 0 keeps only women, so every result has isSex false, and the nearest woman comes
		// first.
		List<UserAccount> women = UserAccountService.getUserAccountByAround(1, 12, 0, 0, 0, 0, "", x, y, "", uid);
		assertEquals(woman.get_uid(), women.get(0).get_uid());
		for (UserAccount w : women)
			assertFalse(w.isSex());
		// Sex 1 keeps men, and a page of size 1 holds only the nearest.
		assertEquals(near.get_uid(),
				UserAccountService.getUserAccountByAround(1, 1, 1, 0, 0, 0, "", x, y, "", uid).get(0).get_uid());
		assertFalse(uids(UserAccountService.getUserAccountByAround(0, 0, -1, 0, 0, 0, "", x, y, "", uid)).contains(uid));
		// With 200 as the fourth argument, no one is returned.
		assertTrue(UserAccountService.getUserAccountByAround(1, 12, -1, 200, 0, 0, "", x, y, "", uid).isEmpty());
	}

	@Test
	public void recentContacts() throws Exception {
		UserAccount me = user(true), a = user(true), b = user(false);
		long uid = me.get_uid();
		// addContactRecord returns -1 for a bad token and 1 otherwise. Adding a again moves a back
		// to the front, giving the order a then b.
		assertEquals(-1, UserAccountService.addContactRecord(uid, 1, a.get_uid(), "bad token"));
		assertEquals(1, UserAccountService.addContactRecord(uid, 1, a.get_uid(), me.getToken()));
		assertEquals(1, UserAccountService.addContactRecord(uid, 1, b.get_uid(), me.getToken()));
		assertEquals(1, UserAccountService.addContactRecord(uid, 1, a.get_uid(), me.getToken()));
		assertEquals(List.of(a.get_uid(), b.get_uid()), uids(UserAccountService.getRecentAccounts(uid, 0, 0, "0", "0")));
		// Page 2 of size 1 holds the second most recent contact; page 0 with size 0 returned both
		// contacts.
		assertEquals(List.of(b.get_uid()), uids(UserAccountService.getRecentAccounts(uid, 2, 1, "0", "0")));
	}
}
