/*
 * Shows a paged list of Dynamic entries for the user id passed in the launching intent, fetched
 * through UserAccountService on AsyncTask worker threads. GetDataTask resets to page one and
 * replaces the rows; it runs on start, on pull-to-refresh and when the dialog picks a data type.
 * LoadMoreDateAsyncTask, started from the footer button, appends the next page. Both tasks go
 * through loadData, which reads mDataType, mPageIndex and mUserId and sets mTag_endData, the flag
 * the footer checks before loading more.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Dynamic;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.DynamicDialog;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.SystemMsgAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class DynamicActivity extends Activity{
	private static final String TAG = "DynamicActivity";
	private Context mContext;
	private TextView mTitle;
	private TextView mDetail;
	private Button mBack;
	private DynamicDialog mDialog;
	private RelativeLayout mLoadingLayout;
	private LinearLayout mLoading;
	private Button btnLoading;
	/**
	 * Page size sent with each fetch; a page shorter than this marks the end of the data.
	 */
	private static final int PAGESIZE= 20;
	/**
	 * Chooses the fetch in loadData: 1 for the user's own dynamics, 2 for friends' dynamics; any
	 * other value fetches nothing.
	 */
	private int mDataType = 1;
	
	
	private PullToRefreshListView mLstDynamic;
	private SystemMsgAdapter mAdapter;
	/**
	 * Created in the constructor so the adapter holds this same list, which the tasks later clear
	 * and fill.
	 */
	private List<Dynamic> mDynamics;
	
	/**
	 * Set once a fetch returns an empty or short page; only GetDataTask resets it.
	 */
	private boolean mTag_endData = false;
	/**
	 * Page number starting at 1; after two successful load-more clicks it is 3.
	 */
	private int mPageIndex = 1;
	
	private long mUserId = 0;
	
	public DynamicActivity() {
		mDynamics = new ArrayList<Dynamic>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic);
		
		findViews();
		init();
	}
	
	private void findViews(){
		RelativeLayout top = (RelativeLayout)findViewById(R.id.toptitle);
		mTitle = (TextView)top.findViewById(R.id.NavigateTitle);
		mBack = (Button)top.findViewById(R.id.btntop_back);
		mDetail = (TextView)top.findViewById(R.id.btnEvent);
		mLstDynamic = (PullToRefreshListView) findViewById(R.id.lstDynamic);
	}
	
	private void init(){
		mContext = this.getApplicationContext();
		mTitle.setText(getString(R.string.dynamic));
		mBack.setOnClickListener(listener);
		mBack.setBackgroundResource(R.drawable.back_selector);
		mDialog = new DynamicDialog(this, dynamicInteface);
		SystemUtil.dialogAlignTopRight(mDialog, mContext);
		mDialog.setCanceledOnTouchOutside(true);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without a "userid" extra the activity finishes, and no adapter, footer or fetch is set
		// up.
		if(bundle==null||!bundle.containsKey("userid")){
			finish();
		}else{
			mUserId = bundle.getLong("userid");
			mDetail.setVisibility(View.GONE);
			// only the owner of the dynamics may switch between own and friends' dynamics
			if(YuexinApplication.userAccount!=null&&mUserId==YuexinApplication.userAccount.get_uid()){
				mDetail.setVisibility(View.VISIBLE);
				mDetail.setOnClickListener(listener);
			}
			mAdapter = new SystemMsgAdapter(this, null, mDynamics, mLstDynamic);
			mLstDynamic.setAdapter(mAdapter);
			
			LayoutInflater inflater=(LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
			mLoadingLayout=(RelativeLayout)inflater.inflate(R.layout.load_more, null);
			btnLoading=(Button)mLoadingLayout.findViewById(R.id.bt_load_more);
			mLoading=(LinearLayout)mLoadingLayout.findViewById(R.id.layout_loading);
			btnLoading.setText(getString(R.string.loading_more));
			btnLoading.setOnClickListener(listener);
			mLstDynamic.addFooterView(mLoadingLayout);
			mLstDynamic.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// When offline, the refresh header is closed at once instead of starting a
					// task that could only return null.
					if (SystemUtil.isConnectInternet(DynamicActivity.this)) {
						new GetDataTask().execute();
					}else {
						mLstDynamic.onRefreshComplete();
					}
				}
			});
			mLstDynamic.setOnItemClickListener(new LstItemListener());
			new GetDataTask().execute();
		}
	}
	
	/**
	 * Runs on the AsyncTask worker thread and returns the fetched page, or null when it is empty;
	 * the tasks show it on the UI thread, where a refresh replaces the list with it and "load more"
	 * appends it. When offline, or when the fetch throws, the list and the end flag are left as
	 * they were.
	 */
	private List<Dynamic> loadData(){
		if (SystemUtil.isConnectInternet(mContext)) {
			List<Dynamic> list = null;
			try {
				// If mDataType is neither 1 nor 2, list stays null and is handled like an empty
				// page, so the end flag is set.
				if(mDataType==1){
					list = UserAccountService.getDynamics(mUserId, mPageIndex, PAGESIZE);	
				}else if(mDataType==2){
					list = UserAccountService.getMyFriendDynamics(mUserId, mPageIndex, PAGESIZE);	
				}
				if (list!=null&&list.size() > 0) {
					// With a page size of 20, a full page of 20 leaves the flag clear, while a
					// page of 7 sets it and is still returned.
					if (list.size() < PAGESIZE) {
						mTag_endData = true;
					}
					return list;
				} else {
					mTag_endData = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		} 
		return null;
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btntop_back:
				finish();
				break;
			case R.id.btnEvent:
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}else{
					mDialog.show();
				}
				break;
			case R.id.bt_load_more:
				// Offline clicks only show a toast and start no task.
				if (!SystemUtil.isConnectInternet(mContext)) {
					Toast.makeText(mContext, getString(R.string.internet_not_connect), Toast.LENGTH_SHORT).show();
					return;
				}
				// Once the end is reached, further load-more requests are refused until a refresh
				// resets the flag.
				if (mTag_endData) {
					Toast.makeText(mContext, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
					break;
				}
				new LoadMoreDateAsyncTask().execute();
				break;
			default:
				break;
			}
			
		}
	};
	
	DynamicDialog.DynamicDialogInterface dynamicInteface = new DynamicDialog.DynamicDialogInterface() {
		
		@Override
		public void getDynamic(int type) {
			// The dialog is closed first; a type other than 1 or 2 leaves the data type and the
			// list unchanged.
			mDialog.dismiss();
			switch (type) {
			case 1:
			{
				// The type must be stored before the task starts, because loadData reads mDataType
				// on the worker thread.
				mDataType = type;
				new GetDataTask().execute();
			}
				break;
			case 2:
			{
				mDataType = type;
				new GetDataTask().execute();
			}
				break;
			default:
				break;
			}
			
		}
	};
	
	class LstItemListener implements AdapterView.OnItemClickListener {

		/**
		 * Item clicks are accepted but do nothing.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
		
	}
	
	private class LoadMoreDateAsyncTask extends AsyncTask<Void, Void, List<Dynamic>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button is hidden while the task runs, so it cannot start a second load before
			// this one ends.
			btnLoading.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Dynamic> doInBackground(Void... params) {
			// The page index is advanced before fetching, so loadData requests the next page. It
			// is rolled back if the fetch fails, but not if the page is empty.
			mPageIndex++;
			List<Dynamic> list = loadData();
			// Example: if page 3 throws, the index goes back to 2 so the next click retries page
			// 3. If page 3 is empty, the index stays 3, but the end flag blocks further loads.
			if (list == null && !mTag_endData) {
				mPageIndex--;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Dynamic> list) {
			// The shown rows change on the UI thread.
			if (list != null)
				mDynamics.addAll(list);
			mAdapter.notifyDataSetChanged();
			// The button comes back whether or not rows were added.
			btnLoading.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			super.onPostExecute(list);
		}

	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<Dynamic>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is put into its refreshing state before the fetch, to pair with
			// onRefreshComplete in onPostExecute.
			mLstDynamic.prepareForRefresh();
		}

		@Override
		protected List<Dynamic> doInBackground(Void... params) {
			// The page and end flag are reset on the worker thread just before loadData reads
			// them.
			mPageIndex = 1;
			mTag_endData = false;
			return loadData();
			
 		}

		@Override
		protected void onPostExecute(List<Dynamic> list) {
			// The shown rows change on the UI thread.
			if (list != null) {
				mDynamics.clear();
				mDynamics.addAll(list);
				mAdapter.notifyDataSetChanged();
			} else if (mTag_endData) {
				mDynamics.clear();
				mAdapter.notifyDataSetChanged();
			}
			// The refresh state is closed in every case, including when the fetch failed.
			mLstDynamic.onRefreshComplete();
			super.onPostExecute(list);
		}

	}
}
