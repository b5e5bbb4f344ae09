/*
 * Shows the signed-in user's friends in a pull-to-refresh list with a "load more" footer button,
 * and opens a chat screen for a tapped row. At start, and on each pull-to-refresh, GetDataTask
 * resets the page number to 1 and replaces the rows with the first page. The footer button
 * advances the page number and appends that page through loadData. Both paths share mListFriends,
 * which the adapter reads directly, and mFriendIndex, the current page number.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.StarhumanAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ContactsActivity extends Activity {
	private TextView mTitle;
	private TextView mBack;
	private TextView mDetail;
	private StarhumanAdapter mFriensAdapter;
	private Context mContext;
	private AsyncTask<String, Integer, Integer> mAsyncTask;

	private PullToRefreshListView mPullToRefreshListView;
	private Button btnLoading;
	private LinearLayout mLoadingLayout;
	/**
	 * Rows asked for per request; page numbers start at 1.
	 */
	private static final int PAGESIZE = 10;

	private List<UserAccount> mListFriends = new ArrayList<UserAccount>();

	/**
	 * Number of the last page requested. Every refresh sets it back to 1, and a failed load-more
	 * steps it back.
	 */
	private int mFriendIndex = 1;
	/**
	 * Filter passed with every friends request; it is -1 unless the launching intent carries a
	 * "type" of 0 or 1.
	 */
	private int mType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);

		findViews();
		init();

	}

	private void findViews() {
		RelativeLayout toptitle = (RelativeLayout) this
				.findViewById(R.id.toptitle);
		mTitle = (TextView) toptitle.findViewById(R.id.NavigateTitle);
		mBack = (TextView) toptitle.findViewById(R.id.btntop_back);
		mDetail = (TextView) toptitle.findViewById(R.id.btnEvent);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.contacts);
	}

	private void init() {
		mContext = this.getApplicationContext();
		mDetail.setVisibility(View.GONE);

		mTitle.setText(getString(R.string.friends));

		mBack.setOnClickListener(listener);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.containsKey("type")) {
			mType = bundle.getInt("type");
			// Example: a "type" of 2 or -5 becomes -1, while 0 and 1 are kept as given.
			if (mType > 1 || mType < 0) {
				mType = -1;
			}
		}
		System.out.println("type:" + mType);

		// The adapter holds mListFriends itself, so the list is changed in place and then
		// notifyDataSetChanged is called, never swapped for a new list.
		mFriensAdapter = new StarhumanAdapter(this, mListFriends,
				mPullToRefreshListView, true);
		mPullToRefreshListView.setAdapter(mFriensAdapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new GetDataTask().execute();
					}
				});

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				if (position > 0 && position <= mListFriends.size()) {
					Intent intent = new Intent();
					intent.setClass(mContext, ChatActivity.class);
					// Subtracting one skips the header, so list position 1 opens the friend at
					// index 0.
					intent.putExtra("user", mListFriends.get(position - 1));
					startActivity(intent);
				}
			}
		});

		// The first page is fetched in the background, as a refresh is.
		new GetDataTask().execute();

		btnLoading = new Button(this);
		btnLoading.setText(getString(R.string.loading_more));
		btnLoading.setId(10001);
		btnLoading.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 80));
		btnLoading.setBackgroundResource(R.drawable.title_bg_three);
		btnLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// loadData fetches on this thread and returns only once the page is appended, so
				// the footer goes back on after the new rows are in the list.
				mPullToRefreshListView.removeFooterView(mLoadingLayout);
				mFriendIndex++;
				loadData();
				mFriensAdapter.notifyDataSetChanged();
				mPullToRefreshListView.addFooterView(mLoadingLayout);
			}
		});
		mLoadingLayout = new LinearLayout(this);
		mLoadingLayout.addView(btnLoading);
		mPullToRefreshListView.addFooterView(mLoadingLayout);

	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ContactsActivity.this.finish();
		}
	};

	/**
	 * Fetches page mFriendIndex on the calling thread and appends it to mListFriends; the caller
	 * must notify the adapter. On an IO or parse failure the page number steps back, but not below
	 * 1. For example, a failed request for page 3 leaves the index at 2, so the next click asks
	 * for page 3 again.
	 */
	private void loadData() {
		try {
			List<UserAccount> userLists = UserAccountService.getFriends(
					YuexinApplication.userAccount.get_uid(), mType, mFriendIndex, PAGESIZE,
					YuexinApplication.X, YuexinApplication.Y);
			mListFriends.addAll(userLists);
			mPullToRefreshListView.onRefreshComplete();
		} catch (IOException e) {
			e.printStackTrace();
			if (mFriendIndex > 1)
				mFriendIndex--;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			if (mFriendIndex > 1)
				mFriendIndex--;
		}
		System.out.println(mListFriends);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task held in this field is cancelled here, so it does not run on after the activity is
		// gone.
		if (mAsyncTask != null) {
			mAsyncTask.cancel(true);
		}
	}

	/**
	 * Fetches page 1 off the UI thread. It returns null on failure, so the shown rows stay as they
	 * were and only the refresh indicator is cleared.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<UserAccount>> {

		@Override
		protected List<UserAccount> doInBackground(Void... params) {
			try {
				// Resetting here means the next load-more asks for page 2.
				mFriendIndex = 1;
				return UserAccountService.getFriends(
						YuexinApplication.userAccount.get_uid(), mType, mFriendIndex,
						PAGESIZE, YuexinApplication.X, YuexinApplication.Y);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<UserAccount> userLists) {
			// The shown rows change on the UI thread.
			if (userLists != null) {
				mListFriends.clear();
				mListFriends.addAll(userLists);
				mFriensAdapter.notifyDataSetChanged();
			}
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(userLists);
		}

	}
}
