/*
 * Gives subclass screens an options menu with refresh and exit. Refresh calls the overridable
 * refresh hook; exit opens a confirmation dialog whose confirm button broadcasts the exit action.
 * Screens listening for that action, such as HomeActivity through its receiver, finish themselves,
 * so one confirmation can close several screens.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.R;

/**
 * 带菜单 (刷新, 退出) 的界面基类; 子类在 refresh() 里重新加载自己的数据
 */
public class OptionMenuActivity extends Activity {
	/**
	 * Item ids start at Menu.FIRST.
	 */
	private static final int MENU_REFRESH = Menu.FIRST;
	private static final int MENU_EXIT = Menu.FIRST + 1;
	/**
	 * onCreateDialog builds the exit dialog for any id, so this is the only dialog id in use.
	 */
	private static final int DIALOG_EXIT_ID = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, getString(R.string.refresh)).setIcon(
				R.drawable.refresh);
		menu.add(0, MENU_EXIT, 0, getString(R.string.exit)).setIcon(
				R.drawable.exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			refresh();
			return true;
		case MENU_EXIT:
			showDialog(DIALOG_EXIT_ID);
			return true;
		}
		// Other items get the default handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 菜单"刷新"; 子类覆盖
	 */
	protected void refresh() {
	}

	/**
	 * 广播退出, 收到广播的界面自己关闭
	 */
	protected void exit() {
		Intent intent = new Intent(ConstData.INTENT_EXIT);
		sendBroadcast(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the back key cannot dismiss it; the user must pick confirm or cancel.
		builder.setMessage(getString(R.string.exit_confirm))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								exit();
							}
						})
				.setNegativeButton(getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		return builder.create();
	}
}
