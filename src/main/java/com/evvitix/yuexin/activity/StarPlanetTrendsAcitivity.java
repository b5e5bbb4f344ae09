/*
 * Lists a planet group's activity feed in pages and keeps a per-group state flag in step with
 * broadcasts. onCreate reads groupID and state from the intent extras, attaches the adapter,
 * starts the page-1 fetch and adds a load-more footer. A registered receiver updates state when a
 * broadcast names this group, and setState passes it to the adapter as whether to show its button.
 * Each fetch task captures group, page and size when it is created and merges its results into
 * listDynamic on the UI thread.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.Dynamic;
import com.evvitix.yuexin.model.PlanetAdministrator;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.service.YuexinBroadReceiver;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.SystemMsgAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class StarPlanetTrendsAcitivity  extends Activity implements View.OnClickListener {

	private static final String TAG = "StarPlanetTrendsAcitivity";


	private PullToRefreshListView listview = null;
	private SystemMsgAdapter starPlanetTrendsApdater = null;
	private List<Dynamic> listDynamic = new ArrayList<Dynamic>();
	Button btnLoading = null;
	long groupID;
	/**
	 * 1-based page of the latest request; fetch tasks copy it at construction, so later changes
	 * don't affect a running task.
	 */
	long pageIndex;
	long pageSize;
	private RelativeLayout mLoadingLayout;
	private LinearLayout mLoading;
	
	// 用于接收广播的对象
	private YuexinBroadReceiver mBroadReceiver;

	boolean endData=false;
	
	/**
	 * Positive values make the adapter show its button; it is set from the intent and from
	 * matching broadcasts.
	 */
	private int state=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planet_listview);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle==null){
			finish();
			return;
		}else{
			// A missing groupID leaves it at 0, and the fetch still runs for that id.
			if(bundle.containsKey("groupID")){
				groupID=bundle.getLong("groupID");
			}
			if(bundle.containsKey("state")){
				state=bundle.getInt("state");
			}
			pageIndex=1;
			pageSize=10;
		}		
		listview = (PullToRefreshListView) findViewById(R.id.starplanet_listview);
		starPlanetTrendsApdater =new SystemMsgAdapter(this, null, listDynamic, listview);
		listview.setAdapter(starPlanetTrendsApdater);
		new getGetStarGroupDynamic(groupID,pageIndex,pageSize).execute();
		listview.setOnRefreshListener(new listOnRefreshListener());
		
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingLayout = (RelativeLayout) inflater.inflate(
				R.layout.load_more, null);
		btnLoading = (Button) mLoadingLayout.findViewById(R.id.bt_load_more);
		mLoading = (LinearLayout) mLoadingLayout.findViewById(R.id.layout_loading);
		btnLoading.setText(getString(R.string.loading_more));
		btnLoading.setOnClickListener(this);
		listview.addFooterView(mLoadingLayout);
		
		// 监听广播
		mBroadReceiver= new YuexinBroadReceiver(new MyInterface());
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evvitix.yuexin.broadcast.planet.state");
		// Registered here and unregistered in onDestroy, so state updates arrive only while the
		// activity exists.
		registerReceiver(mBroadReceiver, filter);
		
		setState();
	}
	
	private void setState(){
		if(state>0){
			starPlanetTrendsApdater.setShouldShowButton(true);
		}else{
			starPlanetTrendsApdater.setShouldShowButton(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBroadReceiver!=null) {
			unregisterReceiver(mBroadReceiver);
		}
	}
	
	private class MyInterface implements YuexinBroadReceiver.YuexinReceiverInterface{
		@Override
		public void refresh(android.content.Intent intent) {
			if (intent
					.getAction()
					.equals("com.evvitix.yuexin.broadcast.planet.state")) {
				Bundle bundle = intent.getExtras();
				if(bundle==null){
					return;
				}
				if(bundle.containsKey("pid") && bundle.containsKey("state")){
					long pid = bundle.getLong("pid");
					// Broadcasts for other groups are ignored, and both pid and state must be
					// present.
					if(pid==groupID){
						state=bundle.getInt("state");
						setState();
					}
				}
				
			}
		};
	}

	
	/**
	 * Group, page and size are fixed when the task is created. The returned list is always null;
	 * results go into listDynamic on the UI thread.
	 */
	private class getGetStarGroupDynamic extends AsyncTask<Object,Void,List<PlanetAdministrator>>{
		
		long groupID;
		long pageIndex;
		long pageSize;
		List<Dynamic> fetched;
		public getGetStarGroupDynamic(long groupID,long pageIndex,long pageSize) {
			this.groupID=groupID;
			this.pageIndex=pageIndex;
			this.pageSize=pageSize;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Puts the list header into its refreshing state for every fetch, load-more included.
			listview.prepareForRefresh();
		}

		@Override
		protected List<PlanetAdministrator> doInBackground(Object... params) {
			List<PlanetAdministrator> listAdmin=null;
			// endData is cleared in the background and set again if this page holds fewer than
			// pageSize items, for example 4 of 10.
			endData=false;
			try {
				List<Dynamic> listDynamics = PlanetService.getGetStarGroupDynamic(groupID, pageIndex, pageSize);
				if(listDynamics.size()<pageSize){
					endData=true;
				}
				fetched = listDynamics;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} 
			return listAdmin;
		}

		@Override
		protected void onPostExecute(List<PlanetAdministrator> retult) {
			super.onPostExecute(retult);
			if (fetched != null) {
				// Page 1 replaces the list; other pages append to it, on the UI thread.
				if(pageIndex==1){
					listDynamic.removeAll(listDynamic);
				}
				listDynamic.addAll(fetched);
			} else if (pageIndex > 1 && StarPlanetTrendsAcitivity.this.pageIndex == pageIndex) {
				StarPlanetTrendsAcitivity.this.pageIndex = pageIndex - 1;
			}
			starPlanetTrendsApdater.notifyDataSetChanged();
			listview.onRefreshComplete();
			mLoading.setVisibility(View.GONE);
			btnLoading.setVisibility(View.VISIBLE);
			// Once the feed has ended, the footer button shows the no-updates text; otherwise it
			// shows the normal load-more label.
			if(endData){
				btnLoading.setText("暂时没有动态");
			} else {
				btnLoading.setText(getString(R.string.loading_more));
			}
			cancel(true);
		}
	}

	
	class listOnRefreshListener implements PullToRefreshListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// A refresh restarts from page 1, and that task's result replaces the whole list.
			pageIndex=1;
			new getGetStarGroupDynamic(groupID,pageIndex,pageSize).execute();
		}
	}

	@Override
	public void onClick(View v) {
		if (btnLoading.equals(v)) {
			if (SystemUtil.isConnectInternet(StarPlanetTrendsAcitivity.this)) {
				if (endData) {
					Toast.makeText(StarPlanetTrendsAcitivity.this,
							getString(R.string.no_data), Toast.LENGTH_SHORT).show();
					return;
				}
				// Load-more needs at least one item already shown; for example, after page 1 with
				// 10 items, the click asks for page 2.
				if (listDynamic.size() > 0) {
					mLoading.setVisibility(View.VISIBLE);
					btnLoading.setVisibility(View.GONE);
					pageIndex = pageIndex+1;
					new getGetStarGroupDynamic(groupID,pageIndex,pageSize).execute();
				}
			} else {
				Toast.makeText(StarPlanetTrendsAcitivity.this,
						getString(R.string.internet_not_connect), Toast.LENGTH_SHORT)
						.show();
			}
		}
}}
