/*
 * Tests planets (星球): creation, search, editing, open and approval-based joining, invitations,
 * admin rights, removal, daily sign-in, topics with replies, and the planet feed, all through
 * PlanetService. Users, the picture text and lastMessage come from EventServiceTest, so
 * notifications are read there and parsed the same way. A member's role is read as the status
 * string from GetStraUsers, which is null for non-members.
 */
package com.evvitix.yuexin.service;

import static com.evvitix.yuexin.service.EventServiceTest.PNG;
import static com.evvitix.yuexin.service.EventServiceTest.lastMessage;
import static com.evvitix.yuexin.service.EventServiceTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.model.Dynamic;
import com.evvitix.yuexin.model.Planet;
import com.evvitix.yuexin.model.PlanetAdministrator;
import com.evvitix.yuexin.model.Question;

/** Planets (星球) through PlanetService. Roles are the names of view/PlanteUserState. */
@RunWith(RobolectricTestRunner.class)
public class PlanetServiceTest {
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	static long planet(long owner, String name, int autype) throws Exception {
		// With autype 0 anyone joins at once; with 1 a join waits for approval, as
		// joinModesApprovalAndLeaving shows. Every planet made here has the tags 户外 and 摄影 and is
		// placed in 上海市.
		return PlanetService.getPost("我们的星球", name, "户外,摄影", "121.47", "31.23", "人民广场", owner, "上海市", PNG, autype);
	}

	static String role(long uid, long gid) throws Exception {
		// Returns the member's status text, or null when the user is not a member.
		return PlanetService.GetStraUsers(uid, gid).getStatus();
	}

	static List<Long> gids(List<Planet> planets) {
		List<Long> ids = new ArrayList<Long>();
		for (Planet p : planets)
			ids.add(p.getGid());
		return ids;
	}

	static long sid(long gid, long uid) throws Exception {
		for (PlanetAdministrator m : PlanetService.getStarGroupUsers(gid))
			if (m.getUserAccount().get_uid() == uid)
				return m.getSid();
		// Returns the membership id (sid) that the admin and removal calls take, or 0 when the
		// user is not a member.
		return 0;
	}

	@Test
	public void createdFoundAndSeenWithMyRole() throws Exception {
		long owner = user("星主", "121.47", "31.23"), visitor = user("路人", "121.47", "31.23");
		String name = "星" + System.nanoTime();
		long gid = planet(owner, name, 0);
		assertTrue(gid > 0);
		Planet p = PlanetService.getGetStarGroup(gid);
		assertEquals(name, p.getStarname());
		assertEquals(owner, p.getMasterid());
		// The creator counts as a member, so a new planet has a user count of 1.
		assertEquals(1, p.getUserCount());
		assertEquals("上海市", p.getAreaName());
		assertTrue(p.getStarlogo().length() > 0);
		assertEquals("超级管理员", role(owner, gid));
		assertNull("visitors get no Result", role(visitor, gid));

		// A search by the unique name finds the planet under area 310100 but not under 440100.
		// Area 0 with the tag word needs a larger page, because every planet here shares that tag.
		assertTrue(gids(PlanetService.searchPlanets(1, 10, "121.47", "31.23", 310100, 0, name)).contains(gid));
		assertTrue(gids(PlanetService.searchPlanets(1, 100, "121.47", "31.23", 0, 0, "摄影")).contains(gid));
		assertFalse(gids(PlanetService.searchPlanets(1, 10, "121.47", "31.23", 440100, 0, name)).contains(gid));
		assertTrue(gids(PlanetService.getMyStarGroupList(owner, 1, 10, "121.47", "31.23")).contains(gid));

		// getEdit returns a positive value for the owner and 0 for anyone else; editAddres reports
		// the same outcome as a boolean.
		assertTrue(PlanetService.getEdit(gid, "新介绍", name, "户外", "121.5", "31.2", "外滩", owner, "上海", "", 1) > 0);
		assertEquals(0, PlanetService.getEdit(gid, "x", name, "", "0", "0", "", visitor, "上海", "", 0));
		assertEquals("新介绍", PlanetService.getGetStarGroup(gid).getStarremark());
		assertTrue(PlanetService.editAddres(gid, "121.48", "31.24", "新天地", owner, "上海市"));
		assertFalse(PlanetService.editAddres(gid, "0", "0", "别处", visitor, "上海市"));
		assertEquals("新天地", PlanetService.getGetStarGroup(gid).getAddress());
	}

	@Test
	public void joinModesApprovalAndLeaving() throws Exception {
		long owner = user("主", "121", "31"), b = user("B", "121", "31"), c = user("C", "121", "31");
		long open = planet(owner, "开放" + System.nanoTime(), 0);
		// Joining an open planet gives 1, joining again -2, and leaving 1. The creator cannot
		// leave, and an unknown planet id gives -1.
		assertEquals(1, PlanetService.getJoin(b, open));
		assertEquals(-2, PlanetService.getJoin(b, open));
		assertEquals("正常", role(b, open));
		assertEquals(1, PlanetService.getExit(b, open));
		assertNull(role(b, open));
		assertEquals(0, PlanetService.getExit(owner, open)); // the creator cannot leave
		assertEquals(-1, PlanetService.getJoin(b, 987654321));

		long closed = planet(owner, "审核" + System.nanoTime(), 1);
		// Joining a planet that needs approval gives 2 and the role 等待审核, and the owner receives a
		// type-0 request naming the user and the planet.
		assertEquals(2, PlanetService.getJoin(c, closed));
		assertEquals("等待审核", role(c, closed));
		JSONObject request = lastMessage(owner, 0);
		assertEquals(c, request.getLong("UserID"));
		assertEquals(closed, request.getLong("StarGroupID"));
		assertEquals(1, PlanetService.getJoin(b, open));
		// pass returns -1 when no request is pending, 0 when the approver is not an admin of that
		// planet, and 1 on approval, after which the applicant gets a type-1 message.
		assertEquals(-1, PlanetService.pass(open, b, owner)); // no pending request
		assertEquals(0, PlanetService.pass(closed, c, b)); // b is no admin there
		assertEquals(1, PlanetService.pass(closed, c, owner));
		assertEquals("通过审核", role(c, closed));
		assertEquals(closed, lastMessage(c, 1).getLong("StarGroupID"));
		assertEquals(2, PlanetService.getGetStarGroup(closed).getUserCount());
	}

	@Test
	public void inviteSetAdminsAndRemove() throws Exception {
		long owner = user("主", "121", "31"), d = user("D", "121", "31"), e = user("E", "121", "31");
		long gid = planet(owner, "管理" + System.nanoTime(), 1);
		// Inviting by uid string gives 1 and sends the invitee a type-2 message, and the invitee's
		// join then succeeds at once even on a planet that needs approval. Inviting a current
		// member gives 0.
		assertEquals(1, PlanetService.getInsertStarGroupUser("" + d, owner, gid));
		assertEquals(gid, lastMessage(d, 2).getLong("StarGroupID"));
		assertEquals("an invitation lets in at once", 1, PlanetService.getJoin(d, gid));
		assertEquals(0, PlanetService.getInsertStarGroupUser("" + d, owner, gid)); // already a member
		PlanetService.getInsertStarGroupUser("" + e, owner, gid);
		PlanetService.getJoin(e, gid);
		assertEquals(3, PlanetService.getStarGroupUsers(gid).size());

		// Setting an admin takes the target's sid as a string plus the acting uid; only the
		// creator succeeds here.
		assertEquals(0, PlanetService.getSetStarGroupUserAdmin("" + sid(gid, e), d)); // d is no admin yet
		assertEquals(1, PlanetService.getSetStarGroupUserAdmin("" + sid(gid, d), owner));
		assertEquals("管理员", role(d, gid));
		List<PlanetAdministrator> admins = PlanetService.getStarGroupUserAdmin(gid);
		assertEquals(2, admins.size());
		// The admin list starts with the creator, whose status is 超级管理员.
		assertEquals(owner, admins.get(0).getUserAccount().get_uid());
		assertEquals("超级管理员", admins.get(0).getStatus());

		// An admin cannot remove the creator. An admin's removal of a member does work, ends the
		// member's role and sends them a type-5 message.
		assertEquals(0, PlanetService.getDeleteStarGroupUser("" + sid(gid, owner), d)); // not the creator
		assertEquals(1, PlanetService.getDeleteStarGroupUser(sid(gid, e) + "", d));
		assertNull(role(e, gid));
		assertEquals(gid, lastMessage(e, 5).getLong("StarGroupID"));
	}

	@Test
	public void signInOnceADayFillsTheEnergyBar() throws Exception {
		long owner = user("主", "121", "31"), b = user("B", "121", "31"), visitor = user("V", "121", "31");
		long gid = planet(owner, "能量" + System.nanoTime(), 0);
		PlanetService.getJoin(b, gid);
		// checkAddPower reports whether the user has already signed in today. A second sign-in and
		// a visitor's sign-in both return false, so one member produces a weekly count of 1.
		assertFalse(PlanetService.checkAddPower(gid, b));
		assertTrue(PlanetService.addPower(gid, b));
		assertTrue(PlanetService.checkAddPower(gid, b));
		assertFalse("once a day", PlanetService.addPower(gid, b));
		assertFalse(PlanetService.addPower(gid, visitor));
		assertEquals(1, PlanetService.getGetStarGroup(gid).getWeekSignCount());
	}

	@Test
	public void topicsRepliesAndDynamics() throws Exception {
		long owner = user("主", "121", "31"), b = user("B", "121", "31"), visitor = user("V", "121", "31");
		long gid = planet(owner, "话题" + System.nanoTime(), 0);
		PlanetService.getJoin(b, gid);
		// A visitor's topic is refused with 0. A member's topic gets a positive id, and one posted
		// with the picture text gets a picture URL ending in .png.
		assertEquals(0, PlanetService.getAddStarGroupdQuestion(gid, visitor, "路过", null));
		assertTrue(PlanetService.getAddStarGroupdQuestion(gid, owner, "周末去哪儿?", null) > 0);
		assertTrue(PlanetService.getAddStarGroupdQuestion(gid, owner, "看图", PNG) > 0);
		List<Question> topics = PlanetService.getGetStarGroupQuestion(gid, 1, 10);
		assertEquals(2, topics.size());
		assertEquals("看图", topics.get(0).getContent());
		assertTrue(topics.get(0).getQuestionPicture().getPictureUrl().endsWith(".png"));
		// Topics come back newest first, so index 1 is the text-only topic.
		long qid = topics.get(1).getTID();

		// A member's reply gets a positive id and a visitor's gets 0. The topic's author receives
		// a type-83 message carrying the topic's title.
		assertTrue(PlanetService.getAddStarGroupQeutionReply(qid, b, "去爬山") > 0);
		assertEquals(0, PlanetService.getAddStarGroupQeutionReply(qid, visitor, "我也去"));
		assertEquals("去爬山", PlanetService.getGetStarGroupQuestionReplys(qid, 1, 10).get(0).getContent());
		assertEquals("周末去哪儿?", lastMessage(owner, 83).getString("Title"));

		List<Dynamic> feed = PlanetService.getGetStarGroupDynamic(gid, 1, 10);
		// The feed holds the two topics as type 10 and b's join as type 3, with b's uid in its
		// data.
		assertEquals(10, feed.get(0).getType()); // newest first: topic, topic, b joined
		assertEquals(3, feed.get(2).getType());
		assertEquals(b, new JSONObject("{" + feed.get(2).getData() + "}").getLong("UserID"));
	}
}
