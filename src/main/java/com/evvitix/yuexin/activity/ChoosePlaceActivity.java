/*
 * Shows a Baidu map in one of two modes, chosen by the launching intent. With a "location" extra
 * it only marks that point. Otherwise it centres on the app's current coordinates and lets the
 * user geocode typed text, pick among the results in a LocationDialog, and return the choice as
 * "location_data". init must start BMapManager and call initMapActivity before the map is used.
 * setCenter then builds the marker overlay and runs again whenever the location broadcast arrives,
 * while MYSearchListener and the dialog callback both overwrite mData, the value setResult
 * returns.
 */
package com.evvitix.yuexin.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.LocationDialogData;
import com.evvitix.yuexin.service.YuexinBroadReceiver;
import com.evvitix.yuexin.view.LocationDialog;
import com.evvitix.yuexin.view.MyItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置类
 */
public class ChoosePlaceActivity extends MapActivity {

	private static final String TAG = "ChoosePlaceActivity";

	/**MapView是地图主控件*/
	private MapView mMapView;

	/**MapController类是地图地图View的控制类,主要用于地图的一些基本操作，如平移，缩放等,还可以利用 MapController动画的移动到一个给定的点*/
	private MapController mController;

	/**百度地图搜索模块*/
	private MKSearch mSearch;

	/**应用全局变量*/
	private YuexinApplication mApplication;

	/**覆盖物*/
	private List<Overlay> mapOverlays;

	/**覆盖物更新*/
	private List<GeoPoint> updatePoints = new ArrayList<GeoPoint>();

	/**当前目标坐标*/
	private GeoPoint mTargetPoint;

	/**
	 * 位置
	 */
	private TextView txtAddress;

	/**
	 * 名称
	 * */
	private TextView txtName;

	/**
	 * 搜索框
	 * */
	private EditText edtSearch;

	/**
	 * 模糊搜索按钮
	 */
	private Button btSearch;

	/**搜索布局*/
	private LinearLayout layout_search;

	/**
	 * 完成按钮
	 */
	private Button txtDetail;

	/**
	 * 返回按钮
	 */
	private TextView txtBack;

	/**
	 * 头部标题
	 */
	private TextView txtTitle;

	/**地点dialog*/
	private LocationDialog mDialog;

	/**地点dialog返回实体*/
	private LocationDialogData mData;

	/**是否只显示传入的地点*/
	private boolean isJustShowPlace = false;

	/**BroadcastReceiver接受广播*/
	private YuexinBroadReceiver mBroadReceiver;

	/**
	 * Set true in onPause and false in onResume; search results skip showing the dialog while this
	 * is true.
	 */
	private boolean isDestroy = false;

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btSearch:
				//模糊搜索
				search();
				break;
			case R.id.btntop_back:
				finish();
				break;
			case R.id.btnEvent:
				//完成
				setResult();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_place);

		//绑定控件
		findViews();

		//初始化
		init();
	}

	/**
	 * 绑定控件
	 */
	private void findViews() {
		mMapView = (MapView) findViewById(R.id.mvLocation);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtName = (TextView) findViewById(R.id.txtName);
		txtDetail = (Button) findViewById(R.id.btnEvent);

		//页面的Title重用
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.toptitle);
		//绑定返回按钮
		txtBack = (TextView) layout.findViewById(R.id.btntop_back);
		//绑定标题
		txtTitle = (TextView) layout.findViewById(R.id.NavigateTitle);

		//搜索文本框
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		//搜索按钮
		btSearch = (Button) findViewById(R.id.btSearch);

		layout_search = (LinearLayout) findViewById(R.id.layout_search);
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		/**获取全局变量对象*/
		mApplication = (YuexinApplication) this.getApplication();

		/**判断全局管理是否有*/
		if (mApplication.mBMapMan == null) {
			mApplication.mBMapMan = new BMapManager(getApplication());
			mApplication.mBMapMan.init(mApplication.mStrKey,
					new YuexinApplication.MyGeneralListener());
		}

		// Started here and in onResume, and stopped in onPause, so map work runs only while the
		// page is in the foreground.
		mApplication.mBMapMan.start();

		/**注意map.MapView的使用必须在BMapManager的init和Mapactivty的initMapActivity函数之后，否则页面会一片黑暗
		 * */
		super.initMapActivity(mApplication.mBMapMan);

		/**设置缩放，获取controller*/
		mController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mController.setZoom(15);// 设置地图zoom级别

		mSearch = new MKSearch();
		// Geocode results come back asynchronously to MYSearchListener.onGetAddrResult.
		mSearch.init(mApplication.mBMapMan, new MYSearchListener());

		/** 设置覆盖物*/
		mapOverlays = mMapView.getOverlays();// 获取到MapView的覆盖物列表

		txtBack.setOnClickListener(listener);

		setCenter();
	}

	private void setCenter() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Show-only mode: the array holds latitude then longitude in degrees, scaled to
		// microdegrees, e.g. 39.915 becomes 39915000.
		if(bundle != null && bundle.containsKey("location")){
			isJustShowPlace = true;
			double[] locationRarray = bundle.getDoubleArray("location");
			mTargetPoint = new GeoPoint((int) (locationRarray[0] * 1E6), (int) (locationRarray[1] * 1E6));
			layout_search.setVisibility(View.GONE);
			txtDetail.setVisibility(View.GONE);
			txtTitle.setText(getString(R.string.map));
		}else{
			isJustShowPlace = false;
			// Y is used as latitude and X as longitude; both are strings, and parseDouble throws
			// if either is not numeric.
			mTargetPoint = new GeoPoint(
					(int) (Double.parseDouble(YuexinApplication.Y.trim()) * 1E6),
					(int) (Double.parseDouble(YuexinApplication.X.trim()) * 1E6));// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
			layout_search.setVisibility(View.VISIBLE);
			txtTitle.setText(getString(R.string.choose_place));

			txtDetail.setVisibility(View.VISIBLE);
			txtDetail.setBackgroundResource(R.drawable.finish_selector);
			//完成按钮监听
			txtDetail.setOnClickListener(listener);

			/**绑定获取位置监听*/
			if (mBroadReceiver == null) {
				mBroadReceiver = new YuexinBroadReceiver(new MyInterface());
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.evvitix.yuexin.broadcast.location");
				registerReceiver(mBroadReceiver, filter);
			}

			//模糊搜索按钮监听
			btSearch.setOnClickListener(listener);
		}
		Drawable drawale = getResources().getDrawable(
				R.drawable.iconmarka);
		// Both lists are cleared first, so only one marker is ever on the map.
		mapOverlays.clear();
		updatePoints.clear();
		updatePoints.add(mTargetPoint);
		OverlayItem overlayitem = new OverlayItem(mTargetPoint, "标题",
				"内容");

		MyItemizedOverlay iconOverlay = new MyItemizedOverlay(
				updatePoints, drawale, this, mSearch);
		iconOverlay.addOverlay(overlayitem);
		mapOverlays.add(iconOverlay);

		mController.animateTo(mTargetPoint);// 设置地图中心点为指定点,可以是跳跃到指定点也可以是带移动效果的移动到指定点
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		mApplication.mBMapMan.stop();
		isDestroy = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		mApplication.mBMapMan.start();
		isDestroy = false;
		super.onResume();
	}

	/**
	 * 搜索方法
	 */
	private void search() {
		// The city narrows the geocode; the answer arrives later in onGetAddrResult.
		if(mSearch != null){
			/**strAdd-搜索地理名, strCity-搜索地理所在的城市*/
			mSearch.geocode(edtSearch.getText().toString().trim(), YuexinApplication.city);
		}
	}

	/**
	 * 回调方法，设置返回值
	 * */
	private void setResult() {
		// Done does nothing until a point has been found or picked.
		if(mData != null){
			Intent intent = new Intent();
			intent.putExtra("location_data", mData);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 地址搜索的监听实现
	 */
	private class MYSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// In show-only mode, results are ignored, so the passed-in point stays put.
			if(result != null && !isJustShowPlace){
				if (result.poiList != null && result.poiList.size() > 0) {
					StringBuffer sb= new StringBuffer();

					//获得搜索结果列表
					List<LocationDialogData> datas = new ArrayList<LocationDialogData>();
					// One LocationDialogData is built per POI for the dialog; sb only feeds the
					// debug print.
					for(MKPoiInfo info :result.poiList){
						sb.append("地址:").append(info.name)
						.append("\n")
						.append("city:").append(info.city );
						LocationDialogData data = new LocationDialogData();
						data.setAddress(info.address);
						data.setName(info.name);
						data.setGeoPoint(info.pt);

						datas.add(data);
					}

					// The first POI fills the text fields at first, but the code further down
					// overwrites them with the geocoded address.
					MKPoiInfo info = result.poiList.get(0);
					txtAddress.setText(info.address);
					txtName.setText(info.name);
					System.out.println("=======================================>"+sb);
					// The dialog is created once and reused; setData swaps in the new result list.
					if(!isDestroy){
						if(mDialog == null){
							//获取结果成功，就开始显示地点
							mDialog = new LocationDialog(ChoosePlaceActivity.this, myInterface, datas);
							//设置当点击其他区域时退出Dialog功能
							mDialog.setCanceledOnTouchOutside(true);
						}else{
							mDialog.setData(datas);
						}
						//开启菜单
						mDialog.show();
					}
				}
				mMapView.getController().animateTo(result.geoPt);
				String.format("纬度：%f 经度：%f\r\n", result.geoPt.getLatitudeE6() / 1e6, result.geoPt.getLongitudeE6() / 1e6);

				// The marker is rebuilt at the geocoded point, the same way setCenter does it.
				mTargetPoint = result.geoPt;
				mController.animateTo(mTargetPoint);// 设置地图中心点为指定点,可以是跳跃到指定点也可以是带移动效果的移动到指定点
				mapOverlays.clear();
				updatePoints.clear();
				Drawable drawale = getResources().getDrawable(
						R.drawable.iconmarka);
				updatePoints.add(mTargetPoint);
				OverlayItem overlayitem = new OverlayItem(mTargetPoint, "title",
						"content");

				MyItemizedOverlay iconOverlay = new MyItemizedOverlay(
						updatePoints, drawale, ChoosePlaceActivity.this, mSearch);
				/**
				 * 将 OverlayItem 放到 ItemizedOverlay 中
				 */
				iconOverlay.addOverlay(overlayitem);

				mapOverlays.add(iconOverlay);

				// mData becomes the geocoded point with an empty name, so Done returns it unless
				// the user then picks a dialog entry.
				if(mData == null){
					mData = new LocationDialogData();
				}
				mData.setGeoPoint(result.geoPt);
				mData.setAddress(result.strAddr);
				mData.setName("");
				txtAddress.setText(mData.getAddress());
				txtName.setText("");
			}

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}
	}

	/**
	 * 地点dialog选择回调
	 */
	private LocationDialog.LocationDialogInterface myInterface = new LocationDialog.LocationDialogInterface() {

		@Override
		public void setSelection(LocationDialogData data) {
			// Picking an entry replaces mData, so Done returns the chosen POI instead of the
			// geocoded point.
			if(data != null){
				mData = data;
				txtAddress.setText(data.getAddress());
				txtName.setText(data.getName());
			}
		}
	};

	/**广播接受类*/
	private class MyInterface implements YuexinBroadReceiver.YuexinReceiverInterface{

		@Override
		public void refresh(Intent intent) {
			System.out.println("get location");
			// Each location broadcast rebuilds the centre and marker from the current
			// YuexinApplication X and Y.
			setCenter();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is only registered in choose mode, so it is only unregistered in that mode.
		if(!isJustShowPlace && mBroadReceiver != null){
			//取消注册监听
			unregisterReceiver(mBroadReceiver);
		}

		// The dialog is dismissed so it is not left attached to a destroyed activity window.
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
}
