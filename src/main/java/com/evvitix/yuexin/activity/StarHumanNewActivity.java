/*
 * Shows a paged list of nearby users for the signed-in user, switchable between a pull-to-refresh
 * list and a grid that both draw from the one shared mList. Loading starts only once the user's
 * free-time tip is set: checkFreeTime either opens the wheel dialog to set it, or registers the
 * search broadcast receiver and fetches page one. getOnlineData runs a background query (a nearby
 * search or a lookup by ID), caches results through UserAccountHelper, and on the UI thread either
 * replaces mList or appends a page. Filters come from the search dialog or a search broadcast, and
 * location fixes are written to application statics and preferences, then rebroadcast.
 */
package com.evvitix.yuexin.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.service.YuexinBroadReceiver;
import com.evvitix.yuexin.sqldata.UserAccountHelper;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.NoticeDialog;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.SearchDialog;
import com.evvitix.yuexin.view.StarHumanGridAdapter;
import com.evvitix.yuexin.view.StarhumanAdapter;
import com.evvitix.yuexin.view.wheelview.WheelViewDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 星人类
 */
public class StarHumanNewActivity extends OptionMenuActivity
{
	/**
	 * Number of users asked for per page; mPageIndex counts pages from 1.
	 */
	private static final int PAGESIZE = 12;
	private static final String TAG = "StarHumanNewActivity";
	private TextView mTitle;
	private TextView mDetail;
	private LinearLayout mLoading;
	private RelativeLayout mLoadingLayout;
	private YuexinApplication mYuexinApplication;
	private PullToRefreshListView lsvFriends;
	private GridView grdvFriends;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private Button btnSlide;
	private YuexinApplication mApplication;
	/**
	 * Both adapters are given this same list object and it is never reassigned, so changing its
	 * contents and calling notifyDataSetChanged is enough to update either view.
	 */
	private List<UserAccount> mList = new ArrayList<UserAccount>();
	private StarhumanAdapter mAdapter_friends;
	private StarHumanGridAdapter mAdapterGrid;
	/**
	 * Page to request next; moved up before a load-more and moved back if that load returns null.
	 */
	private int mPageIndex = 1;
	/**
	 * True while the grid is shown; also decides which footer and adapter a load-more updates.
	 */
	private boolean isGridView = false;
	private Button btnLoading;
	private RelativeLayout layoutGridMore;
	private Button btnLoadingGrid;
	private LinearLayout mLoadingGrid;
	/**
	 * 0 means no known user; onResume sends the user to login when it cannot fill this from the
	 * signed-in account. Also passed to the nearby query.
	 */
	private long mUid = 0;
	/**
	 * Set before a fetch task starts and cleared in its onPostExecute; while set, further
	 * getOnlineData calls return early, so only one fetch runs at a time.
	 */
	private boolean isLoadingData = false;
	private WheelViewDialog wViewDialog;
	private YuexinBroadReceiver mBroadReceiver;
	/**
	 * Filled from a search broadcast whose type is not 0; read only by the jingQue path.
	 */
	private long searchID = 0;
	/**
	 * sex -1 and time 0 are passed to the nearby query until the search dialog or a broadcast
	 * replaces them.
	 */
	private int sex = -1;
	private int time = 0;
	private SharedPreferences mSettings;
	private LocationListener mLocationListener = null;
	/**
	 * Cleared by the first fetch in checkFreeTime, after which onResume may refetch stale data.
	 */
	private boolean isFirst = true;
	private UserAccountHelper mHelper;
	private SearchDialog searchDialog;
	private NoticeDialog mNoticeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.human_new);
		// This field is set only when the application is a YuexinApplication; init casts it again
		// into mApplication without that check.
		if (mYuexinApplication == null)
		{
			Application app = getApplication();
			if (app instanceof YuexinApplication)
			{
				mYuexinApplication = (YuexinApplication) app;
			}
		}
		// findViews must run before init, because init attaches listeners and adapters to the
		// views it looks up.
		findViews();
		init();
	}

	private void findViews()
	{
		mContext = getApplicationContext();
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) layout.findViewById(R.id.NavigateTitle);
		mDetail = (TextView) layout.findViewById(R.id.btnEvent);
		lsvFriends = (PullToRefreshListView) findViewById(R.id.lsvFriends);
		grdvFriends = (GridView) findViewById(R.id.grdvFriends);
		mTitle.setText(getString(R.string.txtStarhuman));
		mDetail.setBackgroundResource(R.drawable.starhuman_grid_selector);
		btnSlide = (Button) findViewById(R.id.btntop_back);
		layoutGridMore = (RelativeLayout) findViewById(R.id.layout_grid_more);
		btnLoadingGrid = (Button) layoutGridMore
				.findViewById(R.id.bt_load_more);
		mLoadingGrid = (LinearLayout) layoutGridMore
				.findViewById(R.id.layout_loading);
		btnLoadingGrid.setText(getString(R.string.loading_more));
		// The grid footer's button has the same id, bt_load_more, as the list footer's, so both
		// reach the same case in listener.
		btnLoadingGrid.setOnClickListener(listener);
	}

	private void init()
	{
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.loading));

		mApplication = (YuexinApplication) getApplication();
		// The map manager is created once and kept on the application; it is started here and in
		// onResume and stopped in onPause.
		if (mApplication.mBMapMan == null)
		{
			mApplication.mBMapMan = new BMapManager(getApplication());
			mApplication.mBMapMan.init(mApplication.mStrKey,
					new YuexinApplication.MyGeneralListener());
		}
		mApplication.mBMapMan.start();

		// A usage count of 0 shows the feature introduction dialog.
		if (YuexinApplication.getUsedCount() == 0)
		{
			showNoticeDialog();
		}

		mSettings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Registered in onResume and removed in onPause. For each non-null fix it stores the
		// coordinates as strings in the application statics read by the nearby query, saves them
		// under "longitude" and "latitude", and sends the location broadcast.
		mLocationListener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				if (location != null)
				{
					String longitude = String.valueOf(location.getLongitude());
					String latitude = String.valueOf(location.getLatitude());
					YuexinApplication.X = longitude;
					YuexinApplication.Y = latitude;
					System.out.println("x:" + YuexinApplication.X + "\ny:"
							+ YuexinApplication.Y);
					mSettings.edit().putString("longitude", longitude)
							.putString("latitude", latitude).commit();
					Intent intent = new Intent(
							"com.evvitix.yuexin.broadcast.location");
					sendBroadcast(intent);
				}
			}
		};

		mDetail.setOnClickListener(listener);
		btnSlide.setOnClickListener(listener);
		mTitle.setOnClickListener(listener);

		mAdapter_friends = new StarhumanAdapter(this, mList, lsvFriends, false);

		lsvFriends.setOnItemClickListener(itemClickListener);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingLayout = (RelativeLayout) inflater.inflate(
				R.layout.load_more, null);
		btnLoading = (Button) mLoadingLayout.findViewById(R.id.bt_load_more);
		mLoading = (LinearLayout) mLoadingLayout
				.findViewById(R.id.layout_loading);
		btnLoading.setText(getString(R.string.loading_more));
		btnLoading.setOnClickListener(listener);
		// The footer is added before setAdapter, which older ListView versions require.
		lsvFriends.addFooterView(mLoadingLayout);

		if (mAdapter_friends != null)
		{
			lsvFriends.setAdapter(mAdapter_friends);
		}

		lsvFriends.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A pull reloads page one with the current filters and no progress dialog.
				getOnlineData(false, false,false);
			}
		});
		mHelper = new UserAccountHelper(mContext);
		searchDialog = new SearchDialog(this, myInterface);
		SystemUtil.dialogAlignTop(searchDialog, mContext);
		searchDialog.setCanceledOnTouchOutside(true);

		// the first load starts here, before onResume reads mUid: without it I may be listed myself
		if (YuexinApplication.userAccount != null)
		{
			mUid = YuexinApplication.userAccount.get_uid();
		}
		checkFreeTime();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Location updates restart each time the screen becomes visible.
		mApplication.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		mApplication.mBMapMan.start();
		// If no user id is known yet, it is taken from the signed-in account; a missing account or
		// a uid of 0 sends the user to login and skips the refresh below.
		if (mUid <= 0)
		{
			if (YuexinApplication.userAccount == null)
			{
				SystemUtil.login(this);
				return;
			}
			else
			{
				mUid = YuexinApplication.userAccount.get_uid();
				if (mUid == 0)
				{
					SystemUtil.login(this);
					return;
				}
			}
		}

		// The first fetch already came from checkFreeTime; later resumes refetch only when
		// shouldRefresh judges the list's last refresh time stale.
		if (isFirst == false)
		{
			if (SystemUtil
					.shouldRefresh(lsvFriends.getLastRefreshTime()))
			{
				getOnlineData(false, false,false);
			}
		}
	}

	@Override
	protected void onPause()
	{
		// Updates are removed before the manager stops, the reverse of the order in onResume.
		mApplication.mBMapMan.getLocationManager().removeUpdates(
				mLocationListener);
		mApplication.mBMapMan.stop();
		super.onPause();
	}

	private void checkFreeTime()
	{
		// A null account, a null or empty tip, or the not-set text all count as no free time.
		if (YuexinApplication.userAccount == null
				|| YuexinApplication.userAccount.getFreeTimeTip() == null
				|| YuexinApplication.userAccount.getFreeTimeTip().equals("")
				|| YuexinApplication.userAccount.getFreeTimeTip().equals(
						"未设置"))
		{
			// With no free time the picker opens and the list view is forced visible with the grid
			// hidden; nothing is fetched until the picker's callback runs.
			showDateTimePicker();
			grdvFriends.setVisibility(View.GONE);
			lsvFriends.setVisibility(View.VISIBLE);
			layoutGridMore.setVisibility(View.GONE);
		}
		else
		{
			// bindBroadReceiver registers at most once, so repeated calls here are harmless.
			bindBroadReceiver();
			if (isFirst)
			{
				isFirst = false;
				// Only the first pass fetches; later refresh() calls with free time set only make
				// sure the receiver is bound.
				getOnlineData(false, false,false);
			}
		}
	}

	private void bindBroadReceiver()
	{
		if (mBroadReceiver == null)
		{
			mBroadReceiver = new YuexinBroadReceiver(new MyInterface());
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.evvitix.yuexin.broadcast.search");
			registerReceiver(mBroadReceiver, filter);
		}
	}

	@Override
	protected void refresh()
	{
		// Re-runs the free-time check, which may open the picker or bind the receiver.
		checkFreeTime();
	}

	/**
	 * getMoreData appends the next page instead of reloading page one; jingQue looks up searchID
	 * instead of searching nearby; showLoading shows the blocking progress dialog.
	 */
	private void getOnlineData(final boolean getMoreData, final boolean jingQue,final boolean showLoading)
	{
		// While a fetch runs, a list-mode pull is closed at once so its header does not keep
		// spinning, and the call is dropped.
		if (isLoadingData)
		{
			if (!getMoreData&&!isGridView)
			{
				lsvFriends.onRefreshComplete();
			}
			return;
		}
		// When offline, a toast is shown, and a reload closes the pull-to-refresh header.
		if (SystemUtil.isConnectInternet(mContext))
		{
			isLoadingData = true;
			new AsyncTask<Void, Integer, List<UserAccount>>()
			{
				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
					if (!getMoreData&&!isGridView)
					{
						lsvFriends.prepareForRefresh();
					}
					if (getMoreData)
					{
						if (!isGridView)
						{
							btnLoading.setVisibility(View.GONE);
							mLoading.setVisibility(View.VISIBLE);
						}
						else
						{
							btnLoadingGrid.setVisibility(View.GONE);
							mLoadingGrid.setVisibility(View.VISIBLE);
						}

						// The page changes on the UI thread before doInBackground reads it: the
						// first load-more after a reload asks for page 2.
						mPageIndex++;
					}
					else
					{
						mPageIndex = 1;
					}
					if(showLoading){
						mProgressDialog.show();
					}

				}

				@Override
				protected List<UserAccount> doInBackground(Void... params)
				{

					// On an IO or parse error both the nearby query and the jingQue path return
					// null, since the jingQue list is created only after the lookup.
					List<UserAccount> userLists = null;
					try
					{
						if(!jingQue){
							// The nearby query uses the current page, PAGESIZE, sex, time, the
							// stored coordinates and mUid.
							userLists = UserAccountService
									.getUserAccountByAround(mPageIndex, PAGESIZE,
											sex, 0, 0, time, "",
											YuexinApplication.X, YuexinApplication.Y,
											"", mUid);
							if(userLists!=null&&userLists.size()>0){
								mHelper.insert(userLists,0);
							}
						}else{
							// The lookup always yields a list of zero or one user; an empty list
							// still replaces mList on a reload.
							UserAccount user = UserAccountService.getUserByID(searchID);
							userLists = new ArrayList<UserAccount>();
							if(user!=null){
								userLists.add(user);
								mHelper.updateUserAccount(user);
							}
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (XmlPullParserException e)
					{
						e.printStackTrace();
					}
					return userLists;
				}

				@Override
				protected void onPostExecute(List<UserAccount> result)
				{
					super.onPostExecute(result);
					// The flag is cleared before anything else, so a failed fetch does not block
					// later ones.
					isLoadingData = false;
					if (result != null)
					{
						// A page is appended: page 3 adds up to 12 users after the 24 already
						// shown. The grid branch can use mAdapterGrid because isGridView only
						// becomes true after listener has created it.
						if (getMoreData)
						{
							mList.addAll(result);
							if (!isGridView)
							{
								mAdapter_friends.notifyDataSetChanged();
								btnLoading.setVisibility(View.VISIBLE);
								mLoading.setVisibility(View.GONE);
								lsvFriends.setVisibility(View.VISIBLE);
								grdvFriends.setVisibility(View.GONE);
							}
							else
							{
								mAdapterGrid.notifyDataSetChanged();
								btnLoadingGrid.setVisibility(View.VISIBLE);
								mLoadingGrid.setVisibility(View.GONE);
								grdvFriends.setVisibility(View.VISIBLE);
								lsvFriends.setVisibility(View.GONE);
							}
						}
						else
						{
							// A reload replaces the list contents; the grid adapter is notified
							// only if it has been created.
							mList.clear();
							mList.addAll(result);
							mAdapter_friends.notifyDataSetChanged();
							if (mAdapterGrid != null)
							{
								mAdapterGrid.notifyDataSetChanged();
							}
							lsvFriends.onRefreshComplete();
						}
					}
					else
					{
						// A failed load-more rolls the page back, so if page 3 fails the index
						// returns to 2 and the next tap asks for page 3 again.
						if (getMoreData)
						{
							mPageIndex--;
							if (!isGridView)
							{
								btnLoading.setVisibility(View.VISIBLE);
								mLoading.setVisibility(View.GONE);
							}
							else
							{
								btnLoadingGrid.setVisibility(View.VISIBLE);
								mLoadingGrid.setVisibility(View.GONE);
							}
						}
						lsvFriends.onRefreshComplete();
					}
					// The progress dialog is dismissed whatever the outcome.
					if (mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}
				}
			}.execute();

		}
		else
		{
			SystemUtil.showToast(mContext,
					getString(R.string.internet_not_connect));
			if (!getMoreData)
			{
				lsvFriends.onRefreshComplete();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is reported as unhandled and not passed to the superclass; every other key
		// goes to OptionMenuActivity.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
	}

	private void showDateTimePicker()
	{
		// The picker is built once and reused on later calls.
		if (wViewDialog == null)
		{
			WheelViewDialog.WheelViewInterface wheelViewInterface = new WheelViewDialog.WheelViewInterface()
			{
				@Override
				public void setFreenTime(final String time)
				{
					// A non-empty time is saved on the server first; an empty one skips saving and
					// starts loading directly.
					if (!time.equals(""))
					{
						new AsyncTask<Void, Integer, Boolean>()
						{
							@Override
							protected Boolean doInBackground(Void... params)
							{
								boolean result = false;
								try
								{
									result = UserAccountService.updateFreeTime(
											mUid, time);
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								catch (XmlPullParserException e)
								{
									e.printStackTrace();
								}
								return result;
							}

							@Override
							protected void onPostExecute(Boolean result)
							{
								super.onPostExecute(result);
								// Success updates the in-memory tip so that later checkFreeTime
								// calls treat free time as set, then binds the receiver and loads
								// page one; failure only shows a toast, and nothing loads.
								if (result)
								{
									YuexinApplication.userAccount
											.setFreeTimeTip(time);
									SystemUtil.showToast(mContext, "修改成功！");
									bindBroadReceiver();
									getOnlineData(false, false,false);
								}
								else
								{
									SystemUtil.showToast(mContext, "修改失败！");
								}
							}
						}.execute();
					}
					else
					{
						bindBroadReceiver();
						getOnlineData(false, false,false);
					}
				}
			};
			wViewDialog = new WheelViewDialog(this, wheelViewInterface);
			wViewDialog.setCanceledOnTouchOutside(true);
		}
		wViewDialog.show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregistered only if checkFreeTime or the picker callback registered it.
		if (mBroadReceiver != null)
		{
			unregisterReceiver(mBroadReceiver);
		}
	}

	private void showNoticeDialog()
	{
		if (mNoticeDialog == null)
		{
			String tip = "1.设置你的自由时间 ,晒出你的空档期<br/>"
					+ "2.搜索好友,寻找和你同空档的好友<br/>"
					+ "3.发起聊天，距离，从此不能阻隔彼此";
			String title = "星人类功能介绍";
			mNoticeDialog = new NoticeDialog(this, tip, title);
			mNoticeDialog.setCanceledOnTouchOutside(false);
		}
		mNoticeDialog.show();
	}

	/**
	 * Handles the search broadcast: type 0 with both sex and time sets the filters and reloads
	 * nearby users, and any other type with a non-blank uid looks that user up by ID. Both paths
	 * show the progress dialog.
	 */
	private class MyInterface implements YuexinBroadReceiver.YuexinReceiverInterface
	{
		@Override
		public void refresh(Intent intent)
		{
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!");
			if (intent != null)
			{
				String action = intent.getAction();
				if (action.equals("com.evvitix.yuexin.broadcast.search"))
				{
					Bundle myBundle = intent.getExtras();
					if (myBundle != null)
					{
						if (myBundle.containsKey("type"))
						{
							int type = myBundle.getInt("type");
							if (type == 0)
							{
								if (myBundle.containsKey("sex")
										&& myBundle.containsKey("time"))
								{
									sex = myBundle.getInt("sex");
									time = myBundle.getInt("time");
									getOnlineData(false, false,true);
								}
							}
							else
							{
								if (myBundle.containsKey("uid")&&!myBundle.getString("uid").trim().equals(""))
								{
									searchID = Long.parseLong(myBundle
											.getString("uid").trim());
									getOnlineData(false, true,true);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 进入详细信息界面
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
								long id)
		{
			// position 0 is the pull-to-refresh header
			if (position > 0 && position <= mList.size())
			{
				Intent intent = new Intent();
				intent.setClass(mContext, UserInfoActivity.class);
				// The header offset is removed, so row 1 opens mList entry 0.
				intent.putExtra("userId", mList.get(position - 1).get_uid());
				startActivity(intent);
			}
		}
	};
	/**
	 * grid item 点击事件
	 */
	AdapterView.OnItemClickListener itemGridClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
		{
			// The grid has no header, so positions map to mList directly.
			if (position >= 0 && position < mList.size())
			{
				Intent intent = new Intent();
				intent.setClass(mContext, UserInfoActivity.class);
				intent.putExtra("userId", mList.get(position).get_uid());
				startActivity(intent);
			}
		}

	};

	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// The title bar's back button reopens the free-time picker.
				case R.id.btntop_back:
					showDateTimePicker();
					break;
				case R.id.NavigateTitle:
				{
					if (searchDialog.isShowing())
					{
						searchDialog.dismiss();
					}
					else
					{
						searchDialog.show();
						// The values are set after show, so the dialog displays the current
						// filters.
						searchDialog.setValues(sex, time);
					}
					break;
				}
				case R.id.btnEvent:
				{
					if (isGridView)
					{
						mDetail.setBackgroundResource(R.drawable.starhuman_grid_selector);
						grdvFriends.setVisibility(View.GONE);
						layoutGridMore.setVisibility(View.GONE);
						lsvFriends.setVisibility(View.VISIBLE);
					}
					else
					{
						mDetail.setBackgroundResource(R.drawable.starhuman_list_selector);
						// The grid adapter is created on the first switch to the grid and shares
						// mList with the list adapter.
						if (mAdapterGrid == null)
						{
							mAdapterGrid = new StarHumanGridAdapter(
									StarHumanNewActivity.this, mList, grdvFriends);
							grdvFriends.setAdapter(mAdapterGrid);
							grdvFriends.setOnItemClickListener(itemGridClickListener);
						}
						mAdapterGrid.notifyDataSetChanged();
						grdvFriends.setVisibility(View.VISIBLE);
						layoutGridMore.setVisibility(View.VISIBLE);
						lsvFriends.setVisibility(View.GONE);
					}
					// The flag is flipped only after the views are swapped, since the branch above
					// reads its old value.
					isGridView = isGridView?false:true;
					break;
				}
				case R.id.bt_load_more:
					// Reached from both the list footer and the grid footer.
					getOnlineData(true, false,false);
					break;

				default:
					break;
			}
		}
	};

	SearchDialog.SearchDialogInterface myInterface = new SearchDialog.SearchDialogInterface()
	{

		@Override
		public void setData(int pSex, int pTime)
		{
			// Closes the dialog, stores the chosen filters and reloads page one with the progress
			// dialog shown.
			searchDialog.dismiss();
			sex = pSex;
			time = pTime;
			getOnlineData(false, false,true);
		}
	};
}
