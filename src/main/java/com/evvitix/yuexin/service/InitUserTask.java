/*
 * Loads the logged-in account in the background when a push arrives: doInBackground reads the
 * saved user name from the default shared preferences and, if it is non-empty, asks
 * UserAccountService for that user. A found user always becomes YuexinApplication.currentUser, and
 * becomes userAccount only while that is unset. Lookup errors are only printed, and the task
 * always returns null.
 */
package com.evvitix.yuexin.service;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserAccount;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 收到推送时初始化用户信息: 按保存的帐号从服务器取登录用户.
 * 接收器在 onReceive 返回后就结束了, 所以任务不再回调它.
 */
public class InitUserTask extends AsyncTask<String, Void, Void> {
	private Context mContext;

	public InitUserTask(JPushReceiver receiver, Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		String username = PreferenceManager.getDefaultSharedPreferences(mContext).getString(
				"account_username", "");
		if (!username.equals("")) {
			try {
				UserAccount user = UserAccountService.getUserByName(username);
				if (user != null) {
					YuexinApplication.currentUser = user;
					if (YuexinApplication.userAccount == null) {
						YuexinApplication.userAccount = user;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
