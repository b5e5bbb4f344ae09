/*
 * Lets the user pick a location on a map and save it as the pass point. init starts the map
 * manager held on the application (creating it on first use), centres the map on the last saved
 * coordinates or a built-in default, and draws a marker at mPoint. The search button runs a nearby
 * search around mPoint, and MYSearchListener redraws the overlays and recentres the map when
 * results arrive. Submitting turns mPoint into degree strings, stores them on the application and
 * in the default shared preferences, and closes the screen; init reads those same keys the next
 * time.
 */
package com.evvitix.yuexin.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.PoiOverlay;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.MyItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

public class PassActivity extends MapActivity{
	private static final String TAG = "PassActivity";
	
	 private MapView  mMapView;
	 private TextView mTitle, mBack, mDetail;
	 private MKSearch mSearch;
	 private MapController mController;
	 
	 private Button btSearch;
	 private EditText edtSearch;
	 
	 private GeoPoint mPoint;
	 private Drawable mDrawable;
	 
	 private Context mContext;
	 private YuexinApplication mApplication;
	 
	 private SharedPreferences mSetting;
	 /**
	  * Default centre in microdegrees (degrees times 1,000,000), the unit GeoPoint takes; 23129163
	  * is 23.129163 degrees.
	  */
	 private int defaultLat = 23129163;
	 private int defaultLng = 113264435;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pass);

		findViews();
		init();
	}
	// 绑定XML文件控件
	private void findViews() {
		RelativeLayout mReTop = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) mReTop.findViewById(R.id.NavigateTitle);
		mBack = (TextView) mReTop.findViewById(R.id.btntop_back);
		mDetail = (TextView) mReTop.findViewById(R.id.btnEvent);
		mMapView = (MapView) findViewById(R.id.mMapView);
		
		btSearch = (Button) findViewById(R.id.btSearch);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
	}
	
	private void init() {
		mContext = getApplicationContext();
		mApplication = (YuexinApplication) this.getApplication();
		// The manager lives on the application, so it is created and initialised only once and
		// reused; start is called on every creation.
		if (mApplication.mBMapMan == null) {
			mApplication.mBMapMan = new BMapManager(getApplication());
			mApplication.mBMapMan.init(mApplication.mStrKey,
					new YuexinApplication.MyGeneralListener());
		}
		mApplication.mBMapMan.start();

		// Binds this map activity to the manager that was just started.
		super.initMapActivity(mApplication.mBMapMan);
		mTitle.setText(getString(R.string.pass));
		
		//监听器
		mBack.setOnClickListener(listener);		
		mDetail.setOnClickListener(listener);
		mDetail.setText(getString(R.string.submit));
		btSearch.setOnClickListener(listener);
		
		// 设置初始中心点
		mController = mMapView.getController();
		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);
		//获取sharePerference 里面存储的坐标信息
		try {
		// Saved as degree strings, like every location screen does; both must be set to
		// replace the default.
		String x = mSetting.getString("latitude", "");
		String y = mSetting.getString("longitude", "");
		if (!x.equals("") && !y.equals("")) {
			// Example: the string "23.129163" becomes 23129163; the int cast drops any digits past
			// the sixth decimal place. A string that fails to parse falls through to the empty
			// catch.
			defaultLat = (int) (Double.parseDouble(x) * 1000000);
			defaultLng = (int) (Double.parseDouble(y) * 1000000);
		}} catch (NumberFormatException e) {}
		
		//设置地图初始位置
		mController.setCenter(new GeoPoint(defaultLat, defaultLng));
		mController.setZoom(15);

		// 初始化搜索
		mSearch = new MKSearch();
		mSearch.init(mApplication.mBMapMan, new MYSearchListener());
		
		// 地图中心的绘制
		mapOverlays = mMapView.getOverlays();
		// The marker, the search centre and the submitted value all use this one mPoint object,
		// and onGetAddrResult moves it in place.
		mPoint = new GeoPoint(defaultLat, defaultLng);
		mDrawable = this.getResources().getDrawable(R.drawable.iconmarka);
		
		updatePoints.add(mPoint);

		OverlayItem overlayitem = new OverlayItem(mPoint, "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd");
		// The overlay is given the shared updatePoints list and the search object.
		MyItemizedOverlay iconOverlay = new MyItemizedOverlay(updatePoints, mDrawable, this, mSearch);
		
		iconOverlay.addOverlay(overlayitem);
		mapOverlays.add(iconOverlay);
		
		mController.animateTo(mPoint);
	}
	
	//事件监听
	View.OnClickListener listener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btntop_back:
				finish();
				break;
			case R.id.btSearch:
				search();
				break;
			case R.id.btnEvent:
				pass();
				break;
			default:
				break;
			}
		}
	};
	
	private class MYSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			if (result == null) {
				return;
			}
			// Only an address result with at least one point of interest changes the map; any
			// other result is ignored.
			if (result != null && result.poiList != null
					&& result.poiList.size() > 0) {

				mMapView.getOverlays().clear();
				// 地图中心的绘制
				updatePoints.clear();
				updatePoints.add(mPoint);

				OverlayItem overlayitem = new OverlayItem(mPoint, "\ufffd\ufffd\ufffd\ufffd",
						"\ufffd\ufffd\ufffd\ufffd");
				MyItemizedOverlay myItemizedOverlay = new MyItemizedOverlay(
						updatePoints, mDrawable, PassActivity.this, mSearch);
				myItemizedOverlay.addOverlay(overlayitem);
				mapOverlays.add(myItemizedOverlay);

				StringBuffer sb = new StringBuffer();

				for (MKPoiInfo mki : result.poiList) {
					sb.append("\ufffd\ufffd\u05b7:").append(mki.name).append("\n");
				}

				// 设置中心点
				MKPoiInfo poiInfo = result.poiList.get(0);
				GeoPoint gp = poiInfo.pt;

				// mPoint is moved in place to the first point of interest, so later searches and a
				// submit use the new spot.
				mPoint.setLatitudeE6(gp.getLatitudeE6());
				mPoint.setLongitudeE6(gp.getLongitudeE6());
				mController.animateTo(mPoint);
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {
		}

		// 搜索结果
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			if (result == null) {
				return;
			} else {
				mMapView.getOverlays().clear();
				// 定义搜索到的位置覆盖物
				PoiOverlay poiOverlay = new PoiOverlay(PassActivity.this,
						mMapView);
				poiOverlay.setData(result.getAllPoi());
				// 添加搜索到的覆盖物
				mMapView.getOverlays().add(poiOverlay);
				// Unlike the address case, updatePoints is left empty and mPoint does not move;
				// only the view is centred on the first result, so a submit still saves the old
				// mPoint.
				updatePoints.clear();
				OverlayItem overlayitem = new OverlayItem(mPoint, "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd");
				MyItemizedOverlay myItemizedOverlay = new MyItemizedOverlay(updatePoints, mDrawable, PassActivity.this, mSearch);

				myItemizedOverlay.addOverlay(overlayitem);
				mapOverlays.add(myItemizedOverlay);
				// 显示搜索到的第一条位置信息
				if (result.getNumPois() > 0) {
					//设置地图中心点
					 MKPoiInfo poiInfo = result.getPoi(0);  
					 mController.setCenter(poiInfo.pt); 
				}
			}
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
		}
	}
	
	//execute search
	private void search() {
		String strKey =edtSearch.getText().toString().trim();		
		// Text that is empty after trimming starts no search.
		if(!strKey.equals(""))
			mSearch.poiSearchNearBy(strKey, mPoint, 5000);
	}
	
	//pass success
	private void pass() {
		
		if (mPoint != null) {
			// X holds the longitude and Y the latitude; example: 113264435 microdegrees becomes
			// "113.264435".
			YuexinApplication.X = String.valueOf(
					((double)mPoint.getLongitudeE6()) / 1000000);
			YuexinApplication.Y = String.valueOf(
					((double)mPoint.getLatitudeE6()) / 1000000);
			
			SystemUtil.showToast(mContext, getString(R.string.pass_success));
			//存储变量
			mSetting.edit().putString("latitude", YuexinApplication.Y)
					.putString("longitude", YuexinApplication.X).commit();
		}
		
		//跳转回上一个页面
		finish();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private List<GeoPoint> updatePoints = new ArrayList<GeoPoint>();
	private List<Overlay> mapOverlays;
	
	@Override
	protected void onPause() {
		// The shared manager is stopped while this screen is paused and started again in onResume.
		mApplication.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mApplication.mBMapMan.start();
		super.onResume();
	}
}
