/*
 * Lists one user's system messages page by page, PAGESIZE (12) items per page. The user arrives as
 * the "user" extra; without it the screen shows an error toast and closes.
 * UserAccountService.getSystemMsgs runs on a background thread and its results go into
 * mFriendMsgs, the list the adapter shows. loadData appends page mPageIndex, the footer button
 * moves to the next page first, and pull-to-refresh reloads page 1 and replaces the list. Both
 * paths share mPageIndex, so a refresh sends later footer loads back to page 2.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.SystemMsg;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.SystemMsgAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ActiveActivity extends Activity {
	private static final String TAG = "ActiveActivity";
	private static final int PAGESIZE = 12;
	// TextView 标题
	private TextView mTitle;
	// 返回
	private TextView mBack;
	// 活动
	private TextView mDetail;
	// 返回 / 加载更多
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btntop_back:
				finish();
				break;
			case R.id.btLoadMore:
				// The page moves forward before the load; if that load fails, onPostExecute steps
				// it back, so page 2 goes to 3 and returns to 2 and the same page is asked for
				// again next time.
				mPageIndex++;
				loadData();
				break;
			default:
				break;

			}
		}
	};
	private PullToRefreshListView mPullToRefreshListView;
	private AsyncTask<Void, Integer, List<SystemMsg>> mAsyncTask;
	private Context mContext;
	private Button btnLoading;
	private LinearLayout mLoadingLayout;
	/**
	 * 1-based page number; it never drops below 1 because it is only decremented when above 1.
	 */
	private int mPageIndex = 1;
	private UserAccount mUserAccount;
	/**
	 * Passed to the adapter and changed in place only in onPostExecute, on the UI thread, each
	 * time followed by notifyDataSetChanged.
	 */
	private List<SystemMsg> mFriendMsgs = new ArrayList<SystemMsg>();
	private SystemMsgAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active);
		findViews();
		init();
	}

	private void findViews() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) layout.findViewById(R.id.NavigateTitle);
		mBack = (TextView) layout.findViewById(R.id.btntop_back);
		mDetail = (TextView) layout.findViewById(R.id.btnEvent);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lsvActivies);
	}

	private void init() {
		mContext = getApplicationContext();
		mDetail.setVisibility(View.GONE);
		mBack.setOnClickListener(listener);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// goBack here comes after mContext has been set, which the toast inside it needs.
		if (bundle == null || !bundle.containsKey("user")) {
			goBack();
			return;
		}
		mUserAccount = (UserAccount) bundle.get("user");
		if (mUserAccount == null) {
			goBack();
			return;
		}
		mTitle.setText(String.format(getString(R.string.active_title),
								mUserAccount.getUsername()));

		mAdapter = new SystemMsgAdapter(this, mFriendMsgs, null, mPullToRefreshListView);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView
							.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
								public void onRefresh() {
									// Do work to refresh the list here.
									new GetDataTask().execute();
								}
							});
		// The load-more button is built in code and given the btLoadMore id so the shared
		// listener's switch routes its clicks; a LinearLayout wraps it as the list footer.
		btnLoading = new Button(this);
		btnLoading.setText(getString(R.string.loading_more));
		btnLoading.setId(R.id.btLoadMore);
		// Full width and 80 pixels high.
		btnLoading.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT, 80));
		btnLoading.setBackgroundResource(R.drawable.title_bg_three);
		btnLoading.setOnClickListener(listener);

		mLoadingLayout = new LinearLayout(this);
		mLoadingLayout.addView(btnLoading);

		mPullToRefreshListView.addFooterView(mLoadingLayout);

		// First load asks for page 1, since mPageIndex starts at 1.
		loadData();
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<SystemMsg>> {
		// Reloads the first page.
		@Override
		protected List<SystemMsg> doInBackground(Void... params) {
			try {
				// Because of this reset, a footer click after a refresh goes on to page 2.
				mPageIndex = 1;
				return UserAccountService
									.getSystemMsgs(mUserAccount.get_uid(),
													mPageIndex, PAGESIZE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// null tells onPostExecute that the fetch failed.
			return null;
		}

		@Override
		protected void onPostExecute(List<SystemMsg> msgs) {
			// The shown rows change on the UI thread, and only after the fetch returns, so a
			// failed refresh keeps the old items.
			if (msgs != null) {
				mFriendMsgs.clear();
				mFriendMsgs.addAll(msgs);
				mAdapter.notifyDataSetChanged();
			}
			// Call onRefreshComplete when the list has been refreshed.
			mPullToRefreshListView.onRefreshComplete();

			super.onPostExecute(msgs);
		}
	}

	/**
	 * Load Data
	 */
	private void loadData() {
		mAsyncTask = new AsyncTask<Void, Integer, List<SystemMsg>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mPullToRefreshListView.prepareForRefresh();
				// The footer is removed while a load runs, so the button cannot start a second
				// load until onPostExecute puts it back.
				mPullToRefreshListView.removeFooterView(mLoadingLayout);
			}

			protected List<SystemMsg> doInBackground(Void... params) {
				try {
					return UserAccountService
										.getSystemMsgs(mUserAccount.get_uid(),
														mPageIndex, PAGESIZE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(List<SystemMsg> msgs) {
				super.onPostExecute(msgs);
				System.out.println("onPostExecute");
				// Appends to what is already loaded, on the UI thread. On an exception nothing
				// is added.
				if (msgs != null)
					mFriendMsgs.addAll(msgs);
				else if (mPageIndex > 1)
					mPageIndex--;
				// The footer is added back whether the load worked or not, which puts it after the
				// rows again.
				mAdapter.notifyDataSetChanged();
				mPullToRefreshListView.addFooterView(mLoadingLayout);
				mPullToRefreshListView.onRefreshComplete();
			}
		};
		mAsyncTask.execute();

	}

	/**
	 * go Back
	 */
	private void goBack() {
		// Relies on mContext, which init sets before any goBack call.
		SystemUtil.showToast(mContext, getString(R.string.chat_error));
		finish();
	}
}
