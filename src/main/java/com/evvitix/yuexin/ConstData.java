/*
 * Holds the app's shared constants: XMPP connection defaults, server and local image paths,
 * broadcast action names, profile choice lists with index lookups, the smiley drawable table, and
 * zodiac tables. The values are static finals fixed when the class initializes. So the XMPP host
 * and port, which are read from system properties, only take values set before ConstData first
 * loads. The list getters return their backing arrays, and the index lookups search those same
 * arrays, so an index from one matches a position in the other.
 */
package com.evvitix.yuexin;

public class ConstData {
	// 宿主名称
	public static final String DEFAULT_SERVERNAME = "honsenserver";
	// XMPP服务器端口 (system property yuexin.xmpp.port overrides it)
	public static final int DEFAULT_XMPP_PORT = Integer.getInteger("yuexin.xmpp.port", 5222);
	// 用户APP登录资源
	public static final String DEFAULT_RESOURCE = "evvitix";

	/**
	 * A compile-time constant, so code guarded by ConstData.ISDEBUG is compiled out while it stays
	 * false.
	 */
	public static final boolean ISDEBUG = false;

	/**
	 * Holds the same string as NAMESPACE below; code that needs the service root and code that
	 * needs the namespace read separate constants.
	 */
	public static final String WEBSERVECE_ROOT = "http://link4.app.example/";

	public static final String NAMESPACE = "http://link4.app.example/";

	// 默认连接IP (system property yuexin.xmpp.host overrides it)
	public static final String DEFAULT_XMPP_SERVER = System.getProperty("yuexin.xmpp.host", "203.0.113.15");

	/**
	 * Every server image directory below is this root plus a folder name ending in '/', so a file
	 * name can be appended directly, e.g. MEDAL_PHOTO_ROOTURL + name gives that name inside medal/
	 * on the image host.
	 */
	public static final String ROOT_URL = "http://img.app.example/";

	// 服务器端头像图片目录
	public static final String SERVER_IMGURL_HUMAN = ROOT_URL + "avatar/";

	// 服务器端疑问解答图片目录
	public static final String SERVER_IMGURL_QUESTION = ROOT_URL + "question/";

	public static final String MEDAL_PHOTO_ROOTURL = ROOT_URL + "medal/";
	public static final String STARTHING_PHOTO_ROOTURL = ROOT_URL
			+ "userActivity/";
	// 用户相册
	public static final String USER_PHOTO_ROOTURL = ROOT_URL + "UserPhotos/";
	// stagegroup图片
	public static final String STARGROUPIMAGEROOTURL = ROOT_URL
			+ "StarGroupImage/";
	// 用户活动logo
	public static final String USERACTIVITYLOGOIMAGEROOTURL = ROOT_URL
			+ "userActivityLogo/";
	/**
	 * Resolves to the same userActivityLogo/ directory as USERACTIVITYLOGOIMAGEROOTURL, while
	 * STARTHING_PHOTO_ROOTURL points at userActivity/.
	 */
	public static final String STARTHINGSIMAGEROOTURL = ROOT_URL
			+ "userActivityLogo/";
	// 客户端图片存放目录
	public static final String FILE_PATH_QUESTION = "images/question/";
	/**
	 * These and the other FILE_PATH_ values have no leading slash and end with '/', so they are
	 * relative paths meant to be joined to a base directory and then to a file name.
	 */
	public static final String FILE_PATH_STAGE = "images/stage/";
	public static final String FILE_PATH_USER = "images/user/";
	public static final String FILE_PATH_STARHUMAN = "images/starhuman/";
	public static final String FILE_PATH_STARTHING = "images/starthing/";
	// 新建图片添加路径
	public static final String FILE_PATH_ACTIVITY_IMAGE = "images/activity/image/";
	public static final String FILE_PATH_ACTIVITY_LOGO = "images/activity/logo/";
	public static final String FILE_PATH_DYNAMIC = "images/dynamic/";
	public static final String FILE_PATH_PHOTOS = "images/photos/";
	public static final String FILE_PATH_MEDAL = "images/medal/";
	public static final String FILE_PATH_PLANET = "images/planet/";

	// 服务器升级根目录
	public static final String UPDATE_SERVER = "http://www.app.example/yuexin/";

	// 上次更新时间
	public static final String LAST_REFRESH_TIME = "last_refresh_time";

	// 广播
	public static final String INTENT_BROADCAST_KEY = "com.evvitix.yuexin.broadcast";
	/**
	 * Action names are built by suffixing, e.g. INTENT_PLANET_STATE is
	 * "com.evvitix.yuexin.broadcast.planet.state"; senders and receivers must use the same
	 * constant.
	 */
	public static final String INTENT_LOCATION = INTENT_BROADCAST_KEY
			+ ".location";
	/**
	 * Intent filters match whole action strings, so INTENT_PLANET and INTENT_PLANET_STATE must be
	 * registered separately even though one prefixes the other.
	 */
	public static final String INTENT_PLANET = INTENT_BROADCAST_KEY + ".planet";
	public static final String INTENT_PLANET_STATE = INTENT_PLANET + ".state";
	public static final String INTENT_NOTREADMSGCOUNT = INTENT_BROADCAST_KEY+ ".notreadmsgcount";
	/**
	 * This action is INTENT_BROADCAST_KEY + ".receiver", not a suffix of INTENT_NOTREADMSGCOUNT.
	 */
	public static final String INTENT_NOTREADMSGCOUNT_BROAD = INTENT_BROADCAST_KEY+ ".receiver";
	
	//	 一键搜索
	public static final String INTENT_SEARCH = INTENT_BROADCAST_KEY + ".search";
	/**
	 * Built on INTENT_SEARCH, giving com.evvitix.yuexin.broadcast.search.starthing.
	 */
	public static final String INTENT_SEARCH_STARTHING = INTENT_SEARCH + ".starthing";
	public static final String INTENT_SEARCH_PLANET = INTENT_SEARCH + ".planet";

	/**
	 * The full value is "com.evvitix.yuexin.broadcast.broadcast.exit".
	 */
	public static final String INTENT_EXIT = INTENT_BROADCAST_KEY + ".broadcast.exit";
	public static final String USED_COUNT = "used_count";

	/**
	 * Index 0 is the 未选择 placeholder, and getIndexOfLoveType also returns it for unknown input.
	 */
	private static final String[] LOVE_TYPE = { "未选择", "单身", "恋爱中", "已定婚", "已婚", "有对象但开放", "离异", "丧偶",
			"分居", "保密" };

	private static final String[] BLOOD_TYPE = { "未选择", "A型血", "B型血", "AB型", "o型血", "其他" };

	/**
	 * Returns the backing array itself, so its positions are the ones getIndexOfLoveType reports.
	 */
	public static final String[] getLoveType() {
		return LOVE_TYPE;
	}

	/**
	 * A linear search that returns the first position whose text equals lovetype, e.g. "已婚" gives
	 * 4. Null or any text not in the list falls through to 0, the same result as 未选择, so a miss
	 * can't be told apart from the placeholder.
	 */
	public static final int getIndexOfLoveType(String lovetype) {
		int number = 0;
		for (int i = 0; i < LOVE_TYPE.length; i++) {
			if (LOVE_TYPE[i].equals(lovetype)) {
				number = i;
				break;
			}
		}
		return number;
	}

	public static final String[] getBloodType() {
		return BLOOD_TYPE;
	}

	/**
	 * Works like getIndexOfLoveType over BLOOD_TYPE with exact matching, e.g. "AB型" gives 3, but
	 * "AB型血" is not an entry and gives 0.
	 */
	public static final int getIndexOfBloodType(String bloodType) {
		int number = 0;
		for (int i = 0; i < BLOOD_TYPE.length; i++) {
			if (BLOOD_TYPE[i].equals(bloodType)) {
				number = i;
				break;
			}
		}
		return number;
	}

	public static final int DEFAULT_SMILEY_TEXTS = R.array.default_smiley_texts;

	// 表情图标
	public static class Smileys {

		/**
		 * Drawable ids in the order of the named indices below, so aoman (0) through zhuakuang
		 * (29) each select their own entry, 30 in all.
		 */
		private static final int[] sIconIds = { R.drawable.am, R.drawable.baiy,
				R.drawable.bz, R.drawable.cy, R.drawable.db, R.drawable.dk,
				R.drawable.dy, R.drawable.fd, R.drawable.fn, R.drawable.gg,
				R.drawable.hanx, R.drawable.hx, R.drawable.jie, R.drawable.jk,
				R.drawable.jy, R.drawable.ka, R.drawable.ku, R.drawable.kun,
				R.drawable.lengh, R.drawable.lh, R.drawable.ll, R.drawable.ng,
				R.drawable.pz, R.drawable.se, R.drawable.shui, R.drawable.tp,
				R.drawable.tuu, R.drawable.tx, R.drawable.wx, R.drawable.zk, };

		/**
		 * These are positions into sIconIds. They must stay in step with that array's order, or
		 * getSmileyResource returns a different drawable.
		 */
		public static int aoman = 0;
		public static int baiyan = 1;
		public static int bizui = 2;
		public static int ciya = 3;
		public static int dabing = 4;
		public static int daku = 5;
		public static int deyi = 6;
		public static int fadai = 7;
		public static int fennu = 8;
		public static int ganga = 9;
		public static int hanxiao = 10;
		public static int haixiu = 11;
		public static int jie = 12;
		public static int jingkong = 13;
		public static int jingya = 14;
		public static int keai = 15;
		public static int ku = 16;
		public static int kun = 17;
		public static int lenghan = 18;
		public static int liuhan = 19;
		public static int liuliu = 20;
		public static int nanguo = 21;
		public static int piezui = 22;
		public static int se = 23;
		public static int shuijiao = 24;
		public static int tiaopi = 25;
		public static int tuu = 26;
		public static int touxiao = 27;
		public static int weixiao = 28;
		public static int zhuakuang = 29;

		/**
		 * Indexes sIconIds directly, so which must lie from 0 to size() - 1, otherwise an
		 * ArrayIndexOutOfBoundsException is thrown.
		 */
		public static int getSmileyResource(int which) {
			return sIconIds[which];
		}

		public static int size() {
			return sIconIds.length;
		}
	}

	// 搜索时间选项
	public static final int[] SEARCH_TIME = new int[] { 0, 10, 30, 60 };

	/**
	 * Built at class initialization by looking up each named index from 0 to 29 in order, so it
	 * holds the same ids in the same order as sIconIds.
	 */
	public static final int[] DEFAULT_SMILEY_RES_IDS = {
			Smileys.getSmileyResource(Smileys.aoman),
			Smileys.getSmileyResource(Smileys.baiyan),
			Smileys.getSmileyResource(Smileys.bizui),
			Smileys.getSmileyResource(Smileys.ciya),
			Smileys.getSmileyResource(Smileys.dabing),
			Smileys.getSmileyResource(Smileys.daku),
			Smileys.getSmileyResource(Smileys.deyi),
			Smileys.getSmileyResource(Smileys.fadai),
			Smileys.getSmileyResource(Smileys.fennu),
			Smileys.getSmileyResource(Smileys.ganga),
			Smileys.getSmileyResource(Smileys.hanxiao),
			Smileys.getSmileyResource(Smileys.haixiu),
			Smileys.getSmileyResource(Smileys.jie),
			Smileys.getSmileyResource(Smileys.jingkong),
			Smileys.getSmileyResource(Smileys.jingya),
			Smileys.getSmileyResource(Smileys.keai),
			Smileys.getSmileyResource(Smileys.ku),
			Smileys.getSmileyResource(Smileys.kun),
			Smileys.getSmileyResource(Smileys.lenghan),
			Smileys.getSmileyResource(Smileys.liuhan),
			Smileys.getSmileyResource(Smileys.liuliu),
			Smileys.getSmileyResource(Smileys.nanguo),
			Smileys.getSmileyResource(Smileys.piezui),
			Smileys.getSmileyResource(Smileys.se),
			Smileys.getSmileyResource(Smileys.shuijiao),
			Smileys.getSmileyResource(Smileys.tiaopi),
			Smileys.getSmileyResource(Smileys.tuu),
			Smileys.getSmileyResource(Smileys.touxiao),
			Smileys.getSmileyResource(Smileys.weixiao),
			Smileys.getSmileyResource(Smileys.zhuakuang) };

	/**
	 * 十二生肖
	 */
	public static final String[] SHENGXIAO = new String[] { "猴", "鸡", "狗", "猪",
			"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", };

	/**
	 * 星座
	 */
	public static final String[] XINGZUO = new String[] { "水瓶座", "双鱼座", "牡羊座",
			"金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };
	/**
	 * 星座起始日期
	 */
	public static final int[] XINGZUO_DATE = new int[] { 20, 19, 21, 21, 21,
			22, 23, 23, 23, 23, 22, 22 };
}
