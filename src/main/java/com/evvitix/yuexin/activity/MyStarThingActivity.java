/*
 * Shows a paged list of star things for the user id passed in the "userid" extra, and finishes at
 * once when that extra is absent. Pull-to-refresh runs GetDataTask, which restarts at page 1, and
 * the footer button runs GetMoreDataTask for the next page until endData is set. Both tasks call
 * loadData off the UI thread and apply the returned rows in onPostExecute. Online pages are
 * written to a StarThingsHelper cache under USERJION, and offline loads show that cache instead.
 * Tapping a row opens StarThingsItemActivity with that row.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserActivityService;
import com.evvitix.yuexin.sqldata.StarThingsHelper;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.StarThingsAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MyStarThingActivity extends Activity {

	private Context mContext;
	private TextView mTitle;
	private TextView mBack;
	private TextView mDetail;
	private PullToRefreshListView lstStarThings;
	private List<UserActivity> listStarThings = new ArrayList<UserActivity>();
	private StarThingsAdapter starThingsAdapter;
	private StarThingsHelper starThingsHelper;
	private static final String TAG = "MyStarThingActivity";
	/**
	 * Number of rows asked for per page; a page shorter than this sets endData.
	 */
	private static final int PAGESIZE = 20;
	/**
	 * 1-based number of the next page to fetch; load-more raises it first, and loadData lowers it
	 * back when nothing was fetched.
	 */
	private int starThingsIndex = 1;
	private long userId = 0;
	/**
	 * Set when a page returns fewer than PAGESIZE rows; it blocks load-more until a refresh clears
	 * it.
	 */
	private boolean endData = false;// 表示没有更多数据
	private ProgressDialog mProgressDialog = null;// 显示数据等待
	// 上拉加载
	private Button btnLoading;
	private LinearLayout mLoading;
	private RelativeLayout mLoadingLayout;
	/**
	 * Key under which the cache stores and returns the rows of this list.
	 */
	private final String USERJION = "USERJION";

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 后退
			case R.id.btntop_back:
				finish();
				break;
			case R.id.bt_load_more:
				if (endData) {
					Toast.makeText(MyStarThingActivity.this,
							getString(R.string.no_data), Toast.LENGTH_SHORT)
							.show();
				} else {
					new GetMoreDataTask().execute();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starthing_mine);
		findViews();
		init();
	}

	private void findViews() {
		RelativeLayout titleLayout = (RelativeLayout) this
				.findViewById(R.id.toptitle);
		mTitle = (TextView) titleLayout.findViewById(R.id.NavigateTitle);
		mBack = (TextView) titleLayout.findViewById(R.id.btntop_back);
		mDetail = (TextView) titleLayout.findViewById(R.id.btnEvent);
		lstStarThings = (PullToRefreshListView) findViewById(R.id.lstStarThings);
	}

	private void init() {
		mTitle.setText("星事");
		mBack.setOnClickListener(listener);
		mDetail.setVisibility(View.GONE);
		mContext = getApplicationContext();
		starThingsHelper = new StarThingsHelper(mContext);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Without a userid there is nothing to fetch, so the screen closes before the list, footer
		// and dialog are set up.
		if (bundle != null && bundle.containsKey("userid")) {
			userId = bundle.getLong("userid");
			starThingsAdapter = new StarThingsAdapter(this, listStarThings,
					lstStarThings);
			lstStarThings.setAdapter(starThingsAdapter);
			lstStarThings
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// Offline, pull-to-refresh ends at once instead of showing cached
							// rows.
							if (SystemUtil
									.isConnectInternet(MyStarThingActivity.this.mContext)) {
								new GetDataTask().execute();
							} else {
								lstStarThings.onRefreshComplete();
							}

						}
					});
			lstStarThings.setOnItemClickListener(new LstItemListener());
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLoadingLayout = (RelativeLayout) inflater.inflate(
					R.layout.load_more, null);
			btnLoading = ((Button) mLoadingLayout
					.findViewById(R.id.bt_load_more));
			mLoading = (LinearLayout) mLoadingLayout
					.findViewById(R.id.layout_loading);
			btnLoading.setText(getString(R.string.loading_more));
			btnLoading.setOnClickListener(listener);

			lstStarThings.addFooterView(mLoadingLayout);
			// The first load runs the same task as pull-to-refresh.
			new GetDataTask().execute();
		} else {
			finish();
		}
	}

	class LstItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions are one ahead of listStarThings, so position 1 opens item 0. The
			// load-more footer (tapped while it shows the loading row) opens nothing.
			if (position > listStarThings.size())
				return;
			UserActivity userActivity = listStarThings.get(position - 1);
			Intent intent = new Intent();
			intent.putExtra("userActivity", userActivity);
			intent.setClass(MyStarThingActivity.this,
					StarThingsItemActivity.class);
			startActivity(intent);
		}
	}

	private class GetMoreDataTask extends AsyncTask<Void, Void, Boolean> {
		// The loaded rows, put into the shown list on the UI thread.
		List<UserActivity> rows = new ArrayList<UserActivity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnLoading.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The page number rises before the fetch; when loadData gets nothing it undoes this,
			// so the next tap asks for the same page again.
			starThingsIndex++;
			return loadData(1, rows);
		}

		@Override
		protected void onPostExecute(Boolean replace) {
			// Offline loads return true, so the shown list becomes the whole cache instead of
			// gaining a page.
			if (replace)
				listStarThings.clear();
			listStarThings.addAll(rows);
			starThingsAdapter.notifyDataSetChanged();
			btnLoading.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			super.onPostExecute(replace);
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		// The loaded rows, put into the shown list on the UI thread.
		List<UserActivity> rows = new ArrayList<UserActivity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lstStarThings.prepareForRefresh();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A refresh starts again from page 1 and lets load-more run again.
			starThingsIndex = 1;
			endData = false;
			return loadData(0, rows);
		}

		@Override
		protected void onPostExecute(Boolean replace) {
			if (replace)
				listStarThings.clear();
			listStarThings.addAll(rows);
			starThingsAdapter.notifyDataSetChanged();
			lstStarThings.onRefreshComplete();
			super.onPostExecute(replace);
		}
	}

	/**
	 * Puts the loaded rows into rows and returns whether they replace the shown list (the tasks
	 * apply them on the UI thread). Mode 0 replaces the list and mode 1 appends to it. Offline, the
	 * list is replaced with every cached row whatever the mode. A null result or an exception
	 * leaves the list unchanged.
	 */
	private boolean loadData(int mode, List<UserActivity> rows) {
		// 判断网络是否可用
		if (!SystemUtil.isConnectInternet(this)) {
			List<UserActivity> listActivity = starThingsHelper
					.getAll(USERJION);
			rows.addAll(listActivity);
			if (mode == 1) {
				starThingsIndex--;
			}
			return true;
		} else {
			List<UserActivity> listActivity = null;
			try {
				listActivity = UserActivityService.getMyActivity(starThingsIndex, PAGESIZE, String.valueOf(userId), 0, 0, 0);
				if (listActivity != null) {
					rows.addAll(listActivity);
					// For example, page 3 returning 12 rows with PAGESIZE 20 sets endData, so the
					// next load-more tap shows the no-data toast.
					if (listActivity.size() < PAGESIZE) {
						endData = true;
					}
					// 当数据不为0时,清空该表
					if (mode == 0 && (listActivity.size() > 0 || listStarThings.size() > 0)) {
						starThingsHelper.deleteAll(USERJION);
					}
					starThingsHelper.insert(listActivity, USERJION);
					// A refresh with rows replaces the shown list; an empty refresh and every
					// appended page return false, so their rows are only added.
					return mode == 0 && listActivity.size() != 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
		if (mode == 1) {
			starThingsIndex--;
		}
		return false;
	}
}
