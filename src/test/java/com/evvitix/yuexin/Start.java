package com.evvitix.yuexin;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.yuexin.activity.IndexActivity;

/**
 * The start example: runs the app in Robolectric the way a user goes, doing the host's part and no more.
 * It starts the launcher, follows the screens the app starts (and hands results back), brings up the chat
 * service when the app starts or binds it, and prints what each screen shows. The steps come from the file
 * named by -Dyuexin.steps, one per line (see README): start, restart, type, click, item, rowclick, scroll,
 * select, longclick, longitem, choose, tap, button, tab, back, menu, pick, location, place, broadcast,
 * notification, network, wait, show; a step on a view that is not shown is refused.
 * HTTP goes to the backend stand-in on -Dyuexin.backend (port, 8070).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Start.Places.class, Start.Pictures.class, Start.Scanner.class })
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class Start {
	/** The host's geocoder: the places the steps name (place <name> <lat> <lon> [city]). */
	@Implements(Geocoder.class)
	public static class Places {
		public static final List<Address> KNOWN = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			List<Address> near = new ArrayList<Address>(KNOWN);
			near.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
			return near.subList(0, Math.min(max, near.size()));
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return getFromLocationName(name, max, -90, -180, 90, 180);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max, double south, double west, double north,
				double east) {
			List<Address> hits = new ArrayList<Address>();
			for (Address a : KNOWN)
				if ((name.contains(a.getFeatureName()) || a.getFeatureName().contains(name)) && a.getLatitude() >= south
						&& a.getLatitude() <= north && a.getLongitude() >= west && a.getLongitude() <= east
						&& hits.size() < max)
					hits.add(a);
			return hits;
		}

		private static double distance(Address a, double lat, double lon) {
			return Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon);
		}
	}

	/** The host's media store: the picture a Uri names, decoded as on a device. */
	@Implements(MediaStore.Images.Media.class)
	public static class Pictures {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws java.io.IOException {
			java.io.InputStream in = resolver.openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		}
	}

	/** The host's media scanner: a file handed to the camera keeps its file Uri. */
	@Implements(MediaStore.class)
	public static class Scanner {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	private static final PrintStream OUT = System.out;

	/** A screen the app started, with what is needed to hand its result back. */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen caller;
		final int requestCode;
		boolean resumed = true;

		Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private final Map<TabHost, List<Screen>> tabs = new HashMap<TabHost, List<Screen>>();
	private Application app;
	private Screen lastShown;
	private Intent pendingExternal;
	private Screen pendingCaller;
	private int pendingRequest;
	private BeemService service;
	private int toastsSeen;
	private final List<Notification> notificationsSeen = new ArrayList<Notification>();
	private Dialog dialogSeen;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// a mounted SD card with room (the launcher checks for 20 MB)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
				1 << 20, 1 << 19, 1 << 19);
		PrintStream log = new PrintStream(new FileOutputStream("target/start-app.log", true), true, "UTF-8");
		System.setOut(log);
		System.setErr(log);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("yuexin.backend", "8070"));
		ComponentName chat = new ComponentName("com.evvitix.yuexin", "com.evvitix.yuexin.BeemService");
		// the chat service comes up when the app binds it (its binding connects) or starts it, as on a device
		shadowOf(app).setComponentNameAndServiceForBindService(chat, new android.os.Binder() {
			@Override
			public android.os.IInterface queryLocalInterface(String descriptor) {
				return chat().onBind(new Intent()).queryLocalInterface(descriptor);
			}
		});
		// as on a device: unbinding does not call onServiceDisconnected (only a dying service does)
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		String steps = System.getProperty("yuexin.steps");
		String run = String.valueOf(System.currentTimeMillis() % 1000000);
		for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
			// "$$" stands for a number of this run, so that one steps file can register new users each time
			line = line.trim().replace("$$", run);
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			OUT.println("> " + line);
			String[] w = line.split("\\s+");
			try {
				step(w, line);
				settle();
				if (!stack.isEmpty())
					screen(); // a tab's screen starts when its tab is shown
				settle();
				report(line.startsWith("show"));
			} catch (Refused e) {
				OUT.println("  ! " + w[0] + " " + e.getMessage());
			} catch (Exception e) {
				OUT.println("  ! " + e);
			}
		}
	}

	private void step(String[] w, String line) throws Exception {
		String rest = w.length > 2 ? line.substring(line.indexOf(w[1]) + w[1].length()).trim() : "";
		switch (w[0]) {
		case "start":
			launch(new Intent(app, IndexActivity.class), null, -1);
			break;
		case "restart":
			while (!stack.isEmpty())
				close(stack.get(stack.size() - 1), false);
			launch(new Intent(app, IndexActivity.class), null, -1);
			break;
		case "type":
			((EditText) view(w[1])).setText(rest);
			break;
		case "click":
			view(w[1]).performClick();
			break;
		case "longclick":
			view(w[1]).performLongClick();
			break;
		case "longitem": {
			// a long press on an item: the list's context menu opens (as a dialog, see "choose")
			AbsListView list = (AbsListView) view(w[1]);
			int position = Integer.parseInt(w[2]);
			Method press = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
			press.setAccessible(true);
			press.invoke(list, list.getChildAt(position - list.getFirstVisiblePosition()), position,
					list.getAdapter().getItemId(position));
			break;
		}
		case "choose":
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, Integer.parseInt(w[1]), 0);
			break;
		case "tap": {
			// a finger on the middle of the view (a map: its centre)
			View v = view(w[1]);
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
			break;
		}
		case "item": {
			AdapterView<?> list = (AdapterView<?>) view(w[1]);
			int position = Integer.parseInt(w[2]);
			list.performItemClick(list.getAdapter().getView(position, null, list), position,
					list.getAdapter().getItemId(position));
			break;
		}
		case "rowclick": {
			AdapterView<?> list = (AdapterView<?>) view(w[1]);
			View row = list.getAdapter().getView(Integer.parseInt(w[2]), null, list);
			row.findViewById(app.getResources().getIdentifier(w[3], "id", app.getPackageName())).performClick();
			break;
		}
		case "scroll": {
			View scroll = view(w[1]);
			scroll.scrollTo(0, ((ViewGroup) scroll).getChildAt(0).getHeight());
			break;
		}
		case "select": {
			View v = view(w[1]);
			if (v instanceof com.evvitix.yuexin.view.wheelview.WheelView)
				((com.evvitix.yuexin.view.wheelview.WheelView) v).setCurrentItem(Integer.parseInt(w[2]));
			else
				((android.widget.AbsSpinner) v).setSelection(Integer.parseInt(w[2]));
			break;
		}
		case "button":
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton("negative".equals(w[1]) ? AlertDialog.BUTTON_NEGATIVE
					: "neutral".equals(w[1]) ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE).performClick();
			break;
		case "tab": {
			// a tab host whose tab widget shows (HomeActivity's tabs are switched with its own buttons)
			TabHost host = tabHost(top().activity());
			if (!host.getTabWidget().isShown())
				throw new Refused(w[1] + ": its tab widget is not shown");
			host.setCurrentTab(Integer.parseInt(w[1]));
			break;
		}
		case "back":
			screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "menu":
			shadowOf(screen()).clickMenuItem(app.getResources().getIdentifier(w[1], "id", app.getPackageName()));
			break;
		case "pick":
			pick(new File(w[1]));
			break;
		case "location": {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(w[1]));
			fix.setLongitude(Double.parseDouble(w[2]));
			fix.setTime(System.currentTimeMillis());
			LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
			for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
				shadowOf(lm).setProviderEnabled(provider, true);
				Location l = new Location(fix);
				l.setProvider(provider);
				shadowOf(lm).simulateLocation(l);
			}
			break;
		}
		case "place": {
			Address address = new Address(java.util.Locale.CHINA);
			address.setFeatureName(w[1]);
			address.setAddressLine(0, (w.length > 4 ? w[4] : "") + w[1]);
			address.setLatitude(Double.parseDouble(w[2]));
			address.setLongitude(Double.parseDouble(w[3]));
			address.setLocality(w.length > 4 ? w[4] : null);
			Places.KNOWN.add(address);
			break;
		}
		case "broadcast": {
			Intent intent = new Intent(w[1]);
			for (int i = 2; i < w.length; i++)
				intent.putExtra(w[i].substring(0, w[i].indexOf('=')), w[i].substring(w[i].indexOf('=') + 1));
			app.sendBroadcast(intent);
			break;
		}
		case "notification":
			// the user taps the nth notification the status bar shows
			notifications().get(Integer.parseInt(w[1])).contentIntent.send();
			break;
		case "network": {
			// the device loses or finds its network: Android tells the app's connectivity receivers
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", "WIFI");
			ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE));
			cm.setActiveNetworkInfo("on".equals(w[1]) ? info : null);
			if (!"on".equals(w[1]))
				shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
					.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
			break;
		}
		case "wait":
			if (w.length > 1) // seconds, for work that runs on its own threads (e.g. a reconnection)
				Thread.sleep(Long.parseLong(w[1]) * 1000);
			break;
		case "show":
			break;
		default:
			OUT.println("  ! unknown step");
		}
	}

	/**
	 * The shown view with this id name in the open dialog, on the screen in front, or in the tab host around it
	 * (its tab buttons, side menu, title bar), or with a framework id (e.g. a PreferenceActivity's list); a view
	 * the user cannot see is refused.
	 */
	private View view(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		int framework = app.getResources().getIdentifier(idName, "id", "android");
		// a name without an id finds nothing (0 would find a list row: rows take their position as id)
		id = id != 0 ? id : View.NO_ID;
		framework = framework != 0 ? framework : View.NO_ID;
		Dialog dialog = ShadowDialog.getLatestDialog();
		View hidden = null;
		for (View view : Arrays.<View> asList(dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null,
				screen().findViewById(id), top().activity().findViewById(id), screen().findViewById(framework))) {
			if (view != null && view.isShown())
				return view;
			if (view != null)
				hidden = view;
		}
		if (hidden != null)
			throw new Refused(idName + ": not shown");
		throw new IllegalArgumentException("no view " + idName);
	}

	/** A step the user cannot do (on a view that is not shown): printed, and the run goes on. */
	private static final class Refused extends RuntimeException {
		Refused(String what) {
			super(what);
		}
	}

	/** The chat service, created when the app first starts or binds it. */
	private BeemService chat() {
		if (service == null)
			service = Robolectric.setupService(BeemService.class);
		return service;
	}

	private Screen top() {
		return stack.get(stack.size() - 1);
	}

	/** The activity the user sees: the top screen, or the current tab's activity inside its tab host. */
	private Activity screen() {
		Activity top = top().activity();
		TabHost host = tabHost(top);
		if (host != null) {
			Screen tab = tab(host, top());
			if (tab != null)
				return tab.activity();
		}
		return top;
	}

	/** The tab host shown on the screen (a TabActivity's getTabHost() is another one under Robolectric). */
	private static TabHost tabHost(Activity activity) {
		return (TabHost) find(activity.getWindow().getDecorView(), TabHost.class);
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The host's part for a tab host: the content activity of the current tab, created when first shown. */
	private Screen tab(TabHost tabHost, Screen owner) {
		int index = tabHost.getCurrentTab();
		if (index < 0)
			return null;
		List<Screen> list = tabs.get(tabHost);
		if (list == null)
			tabs.put(tabHost, list = new ArrayList<Screen>());
		while (list.size() <= index)
			list.add(null);
		if (list.get(index) == null) {
			Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tabHost.getCurrentTabTag())).getContentAsIntent();
			if (intent == null)
				return null;
			list.set(index, new Screen(build(intent, owner.activity()).setup().visible(), owner, -1));
		}
		return list.get(index);
	}

	/** The screen of an intent, not yet created; a tab's screen gets its group as parent, as on a device. */
	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> build(Intent intent, Activity parent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			if (parent != null)
				org.robolectric.util.ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
			return controller;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void launch(Intent intent, Screen caller, int requestCode) {
		final Screen screen = new Screen(build(intent, null).create(), caller, requestCode);
		// as on a device, the tab host starts the current tab's screen when the app sets it up in onCreate,
		// and another one when the app switches to it
		final TabHost host = tabHost(screen.activity());
		if (host != null) {
			host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tag) {
					for (Screen other : tabs.get(host))
						pause(other);
					resume(tab(host, screen));
				}
			});
			tab(host, screen);
		}
		if (!stack.isEmpty())
			for (Screen shown : shown(top()))
				pause(shown);
		screen.controller.start().postCreate(null).resume().visible();
		stack.add(screen);
		report(false);
	}

	/** The screen and, in a tab host, its current tab's screen: what pauses and resumes with it, as on a device. */
	private List<Screen> shown(Screen screen) {
		List<Screen> shown = new ArrayList<Screen>();
		shown.add(screen);
		TabHost host = tabHost(screen.activity());
		List<Screen> own = host == null ? null : tabs.get(host);
		if (own != null && host.getCurrentTab() >= 0 && host.getCurrentTab() < own.size())
			shown.add(own.get(host.getCurrentTab()));
		return shown;
	}

	private static void pause(Screen screen) {
		if (screen != null && screen.resumed) {
			screen.controller.pause();
			screen.resumed = false;
		}
	}

	private static void resume(Screen screen) {
		if (screen != null && !screen.resumed) {
			screen.controller.resume();
			screen.resumed = true;
		}
	}

	/** Runs what the app queued: the main looper, the AsyncTasks' threads, the screens started and finished. */
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			boolean moved = follow();
			boolean busy = moved || Ui.busy();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(100);
		}
	}

	/** Starts the screens the app asked for and closes the finished ones, handing results back. */
	private boolean follow() throws Exception {
		boolean moved = false;
		// Android hands startService intents to the chat service, bringing it up first
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;)
			if (started.getComponent() != null && started.getComponent().getClassName().equals(BeemService.class.getName()))
				chat().onStartCommand(started, 0, 0);
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			moved = true;
			Screen caller = stack.isEmpty() ? null : tabOf(screen());
			IntentForResult forResult = caller == null ? null
					: shadowOf(caller.activity()).getNextStartedActivityForResult();
			int requestCode = forResult != null ? forResult.requestCode : -1;
			if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
				if ((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
					clearTop(started.getComponent().getClassName());
				launch(started, caller, requestCode);
			} else {
				OUT.println("  host: " + started.getAction() + " " + (started.getType() != null ? started.getType() : started.getData()));
				pendingExternal = started;
				pendingCaller = caller;
				pendingRequest = requestCode;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i < stack.size() && stack.get(i).activity().isFinishing()) {
				close(stack.get(i), true);
				moved = true;
			}
		}
		return moved;
	}

	/** FLAG_ACTIVITY_CLEAR_TOP: the screens from the named one up close (it is made anew). */
	private void clearTop(String name) throws Exception {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).activity().getClass().getName().equals(name)) {
				while (stack.size() > i)
					close(stack.get(stack.size() - 1), false);
				return;
			}
	}

	private Screen tabOf(Activity activity) {
		for (List<Screen> list : tabs.values())
			for (Screen s : list)
				if (s != null && s.activity() == activity)
					return s;
		return top();
	}

	private void close(Screen screen, boolean deliver) throws Exception {
		Activity activity = screen.activity();
		boolean wasTop = top() == screen;
		stack.remove(screen);
		List<Screen> own = tabs.remove(tabHost(activity));
		if (own != null)
			for (Screen tab : own)
				if (tab != null) {
					pause(tab);
					tab.controller.stop().destroy();
				}
		pause(screen);
		screen.controller.stop().destroy();
		if (deliver && screen.caller != null && screen.requestCode >= 0)
			result(screen.caller.activity(), screen.requestCode, shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
		// the screen beneath comes back after the result, as on a device
		if (wasTop && !stack.isEmpty())
			for (Screen shown : shown(top()))
				resume(shown);
	}

	private void result(Activity to, int requestCode, int resultCode, Intent data) throws Exception {
		Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		onResult.setAccessible(true);
		onResult.invoke(to, requestCode, resultCode, data);
	}

	/** The host's gallery or camera: hands the file back to the screen waiting for a picture. */
	private void pick(File picture) throws Exception {
		if (pendingExternal == null)
			throw new IllegalStateException("no screen waits for a picture");
		Intent data = null;
		Uri output = pendingExternal.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			Files.copy(picture.toPath(), new File(output.getPath()).toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} else {
			data = new Intent().setData(Uri.fromFile(picture.getAbsoluteFile()));
			// a camera without an output file, or a gallery asked to crop, hands back the bitmap itself
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(pendingExternal.getAction())
					|| pendingExternal.getBooleanExtra("return-data", false))
				data.putExtra("data", BitmapFactory.decodeFile(picture.getPath()));
		}
		result(pendingCaller.activity(), pendingRequest, Activity.RESULT_OK, data);
		pendingExternal = null;
	}

	/** Prints the screen when it changed (or when asked), and new toasts, dialogs and notifications. */
	private void report(boolean full) {
		if (stack.isEmpty()) {
			OUT.println("  (no screen)");
			return;
		}
		Activity screen = screen();
		if (full || lastShown == null || lastShown.activity() != screen) {
			OUT.println("  screen " + (screen != top().activity() ? top().activity().getClass().getSimpleName() + " > " : "")
					+ screen.getClass().getSimpleName());
			dump(screen.getWindow().getDecorView(), "    ");
			lastShown = top().activity() == screen ? top() : tabOf(screen);
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++)
			OUT.println("  toast: " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && (full || dialog != dialogSeen)) {
			OUT.println("  dialog " + dialog.getClass().getSimpleName());
			dump(dialog.getWindow().getDecorView(), "    ");
			dialogSeen = dialog;
		}
		List<Notification> notifications = notifications();
		for (Notification n : notifications) {
			// the app cancels some (a chat opened): a new one is one not printed before
			if (notificationsSeen.contains(n))
				continue;
			notificationsSeen.add(n);
			OUT.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	/** The notifications the status bar shows, in the order they were posted (the shadow keeps them unordered). */
	private List<Notification> notifications() {
		List<Notification> all = new ArrayList<Notification>(shadowOf((NotificationManager) app
				.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications());
		all.sort((a, b) -> Long.compare(a.when, b.when));
		return all;
	}

	/** The texts of the visible views, with their id names; lists show their items. */
	private void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? app.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0 || view instanceof EditText)
				OUT.println(indent + (id != null ? "[" + id + "] " : "") + text.toString().replace('\n', ' '));
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			OUT.println(indent + "[" + id + "] " + adapter.getCount() + " items");
			for (int i = 0; i < adapter.getCount() && i < 20; i++) {
				View item = adapter.getView(i, null, (ViewGroup) view);
				if (item != null)
					dump(item, indent + "  " + i + ": ");
			}
			return;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dump(((ViewGroup) view).getChildAt(i), indent);
	}
}
