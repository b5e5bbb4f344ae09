/*
 * Activity feed screen that shows pages of Dynamic items in a pull-to-refresh list through
 * DynamicAdapter, with a footer button that appends the next page. GetDataTask reloads page 1 and
 * replaces the rows, and LoadMoreTask fetches the following page and appends it. Both call
 * loadData() on a background thread and apply the result in onPostExecute. mPageIndex and endData
 * are shared by the two tasks and loadData(); they track which page comes next and whether the
 * data has run out.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Dynamic;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.sqldata.PlanetHelper;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.DynamicAdapter;
import com.evvitix.yuexin.view.PlanetDialog;
import com.evvitix.yuexin.view.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SpaceActivity extends Activity {

	private TextView mBack;
	private TextView mTitle;
	private TextView mDetail;
	private Context mContext;
	/**
	 * This is the page size asked of the server; a page with fewer rows than this marks the end of
	 * the data.
	 */
	private static final int PAGESIZE = 5;
	private int mPageIndex = 1;
	private PullToRefreshListView mLsvStageDetails;
	private DynamicAdapter mAdapter;
	private Button btnLoading;
	private SharedPreferences mSetting;
	/**
	 * This backing list is handed to DynamicAdapter. The tasks change it in place and then call
	 * notifyDataSetChanged.
	 */
	private List<Dynamic> mDynamics = new ArrayList<Dynamic>();
	private ProgressDialog mProgressDialog;
	private long userId;

	private RelativeLayout layout_planet;
	private LinearLayout mLoadingLayout;
	private PlanetHelper planetHelper;
	private PlanetDialog planetDialog;

	/**
	 * loadData() sets this when a short page arrives. While it is true the footer button does
	 * nothing, until a refresh resets it.
	 */
	private boolean endData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.space);
		findViews();
		init();
	}

	private void findViews() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) layout.findViewById(R.id.NavigateTitle);
		mBack = (TextView) layout.findViewById(R.id.btntop_back);
		mDetail = (TextView) layout.findViewById(R.id.btnEvent);

		layout_planet = (RelativeLayout) findViewById(R.id.layout_planet);
		mLsvStageDetails = (PullToRefreshListView) layout_planet.findViewById(R.id.lstPlanet);
	}

	private void init() {
		mContext = getApplicationContext();

		mTitle.setText(getString(R.string.info_space));
		mBack.setOnClickListener(listener);
		mDetail.setVisibility(View.GONE);

		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);

		// userId stays 0 when there is no account. In that case login() starts LoginActivity, but
		// this activity keeps initialising and still fetches the first page.
		if (YuexinApplication.userAccount != null) {
			userId = YuexinApplication.userAccount.get_uid();
		}
		// 未登录时跳转到登录页
		if (userId == 0) {
			login();
		}

		mAdapter = new DynamicAdapter(SpaceActivity.this, mDynamics, mLsvStageDetails);
		mLsvStageDetails.setAdapter(mAdapter);
		btnLoading = new Button(this);
		btnLoading.setText(getString(R.string.loading_more));
		// The button is created in code and has no resource id, so this fixed id is what the click
		// listener's case 100000002 matches.
		btnLoading.setId(100000002);
		btnLoading.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 60));
		btnLoading.setBackgroundResource(R.drawable.title_bg_three);
		btnLoading.setOnClickListener(listener);
		mLoadingLayout = new LinearLayout(this);
		mLoadingLayout.addView(btnLoading);

		mLsvStageDetails.addFooterView(mLoadingLayout);
		mLsvStageDetails.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// When offline, the refresh indicator is ended at once and no fetch is made.
				if (SystemUtil.isConnectInternet(SpaceActivity.this)) {
					new GetDataTask().execute();
				} else {
					mLsvStageDetails.onRefreshComplete();
				}
			}
		});

		// The first page is fetched in the background, as a refresh is.
		new GetDataTask().execute();
	}

	private void login() {
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btntop_back:
				finish();
				break;
			case 100000002:
				if (!endData) {
					new LoadMoreTask().execute();
				}
				break;

			default:
				break;
			}
		}
	};

	// Fetches page mPageIndex on the calling (background) thread; null when offline or it fails.
	private List<Dynamic> loadData() {
		if (SystemUtil.isConnectInternet(SpaceActivity.this)) {
			try {
				List<Dynamic> mGiftRecommends = null;

				mGiftRecommends = UserAccountService.getDynamics(0, mPageIndex, PAGESIZE);

				// With PAGESIZE 5, a page of 3 items or an empty page sets endData; a full page of
				// 5 leaves it unchanged.
				if (mGiftRecommends.size() < PAGESIZE) {
					endData = true;
				}
				return mGiftRecommends;

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
		// null is returned when offline or when either exception was caught; both tasks then leave
		// the shown rows unchanged.
		return null;
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Dynamic>> {

		@Override
		protected List<Dynamic> doInBackground(Void... params) {
			// The page index and end flag are reset before fetching, so a refresh always starts
			// from page 1 and re-enables load-more.
			mPageIndex = 1;
			endData = false;
			return loadData();
		}

		@Override
		protected void onPostExecute(List<Dynamic> list) {
			// Runs on the UI thread, so the shown rows change and the list's refresh state ends
			// here; a failed fetch keeps the rows already shown.
			if (list != null) {
				mDynamics.clear();
				mDynamics.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
			mLsvStageDetails.onRefreshComplete();
			super.onPostExecute(list);
		}

	}

	private class LoadMoreTask extends AsyncTask<Void, Void, List<Dynamic>> {

		@Override
		protected List<Dynamic> doInBackground(Void... params) {
			// The next page is asked for; a failed fetch gives the page back.
			mPageIndex++;
			List<Dynamic> list = loadData();
			if (list == null) {
				// For example, from page 2 the task asks for page 3; on failure mPageIndex goes
				// back to 2, so the next tap asks for page 3 again.
				mPageIndex--;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Dynamic> list) {
			// Unlike GetDataTask, this does not call onRefreshComplete; load-more is started from
			// the footer button, not by pull-to-refresh.
			if (list != null) {
				mDynamics.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
		}

	}
}
