/*
 * Lists a user's U or V records in pages of ten, chosen by the userid and UVType extras; without
 * extras or without userid the screen finishes. Pull-to-refresh runs GetDataTask, which reloads
 * from page 1 and replaces the rows, and the footer button runs LoadMoreDateAsyncTask, which
 * fetches the next page and appends it. Both tasks go through loadData, which passes mUid,
 * mUVPageIndex, UVPAGESIZE and mUVType to UserAccountService.getUVRecords and sets mEndData when a
 * page comes back short. mUVPageIndex and mEndData are the shared paging state that the tasks move
 * and restore, and mRecords is the list the adapter was built on.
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
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.UVRecord;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.UVAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class UVActivity extends Activity {
	private static final String TAG = "UVActivity";
	/**
	 * Page size sent to the server, and the threshold below which a page marks the end of the
	 * data.
	 */
	private static final int UVPAGESIZE = 10;

	private TextView mTitle;
	private Button mBack;
	private TextView mDetail;

	private TextView txtUVTitle;
	private TextView txtUVDetail;
	private TextView txtUVRecord;

	private Context mContext;
	private PullToRefreshListView mLsvUV;
	private UVAdapter mUVAdapter;

	private long mUid;
	private int mUVType = 1;// 1:U, otherwise V
	/**
	 * 1-based index of the page last loaded.
	 */
	private int mUVPageIndex = 1;

	private List<UVRecord> mRecords = new ArrayList<UVRecord>();
	/**
	 * Set once a page shorter than UVPAGESIZE arrives; while it is true, the load-more button only
	 * shows a toast.
	 */
	private boolean mEndData = false;

	private RelativeLayout mLoadingLayout;
	private Button btnLoading;
	private LinearLayout mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uv);
		findViews();
		init();
	}

	private void findViews() {
		RelativeLayout navigateLayout = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) navigateLayout.findViewById(R.id.NavigateTitle);
		mBack = (Button) navigateLayout.findViewById(R.id.btntop_back);
		mDetail = (TextView) navigateLayout.findViewById(R.id.btnEvent);

		RelativeLayout mRelUV = (RelativeLayout) findViewById(R.id.layout_uv);
		mLsvUV = (PullToRefreshListView) mRelUV.findViewById(R.id.lsvUV);

		txtUVTitle = (TextView) findViewById(R.id.txtUVTitle);
		txtUVDetail = (TextView) findViewById(R.id.txtUVDetail);
		txtUVRecord = (TextView) findViewById(R.id.txtUVRecord);
	}

	private void init() {
		mDetail.setVisibility(View.GONE);
		mBack.setOnClickListener(listener);

		mContext = getApplicationContext();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// userid is required; without it the screen closes and init returns before any view is
			// set up.
			if (bundle.containsKey("userid")) {
				mUid = bundle.getLong("userid");
			} else {
				finish();
				return;
			}
			if (bundle != null) {
				if (bundle.containsKey("UVType")) {
					mUVType = bundle.getInt("UVType");
				}
			}

			// Any value other than 1 picks the V strings; without the extra, the default of 1
			// picks the U strings.
			if (mUVType == 1) {// U
				mTitle.setText(getString(R.string.u_title));
				txtUVTitle.setText(getString(R.string.u_title));
				txtUVDetail.setText(getString(R.string.u_detail));
				txtUVRecord.setText(getString(R.string.u_record));
			} else {
				mTitle.setText(getString(R.string.v_title));
				txtUVTitle.setText(getString(R.string.v_title));
				txtUVDetail.setText(getString(R.string.v_detail));
				txtUVRecord.setText(getString(R.string.v_record));
			}

			mUVAdapter = new UVAdapter(mContext, mRecords, mUVType);
			mLsvUV.setAdapter(mUVAdapter);

			// set more view
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLoadingLayout = (RelativeLayout) mInflater.inflate(
					R.layout.load_more, null);
			btnLoading = (Button) mLoadingLayout.findViewById(R.id.bt_load_more);
			mLoading = (LinearLayout) mLoadingLayout.findViewById(R.id.layout_loading);

			btnLoading.setText(getString(R.string.loading_more));
			btnLoading.setOnClickListener(listener);
			// The footer holds the load-more button, whose clicks go to the same listener as the
			// back button.
			mLsvUV.addFooterView(mLoadingLayout);

			mLsvUV.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Offline, the pull header is closed at once and no task starts.
					if (SystemUtil.isConnectInternet(UVActivity.this)) {
						new GetDataTask().execute();
					} else {
						mLsvUV.onRefreshComplete();
					}
				}
			});

			// Initial load, taking the same path as a pull-to-refresh.
			new GetDataTask().execute();
		} else {
			finish();
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<UVRecord>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLsvUV.prepareForRefresh();
		}

		@Override
		protected List<UVRecord> doInBackground(Void... params) {
			// A refresh restarts at page 1 and clears the end flag before loading. The rows are
			// replaced only when that page is non-empty.
			int lastPageIndex = mUVPageIndex;
			boolean lastEndData = mEndData;
			mUVPageIndex = 1;
			mEndData = false;
			List<UVRecord> records = loadData();
			// Example: on page 3 with mEndData true, a failed refresh puts back page 3 and true,
			// so load-more carries on from where it was.
			if (records == null) {
				mUVPageIndex = lastPageIndex;
				mEndData = lastEndData;
			}
			return records;
		}

		@Override
		protected void onPostExecute(List<UVRecord> records) {
			// The shown rows change on the UI thread.
			if (records != null) {
				// 刷新
				mRecords.clear();
				mRecords.addAll(records);
			}
			mUVAdapter.notifyDataSetChanged();
			mLsvUV.onRefreshComplete();
			super.onPostExecute(records);
		}
	}

	/** 列表加载更多 */
	private class LoadMoreDateAsyncTask extends AsyncTask<Void, Void, List<UVRecord>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button is swapped for the spinner while a page loads and swapped back in
			// onPostExecute whatever the result.
			btnLoading.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<UVRecord> doInBackground(Void... params) {
			// The page advances before the request and is stepped back when it fails or
			// returns nothing.
			mUVPageIndex++;
			List<UVRecord> records = loadData();
			if (records == null) {
				// Example: from page 2, a tap requests page 3; if that page comes back empty, the
				// index returns to 2.
				mUVPageIndex--;
			}
			return records;
		}

		@Override
		protected void onPostExecute(List<UVRecord> records) {
			// The shown rows change on the UI thread.
			if (records != null)
				mRecords.addAll(records);
			mUVAdapter.notifyDataSetChanged();
			btnLoading.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			mLsvUV.onRefreshComplete();
			super.onPostExecute(records);
		}
	}

	/** The loaded page, or null when it is empty or failed; the tasks show it on the UI thread. */
	private List<UVRecord> loadData() {
		// Offline this returns null, and the tasks' onPostExecute still resets the list views.
		if (SystemUtil.isConnectInternet(mContext)) {
			try {
				List<UVRecord> records = UserAccountService.getUVRecords(mUid,
						mUVPageIndex, UVPAGESIZE, mUVType);
				if (records != null && records.size() > 0) {
					// Example: a page of 7 rows sets mEndData, so the next load-more tap shows
					// no_data. A page of exactly 10 rows leaves it false, so the following request
					// gets an empty page and returns null.
					if (records.size() < UVPAGESIZE) {
						mEndData = true;
					}
					return records;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 按钮单击事件监听 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both the title-bar back button and the footer load-more button,
			// told apart by view id.
			switch (v.getId()) {
			case R.id.btntop_back:
				UVActivity.this.finish();
				break;
			case R.id.bt_load_more:
				// 当前处于加载更多状态,加载数据
				if (SystemUtil.isConnectInternet(mContext)) {
					if (mEndData) {
						Toast.makeText(UVActivity.this,
								getString(R.string.no_data), Toast.LENGTH_SHORT)
								.show();
					} else {
						new LoadMoreDateAsyncTask().execute();
					}
				} else {
					Toast.makeText(UVActivity.this,
							getString(R.string.internet_not_connect),
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}
	};
}
