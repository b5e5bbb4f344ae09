/*
 * Runs the main screen as an ActivityGroup with four tabs (around, friend, planet, message), each
 * a pull-to-refresh list filled page by page from a remote service. Control runs onCreate →
 * findViews → init (tabs, map manager, location listener, gesture detector), then onResume calls
 * setData, which wires up the current tab's list on first use and loads page 1. Tab clicks and
 * horizontal swipes go through setCurrentTab, which updates dataType and calls setData again.
 * Pull-to-refresh, the load-more footer and the menu all end in getOnlineData, which runs one
 * AsyncTask per tab, guarded by that tab's loading flag. Every request reads the static
 * coordinates that the location listener writes.
 */
package com.evvitix.yuexin.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Planet;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.service.UserActivityService;
import com.evvitix.yuexin.sqldata.UserAccountHelper;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.NoticeDialog;
import com.evvitix.yuexin.view.PlanetAdapter;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.StarThingsAdapter;
import com.evvitix.yuexin.view.StarhumanAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class YueXinActivity extends ActivityGroup implements
		View.OnClickListener {
	/**
	 * Number of items asked for per request; every tab's service call passes it with the tab's
	 * current page index.
	 */
	private static final int PAGESIZE = 12;
	private static final String TAG = "YueXinActivity";
	private final static String AROUND = "around";
	private final static String FRIEND = "friend";
	private final static String PLANET = "planet";
	private final static String MESSAGE = "message";
	/**
	 * Menu item ids start at Menu.FIRST so they don't clash with the ids the system reserves.
	 */
	private static final int MENU_REFRESH = Menu.FIRST;
	private static final int MENU_EXIT = Menu.FIRST + 1;
	/**
	 * The only dialog id used with showDialog; onCreateDialog builds the exit confirmation without
	 * checking the id.
	 */
	private static final int DIALOG_EXIT_ID = 0;

	private SharedPreferences mSettings;

	private TextView mTitle;
	private TextView mBack;
	private TextView mDetail;
	private YuexinApplication mApplication;
	private Context mContext;
	private NoticeDialog mNoticeDialog;

	private TabHost tabHost;
	private ColorStateList colorWhite;
	private ColorStateList colorBlue;
	private TextView txtAround;
	private TextView txtFriend;
	private TextView txtPlanet;
	private TextView txtMessage;
	private LinearLayout layoutTab;

	private PullToRefreshListView lsvAround;
	private StarhumanAdapter mAdapterAround;
	private RelativeLayout mLoadingLayoutAround;
	private Button btnLoadingAround;
	private LinearLayout mLoadingAround;
	/**
	 * Page indexes are 1-based: a refresh resets the index to 1, and each load-more raises it by
	 * one before the request is sent.
	 */
	private int mPageIndexAround = 1;
	/**
	 * True while a request for the around tab is running, so a second refresh or load-more is
	 * turned away instead of starting an overlapping task.
	 */
	private boolean isLoadingDataAround = false;
	private List<UserAccount> mListAround = new ArrayList<UserAccount>();
	/**
	 * User id sent with every request; 0 means no logged-in account, and setData then opens the
	 * login flow instead of loading lists.
	 */
	private long mUid = 0;

	/**
	 * Index of the selected tab (0 around, 1 friend, 2 planet, 3 message), read by setData,
	 * getOnlineData, onResume and the shared item click listener.
	 */
	private int dataType = 0;

	private PullToRefreshListView lsvFriend;
	private StarhumanAdapter mAdapterFriend;
	private RelativeLayout mLoadingLayoutFriend;
	private Button btnLoadingFriend;
	private LinearLayout mLoadingFriend;
	private List<UserAccount> mListFriend = new ArrayList<UserAccount>();
	private boolean isLoadingDataFriend = false;
	private int mPageIndexFriend = 1;

	private PullToRefreshListView lsvPlanet;
	private PlanetAdapter mAdapterPlanet;
	private RelativeLayout mLoadingLayoutPlanet;
	private Button btnLoadingPlanet;
	private LinearLayout mLoadingPlanet;
	private List<Planet> mListPlanets = new ArrayList<Planet>();
	private boolean isLoadingDataPlanet = false;
	private int mPageIndexPlanet = 1;

	private PullToRefreshListView lsvMessage;
	private StarThingsAdapter mAdapterMessage;
	private RelativeLayout mLoadingLayoutMessage;
	private Button btnLoadingMessage;
	private LinearLayout mLoadingMessage;
	private int mPageIndexMessage = 1;
	private boolean isLoadingDataMessage = false;
	private List<UserActivity> mListMessage = new ArrayList<UserActivity>();

	/**
	 * Set only once setData finds a non-zero uid, so onResume keeps calling setData until the user
	 * has logged in.
	 */
	private boolean hasInit = false;

	/**
	 * 百度地图定位事件监听者
	 */
	private LocationListener mLocationListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViews must run before init, because init sets up the title views, the tabHost and
		// the tab labels that findViews looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuexin);
		mContext = getApplicationContext();
		if (YuexinApplication.userAccount != null) {
			mUid = YuexinApplication.userAccount.get_uid();
		}
		findViews();
		init();
	}

	private void findViews() {
		RelativeLayout topTitle = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) topTitle.findViewById(R.id.NavigateTitle);
		mBack = (TextView) topTitle.findViewById(R.id.btntop_back);
		mDetail = (TextView) topTitle.findViewById(R.id.btnEvent);

		tabHost = (TabHost) findViewById(R.id.tabhost);
		// A TabHost inside an ActivityGroup has to be set up with the group's LocalActivityManager
		// before any tab is added.
		tabHost.setup(getLocalActivityManager());
		txtAround = (TextView) findViewById(R.id.txt_around);
		txtFriend = (TextView) findViewById(R.id.txt_friend);
		txtPlanet = (TextView) findViewById(R.id.txt_planet);
		txtMessage = (TextView) findViewById(R.id.txt_message);
		layoutTab = (LinearLayout) findViewById(R.id.tab);
		lsvAround = (PullToRefreshListView) findViewById(R.id.lst_around);
		lsvFriend = (PullToRefreshListView) findViewById(R.id.lst_friend);
		lsvPlanet = (PullToRefreshListView) findViewById(R.id.lst_planet);
		lsvMessage = (PullToRefreshListView) findViewById(R.id.lst_message);
	}

	private void init() {
		mBack.setVisibility(View.GONE);
		mDetail.setVisibility(View.GONE);
		mTitle.setText("我的约信");
		mAccountHelper = new UserAccountHelper(mContext);

		mApplication = (YuexinApplication) this.getApplication();
		// The map manager lives on the application object and is built and initialised with the
		// key only once; later instances of this screen reuse it.
		if (mApplication.mBMapMan == null) {
			mApplication.mBMapMan = new BMapManager(getApplication());
			mApplication.mBMapMan.init(mApplication.mStrKey,
					new YuexinApplication.MyGeneralListener());
		}
		mApplication.mBMapMan.start();

		// Shows the introduction dialog only when the stored usage count is zero.
		if (YuexinApplication.getUsedCount() == 0) {
			showNoticeDialog();
		}
		// 实例化SharedPreferences对象
		mSettings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		colorWhite = getResources().getColorStateList(R.color.white_yuexin);
		colorBlue = getResources().getColorStateList(R.color.tab_text);
		// Tabs are added in a fixed order, so tag order matches the indexes 0 to 3 that
		// setCurrentTab and the swipe handler pass to the tabHost.
		tabHost.addTab(tabHost.newTabSpec(AROUND).setIndicator("附近", null)
				.setContent(R.id.lst_around));
		tabHost.addTab(tabHost.newTabSpec(FRIEND).setIndicator("星友", null)
				.setContent(R.id.lst_friend));
		tabHost.addTab(tabHost.newTabSpec(PLANET).setIndicator("星群", null)
				.setContent(R.id.lst_planet));
		tabHost.addTab(tabHost.newTabSpec(MESSAGE).setIndicator("星约", null)
				.setContent(R.id.lst_message));

		findViewById(R.id.layout_around).setOnClickListener(this);
		findViewById(R.id.layout_friend).setOnClickListener(this);
		findViewById(R.id.layout_planet).setOnClickListener(this);
		findViewById(R.id.layout_message).setOnClickListener(this);
		// Starts with the around label highlighted, matching dataType's initial value of 0.
		setTextColor(txtAround);
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Null fixes are ignored, so the previous coordinates stay in place.
				if (location != null) {
					String lon = String.valueOf(location.getLongitude());
					String lat = String.valueOf(location.getLatitude());

					// Longitude is stored as X and latitude as Y, as strings; every list request
					// passes these two statics to the service.
					YuexinApplication.X = lon;
					YuexinApplication.Y = lat;
					System.out.println("x:" + YuexinApplication.X + "\ny:"
							+ YuexinApplication.Y);

					// Stores the latest fix in default preferences under the longitude and
					// latitude keys.
					mSettings
							.edit()
							.putString("longitude", lon)
							.putString("latitude", lat).commit();

					// Announces the new location to any registered receiver through an app-defined
					// broadcast action.
					Intent intent = new Intent(
							"com.evvitix.yuexin.broadcast.location");
					sendBroadcast(intent);
				}
			}
		};
		// Feeds dispatchTouchEvent so that horizontal flings anywhere on the screen switch tabs.
		gestureDetector = new GestureDetector(new MyGestureDetector());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume, and every resume until a uid exists, builds and loads the current tab.
		if (!hasInit) {
			setData();
		}
		// Location updates are requested on each resume and removed again in onPause, so the fix
		// only changes while this screen is in front.
		mApplication.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		mApplication.mBMapMan.start();

		// Only the visible tab is checked. SystemUtil decides from that list's last refresh time
		// whether the data is stale enough for a silent page-1 reload.
		boolean shouldRefresh = false;
		switch (dataType) {
		case 0:
			shouldRefresh = SystemUtil.shouldRefresh(lsvAround
					.getLastRefreshTime());
			break;
		case 1:
			shouldRefresh = SystemUtil.shouldRefresh(lsvFriend
					.getLastRefreshTime());
			break;
		case 2:
			shouldRefresh = SystemUtil.shouldRefresh(lsvPlanet
					.getLastRefreshTime());
			break;
		case 3:
			shouldRefresh = SystemUtil.shouldRefresh(lsvMessage
					.getLastRefreshTime());
			break;
		default:
			break;
		}
		if (shouldRefresh) {
			getOnlineData(false, dataType);
		}
	}

	protected void onPause() {
		// Mirrors onResume: stops location updates and the shared map manager before the
		// superclass pause.
		mApplication.mBMapMan.getLocationManager().removeUpdates(
				mLocationListener);
		mApplication.mBMapMan.stop();
		super.onPause();
	}

	private void setData() {
		// Picks up an account that appeared after onCreate, for example after returning from the
		// login screen.
		if (mUid == 0 && YuexinApplication.userAccount != null) {
			mUid = YuexinApplication.userAccount.get_uid();
		}
		// Without a uid nothing is wired up and hasInit stays false, so the next onResume tries
		// again.
		if (mUid == 0) {
			SystemUtil.login(this);
		} else {
			hasInit = true;
			switch (dataType) {
			case 0:
				// A null adapter marks a tab that has not been set up yet, so footer, listeners
				// and the first load happen once per tab; later visits keep the already loaded
				// list.
				if (mAdapterAround == null) {
					mAdapterAround = new StarhumanAdapter(this, mListAround,
							lsvAround, true);
					lsvAround.setOnItemClickListener(onItemClickListener);
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					mLoadingLayoutAround = (RelativeLayout) inflater.inflate(
							R.layout.load_more, null);
					btnLoadingAround = (Button) mLoadingLayoutAround
							.findViewById(R.id.bt_load_more);
					mLoadingAround = (LinearLayout) mLoadingLayoutAround
							.findViewById(R.id.layout_loading);
					btnLoadingAround.setText(getString(R.string.loading_more));
					btnLoadingAround.setOnClickListener(this);
					// The footer holds the load-more button and a progress layout; getOnlineData
					// swaps their visibility while a next page loads.
					lsvAround.addFooterView(mLoadingLayoutAround);
					lsvAround.setAdapter(mAdapterAround);
					// Each pull refresh is tied to its own tab index rather than dataType, so it
					// reloads that list even if dataType has changed.
					lsvAround
							.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

								public void onRefresh() {
									getOnlineData(false, 0);
								}
							});
					// Loads page 1 right away so the newly wired tab isn't empty.
					getOnlineData(false, dataType);
				}
				break;
			case 1:
				if (mAdapterFriend == null) {
					mAdapterFriend = new StarhumanAdapter(this, mListFriend,
							lsvFriend, false);
					lsvFriend.setOnItemClickListener(onItemClickListener);
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					mLoadingLayoutFriend = (RelativeLayout) inflater.inflate(
							R.layout.load_more, null);
					btnLoadingFriend = (Button) mLoadingLayoutFriend
							.findViewById(R.id.bt_load_more);
					mLoadingFriend = (LinearLayout) mLoadingLayoutFriend
							.findViewById(R.id.layout_loading);
					btnLoadingFriend.setText(getString(R.string.loading_more));
					btnLoadingFriend.setOnClickListener(this);
					lsvFriend.addFooterView(mLoadingLayoutFriend);
					lsvFriend.setAdapter(mAdapterFriend);
					lsvFriend
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

						public void onRefresh() {
							getOnlineData(false, 1);
						}
					});
					getOnlineData(false, dataType);
				}
				break;
			case 2:
				if (mAdapterPlanet == null) {
					mAdapterPlanet = new PlanetAdapter(this, mListPlanets,
							lsvPlanet);
					lsvPlanet.setAdapter(mAdapterPlanet);
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					mLoadingLayoutPlanet = (RelativeLayout) inflater.inflate(
							R.layout.load_more, null);
					btnLoadingPlanet = (Button) mLoadingLayoutPlanet
							.findViewById(R.id.bt_load_more);
					mLoadingPlanet = (LinearLayout) mLoadingLayoutPlanet
							.findViewById(R.id.layout_loading);
					btnLoadingPlanet.setText(getString(R.string.loading_more));
					btnLoadingPlanet.setOnClickListener(this);
					lsvPlanet.addFooterView(mLoadingLayoutPlanet);
					lsvPlanet.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						public void onRefresh() {
							getOnlineData(false, 2);
						}
					});
					// The planet list has its own click handler, so the shared onItemClickListener
					// is never attached to it.
					lsvPlanet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent();
							// Passes the clicked row view's id as the group id; whatever
							// PlanetAdapter assigns to that view ends up in the extra.
							intent.putExtra("groupid", view.getId());
							intent.setClass(mContext,
									StarPlanetsItemMainActivity.class);
							startActivity(intent);
						}
					});
					getOnlineData(false, dataType);
				}

				break;
			case 3:
				if (mAdapterMessage == null) {
					mAdapterMessage = new StarThingsAdapter(this, mListMessage,
							lsvMessage);
					lsvMessage.setOnItemClickListener(onItemClickListener);
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					mLoadingLayoutMessage = (RelativeLayout) inflater.inflate(
							R.layout.load_more, null);
					btnLoadingMessage = (Button) mLoadingLayoutMessage
							.findViewById(R.id.bt_load_more);
					mLoadingMessage = (LinearLayout) mLoadingLayoutMessage
							.findViewById(R.id.layout_loading);
					btnLoadingMessage.setText(getString(R.string.loading_more));
					btnLoadingMessage.setOnClickListener(this);
					lsvMessage.addFooterView(mLoadingLayoutMessage);
					lsvMessage.setAdapter(mAdapterMessage);
					lsvMessage
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						public void onRefresh() {
							getOnlineData(false, 3);
						}
					});
					getOnlineData(false, dataType);
				}
				break;
			}
		}
	}

	/**
	 * Handles the four tab buttons and the load-more buttons of all four footers.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_around:
			setCurrentTab(0);
			break;

		case R.id.layout_friend:
			setCurrentTab(1);
			break;

		case R.id.layout_planet:
			setCurrentTab(2);
			break;

		case R.id.layout_message:
			setCurrentTab(3);
			break;

		// Every footer button has the same id, so load-more always applies to the tab in dataType,
		// which is the only footer on screen.
		case R.id.bt_load_more:
			getOnlineData(true, dataType);
			break;
		// Any other view with this listener falls back to the around tab.
		default:
			dataType = 0;
			tabHost.setCurrentTabByTag(AROUND);
			setTextColor(txtAround);
			break;
		}
	}

	private void setCurrentTab(int _index) {
		// Indexes outside 0 to maxTabIndex are ignored, leaving dataType and the selection
		// unchanged.
		if (_index < 0 || _index > maxTabIndex)
			return;
		dataType = _index;
		// Keeps the swipe handler's position in step with tab clicks, so the next swipe starts
		// from the tab that is actually shown.
		currentView = _index;
		switch (dataType) {
		case 0:
			tabHost.setCurrentTabByTag(AROUND);
			setTextColor(txtAround);
			this.setData();
			break;
		case 1:
			tabHost.setCurrentTabByTag(FRIEND);
			setTextColor(txtFriend);
			setData();
			break;
		case 2:
			tabHost.setCurrentTabByTag(PLANET);
			setTextColor(txtPlanet);
			setData();
			break;
		case 3:
			tabHost.setCurrentTabByTag(MESSAGE);
			setTextColor(txtMessage);
			setData();
			break;
		}
	}

	/**
	 * Resets all four labels to the unselected look, then highlights the given one; the message
	 * label gets a different unselected background from the other three.
	 */
	private void setTextColor(TextView txtView) {
		txtAround.setTextColor(colorWhite);
		txtFriend.setTextColor(colorWhite);
		txtPlanet.setTextColor(colorWhite);
		txtMessage.setTextColor(colorWhite);

		txtAround.setBackgroundResource(R.drawable.yuexin_tab_line);
		txtFriend.setBackgroundResource(R.drawable.yuexin_tab_line);
		txtPlanet.setBackgroundResource(R.drawable.yuexin_tab_line);
		txtMessage.setBackgroundResource(R.drawable.yuexin_tab_bg);
		layoutTab.setBackgroundResource(R.drawable.yuexin_tab_bg);
		txtView.setTextColor(colorBlue);
		txtView.setBackgroundResource(R.drawable.yuexin_tab_selected_bg);
	}

	private UserAccountHelper mAccountHelper;// 数据库帮助类

	/**
	 * Loads one page for the given tab. getMoreData true appends the next page; false reloads page
	 * 1 and replaces the list. Each case follows the same steps: turn away while busy, check
	 * connectivity, then an AsyncTask whose onPreExecute adjusts the page index, doInBackground
	 * calls the service and onPostExecute merges the result and restores the footer or refresh
	 * header.
	 */
	private void getOnlineData(final boolean getMoreData, int dataType) {
		switch (dataType) {
		case 0:
			// While busy, a refresh call only ends the pull-to-refresh animation so it doesn't
			// hang; a load-more call is dropped silently.
			if (isLoadingDataAround) {
				if (!getMoreData) {
					lsvAround.onRefreshComplete();
				}
				return;
			}
			// With no connection no task starts and the page index stays as it is; a toast tells
			// the user.
			if (SystemUtil.isConnectInternet(mContext)) {
				isLoadingDataAround = true;
				// The loading flag is set before execute and cleared only in onPostExecute, both
				// on the UI thread, so the flag check above sees it consistently.
				new AsyncTask<Void, Integer, List<UserAccount>>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if (getMoreData) {
							btnLoadingAround.setVisibility(View.GONE);
							mLoadingAround.setVisibility(View.VISIBLE);
							// The index is raised on the UI thread before doInBackground reads it,
							// e.g. from 1 to 2 on the first load-more.
							mPageIndexAround++;
						} else {
							lsvAround.prepareForRefresh();
							// A refresh always asks for page 1, whatever has been paged in so far.
							mPageIndexAround = 1;
						}
					}

					@Override
					protected List<UserAccount> doInBackground(Void... params) {

						List<UserAccount> userLists = null;
						try {
							// Runs off the UI thread; IO and XML parse errors are only printed, so
							// the task returns null and onPostExecute takes the failure branch.
							userLists = UserAccountService
									.getRecentAccounts(
											mUid,
											mPageIndexAround,
											PAGESIZE,
											YuexinApplication.X,
											YuexinApplication.Y);
							// The fetched accounts are also written to the local account table
							// through the helper created in init.
							mAccountHelper.insert(userLists, 0);
						} catch (IOException e) {
							e.printStackTrace();

						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
						return userLists;
					}

					@Override
					protected void onPostExecute(List<UserAccount> result) {
						super.onPostExecute(result);

						// Cleared first, so a new request is possible whatever the result.
						isLoadingDataAround = false;
						if (result != null) {
							// Load-more appends. With PAGESIZE 12, the second page puts items 13
							// to 24 after the first 12.
							if (getMoreData) {
								mListAround.addAll(result);
								// 更新UI
								mAdapterAround.notifyDataSetChanged();
								btnLoadingAround.setVisibility(View.VISIBLE);
								mLoadingAround.setVisibility(View.GONE);
							} else {
								// Refresh replaces the whole list with page 1 in place, keeping
								// the same list instance the adapter holds.
								mListAround.clear();
								mListAround.addAll(result);
								if (mAdapterAround != null) {
									mAdapterAround.notifyDataSetChanged();
								}

								lsvAround.onRefreshComplete();

							}
						} else {
							// On failure a load-more undoes its increment, e.g. a failed request
							// for page 3 sets the index back to 2 so the next try asks for page 3
							// again.
							if (getMoreData) {
								mPageIndexAround--;
								btnLoadingAround.setVisibility(View.VISIBLE);
								mLoadingAround.setVisibility(View.GONE);
							}
							lsvAround.onRefreshComplete();
						}

					}
				}.execute();
			} else {
				SystemUtil.showToast(mContext,
						getString(R.string.internet_not_connect));
				if (!getMoreData) {
					lsvAround.onRefreshComplete();
				}
			}
			break;
		case 1:
			// The friend case repeats the around steps with its own flag, page index, footer and
			// list.
			if (isLoadingDataFriend) {
				if (!getMoreData) {
					lsvFriend.onRefreshComplete();
				}
				return;
			}
			if (SystemUtil.isConnectInternet(mContext)) {
				isLoadingDataFriend = true;
				new AsyncTask<Void, Integer, List<UserAccount>>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if (getMoreData) {
							btnLoadingFriend.setVisibility(View.GONE);
							mLoadingFriend.setVisibility(View.VISIBLE);
							mPageIndexFriend++;
						} else {
							lsvFriend.prepareForRefresh();
							mPageIndexFriend = 1;
						}
					}

					@Override
					protected List<UserAccount> doInBackground(Void... params) {

						List<UserAccount> userLists = null;
						try {
							// Friend requests pass a fixed 1 after the uid, then the page index,
							// size and coordinates.
							userLists = UserAccountService.getFriends(mUid, 1,
									mPageIndexFriend, PAGESIZE,
									YuexinApplication.X, YuexinApplication.Y);
							mAccountHelper.insert(userLists, 0);
						} catch (IOException e) {
							e.printStackTrace();

						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
						return userLists;
					}

					@Override
					protected void onPostExecute(List<UserAccount> result) {
						super.onPostExecute(result);
						isLoadingDataFriend = false;
						if (result != null) {
							if (getMoreData) {
								mListFriend.addAll(result);
								// 更新UI
								mAdapterFriend.notifyDataSetChanged();
								btnLoadingFriend.setVisibility(View.VISIBLE);
								mLoadingFriend.setVisibility(View.GONE);
							} else {
								mListFriend.clear();
								mListFriend.addAll(result);
								if (mAdapterFriend != null) {
									mAdapterFriend.notifyDataSetChanged();
								}
								lsvFriend.onRefreshComplete();
							}
						} else {
							if (getMoreData) {
								mPageIndexFriend--;
								btnLoadingFriend.setVisibility(View.VISIBLE);
								mLoadingFriend.setVisibility(View.GONE);
							}
							lsvFriend.onRefreshComplete();
						}

					}
				}.execute();

			} else {
				SystemUtil.showToast(mContext,
						getString(R.string.internet_not_connect));
				if (!getMoreData) {
					lsvFriend.onRefreshComplete();
				}
			}
			break;
		case 2:
			if (isLoadingDataPlanet) {
				if (!getMoreData) {
					lsvPlanet.onRefreshComplete();
				}
				return;
			}
			if (SystemUtil.isConnectInternet(mContext)) {
				isLoadingDataPlanet = true;
				new AsyncTask<Void, Integer, List<Planet>>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if (getMoreData) {
							btnLoadingPlanet.setVisibility(View.GONE);
							mLoadingPlanet.setVisibility(View.VISIBLE);
							mPageIndexPlanet++;
						} else {
							lsvPlanet.prepareForRefresh();
							mPageIndexPlanet = 1;
						}
					}

					@Override
					protected List<Planet> doInBackground(Void... params) {
						List<Planet> planets = null;
						try {
							// Unlike the two account tabs, the planet result is not written to the
							// local database.
							planets = PlanetService.getMyStarGroupList(mUid,
									mPageIndexPlanet, PAGESIZE,
									YuexinApplication.X, YuexinApplication.Y);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
						return planets;
					}

					@Override
					protected void onPostExecute(List<Planet> result) {
						super.onPostExecute(result);
						isLoadingDataPlanet = false;
						if (result != null) {
							if (getMoreData) {
								mListPlanets.addAll(result);
								mAdapterPlanet.notifyDataSetChanged();
								btnLoadingPlanet.setVisibility(View.VISIBLE);
								mLoadingPlanet.setVisibility(View.GONE);
							} else {
								mListPlanets.clear();
								mListPlanets.addAll(result);
								if (mAdapterPlanet != null) {
									mAdapterPlanet.notifyDataSetChanged();
								}
								lsvPlanet.onRefreshComplete();
							}
						} else {
							if (getMoreData) {
								mPageIndexPlanet--;
								btnLoadingPlanet.setVisibility(View.VISIBLE);
								mLoadingPlanet.setVisibility(View.GONE);
							}
							lsvPlanet.onRefreshComplete();
						}

					}
				}.execute();
			} else {
				SystemUtil.showToast(mContext,
						getString(R.string.internet_not_connect));
				if (!getMoreData) {
					lsvPlanet.onRefreshComplete();
				}
			}
			break;
		case 3:
			if (isLoadingDataMessage) {
				if (!getMoreData) {
					lsvMessage.onRefreshComplete();
				}
				return;
			}
			if (SystemUtil.isConnectInternet(mContext)) {
				isLoadingDataMessage = true;
				new AsyncTask<Void, Integer, List<UserActivity>>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if (getMoreData) {
							btnLoadingMessage.setVisibility(View.GONE);
							mLoadingMessage.setVisibility(View.VISIBLE);
							mPageIndexMessage++;
						} else {
							lsvMessage.prepareForRefresh();
							mPageIndexMessage = 1;
						}
					}

					@Override
					protected List<UserActivity> doInBackground(Void... params) {

						List<UserActivity> userLists = null;
						try {
							// This call takes page index and size before the uid, a different
							// argument order from the other services.
							userLists = UserActivityService.getXingYue(
									mPageIndexMessage, PAGESIZE, mUid,
									YuexinApplication.X, YuexinApplication.Y);
						} catch (IOException e) {
							e.printStackTrace();

						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
						return userLists;
					}

					@Override
					protected void onPostExecute(List<UserActivity> result) {
						super.onPostExecute(result);
						isLoadingDataMessage = false;
						if (result != null) {
							if (getMoreData) {
								mListMessage.addAll(result);
								// 更新UI
								mAdapterMessage.notifyDataSetChanged();
								btnLoadingMessage.setVisibility(View.VISIBLE);
								mLoadingMessage.setVisibility(View.GONE);
							} else {
								mListMessage.clear();
								mListMessage.addAll(result);
								if (mAdapterMessage != null) {
									mAdapterMessage.notifyDataSetChanged();
								}
								lsvMessage.onRefreshComplete();
							}
						} else {
							if (getMoreData) {
								mPageIndexMessage--;
								btnLoadingMessage.setVisibility(View.VISIBLE);
								mLoadingMessage.setVisibility(View.GONE);
							}
							lsvMessage.onRefreshComplete();
						}

					}
				}.execute();

			} else {
				SystemUtil.showToast(mContext,
						getString(R.string.internet_not_connect));
				if (!getMoreData) {
					lsvMessage.onRefreshComplete();
				}
			}
			break;
		}

	}

	/**
	 * 点击列表的监听事件。附近的人点开聊天页面，星友点开用户信息页面，星群点开星群页面，星约点开活动页面
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		// Chooses the target by dataType, not by which list was clicked, so it assumes the clicked
		// list belongs to the selected tab.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (dataType) {
			case 0:// 附近的人
				// List positions are shifted by one: position 1 maps to mListAround index 0, while
				// position 0 and anything past the data, such as the footer at size + 1, do
				// nothing.
				if (position > 0 && position <= mListAround.size()) {
					Intent intent = new Intent();
					intent.setClass(mContext, ChatActivity.class);
					intent.putExtra("user", mListAround.get(position - 1));
					startActivity(intent);
				}
				break;
			case 1:// 星友
				if (position > 0 && position <= mListFriend.size()) {
					Intent intent = new Intent();
					intent.setClass(mContext, UserInfoActivity.class);
					intent.putExtra("userId", mListFriend.get(position - 1).get_uid());
					startActivity(intent);
				}
				break;
			case 2:// 星群
				// No bounds check here; the group id comes from the row view's id, as in the
				// planet list's own handler.
				Intent intent = new Intent();
				intent.putExtra("groupid", view.getId());
				intent.setClass(mContext, StarPlanetsItemMainActivity.class);
				startActivity(intent);
				break;
			case 3:// 星约
				if (position > 0 && position <= mListMessage.size()) {
					UserActivity userActivity = mListMessage.get(position - 1);
					Intent intent1 = new Intent();
					System.out.println("获得的标题是:"+userActivity.getName()+"");
					intent1.putExtra("userActivity", userActivity);
					intent1.setClass(mContext, StarThingsItemMainActivity.class);
					startActivity(intent1);
				}
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items use menu group 0 and order 0, so they appear in the order they are added.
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
			break;
		case MENU_EXIT:
			showDialog(DIALOG_EXIT_ID);
			break;
		}
		// Returns false for every item, including those handled above.
		return false;
	}

	protected void refresh() {
		getOnlineData(false, dataType);
	}

	protected void exit() {
		// Only sends the exit broadcast action; nothing in this class finishes the activity
		// itself.
		Intent intent = new Intent("com.evvitix.yuexin.broadcast.broadcast.exit");
		sendBroadcast(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Not cancelable, so the dialog closes only through confirm, which calls exit, or cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed without calling the superclass, so pressing back doesn't leave
		// this screen by default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示我的约信功能的提示对话框
	 */
	private void showNoticeDialog() {
		// Built once and reused; a touch outside doesn't dismiss it.
		if (mNoticeDialog == null) {
			mNoticeDialog = new NoticeDialog(this, "管理你的好友、群、你发布与参加的活动",
					"我的约信功能");
			mNoticeDialog.setCanceledOnTouchOutside(false);
		}
		mNoticeDialog.show();
	}

	/**
	 * Fling limits in pixels and pixels per second: at least 120 horizontal, at most 250 vertical
	 * (with a stricter 50 in onFling), and a horizontal speed above 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	private int currentView = 0;
	/**
	 * Highest tab index; swipes wrap between 0 and this value.
	 */
	private static int maxTabIndex = 3;

	/**
	 * Every touch passes through the gesture detector before normal dispatch; when the detector
	 * reports the event as handled it is turned into a cancel, so child views drop their own
	 * gesture.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			try {
				// A drift of more than SWIPE_MAX_OFF_PATH vertically rejects the fling as a
				// vertical scroll.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// Rejects flings whose vertical-to-horizontal ratio is above 0.5, e.g. 60 down
				// over 100 across gives 0.6 and is ignored.
				if (Math.abs(e1.getY() - e2.getY())
						/ Math.abs(e1.getX() - e2.getX()) > 0.5) {
					return false;
				}

				// Right-to-left fling: moves to the next tab, wrapping from 3 back to 0; e.g.
				// start x 400, end x 250 is 150 > 120 and counts if horizontal speed is above 200.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
						&& Math.abs(e1.getY() - e2.getY()) < 50) {
					// 向左滑动，切换到下一个标签
					if (currentView == maxTabIndex)
						currentView = 0;
					else
						currentView++;
					// The tab index is set straight away; setCurrentTab below then applies label
					// colours, dataType and data loading.
					tabHost.setCurrentTab(currentView);

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
						&& Math.abs(e1.getY() - e2.getY()) < 50) {
					// 向右滑动，切换到上一个标签
					if (currentView == 0)
						currentView = maxTabIndex;
					else
						currentView--;
					tabHost.setCurrentTab(currentView);
				}

				// Runs after every fling that passes the two checks above, even with no swipe
				// match; then currentView is unchanged and the current tab is just selected again.
				setCurrentTab(currentView);
			} catch (Exception e) {
			}
			// Always false, so the fling is never reported as consumed from here.
			return false;
		}

	}
}
