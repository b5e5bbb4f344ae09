/*
 * Shows a Baidu map centred on one fixed marker and fills the name, city and detail fields from an
 * address search result. onCreate binds the views first, then init makes sure the application-wide
 * BMapManager exists and is started before the map activity, the MKSearch and the marker overlay
 * use it. MyItemizedOverlay is given the MKSearch and the point list. Address results for that
 * MKSearch come back through MYSearchListener.onGetAddrResult, which writes into the three
 * EditTexts. onPause and onResume stop and restart the shared manager.
 */
package com.evvitix.yuexin.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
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
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.view.MyItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

//地图
public class StarThingsAddMapActivity extends MapActivity {
    private static final String TAG = "StarThingsAddMapActivity";
    private MapView mMapView;
    private MapController mController;
    private List<Overlay> mapOverlays;
    private List<GeoPoint> updatePoints=new ArrayList<GeoPoint>();
    private YuexinApplication mApplication;
    private MKSearch mSearch;
    
    private TextView  mTitle,mBack,mDetail;
    private EditText edtName,edtCity,edtDetail;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starthings_map);
        // findViews must run before init, because init sets text and listeners on the views it
        // finds.
        findViews();
        init();
    }
    
    private void findViews()
    {
        mMapView = (MapView)findViewById(R.id.mvLocation);
        edtName=(EditText) findViewById(R.id.edtName);
        edtCity=(EditText) findViewById(R.id.edtCity);
        edtDetail=(EditText) findViewById(R.id.edtDetail);
        // The three title-bar views are looked up inside the toptitle layout, not across the whole
        // content view.
        RelativeLayout mTopLayout=(RelativeLayout) findViewById(R.id.toptitle);
        mTitle=(TextView)mTopLayout.findViewById(R.id.NavigateTitle);
        mBack=(TextView)mTopLayout.findViewById(R.id.btntop_back);
        mDetail=(TextView)mTopLayout.findViewById(R.id.btnEvent);
    }

    
    private void init()
    {
        mApplication= (YuexinApplication)getApplication();
        // The manager is kept on the application object, so it is created and initialised with the
        // key only once; later activities reuse it and skip init.
        if(mApplication.mBMapMan==null){
            mApplication.mBMapMan=new BMapManager(getApplication());
            mApplication.mBMapMan.init(mApplication.mStrKey,new YuexinApplication.MyGeneralListener());
        }
        // The manager is started on every create, even when reused, and initMapActivity receives
        // it only after start.
        mApplication.mBMapMan.start();
        super.initMapActivity(mApplication.mBMapMan); 
        
        mTitle.setText("地址");
        mBack.setOnClickListener(listener);
        mDetail.setVisibility(View.GONE);
        
        mController = mMapView.getController(); 
        mController.setZoom(15);
        
        mSearch=new MKSearch(); 
        // The search is bound to the same shared manager, and all of its callbacks go to
        // MYSearchListener.
        mSearch.init(mApplication.mBMapMan, new MYSearchListener()); 
        
        mapOverlays = mMapView.getOverlays();  
        //绘制地图点
        GeoPoint gpoint = new GeoPoint(23129163,113264435);   
        Drawable drawale = this.getResources().getDrawable(R.drawable.iconmarka);        
        // updatePoints holds the single marker point, and the same list is passed to the overlay
        // below.
        updatePoints.add(gpoint); 
        
        OverlayItem overlayitem = new OverlayItem(gpoint, "标题", "内容");  
        MyItemizedOverlay iconOverlay = new MyItemizedOverlay(updatePoints,drawale, this,mSearch); 
        iconOverlay.addOverlay(overlayitem);  
        // Adding the overlay to the map view's overlay list is what makes the marker drawn.
        mapOverlays.add(iconOverlay); 

        mController.animateTo(gpoint);
    }
    
    /**
     * Only the back button is handled; any other view id falls through to default and does
     * nothing.
     */
    View.OnClickListener listener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
            case R.id.btntop_back:
                //返回
                finish();
                break;
              default:
                  break;
            }

        }
        
    };
    
    @Override
    protected void onPause() {
        // The shared manager is stopped while this activity is paused and started again in
        // onResume, so the two calls stay paired.
        mApplication.mBMapMan.stop();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        mApplication.mBMapMan.start();
        super.onResume();
    }
    
    @Override
    protected boolean isRouteDisplayed() {
        // Returns false because this map draws no route.
        return false;
    }
    
    /**
     * Only the address callback does work; the route and POI callbacks are left empty.
     */
    private class MYSearchListener implements MKSearchListener { 
        @Override 
        public void onGetDrivingRouteResult(MKDrivingRouteResult res,int error){
            
        } 
        @Override 
        public void onGetTransitRouteResult(MKTransitRouteResult res,int error){
         
        } 
        @Override 
        public void onGetWalkingRouteResult(MKWalkingRouteResult res,int error){
         
        } 
        @Override 
        public void onGetAddrResult(MKAddrInfo res,int error){ 
                // When the result is null or has no POIs, the fields keep their current text.
                if (res == null||res.poiList==null||res.poiList.size()<=0) { 
                    return; 
                }  
                    StringBuffer buff=new StringBuffer();
                    for(MKPoiInfo info:res.poiList)
                    {
                    	buff.append("地址:").append(info.name).append("\n");
                    }
                    // Only the first POI fills the fields; with three POIs returned, the fields
                    // show the first one's name, city and address.
                    MKPoiInfo info=res.poiList.get(0);
                     edtName.setText(info.name);
                     edtCity.setText(info.city);
                     edtDetail.setText(info.address);
                    
        } 
        @Override 
        public void onGetPoiResult(MKPoiResult res,int arg1,int arg2){
         
        }
        
   }
}
