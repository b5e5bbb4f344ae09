/*
 * Turns incoming push broadcasts into app actions. Custom messages become either a system
 * notification or a stored chat message, and a tapped notification becomes an activity or URL to
 * open. buildTargetIntent maps the JSON extra's type and id to an intent; it serves both tapped
 * notifications and the notifications built in handleMessage. Chat messages are keyed by the
 * extra's username and saved through the contact and message helpers. They are then either
 * broadcast to an open chat screen with a vibration, or shown as a notification at most once every
 * 30 seconds per sender.
 */
package com.evvitix.yuexin.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evvitix.service.Contact;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.ChatActivity;
import com.evvitix.yuexin.activity.NotifyActivity;
import com.evvitix.yuexin.activity.StarPlanetsItemMainActivity;
import com.evvitix.yuexin.activity.StarThingsItemMainActivity;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.model.MessageText;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.model.UserContact;
import com.evvitix.yuexin.sqldata.MessageTextHelper;
import com.evvitix.yuexin.sqldata.UserAccountHelper;
import com.evvitix.yuexin.sqldata.UserContactHelper;
import com.evvitix.yuexin.util.CommonUtils;
import com.evvitix.yuexin.util.DateUtil;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Custom receiver containing Push notification info.
 */
public class JPushReceiver extends BroadcastReceiver {

	/**
	 * Reassigned together with prefs on every onReceive; handleMessage and showNotification read
	 * both, so they must be set before either method runs.
	 */
	private NotificationManager notificationManager;
	SharedPreferences prefs;
	/**
	 * The three helpers are created only on the chat path of handleMessage.
	 */
	private UserContactHelper chatDao;
	private UserAccountHelper userDao;
	private MessageTextHelper messageDao;

	@Override
	public void onReceive(Context context, Intent intent){
		Bundle bundle = intent.getExtras();
		Log.d("JPushReceiver", "onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			// do nothing
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			//普通的推送消息
			if (bundle != null && bundle.containsKey("cn.jpush.android.TITLE") && bundle.containsKey("cn.jpush.android.MESSAGE")) {
				String title = bundle.getString("cn.jpush.android.TITLE");
				String message = bundle.getString("cn.jpush.android.MESSAGE");
				// a message without an extra is read as one with no fields
				String extra = bundle.getString("cn.jpush.android.EXTRA", "{}");
				Log.v("JPushReceiver", "extra:" + extra);
				String contentType = bundle.getString("cn.jpush.android.CONTENT_TYPE");
				// Only a content type of exactly chat goes to the chat handler; a null or any
				// other content type is treated as a plain notification.
				if (contentType != null && contentType.equals("chat")) {
					handleMessage(1, context, title, message, extra);
				} else {
					handleMessage(0, context, title, message, extra);
				}
			}
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			// do nothing
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			//点击推送消息
			if (bundle != null && bundle.containsKey("cn.jpush.android.EXTRA")) {
				String extra = bundle.getString("cn.jpush.android.EXTRA");
				Log.v("JPushReceiver", "extra:" + extra);
				Intent mIntent = buildTargetIntent(context, extra);
				//6、7、8 类型没有要打开的页面
				if (mIntent.getComponent() != null || mIntent.getAction() != null) {
					context.startActivity(mIntent);
				}
			}
		} else if ("cn.jpush.android.intent.RESTOREPUSH".equals(intent.getAction())
				|| "cn.jpush.android.intent.STOPPUSH".equals(intent.getAction())) {
			// do nothing
		} else {
			Log.d("JPushReceiver", "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 把通知栏信息转换为Intent
	 */
	private static Intent buildTargetIntent(Context context, String extra) {
		// The new-task flag lets the intent start an activity from a receiver or a PendingIntent.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 判断类型
		try {
			JSONObject jobj = new JSONObject(extra);
			// A missing type stays 0 and falls to the default NotifyActivity branch; a missing id
			// stays 0.
			int type = 0;
			if (jobj.has("type")) {
				type = jobj.getInt("type");
			}
			long activityid = 0;
			if (jobj.has("id")) {
				activityid = jobj.getInt("id");
			}
			Log.v("JPushReceiver", "type:" + type);
			Log.v("JPushReceiver", "id:" + activityid);
			switch (type) {
			case 1:
				// 活动
				UserActivity userActivity = new UserActivity();
				userActivity.setAid(activityid);
				userActivity.setContent("");
				userActivity.setImgurl("");
				intent.setClass(context, StarThingsItemMainActivity.class).putExtra(
						"userActivity", userActivity);
				break;
			case 2:
				// 群组
				intent.setClass(context, StarPlanetsItemMainActivity.class).putExtra("groupid",
						(int) activityid);
				break;
			case 3:
				// 群组指定标签页
				intent.setClass(context, StarPlanetsItemMainActivity.class).putExtra("groupid",
						(int) activityid).putExtra("index", 3);
				break;
			case 4:
				// 用户资料
				intent.setClass(context, UserInfoActivity.class).putExtra("userId", activityid);
				break;
			case 5:
				//通知信息
				intent.setClass(context, NotifyActivity.class);
				break;
			case 9:
				//升级
				String url = "http://app.example/update.html";
				if (jobj.has("url")) {
					url = jobj.getString("url");
				}
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				break;
			// These types leave the intent with no component and no action, so onReceive does not
			// start it; handleMessage still passes such an intent to showNotification.
			case 6:
			case 7:
			case 8:
				break;
			default:
				intent.setClass(context, NotifyActivity.class);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			intent.setClass(context, NotifyActivity.class);
		}
		return intent;
	}

	// 打印所有的 intent extra 数据
	private static String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// A null bundle yields an empty string. Values are read with getString, so values that are
		// not strings print as null.
		if (bundle == null) {
			return sb.toString();
		}
		for (String key : bundle.keySet()) {
			sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
		}
		return sb.toString();
	}

	/**
	 * handler message
	 * @param type
	 *            0：processNotify; 1:processMessage
	 */
	private void handleMessage(int type, Context context, String title, String message,
			String extra) {
		// The user-init task is started before this message is processed whenever no current user
		// is set.
		if (YuexinApplication.currentUser == null) {
			//用于接收消息是初始化用户信息
			new InitUserTask(this, context).execute(new String[] { "" });
		}
		switch (type) {
		case 0:
			Intent intent = buildTargetIntent(context, extra);
			showNotification(context, title, message, intent);
			break;
		case 1:
			JSONObject jobj;
			try {
				jobj = new JSONObject(extra);
				// username is required: if it is missing, a JSONException jumps to the catch below
				// and nothing is stored.
				String username = jobj.getString("username");
				chatDao = new UserContactHelper(context);
				userDao = new UserAccountHelper(context);
				messageDao = new MessageTextHelper(context);
				// A uid of 0 or less from getUserAccount means the sender is not stored locally.
				// It is fetched in the background only when online, and the contact broadcast then
				// tells listeners to reload.
				if (userDao.getUserAccount(username).get_uid() <= 0 && SystemUtil.isConnectInternet(context)) {
					//查询的联系人不在本地，在后台从服务器下载
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							UserAccount u;
							try {
								u = UserAccountService.getUserByName(username);
								userDao.updateUserAccount(u);
								context.sendBroadcast(new Intent("com.evvitix.yuexin.broadcast.broadcast.contact"));
							} catch (IOException e) {
								e.printStackTrace();
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							}
							return null;
						}
					}.execute();
				}
				String my_username = prefs.getString("account_username", "");
				String my_password = prefs.getString("account_password", "");
				long my_uid = prefs.getLong("account_uid", 0);
				// A contact row with the current time is recorded only when a positive account uid
				// is saved.
				if (my_uid > 0) {
					UserContact uc = new UserContact();
					uc.setUsername(username);
					uc.setUid(my_uid);
					uc.setTime(DateUtil.dateToStrLong(new Date()));
					chatDao.insert(uc);
				}
				// The message is saved whenever a username is stored, but the refresh or
				// notification below also needs a saved password.
				if (!my_username.equals("")) {
					Contact currUser = new Contact(Contact.parse(SystemUtil.getJidWithRes(username)));
					MessageText msg = new MessageText(currUser.getId(), username, message, false,
							new Date(), username, "");
					messageDao.addMessageText(msg);
					if (!my_password.equals("")) {
						//登陆了才处理
						if (YuexinApplication.chatUsername.equals(username)) {
							Intent refresh = new Intent("com.evvitix.yuexin.broadcast.broadcast.chat.refresh");
							refresh.putExtra("message", msg);
							context.sendBroadcast(refresh);
							//震动
							Vibrator vibrator = (Vibrator) context
									.getSystemService(Context.VIBRATOR_SERVICE);
							long[] pattern = new long[] { 100, 400, 200, 300 };
							vibrator.vibrate(pattern, -1);
						} else {
							//判断两条消息通知时间间隔
							String timeFlag = "lastMsgShowTime." + username;
							String lastShowTime = prefs.getString(timeFlag, "");
							long lastShow = CommonUtils.elapsedMillis(lastShowTime);
							// For example, a message 20 s after the last shown one for this sender
							// is saved but not notified; at 31 s it is notified and the new show
							// time is stored.
							if (lastShowTime.equals("") || lastShow == 0 || lastShow > 30000L) {
								intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(context, ChatActivity.class).putExtra("username",
										username);
								showNotification(context, title, message, intent);
								prefs.edit().putString(timeFlag, DateUtil.dateToStrLong(new Date())).commit();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示通知
	 */
	private void showNotification(Context context, String title, String message, Intent intent) {
		// 通知栏显示所用到的图标
		Notification notification = new Notification(R.drawable.logo, title, System.currentTimeMillis());
		// Tapping clears the notification. Vibration and sound are on by default unless their
		// preferences are set to false.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (prefs.getBoolean("message_zhendong", true)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (prefs.getBoolean("message_voice", true)) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		// Blue LED, 1000 ms on and 1000 ms off.
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 1000;
		notification.ledOffMS = 1000;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// The current time, truncated to int, is used as both request code and notification id, so
		// each notification usually gets its own slot instead of replacing the last one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, contentIntent);
		// 发送通知
		notificationManager.notify((int) System.currentTimeMillis(), notification);
	}
}
