package com.evvitix.yuexin;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;

/** What the tests of screens share: letting network work finish, starting screens, a signed-in user. */
public final class Ui {
	/** Runs the main looper until the AsyncTasks' threads are idle and nothing more is queued (at most 60 s). */
	public static void settle() {
		long end = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			quiet = busy() ? 0 : quiet + 1;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Whether an AsyncTask runs or waits (in the pool or in the serial queue), or the main looper has work. */
	static boolean busy() {
		return loading() || !shadowOf(Looper.getMainLooper()).isIdle();
	}

	/**
	 * Waits until the AsyncTasks' threads are idle and nothing more is queued (at most 20 s), without
	 * running the main looper: what the tasks posted to it (their onPostExecute) has not run yet.
	 */
	public static void loaded() {
		try {
			for (int i = 0; i < 800 && loading(); i++)
				Thread.sleep(25);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether an AsyncTask runs or waits (in the pool or in the serial queue). */
	private static boolean loading() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		boolean serial;
		try {
			Object executor = AsyncTask.SERIAL_EXECUTOR;
			Field active = executor.getClass().getDeclaredField("mActive");
			Field tasks = executor.getClass().getDeclaredField("mTasks");
			active.setAccessible(true);
			tasks.setAccessible(true);
			synchronized (executor) {
				serial = active.get(executor) != null || !((Collection<?>) tasks.get(executor)).isEmpty();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return serial || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	/** Creates, starts and resumes a screen, and lets its loading finish. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The next screen the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Registers a new user on the backend stand-in and signs it in as the app does (prefs and YuexinApplication). */
	public static UserAccount signIn(String name, String password, boolean male, String x, String y) throws Exception {
		Backend.start();
		UserAccountService.register(name, name + "@mail.example", password, x, y, name, String.valueOf(male),
				"iVBORw0KGgo=", "1990-05-01");
		UserAccount user = UserAccountService.login(name, password, x, y);
		YuexinApplication.userAccount = user;
		YuexinApplication.X = x;
		YuexinApplication.Y = y;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("account_username", name).putString("account_password", password)
				.putLong("account_uid", user.get_uid()).putString("longitude", x).putString("latitude", y).commit();
		return user;
	}
}
