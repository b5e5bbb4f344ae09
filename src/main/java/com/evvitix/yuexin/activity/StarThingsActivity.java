/*
 * Shows a pull-to-refresh list of user activities with an auto-scrolling gallery of hot activities
 * in its header and a load-more button in its footer. GetDataTask and GetMoreDataTask run loadData
 * on a background thread. loadData reads one-shot flags set on the UI thread (isRefresh, isEarch,
 * isCommonType, isDataNext), then fetches from UserActivityService, or from StarThingsHelper
 * storage when offline. It stages the results in pageRows and hotRows, which onPostExecute hands
 * to showData before notifying both adapters. Location fixes from the shared map manager feed the
 * coordinates used by each fetch, and a broadcast receiver starts search loads.
 */
package com.evvitix.yuexin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserActivityService;
import com.evvitix.yuexin.service.YuexinBroadReceiver;
import com.evvitix.yuexin.sqldata.StarThingsHelper;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.GalleryAdapter;
import com.evvitix.yuexin.view.NoticeDialog;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.StarThingsAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class StarThingsActivity extends OptionMenuActivity implements View.OnClickListener{
	
	private static final String TAG = StarThingsActivity.class.getSimpleName();
	/**
	 * A fetch that returns fewer rows than this marks the last page through endData.
	 */
	private static final int PAGESIZE = 20;
	private List<UserActivity> listStarThings = new ArrayList<UserActivity>();
	private RelativeLayout headerlinearLayout;
	private PullToRefreshListView lstStarThings;
	private Gallery mGallery;
	private TextView NavigateTitle;
	private Button btnEvent,btnSlide;
	/**
	 * One-based page number sent to the service. GetDataTask resets it to 1 and GetMoreDataTask
	 * increments it; a failed load-more rolls it back.
	 */
	private int starThingsIndex = 1;
	/**
	 * Passed unchanged as the third argument of every getActivity call.
	 */
	private int starState = 2;
	private StarThingsHelper starThingsHelper;
	private StarThingsAdapter starThingsAdapter;
	private Button btnLoading ;
	private RelativeLayout mLoadingLayout;
	private LinearLayout mLoading ;
	private Context mContext;
	private NoticeDialog mNoticeDialog;
	private ProgressDialog mProgressDialog;
	private GalleryAdapter mAdapter;
	private List<UserActivity> mActivities = new ArrayList<UserActivity>();
	/**
	 * Built on the main thread, so the gallery is only moved there; the timer thread only posts
	 * the next position, and negative positions are ignored.
	 */
	private final Handler myHandler = new Handler() {   
		 @Override  
		 public void handleMessage(Message msg) {   
			 super.handleMessage(msg);   
			 if (msg.what >= 0) {
				mGallery.setSelection(msg.what);
			}

		}   
	};
	private Timer autoGalleryTimer = new Timer();
	private boolean endData = false;
	private YuexinBroadReceiver mBroadReceiver;
	/**
	 * Gallery item count, read by the timer thread to wrap the auto-scroll and by both tasks to
	 * show or hide the gallery.
	 */
	private int count = 0;
	private boolean isCommonType = false;
	private SharedPreferences mSettings;
	private LocationListener mLocationListener = null;
	private YuexinApplication mApplication;
	/**
	 * Set from a search broadcast by splitting "searchKey" on ':'.
	 */
	String[] starthingId = null;
	int returnType = 0;
	boolean isEarch = false;
	private boolean isRefresh = false;
	boolean isRefreshGetData  = false;
	 private final String USERALL = "USERALL";
	 private final String USERPHOTO = "USERPHOTO";
	 List<UserActivity> activities = null;
	 /**
	  * Staging lists written by loadData off the UI thread and consumed by showData on it; null
	  * means nothing new to show.
	  */
	 private List<UserActivity> pageRows, hotRows;
	 private boolean replaceRows;
	 /**
	  * One-shot flags read by loadData and reset in its finally block.
	  */
	 boolean isSaveDataBase = true;
	 boolean isDataNext = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starthing);
		// Screen size is cached in the application only when it has not been stored yet.
		if (YuexinApplication.getScreenHeight() == 0 || YuexinApplication.getScreenWidth() == 0) {
			Display display = getWindowManager().getDefaultDisplay();
			YuexinApplication.setScreenHeight(display.getHeight());
			YuexinApplication.setScreenWidth(display.getWidth());
		}
		mApplication = (YuexinApplication)this.getApplication();
		// One map manager is kept on the application and shared; it is created and initialised
		// only once, then started here and again in onResume.
		if (mApplication.mBMapMan == null) {
			 mApplication.mBMapMan= new BMapManager(getApplication());
			 mApplication.mBMapMan.init(mApplication.mStrKey,new YuexinApplication.MyGeneralListener());
		}
		mApplication.mBMapMan.start();
		findViews();
		init();
	}
	
	@Override
	protected void onResume() {
		// Location updates are requested here and removed in onPause. The listener is built in
		// init during onCreate, so it is set by this point.
		mApplication.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener); 
		mApplication.mBMapMan.start();
		// A background reload runs on resume only when SystemUtil.shouldRefresh judges the last
		// refresh time stale.
		if (SystemUtil.shouldRefresh(lstStarThings.getLastRefreshTime())) {
			new GetDataTask(false).execute();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mApplication.mBMapMan.getLocationManager().removeUpdates(mLocationListener); 
		mApplication.mBMapMan.stop();
		super.onPause();
	}
	
	void findViews(){
		NavigateTitle = (TextView)findViewById(R.id.NavigateTitle);
		btnEvent = (Button)findViewById(R.id.btnEvent);
		btnSlide = (Button) findViewById(R.id.btntop_back);
		btnSlide.setOnClickListener(this);
		lstStarThings = (PullToRefreshListView)findViewById(R.id.layout_thing);
		btnEvent.setOnClickListener(this);
		NavigateTitle.setText(getString(R.string.info_starthing));
	}
	
	void init(){
		mContext = getApplicationContext();
		mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// The feature notice appears only while the application's used count is 0.
		if (YuexinApplication.getUsedCount() == 0) {
			showNoticeDialog();
		}
		mLocationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				// Each fix is stored as strings in the static X/Y read by loadData, persisted in
				// preferences, and broadcast. This activity's receiver also hears that broadcast
				// but takes no action on it.
				if (location != null) {
					String lon = String.valueOf(location.getLongitude());
					String lat = String.valueOf(location.getLatitude());
					YuexinApplication.X = lon;
					YuexinApplication.Y = lat;
					System.out.println("x:"+YuexinApplication.X+"\ny:"+YuexinApplication.Y);
					mSettings.edit().putString("longitude", lon)
					.putString("latitude", lat).commit();
					Intent intent = new Intent("com.evvitix.yuexin.broadcast.location");
					StarThingsActivity.this.sendBroadcast(intent);
				}
			}
		};
		mBroadReceiver = new YuexinBroadReceiver(new MyInterface());
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evvitix.yuexin.broadcast.location");
		filter.addAction("com.evvitix.yuexin.broadcast.search.starthing");
		registerReceiver(mBroadReceiver, filter);
		headerlinearLayout = (RelativeLayout)RelativeLayout.inflate(mContext, R.layout.start_gallery,null);
		mGallery = (Gallery)headerlinearLayout.findViewById(R.id.gallery);
		mAdapter = new GalleryAdapter(this, mGallery, mActivities);
		mGallery.setAdapter(mAdapter);
		// The gallery stays hidden while the adapter reports no items.
		count = mAdapter.getCount();
		if (count == 0) {
			mGallery.setVisibility(View.GONE);
		}else {
			mGallery.setVisibility(View.VISIBLE);
		}
		// Every 5 s after a 5 s delay, the timer advances the selection and wraps to 0. With count
		// 3, positions go 0, 1, 2, 0.
		autoGalleryTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				int gallerypisition = mGallery.getSelectedItemPosition();   
				if(gallerypisition < count - 1){  
				    gallerypisition++;   
				} else {   
					gallerypisition = 0;   
				}   
				Message msg = new Message();   
				msg.what = gallerypisition;   
				myHandler.sendMessage(msg);   
			}
		}, 5000,5000);

		// Storage keeps two row sets, keyed USERALL for list rows and USERPHOTO for gallery rows.
		starThingsHelper = new StarThingsHelper(this);
		starThingsAdapter = new StarThingsAdapter(this, listStarThings,lstStarThings);
		lstStarThings.addHeaderView(headerlinearLayout);
		lstStarThings.setAdapter(starThingsAdapter);
		lstStarThings.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		lstStarThings.setOnItemClickListener(new LstItemListener());
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.loading));
		//设置加载更多的Layout
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mLoadingLayout = (RelativeLayout)mInflater.inflate(R.layout.load_more, null);
		btnLoading = (Button) mLoadingLayout.findViewById(R.id.bt_load_more);
		mLoading = (LinearLayout) mLoadingLayout.findViewById(R.id.layout_loading);
		btnLoading.setText(getString(R.string.loading_more));
		btnLoading.setOnClickListener(this);
		lstStarThings.addFooterView(mLoadingLayout);
		// Marks the first load; loadData clears the flag in its finally block.
		isCommonType = true;
		// Load-more stays disabled until the first GetDataTask reaches onPostExecute.
		btnLoading.setClickable(false);
		new GetDataTask(false).execute();
	}
	private void refreshData() {
		
		// Offline, a pull-to-refresh loads nothing; it only re-notifies the adapters and closes
		// the refresh header.
		if (SystemUtil.isConnectInternet(mContext)) {
			isRefresh = true;
			isRefreshGetData = true;
			new GetDataTask(false).execute();
		}else {
			
			mAdapter.notifyDataSetChanged();
			starThingsAdapter.notifyDataSetChanged();
			lstStarThings.onRefreshComplete();
		}
	}
	
	@Override
	protected void refresh() {
		refreshData();
	}
	
	/**
	 * 数据加载
	 */
	private void loadData() {
		long pid = 0;
		long cid = 0;
		int typeid = 0;
		// Example: searchKey "3:7" gives pid 3, cid 7 and typeid 0, while "3:7:2" also sets typeid
		// 2.
		if (starthingId != null) {
			pid = Long.valueOf(starthingId[0]) ;
			cid = Long.valueOf(starthingId[1]) ;
			if (starthingId.length > 2) {
				typeid = Integer.valueOf(starthingId[2]) ;
			}

		}
		// Offline, a search shows an empty list; otherwise the stored rows are shown. This return
		// happens before the try, so the flags stay set for the next load.
		if (!SystemUtil.isConnectInternet(this)) {
			replaceRows = true;
			if (isEarch) {
				pageRows = new ArrayList<UserActivity>();
			}else {
				pageRows = starThingsHelper.getAll(USERALL);
				activities =  starThingsHelper.getAll(USERPHOTO);
				hotRows = activities;
			}
			return;
		}
		try {
			List<UserActivity> list = new ArrayList<UserActivity>();
			// A pull-to-refresh of the first page drops the stored list rows.
			if (isRefresh && !isDataNext) {
				list.clear();
				starThingsHelper.deleteAll(USERALL);
			}
			if (isCommonType) {
				list.clear();
				list = starThingsHelper.getAll(USERALL);
				activities =  starThingsHelper.getAll(USERPHOTO);
			}
			if (isEarch) {
				 isSaveDataBase = false;
				 list.clear();
			}
			if (isDataNext) {
				list.clear();
			}
			// The network result replaces whatever list was built above, using the current
			// coordinates, page and search ids.
			list = UserActivityService.getActivity(YuexinApplication.X, YuexinApplication.Y, starState,starThingsIndex, PAGESIZE,pid, cid,typeid);
			// Example: 12 rows against a page size of 20 sets endData, so the footer reads last
			// page.
			if (list.size() < PAGESIZE) {
				endData = true;
			}
			// Searches are never stored. A first page replaces the stored rows, while later pages
			// are appended to them.
			if (isSaveDataBase) {
				if (!isDataNext) {
					starThingsHelper.deleteAll(USERALL);
				}
				starThingsHelper.insert(list,USERALL);
			}
			// Refresh, first load and search replace the shown rows; paging through load-more
			// appends to them. The shown lists change on the UI thread (showData).
			replaceRows = !isDataNext;
			pageRows = list;
			// The five hot activities for the city fill the gallery. They are stored only when the
			// list is non-empty and the load is not a search.
			activities = UserActivityService.getHotActivityListByCity(YuexinApplication.city, 5);
			if (activities!=null && activities.size() > 0 && isSaveDataBase) {
				starThingsHelper.deleteAll(USERPHOTO);
				starThingsHelper.insert(activities,USERPHOTO);
			}
			hotRows = activities;
		} catch (IOException e) {
			e.printStackTrace();
			if (isDataNext) {
				starThingsIndex--;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			if (isDataNext) {
				starThingsIndex--;
			}
		}finally{
			isRefresh = false;
			isEarch = false;
			isSaveDataBase = true;
			isDataNext = false;
			isCommonType = false;
		}
	}
	
	/** Puts the rows loadData fetched into the shown lists, before the adapters are told. */
	private void showData() {
		// A first page, refresh or search clears the shown rows before adding, while load-more
		// appends. Nulling the staging list stops a later call from adding the same rows twice.
		if (pageRows != null) {
			if (replaceRows) {
				listStarThings.clear();
			}
			listStarThings.addAll(pageRows);
			pageRows = null;
		}
		if (hotRows != null) {
			mActivities.clear();
			mActivities.addAll(hotRows);
			// Updates the count the timer uses, so the auto-scroll wraps at the new gallery size.
			count = mActivities.size();
			hotRows = null;
		}
	}
	
	class LstItemListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Subtracts 2 for the rows the list places ahead of the first item; the bounds check
			// skips those rows and the footer.
			int location = position-2;
			if (location >= 0 && location < listStarThings.size()) {
				UserActivity userActivity = listStarThings.get(location);
				Intent intent = new Intent();
				System.out.println("获得的标题是:"+userActivity.getName());
				intent.putExtra("userActivity", userActivity);
				// Only the first item opened after a pull-to-refresh receives true, because the
				// flag is cleared once it is sent.
				intent.putExtra("isRefreshGetData", isRefreshGetData);
				intent.setClass(StarThingsActivity.this, StarThingsItemMainActivity.class);
				startActivity(intent);
				isRefreshGetData = false;
			}

		}
		
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, Boolean>{
		private boolean showLoading = false;
		public GetDataTask(boolean showLoading) {
			this.showLoading = showLoading;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showLoading) {
				mProgressDialog.show();
			}
			lstStarThings.prepareForRefresh();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Every full load starts again from page 1 with the end-of-data marker cleared.
			starThingsIndex = 1;
			endData = false;
			loadData();
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			showData();
			if (count > 0) {
				mGallery.setVisibility(View.VISIBLE);
			}else {
				mGallery.setVisibility(View.GONE);
			}
			// Footer text shows no matches when the list is empty, the last-page text when endData
			// is set, and otherwise the load-more prompt.
			if (starThingsAdapter.getCount()==0) {
				btnLoading.setText(getString(R.string.no_match_data));
			}else {
				if (!endData) {
					btnLoading.setText(getString(R.string.loading_more));
				}else {
					btnLoading.setText(getString(R.string.last_page));
				}
			}
			mAdapter.notifyDataSetChanged();
			starThingsAdapter.notifyDataSetChanged();
			lstStarThings.onRefreshComplete();
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Enables load-more only after the first full load has finished.
			btnLoading.setClickable(true);
			super.onPostExecute(result);
		}
		
		
	}
	
	private class GetMoreDataTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// While a page loads, the button is swapped for the spinner; onPostExecute swaps them
			// back.
			btnLoading.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The page number is advanced before fetching and rolled back in loadData if the fetch
			// fails.
			starThingsIndex ++;
			loadData();
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			showData();
			if (count > 0) {
				mGallery.setVisibility(View.VISIBLE);
			}else {
				mGallery.setVisibility(View.GONE);
			}
			if (starThingsAdapter.getCount()==0) {
				btnLoading.setText(getString(R.string.no_match_data));
			}else {
				if (!endData) {
					btnLoading.setText(getString(R.string.loading_more));
				}else {
					btnLoading.setText(getString(R.string.last_page));
				}
			}
			mAdapter.notifyDataSetChanged();
			// 页面还原
			btnLoading.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			starThingsAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btntop_back:
			Intent intent = new Intent("com.evvitix.yuexin.broadcast.search");
			sendBroadcast(intent);
			break;
		case R.id.btnEvent:
			Intent prompt = new Intent() ;
			prompt.setClass(mContext, StarThingsQuickCreateActivity.class);
			startActivity(prompt);
			break;
		case R.id.bt_load_more:
			// Once endData is set, a tap only shows a toast. Otherwise isDataNext tells loadData
			// to append the next page.
			if (endData) {
				Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
			}else {
				isDataNext = true;
				new GetMoreDataTask().execute();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the default Back handling in Activity.onKeyDown
		// is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override   
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//提交成功，刷新活动
		if(-1 == resultCode) {   
			Bundle b = data.getExtras();
			if (b != null) {
				starThingsIndex = 1;
				new GetDataTask(false).execute();
			}
            
		}
		super.onActivityResult(requestCode, resultCode, data);
	}   
	
	private void showNoticeDialog() {
		if (mNoticeDialog == null) {
			mNoticeDialog = new NoticeDialog(this,
					"1.发布活动<br/>2.参加活动<br/>哪里有聚会、活动、派对，一切了如指掌。高富帅、白富美都在哪里集结，呼朋唤友前去围观", "星事功能介绍");
			mNoticeDialog.setCanceledOnTouchOutside(false);
		}
        mNoticeDialog.show();
	}
	
	private class MyInterface implements YuexinBroadReceiver.YuexinReceiverInterface {

		@Override
		public void refresh(Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// The location action is received but causes no reload.
				if (action.equals("com.evvitix.yuexin.broadcast.location")) {

				} else if (action.equals("com.evvitix.yuexin.broadcast.search.starthing")) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						if (bundle.containsKey("searchKey")) {
							String commitVlues = bundle.getString("searchKey");
							// The parsed ids go to the next loadData, and isEarch makes that load
							// skip storage. The progress dialog is shown for searches.
							starthingId = commitVlues.split(":");
							returnType = 1;
							isEarch = true;
							new GetDataTask(true).execute();
						}
					}
				}
			}

		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops it posting gallery positions after the activity is gone; the
		// receiver registered in init is removed here.
		autoGalleryTimer.cancel();
		if (mBroadReceiver != null) {
			unregisterReceiver(mBroadReceiver);
		}
		if (mNoticeDialog != null) {
			mNoticeDialog.dismiss();
		}
	}
	
}
