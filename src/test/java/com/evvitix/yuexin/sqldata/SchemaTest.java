/*
 * Round-trips model objects through the app's sqldata helpers under Robolectric. Each test writes
 * rows through a helper, reads them back, and checks that the fields survive and how repeated
 * writes behave. One test covers users with their detail, medals, photos and chat messages.
 * Another covers event types, joined events, event info and planets, and a third covers a question
 * with its asker, reply and picture. The last test writes nothing: it reads the Area rows the
 * database already holds, querying with SQL fragments.
 */
package com.evvitix.yuexin.sqldata;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evvitix.yuexin.model.ActivityInfo;
import com.evvitix.yuexin.model.Area;
import com.evvitix.yuexin.model.Medal;
import com.evvitix.yuexin.model.MessageText;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.model.Planet;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionPicture;
import com.evvitix.yuexin.model.QuestionReply;
import com.evvitix.yuexin.model.Types;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.model.UserDetail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * yuexin.db built from assets/script.txt, written and read back through the app's sqldata helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaTest {

	/**
	 * The Robolectric application; every helper in a test is built on this same context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void userProfileAndChatTables() {
		UserAccountHelper users = new UserAccountHelper(context);
		UserAccount account = new UserAccount();
		account.set_uid(7);
		account.setUsername("lina");
		account.set_avatar("u7.png");
		UserDetail detail = new UserDetail();
		detail.setuUid(7);
		detail.setSchool("北京大学");
		account.setUserDetail(detail);
		// Called twice for uid 7. The row read back has the avatar from the first call and the
		// city from the second, and only one account row exists, so the second call is expected to
		// update rather than add.
		users.updateUserAccount(account);
		account.setCity("广州市");
		users.updateUserAccount(account);
		UserAccount read = users.getUserAccount(7L);
		assertEquals("u7.png", read.get_avatar());
		assertEquals("广州市", read.getCity());
		// The UserDetail attached to the account is stored with it and rebuilt on read.
		assertEquals("北京大学", read.getUserDetail().getSchool());
		assertEquals(1, users.getUserAccounts().size());

		MedalHelper medals = new MedalHelper(context);
		Medal medal = new Medal();
		medal.setMid(3);
		medal.setName("先锋");
		// Passing the same medal twice is expected to leave a single row for user 7.
		medals.insertMedals(Arrays.asList(medal, medal), 7, false);
		List<Medal> medalList = medals.getMedals(7);
		assertEquals(1, medalList.size());
		assertEquals("先锋", medalList.get(0).getName());

		PhotoHelper photos = new PhotoHelper(context);
		Photo photo = new Photo();
		photo.setPid(11);
		photo.setImgUrl("p11.jpg");
		photos.insertPhotos(Arrays.asList(photo), 7, false);
		assertEquals("p11.jpg", photos.getPhotos(7).get(0).getImgUrl());

		MessageTextHelper messages = new MessageTextHelper(context);
		MessageText msg = new MessageText("lina@honsenserver", "lina", "你好", "lina");
		messages.addMessageText(msg);
		msg.setDistance("1.2km");
		// The distance set after the insert reaches the database only through this update.
		messages.updateMessageText(msg);
		MessageText last = messages.getLastMessageText("lina@honsenserver");
		assertEquals("你好", last.getMessage());
		assertEquals("1.2km", last.getDistance());
	}

	@Test
	public void activityAndPlanetTables() {
		TypeHelper typeHelper = new TypeHelper(context);
		Types type = new Types();
		type.setId("5");
		type.setName("运动");
		typeHelper.insert(Arrays.asList(type));
		// The id stays the string "5".
		assertEquals("5", typeHelper.getAll().get(0).getId());
		assertEquals("运动", typeHelper.getAll().get(0).getName());

		StarThingsHelper starThings = new StarThingsHelper(context);
		UserActivity activity = new UserActivity();
		activity.setAid(21);
		activity.setName("周末爬山");
		activity.setY(23.1);
		// The second argument names a list: rows put under USERJION are not seen under USERALL.
		starThings.insert(Arrays.asList(activity), "USERJION");
		List<UserActivity> joined = starThings.getAll("USERJION");
		assertEquals("周末爬山", joined.get(0).getName());
		// A delta of 0 requires the double to come back exactly.
		assertEquals(23.1, joined.get(0).getY(), 0);
		assertEquals(0, starThings.getAll("USERALL").size());
		starThings.insert(21, 7, 1);
		starThings.update(21, 7, 2);
		// The 2 written by update replaces the 1 written by insert for event 21 and user 7.
		assertEquals(2, starThings.getAll(21, 7));

		ActivityInfoHelper infos = new ActivityInfoHelper(context);
		ActivityInfo info = new ActivityInfo();
		info.setAID(21);
		info.setShopName("山下茶馆");
		info.setContent("集合后出发");
		info.setTime("2013-05-01 08:00");
		infos.insert(info, 21);
		ActivityInfo readInfo = infos.getAll(21L);
		assertEquals("山下茶馆", readInfo.getShopName());
		assertEquals("集合后出发", readInfo.getContent());
		// The time string is kept verbatim and is not reparsed.
		assertEquals("2013-05-01 08:00", readInfo.getTime());

		PlanetHelper planets = new PlanetHelper(context);
		Planet planet = new Planet();
		planet.setGid(9);
		planet.setStarname("摄影星球");
		planet.setStarremark("周末外拍");
		planets.insert(Arrays.asList(planet));
		assertEquals("摄影星球", planets.getAll().get(0).getStarname());
		assertEquals("周末外拍", planets.getAll().get(0).getStarremark());
	}

	@Test
	public void questionTablesGiveBackAskerReplyAndPicture() {
		UserAccount asker = new UserAccount();
		asker.set_avatar("a7.png");
		UserAccount replier = new UserAccount();
		replier.setUsername("tom");
		QuestionReply reply = new QuestionReply();
		reply.setRID(31);
		reply.setT_UID(8);
		reply.setContent("去白云山");
		reply.setUserAccount(replier);
		QuestionPicture picture = new QuestionPicture();
		picture.setPID(41);
		picture.setP_QID(30);
		picture.setPictureUrl("q30.jpg");
		Question question = new Question();
		question.setTID(30);
		question.setT_UID(7);
		question.setContent("附近哪里好玩？");
		question.setUserAccount(asker);
		question.setQuestionReply(reply);
		question.setQuestionPicture(picture);

		QuestionHelper helper = new QuestionHelper(context);
		// One call stores the question together with its nested asker, its reply (with the
		// replier's account) and its picture; getQuestions rebuilds all four.
		helper.insertQuestions(Arrays.asList(question));
		List<Question> cached = helper.getQuestions();
		assertEquals(1, cached.size());
		Question read = cached.get(0);
		assertEquals("附近哪里好玩？", read.getContent());
		assertEquals("a7.png", read.getUserAccount().get_avatar());
		assertEquals("q30.jpg", read.getQuestionPicture().getPictureUrl());
		assertEquals("去白云山", read.getQuestionReply().getContent());
		assertEquals("tom", read.getQuestionReply().getUserAccount().getUsername());
	}

	@Test
	public void areaRowsListProvincesAndTheirCities() {
		AreaDataBaseHelper areas = new AreaDataBaseHelper(context);
		// The condition is passed as an SQL fragment that begins with " and ". 34 top-level rows
		// are expected, with 北京市 first.
		List<Area> provinces = areas.getListAress(" and ParentID=0");
		assertEquals(34, provinces.size());
		assertEquals("北京市", provinces.get(0).getAName());
		// the panels' own query: a municipality's city has the province's name
		List<Area> cities = areas.getListAress(" and ParentID=(select AID from Area where AName='北京市')");
		assertEquals(1, cities.size());
		// 北京市 has a single city row, with id 110100.
		assertEquals(110100, cities.get(0).getAID());
		cities = areas.getListAress(" and ParentID=(select AID from Area where AName='广东省')");
		assertEquals("广州市", cities.get(0).getAName());
		assertEquals(440000, cities.get(0).getParentID());
		// getAreaId looks up a city by its full name.
		assertEquals(440300, areas.getAreaId("深圳市"));
	}
}
