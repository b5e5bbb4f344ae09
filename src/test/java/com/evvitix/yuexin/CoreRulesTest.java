/*
 * Checks, under Robolectric, rules that the core classes keep: message type texts fit the
 * arguments they are formatted with, SystemMsgAdapter clears a reused row, the distance, age,
 * account, refresh and zodiac helpers give the expected values at their edges, and the update
 * check reads a local HTTP server. Messages are built by the message helper and bound through the
 * rows helper. The update test points the proxy system properties at its own server and puts them
 * back in finally, so later tests see the old values.
 */
package com.evvitix.yuexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.evvitix.yuexin.model.Dynamic;
import com.evvitix.yuexin.model.SystemMsg;
import com.evvitix.yuexin.util.DateUtil;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.util.UpdateManager;
import com.evvitix.yuexin.util.UpdateTask;
import com.evvitix.yuexin.view.SystemMsgAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Rules of the core classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/** Every type SystemMsgAdapter renders, with the number of %s arguments it formats the text with (0: appended to the user name). */
	private static final int[][] TYPE_ARGS = { { 0, 0 }, { 1, 2 }, { 2, 2 }, { 3, 2 }, { 4, 2 }, { 5, 2 }, { 6, 2 },
			{ 7, 2 }, { 8, 0 }, { 9, 0 }, { 10, 0 }, { 11, 1 }, { 12, 1 }, { 21, 2 }, { 22, 2 }, { 23, 1 }, { 24, 0 },
			{ 25, 0 }, { 26, 0 }, { 28, 0 }, { 41, 0 }, { 42, 0 }, { 61, 0 }, { 62, 0 }, { 63, 0 }, { 81, 0 },
			{ 82, 1 }, { 83, 0 }, { 84, 0 }, { 85, 0 }, { 86, 1 }, { 88, 0 } };

	@Test
	public void everyMessageTypeHasATextThatFitsHowItIsRendered() {
		// Each type's text is formatted with placeholders ARG0, ARG1 and so on: type 1 takes ARG0
		// and ARG1, and passes only if both appear and no % is left. A text with fewer %s than
		// listed loses an argument, and a stray % survives formatting, so either fails.
		for (int[] typeArgs : TYPE_ARGS) {
			String name = YuexinApplication.getMessageTypeName(typeArgs[0]);
			// An empty name is what an unknown type gets, as 999 shows below.
			assertFalse("type " + typeArgs[0], name.equals(""));
			Object[] args = new Object[typeArgs[1]];
			for (int i = 0; i < args.length; i++) {
				args[i] = "ARG" + i;
			}
			String text = String.format(name, args);
			assertFalse("type " + typeArgs[0] + ": " + text, text.contains("%"));
			for (Object arg : args) {
				assertTrue("type " + typeArgs[0] + ": " + text, text.contains((String) arg));
			}
		}
		// Unknown types give the empty string, which the loop rejects for every listed type.
		assertEquals("", YuexinApplication.getMessageTypeName(999));
	}

	/** A system message telling of a dynamic of this type and Data. */
	private static SystemMsg message(int type, String data) {
		Dynamic dynamic = new Dynamic();
		dynamic.setType(type);
		dynamic.setData(data);
		SystemMsg msg = new SystemMsg();
		msg.setDynamic(dynamic);
		return msg;
	}

	/** Binds the notification rows in turn into one row view, as a list reuses it, and gives that view. */
	private static View rows(SystemMsg... msgs) {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		List<SystemMsg> list = new ArrayList<SystemMsg>(List.of(msgs));
		SystemMsgAdapter adapter = new SystemMsgAdapter(screen, list, null, null);
		View row = null;
		// Passing the previous row back as the convert view makes the adapter reuse it, so each
		// later message must overwrite what the earlier one bound.
		for (int i = 0; i < list.size(); i++)
			row = adapter.getView(i, row, new ListView(screen));
		return row;
	}

	/** Data of an application to join a group (type 0): the row shows its approval button. */
	private static final String APPLY = "\"UserName\":\"bob\",\"UserID\":5,\"StarGroupName\":\"读书会\",\"StarGroupID\":7";

	@Test
	public void aNotificationWithoutADynamicIsAnEmptyRow() {
		assertEquals("", ((TextView) rows(new SystemMsg()).findViewById(R.id.txtTitle)).getText().toString());
	}

	@Test
	public void aNotificationWithoutAUserOpensNoProfileInAReusedRow() {
		// The row is first bound to bob by APPLY; after rebinding with data that names no user, a
		// click on the avatar must leave Ui.nextStarted null.
		rows(message(0, APPLY), message(0, "\"message\":\"系统维护\"")).findViewById(R.id.ImgAvatar).performClick();
		assertNull(Ui.nextStarted());
	}

	@Test
	public void aNotificationWhoseDataDoesNotParseKeepsNothingOfTheRowBefore() {
		// "UserName:" is data that does not parse; the title must be emptied and the approval
		// button hidden, though APPLY had shown it.
		View row = rows(message(0, APPLY), message(0, "UserName:"));
		assertEquals("", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.btnSubmit).getVisibility());
	}

	@Test
	public void distanceTextIsInMetresBelowOneKilometre() {
		// 0.01 degree of latitude is about 1.1 km
		assertEquals("1.1km", SystemUtil.getDistanceString(113.26, 23.13, 113.26, 23.14));
		// 0.001 degree of latitude is about 111 m, so below one kilometre the text is whole
		// metres.
		assertEquals("111m", SystemUtil.getDistanceString(113.26, 23.13, 113.26, 23.131));
	}

	@Test
	public void ageCountsOnlyBirthdaysAlreadyReached() {
		SimpleDateFormat format = new SimpleDateFormat(DateUtil.FORMAT_DATE);
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -20);
		assertEquals(20, SystemUtil.countAge(format.format(birthday.getTime())));
		// Moving the birthday one day later means it is not reached this year, so the age drops
		// from 20 to 19.
		birthday.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(19, SystemUtil.countAge(format.format(birthday.getTime())));
		try {
			SystemUtil.countAge("");
			fail("no birthday must throw NumberFormatException (StarhumanAdapter shows 0 then)");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void accountRules() {
		assertTrue(SystemUtil.isEmail("li.ming@mail.example"));
		assertFalse(SystemUtil.isEmail("li.ming@mail"));
		assertFalse(SystemUtil.isEmail("li ming@mail.example"));
		assertEquals("liming@honsenserver/evvitix", SystemUtil.getJidWithRes("liming"));
	}

	@Test
	public void listsRefreshWhenNeverOrLongAgoRefreshed() {
		// 0 stands for never refreshed; six minutes ago refreshes and one minute ago does not, so
		// the limit lies between them.
		assertTrue(SystemUtil.shouldRefresh(0));
		assertTrue(SystemUtil.shouldRefresh(System.currentTimeMillis() - 6 * 60 * 1000));
		assertFalse(SystemUtil.shouldRefresh(System.currentTimeMillis() - 60 * 1000));
	}

	@Test
	public void zodiacSignChangesOnItsFirstDay() {
		// Each pair brackets a sign's first day: March 20 is still Pisces and March 21 is Aries;
		// January 20 starts Aquarius.
		assertEquals("双鱼座", DateUtil.getXingZuo("1990-03-20"));
		assertEquals("白羊座", DateUtil.getXingZuo("1990-03-21"));
		assertEquals("摩羯座", DateUtil.getXingZuo("1990-01-19"));
		assertEquals("水瓶座", DateUtil.getXingZuo("1990-01-20"));
		assertEquals("摩羯座", DateUtil.getXingZuo("1990-12-22"));
	}

	@Test
	public void updateCheckReadsTheVersionFileOfTheUpdateServer() throws Exception {
		// One-element arrays let the anonymous handler record the path and the test change the
		// reply between requests.
		final String[] body = { "7\n1.6\nyuexin.apk\n" };
		final String[] path = new String[1];
		// Port 0 lets the system pick a free port, read back below through getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				path[0] = exchange.getRequestURI().toString();
				byte[] bytes = body[0].getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		String oldHost = System.getProperty("http.proxyHost");
		String oldPort = System.getProperty("http.proxyPort");
		// Through the proxy settings every HTTP request of the app reaches this server, whatever
		// host UPDATE_SERVER names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			// called on the main thread, as UserInfoActivity does
			UpdateManager manager = new UpdateManager(RuntimeEnvironment.getApplication());
			assertTrue(manager.getServerVerCode());
			// Requests sent through a proxy carry the absolute URL, so the recorded path is the
			// full address.
			assertEquals(ConstData.UPDATE_SERVER + "version.txt", path[0]);
			assertEquals(7, manager.newVerCode);
			assertEquals(1, manager.getVerCode());

			// asked by the user, "no newer version" is said too
			body[0] = "1\n1.0\nyuexin.apk\n";
			UpdateTask task = new UpdateTask(RuntimeEnvironment.getApplication(), true);
			task.execute().get();
			// Idling the main looper runs what the task posted there before the toast is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

			// A reply that is not a version file must make getServerVerCode return false.
			body[0] = "<html>not found</html>";
			assertFalse(new UpdateManager(RuntimeEnvironment.getApplication()).getServerVerCode());
		} finally {
			restore("http.proxyHost", oldHost);
			restore("http.proxyPort", oldPort);
			server.stop(0);
		}
	}

	private static void restore(String key, String value) {
		// A property that was unset is cleared rather than set, since System.setProperty throws
		// NullPointerException on a null value.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}
}
