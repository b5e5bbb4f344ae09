/*
 * Hosts five tab screens in a TabHost placed to the right of a filter menu inside one
 * HorizontalScrollView, so opening or closing the menu is only a scroll of that container between
 * x 0 and x mMenuWidth. onCreate sizes both panes from the screen width, adds the tabs, registers
 * one receiver and starts with the menu closed. setCurrentTab puts the chosen tab's filter panel
 * into the menu and records it in mCurrentMenu; a panel is built on first visit and reused
 * afterwards. Touch release, the search broadcast and the back key all read isMenuOpen and
 * mCurrentMenu to decide whether to open, close or ignore the menu.
 */
package com.evvitix.yuexin.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;

import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.service.YuexinBroadReceiver;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.ImageContainNumberView;
import com.evvitix.yuexin.view.StarthingsChooseView;
import com.evvitix.yuexin.view.StartPlanteChooseView;

/**
 * 主界面：五个页签(星事、星球、星人类、问问、个人)，左边藏着随页签变化的筛选菜单。
 * 菜单由页签界面左上角按钮发出的不带参数的"…broadcast.search"打开或收起，也可以把页签界面向右拖开。
 */
public class HomeActivity extends ActivityGroup implements View.OnClickListener {
	private static final String TAG = "HomeActivity";
	/**
	 * Tags of the five tab specs, in the order they are added; tabs are switched by index
	 * everywhere, not by these tags.
	 */
	private final static String STARTHING = "starthing";
	private final static String PLANET = "planet";
	private final static String HUMAN = "human";
	private final static String ASK = "ask";
	private final static String INFO = "info";
	/** 菜单打开时页签界面露在右边的宽度(dip) */
	private static final int APP_SHOW_WIDTH = 60;
	/** 最近登录时间，位置对应 TIME_NAMES，0为不限 */
	private static final int[] TIMES = { 0, 10, 30, 60 };
	/**
	 * Spinner labels whose selected position indexes TIMES, so both arrays must keep the same
	 * length and order, e.g. position 2 sends time 30.
	 */
	private static final String[] TIME_NAMES = { "不限登录时间", "10分钟内登录",
			"30分钟内登录", "60分钟内登录" };

	/**
	 * Application context, used for the toast when the exact-search field is empty.
	 */
	private Context mContext;
	private TabHost tabHost;
	private HorizontalScrollView mScrollView;
	private LinearLayout mMenu;
	/**
	 * onClick maps each button id to the tab at the same index, and setCurrentTab marks only that
	 * button as selected.
	 */
	private LinearLayout[] mLayoutTabs;
	/**
	 * Unread-message badge, shown only while the broadcast count is above zero.
	 */
	private ImageContainNumberView imgNumber;
	private YuexinBroadReceiver mBroadReceiver;
	/** 菜单全开时滚动到0，收起时滚动到mMenuWidth */
	private int mMenuWidth;
	/**
	 * Set before the smooth scroll starts, so during an animation or a drag it gives the target
	 * state, not the current scroll position.
	 */
	private boolean isMenuOpen = false;

	/**
	 * Filter panels stay null until their tab is first shown, then are kept so later visits skip
	 * inflation and data loading.
	 */
	private StarthingsChooseView mStarthingMenu;
	private StartPlanteChooseView mPlanetMenu;
	private View mHumanMenu;
	/** 当前页签的筛选面板，问问和个人没有 */
	private View mCurrentMenu;
	/**
	 * Controls of the people-search panel; they stay null until tab 2 is first shown, and only
	 * that panel's buttons read them.
	 */
	private RadioGroup gdgSex;
	private Spinner spnTime;
	private EditText edtJingque;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.horz_scroll_with_list_menu);
		mContext = getApplicationContext();
		findViews();
		init();
	}

	private void findViews() {
		mScrollView = (HorizontalScrollView) findViewById(R.id.myScrollView);
		mMenu = (LinearLayout) findViewById(R.id.menu);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// Setup with the local activity manager is needed before adding tabs whose content is an
		// Intent, as all five here are.
		tabHost.setup(getLocalActivityManager());
		// 顺序与页签顺序一致
		mLayoutTabs = new LinearLayout[] {
				(LinearLayout) findViewById(R.id.layout_starthings),
				(LinearLayout) findViewById(R.id.layout_planet),
				(LinearLayout) findViewById(R.id.layout_human),
				(LinearLayout) findViewById(R.id.layout_ask),
				(LinearLayout) findViewById(R.id.layout_info) };
		imgNumber = (ImageContainNumberView) findViewById(R.id.imgNumber);
	}

	private void init() {
		// 页签界面占满一屏，菜单占一屏减去露出的部分
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// With the menu one visible strip narrower than the screen, scrolling to 0 leaves just
		// that strip of the tab pane on screen, and scrolling to mMenuWidth hides the menu; e.g.
		// width 480 and a 90 px strip give mMenuWidth 390.
		mMenuWidth = width - SystemUtil.dip2px(this, APP_SHOW_WIDTH);
		mMenu.getLayoutParams().width = mMenuWidth;
		tabHost.getLayoutParams().width = width;
		// Touch release decides whether a drag ends with the menu open or closed.
		mScrollView.setOnTouchListener(touchListener);

		Intent starthing = new Intent();
		starthing.setClass(this, StarThingsActivity.class);
		Intent planet = new Intent();
		planet.setClass(this, StarPlanetActivity.class);
		Intent human = new Intent();
		human.setClass(this, StarHumanNewActivity.class);
		Intent ask = new Intent();
		ask.setClass(this, AskActivity.class);
		// 不带userId即显示自己的资料；返回键不关闭页签里的界面
		Intent info = new Intent();
		info.setClass(this, UserInfoActivity.class);
		info.putExtra("shouldFinish", false);
		tabHost.addTab(tabHost.newTabSpec(STARTHING)
				.setIndicator(getString(R.string.starthing_mine), null)
				.setContent(starthing));
		tabHost.addTab(tabHost.newTabSpec(PLANET)
				.setIndicator(getString(R.string.txtPlanet), null)
				.setContent(planet));
		tabHost.addTab(tabHost.newTabSpec(HUMAN)
				.setIndicator(getString(R.string.txtStarhuman), null)
				.setContent(human));
		tabHost.addTab(tabHost.newTabSpec(ASK)
				.setIndicator(getString(R.string.ask), null).setContent(ask));
		tabHost.addTab(tabHost.newTabSpec(INFO)
				.setIndicator(getString(R.string.personal), null)
				.setContent(info));
		// Each tab button goes to onClick, which switches by index.
		for (int i = 0; i < mLayoutTabs.length; i++) {
			mLayoutTabs[i].setOnClickListener(this);
		}

		// One receiver serves all three actions; MyInterface tells them apart by the action
		// string.
		mBroadReceiver = new YuexinBroadReceiver(new MyInterface());
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstData.INTENT_SEARCH);
		filter.addAction(ConstData.INTENT_NOTREADMSGCOUNT);
		filter.addAction(ConstData.INTENT_EXIT);
		registerReceiver(mBroadReceiver, filter);

		// Building tab 0's panel here sets mCurrentMenu before any drag or toggle broadcast can
		// arrive.
		setCurrentTab(0);
		// 布局完成后才能滚动，开始时菜单收起
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				// Jumps instead of animating, so the menu starts hidden without a visible slide.
				mScrollView.scrollTo(mMenuWidth, 0);
			}
		});
	}

	/**
	 * 切换页签：收起菜单，点亮页签按钮，菜单换成该页签的筛选面板。
	 */
	private void setCurrentTab(int index) {
		// Closing first also hides any soft keyboard opened from the panel that is about to be
		// removed.
		closeMenu();
		tabHost.setCurrentTab(index);
		for (int i = 0; i < mLayoutTabs.length; i++) {
			mLayoutTabs[i].setSelected(i == index);
		}
		LayoutInflater inflater = getLayoutInflater();
		View menu = null;
		// Indexes 3 and 4 fall to default, leaving menu null, which blocks dragging and ignores
		// the toggle broadcast on those tabs.
		switch (index) {
		case 0:
			if (mStarthingMenu == null) {
				// Inflated without attaching, so the panel can be moved in and out of mMenu on
				// each switch; initialization and loading run only on this first visit.
				mStarthingMenu = (StarthingsChooseView) inflater.inflate(
						R.layout.starthings_screening, mMenu, false);
				mStarthingMenu.initialization();
				mStarthingMenu.loadStarthingsChooseData();
				mStarthingMenu.setRefreshView(refreshView);
			}
			menu = mStarthingMenu;
			break;
		case 1:
			if (mPlanetMenu == null) {
				mPlanetMenu = (StartPlanteChooseView) inflater.inflate(
						R.layout.startplatent_screening, mMenu, false);
				mPlanetMenu.initialization();
				mPlanetMenu.loadStarthingsChooseData();
				mPlanetMenu.setRefreshView(refreshView);
			}
			menu = mPlanetMenu;
			break;
		case 2:
			if (mHumanMenu == null) {
				mHumanMenu = inflater.inflate(R.layout.starhuman_left_menu,
						mMenu, false);
				gdgSex = (RadioGroup) mHumanMenu.findViewById(R.id.gdg_sex);
				spnTime = (Spinner) mHumanMenu.findViewById(R.id.spn_time);
				edtJingque = (EditText) mHumanMenu
						.findViewById(R.id.edt_jingque);
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, TIME_NAMES);
				aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnTime.setAdapter(aa);
				// Both search buttons route to this activity's onClick, which reads the panel's
				// controls.
				mHumanMenu.findViewById(R.id.bt_search).setOnClickListener(this);
				mHumanMenu.findViewById(R.id.bt_search_jingque)
						.setOnClickListener(this);
			}
			menu = mHumanMenu;
			break;
		default:
			break;
		}
		// The previous panel is only detached; its object stays in its field, so switching back
		// shows it with the state it had.
		mMenu.removeAllViews();
		if (menu != null) {
			mMenu.addView(menu);
		}
		mCurrentMenu = menu;
	}

	private void openMenu() {
		isMenuOpen = true;
		// Scroll x 0 shows the whole menu.
		mScrollView.smoothScrollTo(0, 0);
	}

	private void closeMenu() {
		isMenuOpen = false;
		// Scroll x mMenuWidth hides the menu completely.
		mScrollView.smoothScrollTo(mMenuWidth, 0);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard on this window, e.g. one opened by the exact-search field.
		imm.hideSoftInputFromWindow(mScrollView.getWindowToken(), 0);
	}

	/**
	 * 星事、星球面板点搜索后先收起菜单，再由面板发出搜索广播
	 */
	private StarthingsChooseView.IRefreshView refreshView = new StarthingsChooseView.IRefreshView() {
		@Override
		public void refreshView() {
			closeMenu();
		}
	};

	/**
	 * 拖动页签界面后松手，停在菜单打开或收起的位置；没有筛选面板的页签拖不出菜单
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mCurrentMenu == null) {
				// Consuming the event keeps the scroll view from getting the drag, so the menu
				// cannot be pulled out on tabs without a panel.
				return true;
			}
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				// Posted so the decision runs after the scroll view has handled this release
				// itself and reads where it stopped.
				mScrollView.post(new Runnable() {
					@Override
					public void run() {
						// 拖过四分之一就换到另一边
						int x = mScrollView.getScrollX();
						// With mMenuWidth 400: when open, releasing at x 150 closes and at 80
						// reopens; when closed, releasing at 250 opens and at 350 closes again.
						if (isMenuOpen ? x > mMenuWidth / 4
								: x > mMenuWidth * 3 / 4) {
							closeMenu();
						} else {
							openMenu();
						}
					}
				});
			}
			// Returning false lets the scroll view carry out the drag itself.
			return false;
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = super.dispatchTouchEvent(ev);
		// 问问、个人没有菜单：横向滑动留给页签界面(如相册)，不让滚动容器拦下
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mCurrentMenu == null) {
			mScrollView.requestDisallowInterceptTouchEvent(true);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_starthings:
			setCurrentTab(0);
			break;
		case R.id.layout_planet:
			setCurrentTab(1);
			break;
		case R.id.layout_human:
			setCurrentTab(2);
			break;
		case R.id.layout_ask:
			setCurrentTab(3);
			break;
		case R.id.layout_info:
			setCurrentTab(4);
			break;
		case R.id.bt_search: {
			// 性别：-1全部，0女，1男，与SearchDialog相同
			int sex = -1;
			switch (gdgSex.getCheckedRadioButtonId()) {
			case R.id.rbt_man:
				sex = 1;
				break;
			case R.id.rbt_woman:
				sex = 0;
				break;
			}
			Intent intent = new Intent(ConstData.INTENT_SEARCH);
			// Type 0 is the filtered search and type 1 the exact one; having a type extra also
			// makes MyInterface skip the menu toggle for this broadcast.
			intent.putExtra("type", 0);
			intent.putExtra("sex", sex);
			// Spinner position indexes TIMES, e.g. position 3 sends 60.
			intent.putExtra("time", TIMES[spnTime.getSelectedItemPosition()]);
			closeMenu();
			sendBroadcast(intent);
			break;
		}
		case R.id.bt_search_jingque: {
			// After trimming, a blank entry only shows a toast; no broadcast is sent and the menu
			// stays open.
			String uid = edtJingque.getText().toString().trim();
			if (uid.equals("")) {
				SystemUtil.showToast(mContext, "请输入约信号");
				break;
			}
			Intent intent = new Intent(ConstData.INTENT_SEARCH);
			intent.putExtra("type", 1);
			intent.putExtra("uid", uid);
			closeMenu();
			sendBroadcast(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 菜单打开时返回键先收起菜单
		if (keyCode == KeyEvent.KEYCODE_BACK && isMenuOpen) {
			closeMenu();
			return true;
		}
		// Back with the menu closed, and every other key, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBroadReceiver != null) {
			unregisterReceiver(mBroadReceiver);
		}
	}

	/**
	 * Receives the actions registered in init and applies them to this screen.
	 */
	private class MyInterface implements YuexinBroadReceiver.YuexinReceiverInterface {
		@Override
		public void refresh(Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConstData.INTENT_EXIT)) {
				HomeActivity.this.finish();
			} else if (action.equals(ConstData.INTENT_NOTREADMSGCOUNT)) {
				// A missing count defaults to 0, which hides the badge.
				int number = intent.getIntExtra("number", 0);
				imgNumber.setNumber(number);
				imgNumber.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
				// Redraws the badge so the new number shows.
				imgNumber.invalidate();
			} else if (action.equals(ConstData.INTENT_SEARCH)) {
				// 左上角按钮发来的不带参数，打开或收起菜单；带type的是找人面板发给星人类的
				if (!intent.hasExtra("type") && mCurrentMenu != null) {
					if (isMenuOpen) {
						closeMenu();
					} else {
						openMenu();
					}
				}
			}
		}
	}
}
