/*
 * Robolectric tests of StarHumanNewActivity's list of other users near the signed-in one. Each
 * test signs in at a spot of its own, far from the other tests' spots, and registers users a few
 * thousandths of a degree away. It then reads them back out of the screen's ListView or GridView
 * adapters. Filters and exact searches arrive as ConstData.INTENT_SEARCH broadcasts: "type" 0
 * carries "sex" and "time", and "type" 1 carries "uid". The filter dialog opens from the title.
 * With no free time set, a wheel dialog comes first and no search is heard until a time is
 * confirmed. The last test builds StarhumanAdapter rows directly, without the screen.
 */
package com.evvitix.yuexin.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.StarHumanNewActivity;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.model.MessageText;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.sqldata.MessageTextHelper;
import com.evvitix.yuexin.sqldata.UserAccountHelper;
import com.evvitix.yuexin.view.StarhumanAdapter;
import com.evvitix.yuexin.view.wheelview.WheelViewDialog;

/** Nearby people (星人类): the human tab with its list, grid, paging, filters and exact search. */
@RunWith(RobolectricTestRunner.class)
public class StarHumanNewActivityTest {

	/** Signs in at lon/lat, with a free time set unless freeTime is null. */
	private static UserAccount me(double x, double y, String freeTime) throws Exception {
		// The name is "hn" plus the last six digits of System.nanoTime, so repeated calls in one
		// run ask for different accounts; the coordinates are passed as strings.
		UserAccount me = Ui.signIn("hn" + System.nanoTime() % 1000000, "secret", true, String.valueOf(x),
				String.valueOf(y));
		// The free time is stored on the server and also copied onto the returned object, so both
		// agree when the screen reads the account; null leaves it unset, which makes the screen
		// open the wheel.
		if (freeTime != null) {
			UserAccountService.updateFreeTime(me.get_uid(), freeTime);
			me.setFreeTimeTip(freeTime);
		}
		return me;
	}

	private static long user(String nick, boolean male, double x, double y) throws Exception {
		// Registers through the service without signing in and returns the new uid; the sex is
		// passed as the string "true" or "false".
		String name = "hu" + System.nanoTime() % 10000000;
		return UserAccountService.register(name, name + "@mail.example", "secret", String.valueOf(x),
				String.valueOf(y), nick, String.valueOf(male), "", "1990-05-01");
	}

	/**
	 * Keeps only UserAccount items, so header and footer rows, or anything else the adapter holds,
	 * are skipped.
	 */
	private static List<UserAccount> users(AdapterView<?> list) {
		List<UserAccount> users = new ArrayList<UserAccount>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof UserAccount)
				users.add((UserAccount) list.getAdapter().getItem(i));
		return users;
	}

	private static List<String> nicks(AdapterView<?> list, int first) {
		List<String> nicks = new ArrayList<String>();
		for (UserAccount u : users(list))
			nicks.add(u.getDiminutive());
		// Returns at most the first nicknames; Math.min keeps subList in range, e.g. with four
		// users and first 99 it returns all four.
		return nicks.subList(0, Math.min(first, nicks.size()));
	}

	private static void search(Intent extras) {
		// Sends the same broadcast the side menu's filter sends; the extras decide between the
		// filter search and the exact search.
		RuntimeEnvironment.getApplication().sendBroadcast(extras.setAction(ConstData.INTENT_SEARCH));
		Ui.settle();
	}

	private static long openedUser() {
		// Each call takes the next started intent, so calls must follow the clicks in order; a
		// missing "userId" reads as 0.
		Intent started = Ui.nextStarted();
		assertEquals(UserInfoActivity.class.getName(), started.getComponent().getClassName());
		return started.getLongExtra("userId", 0);
	}

	@Test
	public void nearestFirstTwelveAPageLoadMoreRefreshGridAndOpenAUser() throws Exception {
		double x = 20.0, y = 60.0;
		UserAccount me = me(x, y, "明早 6:00");
		// registered out of distance order: the nick is the rank by distance
		long[] uid = new long[14];
		// Registered out of order with x offset 0.001 times the rank, so rank d is the d-th
		// nearest and is named "近d". Even ranks are male. uid is indexed by rank, and uid[0] stays
		// unused.
		for (int d : new int[] { 7, 2, 13, 5, 11, 1, 9, 3, 12, 6, 4, 10, 8 })
			uid[d] = user("近" + d, d % 2 == 0, x + 0.001 * d, y);
		List<String> page1 = new ArrayList<String>();
		for (int d = 1; d <= 12; d++)
			page1.add("近" + d);

		StarHumanNewActivity screen = Ui.start(StarHumanNewActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.lsvFriends);
		// Although registration order differed, the first twelve are 近1 to 近12, which shows the
		// list is sorted by distance and that a page holds twelve users.
		assertEquals(page1, nicks(list, 99).subList(0, 12));
		assertEquals(12, users(list).size());
		// The signed-in user never appears in their own nearby list.
		assertFalse(nicks(list, 99).contains(me.getDiminutive()));
		// The loaded users are also written to the local UserAccountHelper table.
		assertEquals("近1", new UserAccountHelper(screen).getUserAccount(uid[1]).getDiminutive());

		// load more: the footer's button adds page 2 (13th nearest first)
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.bt_load_more).performClick();
		Ui.settle();
		// Page 2 is appended, not swapped in: 近13 sits at index 12 and the first twelve are
		// unchanged.
		assertEquals("近13", users(list).get(12).getDiminutive());
		assertEquals(page1, nicks(list, 12));
		// pull-to-refresh (a tap on the header) goes back to page 1
		list.getAdapter().getView(0, null, list).performClick();
		Ui.settle();
		assertEquals(12, users(list).size());

		// an item (position 0 is the header) or an avatar opens that user
		list.performItemClick(null, 1, 0);
		assertEquals(uid[1], openedUser());
		list.getAdapter().getView(3, null, list).findViewById(R.id.ImgStarHuman).performClick();
		assertEquals(uid[3], openedUser());

		// the grid shows the same users, without header; its own load more adds page 2
		screen.findViewById(R.id.btnEvent).performClick();
		GridView grid = (GridView) screen.findViewById(R.id.grdvFriends);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(page1, nicks(grid, 12));
		// The grid has no header, so position 1 is the second-nearest user, uid[2].
		grid.performItemClick(null, 1, 0);
		assertEquals(uid[2], openedUser());
		// The grid's load-more button lives in layout_grid_more outside the grid, and it also
		// appends 近13 at index 12.
		screen.findViewById(R.id.layout_grid_more).findViewById(R.id.bt_load_more).performClick();
		Ui.settle();
		assertEquals("近13", users(grid).get(12).getDiminutive());
		screen.findViewById(R.id.btnEvent).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void filtersFromTheDialogAndTheSideMenuAndExactSearchById() throws Exception {
		double x = -20.0, y = 60.0;
		me(x, y, "明晚 18:00");
		long woman1 = user("女1", false, x + 0.001, y);
		user("男2", true, x + 0.002, y);
		user("女3", false, x + 0.003, y);
		user("男4", true, x + 0.004, y);
		StarHumanNewActivity screen = Ui.start(StarHumanNewActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.lsvFriends);
		// Nicknames follow distance: 女1 at +0.001 through 男4 at +0.004.
		assertEquals(Arrays.asList("女1", "男2", "女3", "男4"), nicks(list, 4));

		// SearchDialog: women, applied on 搜索 only
		screen.findViewById(R.id.NavigateTitle).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.sex_all_img).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_time_all_img).getVisibility());
		// Picking women moves the mark away from "all" at once, but the list changes only when the
		// search button is pressed.
		dialog.findViewById(R.id.sex_woman).performClick();
		assertEquals(View.GONE, dialog.findViewById(R.id.sex_all_img).getVisibility());
		dialog.findViewById(R.id.bt_search).performClick();
		Ui.settle();
		assertFalse(dialog.isShowing());
		// Only the two women remain, and every listed user has isSex false, the value registered
		// for women.
		assertEquals(Arrays.asList("女1", "女3"), nicks(list, 2));
		for (UserAccount u : users(list))
			assertFalse(u.isSex());
		// reopened, it marks the filter in force
		screen.findViewById(R.id.NavigateTitle).performClick();
		// Reopened, the dialog marks the filter in force; a second title click closes it.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.sex_woman_img).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.sex_all_img).getVisibility());
		screen.findViewById(R.id.NavigateTitle).performClick();
		assertFalse(dialog.isShowing());

		// the side menu's filter: men
		search(new Intent().putExtra("type", 0).putExtra("sex", 1).putExtra("time", 0));
		assertEquals(Arrays.asList("男2", "男4"), nicks(list, 2));
		for (UserAccount u : users(list))
			assertTrue(u.isSex());
		// exact search by id: that one user; a blank id changes nothing; an unknown id empties the list
		search(new Intent().putExtra("type", 1).putExtra("uid", String.valueOf(woman1)));
		assertEquals(Arrays.asList("女1"), nicks(list, 99));
		search(new Intent().putExtra("type", 1).putExtra("uid", " "));
		assertEquals(Arrays.asList("女1"), nicks(list, 99));
		search(new Intent().putExtra("type", 1).putExtra("uid", "987654321"));
		assertTrue(users(list).isEmpty());
	}

	@Test
	public void freeTimeUnsetOpensTheWheelFirstAndTheListWaitsForIt() throws Exception {
		double x = 60.0, y = -40.0;
		UserAccount me = me(x, y, null);
		user("邻", false, x + 0.001, y);
		StarHumanNewActivity screen = Ui.start(StarHumanNewActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.lsvFriends);
		// With no free time, the wheel dialog is open as soon as the screen starts, and the list
		// has no users.
		Dialog wheel = ShadowDialog.getLatestDialog();
		assertTrue(wheel instanceof WheelViewDialog && wheel.isShowing());
		assertTrue(users(list).isEmpty());
		// no search is heard before a time is chosen
		search(new Intent().putExtra("type", 0).putExtra("sex", -1).putExtra("time", 0));
		assertTrue(users(list).isEmpty());

		// 明晚 (third quick slot), confirmed: saved on the server and here, then the list loads
		GridView slots = (GridView) wheel.findViewById(R.id.grdv_time);
		// Position 2 of the quick-slot grid is the evening slot, so the saved tip ends in "
		// 18:00".
		slots.performItemClick(slots.getAdapter().getView(2, null, slots), 2, 0);
		wheel.findViewById(R.id.btn_datetime_sure).performClick();
		Ui.settle();
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		String chosen = UserAccountService.getUserByID(me.get_uid()).getFreeTimeTip();
		assertTrue(chosen.endsWith(" 18:00"));
		// The locally held account carries the same tip as the server's, and the list then loads
		// the neighbour.
		assertEquals(chosen, me.getFreeTimeTip());
		assertEquals("邻", nicks(list, 1).get(0));
		// An exact search by the user's own id returns that user, unlike the nearby list.
		search(new Intent().putExtra("type", 1).putExtra("uid", String.valueOf(me.get_uid())));
		assertEquals(Arrays.asList(me.getDiminutive()), nicks(list, 99));
	}

	@Test
	public void rowsShowTheLastChatLineOrTheSignAndColourTheFreeTime() throws Exception {
		Context screen = RuntimeEnvironment.getApplication();
		YuexinApplication.X = "0.0";
		YuexinApplication.Y = "0.0";
		UserAccount talked = new UserAccount(), silent = new UserAccount();
		talked.setUsername("talked");
		talked.set_sign("签名");
		talked.setAge("1990-05-01");
		talked.setFreeTimeTip("明早 6:00");
		silent.setUsername("silent");
		silent.setAge("不详");
		silent.setFreeTimeTip("未设置");
		// A stored chat message with username "talked" is the line that user's row shows as its
		// last message.
		new MessageTextHelper(screen).addMessageText(new MessageText("talked@honsenserver", "talked", "你好", "talked"));
		ListView list = new ListView(screen);
		// The last argument true puts rows in chat mode, which shows the last message and hides
		// the sign; false does the reverse, as the last rows check.
		StarhumanAdapter chat = new StarhumanAdapter(screen, Arrays.asList(talked, silent), list, true);

		View row = chat.getView(0, null, list);
		assertEquals("你好", text(row, R.id.txt_last_msg));
		assertEquals(View.GONE, row.findViewById(R.id.txt_sign).getVisibility());
		// The tip "明早 6:00" is drawn in the free_time_morning colour.
		assertEquals(screen.getResources().getColor(R.color.free_time_morning),
				((TextView) row.findViewById(R.id.txt_free_time)).getCurrentTextColor());
		// a recycled row gets the other user's (empty) line, age 0 for a bad birthday, no free time
		row = chat.getView(1, row, list);
		assertEquals("", text(row, R.id.txt_last_msg));
		assertEquals("0", text(row, R.id.txtAge));
		assertEquals(View.GONE, row.findViewById(R.id.txt_free_time).getVisibility());

		row = new StarhumanAdapter(screen, Arrays.asList(talked), list, false).getView(0, null, list);
		assertEquals("签名", text(row, R.id.txt_sign));
		assertEquals(View.GONE, row.findViewById(R.id.txt_last_msg).getVisibility());
	}

	private static String text(View row, int id) {
		// Reads a TextView's text by id inside a row view.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
