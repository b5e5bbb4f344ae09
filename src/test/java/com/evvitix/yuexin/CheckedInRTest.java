package com.evvitix.yuexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Guards the pinning of resource ids to the checked-in R.java: every packaged resource must sit at
 * the number R.java gives it, under the same type and name. R.java constants whose resource is not
 * packaged (yet) are skipped; a packaged resource that R.java does not name fails.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckedInRTest {
	private static final String PACKAGE = "com.evvitix.yuexin";
	/** Entries past the highest R.java index (and in type bytes R.java lacks) that are scanned. */
	private static final int MARGIN = 256;

	@Test
	public void everyPackagedResourceHasItsCheckedInIdAndName() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Map<Integer, String> checkedIn = new HashMap<Integer, String>();
		int[] maxEntry = new int[256];
		Arrays.fill(maxEntry, -1);
		for (Class<?> type : R.class.getDeclaredClasses()) {
			if (type.getSimpleName().equals("styleable")) continue;
			for (Field f : type.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
				int id = f.getInt(null);
				checkedIn.put(id, PACKAGE + ":" + type.getSimpleName() + "/" + f.getName());
				int typeByte = (id >> 16) & 0xff;
				maxEntry[typeByte] = Math.max(maxEntry[typeByte], id & 0xffff);
			}
		}

		int packaged = 0;
		for (int typeByte = 1; typeByte < 0x40; typeByte++) {
			int last = maxEntry[typeByte] + MARGIN;
			for (int entry = 0; entry <= last; entry++) {
				int id = 0x7f000000 | (typeByte << 16) | entry;
				String name = nameOf(res, id);
				if (name == null) continue;
				packaged++;
				String expected = checkedIn.get(id);
				if (expected == null) {
					fail(String.format("packaged resource %s has id 0x%08x, which R.java does not have", name, id));
				}
				assertEquals(String.format("resource at 0x%08x", id), expected, name);
			}
		}
		if (packaged == 0) {
			fail("no packaged resources found: is target/resources.ap_ built?");
		}
	}

	private static String nameOf(Resources res, int id) {
		try {
			return res.getResourceName(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
}
