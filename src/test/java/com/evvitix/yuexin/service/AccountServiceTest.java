/*
 * Tests account registration, login, lookup by id and by name, and the event-type list against a
 * backend that Backend.start() starts once for the class. The tests share that backend, so each
 * one registers a username built from System.nanoTime() to stay clear of names and emails already
 * taken. Robolectric's runner supplies the Android application that TypeHelper needs.
 */
package com.evvitix.yuexin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.model.Types;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.sqldata.TypeHelper;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
	/**
	 * Avatar text passed to every register call; only whether register accepts it matters here.
	 */
	private static final String AVATAR = "iVBORw0KGgo=";

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void registeredUserLogsInAndIsFoundAgain() throws Exception {
		String name = "u" + System.nanoTime();
		int uid = UserAccountService.register(name, name + "@mail.example", "secret", "113.26", "23.13", "小明",
				"true", AVATAR, "1990-05-01");
		// register returns the new uid. The refusals test shows that negative results are refusal
		// codes instead.
		assertTrue(uid >= 1);

		// login is given a slightly different position from registration; only identity fields are
		// checked afterwards.
		UserAccount user = UserAccountService.login(name, "secret", "113.27", "23.14");
		assertEquals(uid, user.get_uid());
		assertEquals("小明", user.getDiminutive());
		assertEquals("1990-05-01", user.getAge());
		// The sex argument goes in as the string "true" and comes back as isSex() == true.
		assertTrue(user.isSex());
		assertFalse(user.getToken().equals(""));
		assertEquals(name, UserAccountService.getUserByID(uid).getUsername());
		assertEquals(uid, UserAccountService.getUserByName(name).get_uid());
	}

	@Test
	public void refusals() throws Exception {
		String name = "r" + System.nanoTime();
		UserAccountService.register(name, name + "@mail.example", "secret", "0", "0", "n", "false", AVATAR, "");
		// A wrong password makes login return null rather than throw; an unknown uid does the same
		// for getUserByID.
		assertNull(UserAccountService.login(name, "wrong", "0", "0"));
		assertNull(UserAccountService.getUserByID(999999));
		// Reusing a taken username with a fresh email gives -2, while reusing a taken email with a
		// fresh username gives -1.
		assertEquals(-2, UserAccountService.register(name, "other" + name + "@mail.example", "x", "0", "0", "n",
				"false", AVATAR, ""));
		assertEquals(-1, UserAccountService.register("o" + name, name + "@mail.example", "x", "0", "0", "n",
				"false", AVATAR, ""));
	}

	@Test
	public void typesComeFromTheServerAndAreCached() throws Exception {
		List<Types> types = InitService.GetTypes();
		assertEquals("1", types.get(0).getId());
		assertEquals("聚会活动", types.get(0).getName());

		TypeHelper helper = new TypeHelper(RuntimeEnvironment.getApplication());
		// The helper's store must start empty under this test's application; the insert alone
		// makes hasTypes true.
		assertFalse(helper.hasTypes());
		helper.insert(types);
		assertTrue(helper.hasTypes());
		List<Types> cached = helper.getAll();
		assertEquals(types.size(), cached.size());
		// The cache keeps the server's order, at least up to the second entry.
		assertEquals("商家优惠", cached.get(1).getName());
	}
}
