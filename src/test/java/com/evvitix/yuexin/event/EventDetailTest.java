/*
 * Robolectric tests that walk a second user through an event owned by someone else. A backend and
 * the owner's event are set up before each test. The event is opened in
 * StarThingsItemMainActivity, and each tab's screen is started from the Intent stored in that
 * tab's spec. Buttons are then clicked, and each test checks the latest toast, the intents
 * started, and the state read back through UserAccountService. Which account acts is decided by
 * the last Ui.signIn in a test or by a direct assignment to YuexinApplication.userAccount, so the
 * order of sign-ins in each test matters.
 */
package com.evvitix.yuexin.event;

import static com.evvitix.yuexin.event.EventCreateTest.event;
import static com.evvitix.yuexin.event.EventCreateTest.name;
import static com.evvitix.yuexin.event.EventCreateTest.started;
import static com.evvitix.yuexin.event.EventCreateTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.PreferentialActivity;
import com.evvitix.yuexin.activity.StarThingTalkActivity;
import com.evvitix.yuexin.activity.StarThingsInvtedActivity;
import com.evvitix.yuexin.activity.StarThingsItemActivity;
import com.evvitix.yuexin.activity.StarThingsItemMainActivity;
import com.evvitix.yuexin.activity.StarthingsExerciseRegistrationActivity;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.activity.WaterFallMainActivity;
import com.evvitix.yuexin.model.SystemMsg;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserAccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An event's screens: details, enrolment, participants, photos, comments, invitation, share, discount. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
	/**
	 * The event's creator, signed in by the fixture; tests that sign in other accounts afterwards
	 * still use it as the owner of sport.
	 */
	UserAccount owner;
	/**
	 * An event in the 聚会活动 category that starts years ahead, so enrolling and signing in are still
	 * allowed; the shop and past-event tests create their own events instead.
	 */
	UserActivity sport;

	@Before
	public void anEventOfAnotherUser() throws Exception {
		// The fixture runs before every test, so each test starts with a fresh owner and a fresh
		// event; its x 113.33 and y 23.13 come back later as the place picker's location.
		Backend.start();
		YuexinApplication.setScreenWidth(320);
		YuexinApplication.setScreenHeight(470);
		owner = Ui.signIn(name("ow"), "pw", true, "113.32", "23.13");
		sport = event("打羽毛球", "聚会活动", "广州市", "113.33", "23.13", "2030-05-01 09:00", owner.get_uid());
	}

	/**
	 * Every test that looks at an event's tabs starts here; the whole event object travels as the
	 * "userActivity" extra.
	 */
	static StarThingsItemMainActivity open(UserActivity event) {
		return Ui.start(StarThingsItemMainActivity.class, new Intent().putExtra("userActivity", event));
	}

	/** The screen of the event's tab with this tag. */
	static Intent tab(StarThingsItemMainActivity main, String tag) {
		// The tab host's spec for a tag holds the Intent of that tab's screen, and the tests start
		// the screen themselves from it with Ui.start.
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
	}

	static void click(android.app.Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Every click in these tests is followed by this settle before anything is checked, so the
		// toast and the started intent asserted next are the ones this click produced.
		Ui.settle();
	}

	@Test
	public void detailsThenEnrolInterestAndSignIn() throws Exception {
		UserAccount me = Ui.signIn(name("en"), "pw", true, "113.32", "23.13");
		StarThingsItemMainActivity main = open(sport);
		StarThingsItemActivity detail = Ui.start(StarThingsItemActivity.class, tab(main, "tabhost_de"));
		// Inside the tab the detail screen hides its own title bar.
		assertEquals(View.GONE, detail.findViewById(R.id.toptitle).getVisibility());
		assertEquals("打羽毛球", text(detail, R.id.txtTitle));
		// The time line runs from the start time to 23:00 of the same day, e.g. a 09:00 start
		// shows "09:00 至 23:00" with the date on both sides.
		assertEquals("2030-05-01 09:00 至 2030-05-01 23:00", text(detail, R.id.txtBeignTime));
		assertEquals("发起人：" + owner.getDiminutive(), text(detail, R.id.txRemark));
		// The discount image stays hidden for an event outside the 商家优惠 category; the shop test
		// shows it visible.
		assertEquals(View.GONE, detail.findViewById(R.id.imgYouhui).getVisibility());
		click(detail, R.id.txtAddress);
		// The location array is [y, x]: the event was created with x 113.33 and y 23.13, so index
		// 0 holds 23.13 and index 1 holds 113.33.
		double[] place = started(com.evvitix.yuexin.activity.ChoosePlaceActivity.class).getDoubleArrayExtra("location");
		assertEquals(23.13, place[0], 1e-9);
		assertEquals(113.33, place[1], 1e-9);

		click(main, R.id.starthing_enroll);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// isJoined reads 0 once enrolled; the later checks show -1 for not enrolled and 1 for
		// signed in.
		assertEquals(0, UserAccountService.isJoined(sport.getAid(), me.get_uid()));
		click(main, R.id.starthing_love);
		assertTrue(UserAccountService.getIsInteresttrationActivity(sport.getAid(), me.get_uid()));
		// A second interest click does not toggle the interest off; it only gives the
		// already-interested toast.
		click(main, R.id.starthing_love);
		assertEquals("已经感兴趣", ShadowToast.getTextOfLatestToast());
		// enrolled: withdraw, enrol again, sign in; a signed-in user cannot withdraw
		click(main, R.id.starthing_enroll);
		assertEquals("已退出报名", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, UserAccountService.isJoined(sport.getAid(), me.get_uid()));
		// Signing in needs an enrolment, so the user enrols again before tapping register; after
		// that isJoined is 1 and withdrawing is refused.
		click(main, R.id.starthing_enroll);
		click(main, R.id.starthing_register);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, UserAccountService.isJoined(sport.getAid(), me.get_uid()));
		click(main, R.id.starthing_enroll);
		assertEquals("签到了不能退出报名", ShadowToast.getTextOfLatestToast());
		// reopened, an enrolled user lands on the discussion
		assertEquals("tabhost_cor", ((TabHost) open(sport).findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void anEndedEventRefusesEnrolAndSignInAndTheCreatorCannotWithdraw() throws Exception {
		UserActivity past = event("去年的聚会", "聚会活动", "广州市", "113.33", "23.13", "2020-01-01 09:00", owner.get_uid());
		// Only the fixture's owner has signed in so far, so this enrol click is the creator trying
		// to withdraw, and the creator stays at isJoined 0.
		StarThingsItemMainActivity own = open(sport);
		click(own, R.id.starthing_enroll);
		assertEquals("您是创建者不能退出!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, UserAccountService.isJoined(sport.getAid(), owner.get_uid()));

		UserAccount me = Ui.signIn(name("la"), "pw", true, "113.32", "23.13");
		// The past event started before now, so both enrol and register are refused with their
		// ended-event toasts, and the user stays at -1.
		StarThingsItemMainActivity main = open(past);
		click(main, R.id.starthing_enroll);
		assertEquals("该活动已经结束!", ShadowToast.getTextOfLatestToast());
		click(main, R.id.starthing_register);
		assertEquals("该活动已经结束", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, UserAccountService.isJoined(past.getAid(), me.get_uid()));
	}

	@Test
	public void participantsPhotosAndComments() throws Exception {
		UserAccount me = Ui.signIn(name("ph"), "pw", true, "113.32", "23.13");
		// Joined through the service before the screen opens, so the participant grid shows the
		// creator and this user.
		UserAccountService.joinActivity(sport.getAid(), me.get_uid());
		StarThingsItemMainActivity main = open(sport);

		StarthingsExerciseRegistrationActivity who = Ui.start(StarthingsExerciseRegistrationActivity.class,
				tab(main, "tabhost_reg"));
		GridView grid = (GridView) who.findViewById(R.id.registration_gridView);
		// Two entries, the creator and the joined user; position 1 is the joined user, whose id
		// the profile screen receives as "userId".
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.GONE, who.findViewById(R.id.starthingsexercise_lyout).getVisibility());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		assertEquals(me.get_uid(), started(UserInfoActivity.class).getLongExtra("userId", 0));

		// a participant uploads a photo to the wall
		WaterFallMainActivity wall = Ui.start(WaterFallMainActivity.class, tab(main, "tabhost_photo"));
		// The upload button shows only to participants; the end of this test checks that it is
		// hidden for a user who has not enrolled.
		assertEquals(View.VISIBLE, wall.findViewById(R.id.water_picter_button).getVisibility());
		EventCreateTest.pickPicture(wall, R.id.water_picter_button, "ActivityPhotos");
		// A single uploaded photo appears both in the service's first page (size 100) and as the
		// one child of the wall's first column.
		assertEquals(1, UserAccountService.getActivityImages(sport.getAid(), 1, 100).size());
		assertEquals(1, ((LinearLayout) ((LinearLayout) wall.findViewById(R.id.waterfall_container)).getChildAt(0))
				.getChildCount());

		// two comments, the newest first; an empty one is not sent
		StarThingTalkActivity talk = Ui.start(StarThingTalkActivity.class, tab(main, "tabhost_cor"));
		// The third text is blank, so only two comments reach the server; getItem(1) holds the
		// last one sent.
		for (String says : new String[] { "我也去", "九点见", "  " }) {
			((EditText) talk.findViewById(R.id.edtContent)).setText(says);
			click(talk, R.id.btSubmit);
		}
		assertEquals(2, UserAccountService.getActivityTalks(sport.getAid(), 1, 20).size());
		ListView talks = (ListView) talk.findViewById(R.id.lsvTalk);
		assertEquals("九点见", ((com.evvitix.yuexin.model.ActivityTalk) talks.getAdapter().getItem(1)).getContent());

		// not enrolled: no upload
		Ui.signIn(name("no"), "pw", true, "113.32", "23.13");
		// This sign-in makes a user with no enrolment the one acting, so a newly opened wall hides
		// the upload button.
		WaterFallMainActivity other = Ui.start(WaterFallMainActivity.class, tab(open(sport), "tabhost_photo"));
		assertEquals(View.GONE, other.findViewById(R.id.water_picter_button).getVisibility());
	}

	@Test
	public void inviteAFriendOrBySmsAndShare() throws Exception {
		UserAccount friend = Ui.signIn(name("fr"), "pw", true, "113.32", "23.13");
		UserAccountService.focus(owner.get_uid(), friend.get_uid(), 2);
		// The friend's sign-in made the friend the acting user, so the owner is put back before
		// the event is opened to send invitations.
		YuexinApplication.userAccount = owner;
		StarThingsItemMainActivity main = open(sport);
		click(main, R.id.invited);
		// The invitation dialog's add row starts the friend picker; the test then starts that
		// Intent itself.
		ShadowDialog.getLatestDialog().findViewById(R.id.starthings_relativi_add).performClick();
		StarThingsInvtedActivity invite = Ui.start(StarThingsInvtedActivity.class, started(StarThingsInvtedActivity.class));
		ListView friends = (ListView) invite.findViewById(R.id.starplanet_listview);
		// Position 1 is the only friend; position 0 is the select-all header row.
		friends.performItemClick(friends.getAdapter().getView(1, null, friends), 1, 0);
		click(invite, R.id.btSubmit);
		assertEquals("邀请好友成功", ShadowToast.getTextOfLatestToast());
		String invitations = "";
		// Concatenates the data of every system message of type 21 sent to the friend; the check
		// only needs the event's title somewhere in it.
		for (SystemMsg m : UserAccountService.getSystemMsgs(friend.get_uid(), 1, 10))
			if (m.getDynamic().getType() == 21)
				invitations += m.getDynamic().getData();
		assertTrue(invitations.contains("打羽毛球"));

		click(main, R.id.invited);
		Dialog choice = ShadowDialog.getLatestDialog();
		// The dialog's other row starts an SMS intent with the mms-sms type, whose body links the
		// event by its aid.
		choice.findViewById(R.id.message_relativity).performClick();
		Intent sms = Ui.nextStarted();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("details.aspx?aid=" + sport.getAid()));

		click(main, R.id.userShare);
		// The share button starts a chooser that wraps the ACTION_SEND intent as EXTRA_INTENT; its
		// text begins with the title and the start time including seconds.
		Intent share = Ui.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("打羽毛球 2030-05-01 09:00:00"));
	}

	@Test
	public void anUntickedFriendIsNotInvited() throws Exception {
		UserAccount kept = Ui.signIn(name("fk"), "pw", true, "113.32", "23.13");
		UserAccount dropped = Ui.signIn(name("fd"), "pw", true, "113.32", "23.13");
		UserAccountService.focus(owner.get_uid(), kept.get_uid(), 2);
		UserAccountService.focus(owner.get_uid(), dropped.get_uid(), 2);
		// Both sign-ins replaced the acting user, so the owner is set again before inviting.
		YuexinApplication.userAccount = owner;
		StarThingsItemMainActivity main = open(sport);
		click(main, R.id.invited);
		ShadowDialog.getLatestDialog().findViewById(R.id.starthings_relativi_add).performClick();
		StarThingsInvtedActivity invite = Ui.start(StarThingsInvtedActivity.class, started(StarThingsInvtedActivity.class));
		ListView friends = (ListView) invite.findViewById(R.id.starplanet_listview);
		assertEquals(3, friends.getAdapter().getCount()); // the select-all header and two friends
		// The header row is tapped first; the outcome below shows that this tap did not invite the
		// friend who ends up unticked.
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0); // the header row
		// d is the dropped friend's position. If row 1 holds dropped, d is 1 and the clicks are 1,
		// 1, 2; otherwise they are 2, 2, 1. Either way dropped is ticked and then unticked, and
		// kept is ticked once.
		int d = ((UserAccount) friends.getAdapter().getItem(1)).get_uid() == dropped.get_uid() ? 1 : 2;
		for (int p : new int[] { d, d, 3 - d }) // tick and untick one friend, tick the other
			friends.performItemClick(friends.getAdapter().getView(p, null, friends), p, 0);
		click(invite, R.id.btSubmit);
		assertEquals("邀请好友成功", ShadowToast.getTextOfLatestToast());
		assertTrue(invitations(kept).contains("打羽毛球"));
		// An empty string means dropped has no type-21 message at all among the first ten.
		assertEquals("", invitations(dropped));
	}

	/**
	 * Gathers the data of the type-21 system messages in the first ten of this user's messages; an
	 * empty result means no invitation arrived.
	 */
	static String invitations(UserAccount to) throws Exception {
		String invitations = "";
		for (SystemMsg m : UserAccountService.getSystemMsgs(to.get_uid(), 1, 10))
			if (m.getDynamic().getType() == 21)
				invitations += m.getDynamic().getData();
		return invitations;
	}

	@Test
	public void theShopDiscountChecksTheNumberAndThePassword() throws Exception {
		// A 商家优惠 event shows a shop name and the discount image that leads to
		// PreferentialActivity.
		UserActivity coffee = event("星巴克下午茶", "商家优惠", "广州市", "113.33", "23.13", "2030-05-01 14:00",
				owner.get_uid());
		UserAccount me = Ui.signIn(name("dc"), "pw", true, "113.32", "23.13");
		// With the creator and this user, the event has two members while the offer asks for at
		// least 3.
		UserAccountService.joinActivity(coffee.getAid(), me.get_uid());
		StarThingsItemActivity detail = Ui.start(StarThingsItemActivity.class, tab(open(coffee), "tabhost_de"));
		assertEquals("星巴克", text(detail, R.id.txtShangjia));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imgYouhui).getVisibility());
		click(detail, R.id.imgYouhui);
		PreferentialActivity offer = Ui.start(PreferentialActivity.class, started(PreferentialActivity.class));
		assertEquals("活动成员到店消费满3人享8折", text(offer, R.id.shop_detaile_content));
		assertEquals("最少人数3", text(offer, R.id.people_minimum));
		// Both tries give the number error. 2 is under the minimum of 3, and 3 is more than the
		// two members, so the password is never looked at.
		String[][] tries = { { "2", "8888", "优惠数量有误" }, { "3", "8888", "优惠数量有误" } };
		for (String[] t : tries) {
			((EditText) offer.findViewById(R.id.people_number)).setText(t[0]);
			((EditText) offer.findViewById(R.id.shop_confirm_password)).setText(t[1]);
			click(offer, R.id.comfirm_button);
			assertEquals(t[2], ShadowToast.getTextOfLatestToast());
		}
		// a third member: now three may come, with the shop's password only
		UserAccountService.joinActivity(coffee.getAid(), Ui.signIn(name("d3"), "pw", true, "113.32", "23.13").get_uid());
		((EditText) offer.findViewById(R.id.shop_confirm_password)).setText("1234");
		click(offer, R.id.comfirm_button);
		assertEquals("确认优惠失败", ShadowToast.getTextOfLatestToast());
		((EditText) offer.findViewById(R.id.shop_confirm_password)).setText("8888");
		click(offer, R.id.comfirm_button);
		// The right password finishes the offer screen instead of showing a toast.
		assertTrue(offer.isFinishing());
	}
}
