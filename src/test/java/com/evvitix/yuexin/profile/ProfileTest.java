package com.evvitix.yuexin.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void myFreeTimeIsSetFromTheQuickSlots() throws Exception {
		UserAccount me = Ui.signIn("ft" + System.nanoTime() % 100000, "secret", true, "116.4", "39.9");
		UserInfoActivity info = Ui.start(UserInfoActivity.class, null);
		info.findViewById(R.id.layout_free_time).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView slots = (GridView) dialog.findViewById(R.id.grdv_time);
		assertEquals(6, slots.getAdapter().getCount());
		slots.performItemClick(slots.getAdapter().getView(4, null, slots), 4, 0);
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		Ui.settle();
		String day = DateUtil.getDateByAdd(2);
		assertEquals(day + " 中午有空", ((TextView) info.findViewById(R.id.txt_free_time)).getText().toString());
		assertEquals(day + " 12:00", UserAccountService.getUserByID(me.get_uid()).getFreeTimeTip());
	}
}
