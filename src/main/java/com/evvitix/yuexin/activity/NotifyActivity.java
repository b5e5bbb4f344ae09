/*
 * Shows the logged-in user's system messages in a pull-to-refresh list, fetched ten per page. When
 * the application's shared account gives no user id, setup opens the login screen and builds no
 * list. Otherwise the pull gesture, the first load and the footer button all start background
 * tasks that call loadData, which fetches one page and hands it to showRows to merge into mListMsg
 * on the UI thread. mIndex and mTag_endData are the shared paging state: a refresh resets them to
 * page 1 and not ended, and a load-more moves the page forward, then back again when the fetch is
 * skipped or fails.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.SystemMsg;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.SystemMsgAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class NotifyActivity  extends Activity{
	private static final String TAG = "NotifyActivity";
	
	private SystemMsgAdapter mAdapter;
	private RelativeLayout mLoadingLayout;
	private Button btnLoading;
	private LinearLayout mLoading;
	private PullToRefreshListView mLsvNotify;
	private TextView mTitle, mDetail;
	private Button mBack;
	
	private List<SystemMsg> mListMsg = new ArrayList<SystemMsg>();

	private Context mContext;
	private long mUid;
	/**
	 * One-based page number sent to the service; after a refresh it is 1, so the first load-more
	 * asks for page 2.
	 */
	private int mIndex = 1;
	private final static int PAGESIZE = 10;
	/**
	 * Set once a page comes back short or empty; the footer button then does nothing until a
	 * refresh clears it.
	 */
	private boolean mTag_endData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify);
		
		findViews();
		init();
	}
	
	private void findViews() {
		RelativeLayout mReTop = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) mReTop.findViewById(R.id.NavigateTitle);
		mBack = (Button) mReTop.findViewById(R.id.btntop_back);
		mDetail = (TextView) mReTop.findViewById(R.id.btnEvent);
		mLsvNotify = (PullToRefreshListView) findViewById(R.id.lsvNotify);
	}
	
	private void init() {
		mContext = getApplicationContext();
		
		mBack.setOnClickListener(listener);
		mTitle.setText(getString(R.string.notify));
		
		// With no account, mUid stays at its default 0, which takes the login branch below.
		if (YuexinApplication.userAccount != null)
			mUid = YuexinApplication.userAccount.get_uid();
		
		mDetail.setVisibility(View.GONE);
		
		//用户没有登录   跳转到登陆界面 
		if (mUid == 0) {
			// Only the login screen is started on this path; the adapter, footer and refresh
			// listener are not set up.
			login();
		} else {
			// The adapter is given mListMsg itself, so the changes showRows makes appear after
			// notifyDataSetChanged.
			mAdapter = new SystemMsgAdapter(NotifyActivity.this, mListMsg, null, mLsvNotify);
			mLsvNotify.setAdapter(mAdapter);
			
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLoadingLayout = (RelativeLayout) mInflater.inflate(
					R.layout.load_more, null);
			btnLoading = (Button) mLoadingLayout
					.findViewById(R.id.bt_load_more);
			mLoading = (LinearLayout) mLoadingLayout
					.findViewById(R.id.layout_loading);
			
			btnLoading.setText(getString(R.string.loading_more));
			
			btnLoading.setOnClickListener(listener);
			
			mLsvNotify.addFooterView(mLoadingLayout);
			
			mLsvNotify.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {							
				@Override
				public void onRefresh() {
					
						// When offline, the pull gesture ends its header animation at once instead
						// of starting a task.
						if (SystemUtil.isConnectInternet(NotifyActivity.this))
							new GetDataTask().execute();
						else
							mLsvNotify.onRefreshComplete();
						
				}
			});
			// The first load uses the refresh task, so it shows the refresh header and starts from
			// page 1.
			new GetDataTask().execute();
		}
	}	
		
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btntop_back:
				finish();
				break;
			//加载更多
			case R.id.bt_load_more:
				// Once the end flag is set, taps start no task and the page number stays where it
				// is.
				if (!mTag_endData)
					new LoadMoreDateAsyncTask().execute();
				break;

			default:
				break;
			}
		}
	};
		
	/**
	 * 拉刷新
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//改变UI
			mLsvNotify.prepareForRefresh();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The paging state is reset here on the worker thread; the list itself is cleared
			// later by showRows for type 0.
			mIndex = 1;
			mTag_endData = false;
			loadData(0);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The returned Boolean is always true and is not checked.
			mLsvNotify.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 解析数据
	 * @param type		0：刷新	1：加载更多
	 */
	private void loadData(int type) {
		// Offline, the list and the end flag stay as they were, and a load-more gives its page number back.
		boolean connected = SystemUtil.isConnectInternet(mContext);
		// Example: a load-more raised mIndex from 1 to 2, but the device is offline, so it drops
		// back to 1 and the next tap asks for page 2 again.
		if (!connected && type == 1)
			mIndex--;
		if (connected) {
			try {
				List<SystemMsg> list = UserAccountService.getSystemMsgs(mUid, mIndex, PAGESIZE);
				//判断数据是否全部加载完毕
				if (list != null && list.size() > 0) {
					showRows(list, type);
					// With PAGESIZE 10, a page of 7 rows is shown and also marks the end; a full
					// page of 10 leaves the flag clear, so the next load-more may get an empty
					// page, which then sets it.
					if (list.size() < PAGESIZE)
						mTag_endData = true;
				} else 
					mTag_endData = true;
			} catch (IOException e) {
				e.printStackTrace();
				// A failed refresh does not touch mIndex, which stays at 1.
				if (type == 1)
					mIndex--;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				if (type == 1)
					mIndex--;
			}
				
		}
	}
	
	/**
	 * The page goes into the shown list on the UI thread, before the task's onPostExecute.
	 */
	private void showRows(final List<SystemMsg> list, final int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//刷新
				if (type == 0)
					mListMsg.clear();

				mListMsg.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	//加载更多数据
	private class LoadMoreDateAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button is hidden while the task runs, so it cannot be tapped again until
			// onPostExecute brings it back.
			btnLoading.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The page moves forward before the fetch; loadData steps it back if the page was not
			// fetched.
			mIndex ++ ;
			loadData(1);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mAdapter.notifyDataSetChanged();
			btnLoading.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
	
	private void login() {
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
