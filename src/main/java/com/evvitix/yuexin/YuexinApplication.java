/*
 * Holds state shared across the app, mostly in static fields that screens and the chat service
 * read and write. onCreate records the instance, counts launches in preferences and fills a
 * type-to-text table from two resource arrays; the static getters then serve these values.
 * BeemService keeps the connected flag current through setConnected. MyGeneralListener uses the
 * stored instance to warn the user about map network errors.
 */
package com.evvitix.yuexin;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.evvitix.yuexin.model.UserAccount;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 全局状态: 登录用户, 当前位置, 屏幕尺寸, 共用的地图管理器, 动态/系统消息的类型文字
 */
public class YuexinApplication extends Application {
	private static final String TAG = "YuexinApplication";

	/**
	 * Set in onCreate; the map listener's toast uses it as its Context.
	 */
	private static YuexinApplication mInstance;

	// 当前位置: 经度, 纬度 (字符串, 直接作为接口参数)
	public static String X = "0";
	/**
	 * ChatAdapter attaches X and Y to every message it sends, as properties "x" and "y".
	 */
	public static String Y = "0";
	// 反向地理编码得到的城市与地址
	public static String city = "";
	public static String address = "";

	// 登录用户
	public static UserAccount userAccount;
	// 正在聊天的对象, 没有时为 ""
	public static String chatUsername = "";
	// 收到推送时的用户信息, 为 null 时先初始化
	public static Object currentUser;
	// 用户头像是否已经上传过
	public static boolean userphoto = false;

	// 地图管理器, 由第一个用到地图的界面创建, 各界面共用
	public BMapManager mBMapMan = null;
	// 地图 key
	public String mStrKey;

	private static int screenWidth;
	private static int screenHeight;
	private static int screenStatusBar;

	// 裁剪后的图片, 在界面之间传递
	private static Bitmap planetbitmap;
	// 当前活动的参加状态, -2 为未知
	private static int injoinstate = -2;
	// 启动前已使用的次数, 0 表示第一次使用
	private static int usedCount;

	/**
	 * Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
	 */
	private static final List<String> HUMAN_TYPE = Arrays.asList("我的星友", "最近联系人");
	// 消息类型 -> 文字 (res/values/message_types.xml)
	private static final HashMap<Integer, String> MESSAGE_TYPE_NAMES = new HashMap<Integer, String>();

	// 通信服务器的连接状态, 由聊天服务维护
	private volatile boolean connected = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The count is read before it is raised: on a first launch usedCount is 0 and 1 is stored;
		// on the next launch it is 1 and 2 is stored.
		usedCount = settings.getInt(ConstData.USED_COUNT, 0);
		settings.edit().putInt(ConstData.USED_COUNT, usedCount + 1).commit();

		Resources res = getResources();
		// The two arrays pair by index, so names needs at least as many entries as ids; a repeated
		// id keeps the last name given for it.
		int[] ids = res.getIntArray(R.array.message_type_id);
		String[] names = res.getStringArray(R.array.message_type_name);
		for (int i = 0; i < ids.length; i++) {
			MESSAGE_TYPE_NAMES.put(ids[i], names[i]);
		}
	}

	/**
	 * 保存过用户名和密码
	 */
	public boolean isAccountConfigured() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Both values must be non-empty; BeemService relies on logout clearing the password, which
		// makes this false.
		return !settings.getString("account_username", "").equals("")
				&& !settings.getString("account_password", "").equals("");
	}

	public boolean isConnected() {
		// The flag is volatile because the service writes it from its connection threads while
		// screens read it.
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * 动态/系统消息的类型文字; 有的是接在用户名后面的文字, 有的是 String.format 的模板.
	 * 未知的类型为 "".
	 */
	public static String getMessageTypeName(int type) {
		String name = MESSAGE_TYPE_NAMES.get(type);
		return name == null ? "" : name;
	}

	public static List<String> getHumanType() {
		return HUMAN_TYPE;
	}

	public static int getUsedCount() {
		return usedCount;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int width) {
		screenWidth = width;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreenHeight(int height) {
		screenHeight = height;
	}

	public static int getScreenStatusBar() {
		return screenStatusBar;
	}

	public static void setScreenStatusBar(int statusBar) {
		screenStatusBar = statusBar;
	}

	public static Bitmap getPlanetbitmap() {
		return planetbitmap;
	}

	public static void setPlanetbitmap(Bitmap bitmap) {
		planetbitmap = bitmap;
	}

	public static int getInjoinstate() {
		return injoinstate;
	}

	public static void setInjoinstate(int state) {
		injoinstate = state;
	}

	/**
	 * 地图引擎的网络状态回调
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.w(TAG, "onGetNetworkState error:" + iError);
			// The callback may arrive off the main thread, and a Toast needs a Looper, so the
			// toast is posted to the main one.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mInstance, "您的网络出错啦！", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
