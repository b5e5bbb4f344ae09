/*
 * Shows a paged list of user accounts that can switch between a pull-to-refresh list and a grid,
 * can be narrowed by a search keyword, and opens a detail screen for a tapped entry. If the
 * application object reports no configured account, the views are not wired up and LoginActivity
 * is started instead. onResume calls loadData until a load has finished. loadData fetches page
 * mStarHumanIndex in an AsyncTask, stores it through UserAccountHelper and appends it. Load-more
 * buttons in both views advance the page, and pull-to-refresh runs GetDataTask, which goes back to
 * page 1 and replaces the rows. The list and grid adapters share mListStarhuman.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.sqldata.UserAccountHelper;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.StarHumanGridAdapter;
import com.evvitix.yuexin.view.StarhumanAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class DialogueActivity extends Activity {
	private static final String TAG = "DialogueActivity";
	private TextView mTitle;
	private TextView mBack;
	private TextView mDetail;
	private StarhumanAdapter mStarhumanAdapter;
	private StarHumanGridAdapter mStarHumanGridAdapter;
	private Button mBtSearch;
	private Button btChange;
	private EditText mEdtSearch;
	private Context mContext;
	private AsyncTask<String, Integer, Integer> mAsyncTask;

	private UserAccountHelper mAccountHelper;

	private YuexinApplication mYuexinApplication;
	private PullToRefreshListView mPullToRefreshListView;
	private Button btnLoading;
	private LinearLayout mLoadingLayout;
	private GridView mGdvHuman;
	private Button btLoadMore;

	private String mKeyword;

	/**
	 * Entries asked for per page; page numbers start at 1.
	 */
	private static final int PAGESIZE = 12;

	private List<UserAccount> mListStarhuman = new ArrayList<UserAccount>();

	private int mStarHumanIndex = 1;
	/**
	 * Chooses which adapter a finished loadData notifies, and whether the list footer is taken off
	 * and put back around the load.
	 */
	private boolean isGridView = false;
	/**
	 * True once the last started load has delivered its result.
	 */
	private boolean mLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.human);
		if (mYuexinApplication == null) {
			Application application = getApplication();
			if (application instanceof YuexinApplication) {
				mYuexinApplication = (YuexinApplication) application;
			}
		}
		mContext = this.getApplicationContext();
		findViews();
	
		// Without init no listeners or adapters exist. loadData still works from onResume, because
		// it creates the list adapter and the helper on demand and skips the missing footer.
		if (mYuexinApplication != null && mYuexinApplication.isAccountConfigured()) {
			init();
		}else {
			Intent intent=new Intent();
			intent.setClass(mContext, LoginActivity.class);
			intent.putExtra("index", 2);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loads page mStarHumanIndex on the first resume, and again only if that load did not
		// finish.
		if (!mLoaded) {
			loadData();
		}
	}

	private void findViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.human);

		RelativeLayout toptitle = (RelativeLayout) this
				.findViewById(R.id.toptitle);
		mTitle = (TextView) toptitle.findViewById(R.id.NavigateTitle);
		mBack = (TextView) toptitle.findViewById(R.id.btntop_back);
		mDetail = (TextView) toptitle.findViewById(R.id.btnEvent);
		mBtSearch = (Button) findViewById(R.id.btSearch);
		mEdtSearch = (EditText) findViewById(R.id.edtSearch);
		mContext = this.getApplicationContext();
		
		mTitle.setText(getString(R.string.txtStarhuman));
		mDetail.setOnClickListener(listener);
		
		btChange = (Button) findViewById(R.id.btChange);
		mGdvHuman = (GridView) findViewById(R.id.gvHuman);
		btLoadMore = (Button) findViewById(R.id.btLoadMore);
	}

	private void init() {
		mAccountHelper = new UserAccountHelper(mContext);
		mBtSearch.setOnClickListener(listener);
		btChange.setOnClickListener(listener);
		btLoadMore.setOnClickListener(listenerLoadData);
		
		mStarhumanAdapter = new StarhumanAdapter(this, mListStarhuman,
				mPullToRefreshListView, false);
		mPullToRefreshListView.setAdapter(mStarhumanAdapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new GetDataTask().execute();
					}
				});

		// One listener serves both views and tells them apart by the parent it is given.
		mPullToRefreshListView.setOnItemClickListener(itemClickListener);
		mGdvHuman.setOnItemClickListener(itemClickListener);

		btnLoading = new Button(this);
		btnLoading.setText(getString(R.string.loading_more));
		btnLoading.setId(10001);
		btnLoading.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				SystemUtil.dip2px(this, 50)));
		btnLoading.setBackgroundResource(R.drawable.title_bg_three);
		btnLoading.setOnClickListener(listenerLoadData);
		mLoadingLayout = new LinearLayout(this);
		mLoadingLayout.addView(btnLoading);
		mPullToRefreshListView.addFooterView(mLoadingLayout);
	}

	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list has a header row at position 0, the grid has none. Positions outside
			// the list are rejected.
			int index = parent == mGdvHuman ? position : position - 1;
			// Example: list position 3 maps to index 2, and grid position 3 maps to index 3.
			if(index >= 0 && index < mListStarhuman.size()){
				Intent intent = new Intent();
				intent.setClass(mContext, HumanDetailActivity.class);
				intent.putExtra("user", mListStarhuman.get(index));
				startActivity(intent);
			}
		}
	};
	
	View.OnClickListener listenerLoadData = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The grid's btLoadMore sets grid mode. The list footer button, which has a different
			// id, clears it.
			if(v.getId() == R.id.btLoadMore){
				isGridView = true;
			}else{
				isGridView = false;
			}
			// The page number is raised before the fetch. If the fetch fails, the finished task
			// steps it back.
			mStarHumanIndex++;
			loadData();
		}
	};
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btChange:
				// The grid adapter is made the first time the grid is shown and shares
				// mListStarhuman with the list adapter, so rows loaded in either mode appear in
				// both.
				if(mPullToRefreshListView.getVisibility() == View.VISIBLE){
					mPullToRefreshListView.setVisibility(View.GONE);
					mGdvHuman.setVisibility(View.VISIBLE);
					btLoadMore.setVisibility(View.VISIBLE);
					
					if(mStarHumanGridAdapter == null){
						mStarHumanGridAdapter = new StarHumanGridAdapter(mContext, mListStarhuman, mGdvHuman);
						mGdvHuman.setAdapter(mStarHumanGridAdapter);
					}
				}else{
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					mGdvHuman.setVisibility(View.GONE);
					btLoadMore.setVisibility(View.GONE);
				}
				
				break;
			case R.id.btSearch:
				// The keyword is kept in lower case and also goes with every later fetch; it is
				// null until the first search. An empty keyword changes nothing on screen but is
				// still stored.
				mKeyword = mEdtSearch.getText().toString().toLowerCase().trim();
				if (!mKeyword.equals("")) {
					List<UserAccount> userAccounts = new ArrayList<UserAccount>();
					// An entry matches if its uid or username contains the keyword, ignoring case.
					// For example, "20" matches uid 1203, and "ab" matches username "Abby".
					for (UserAccount userAccount : mListStarhuman) {
						if (String.valueOf(userAccount.get_uid()).toLowerCase()
								.indexOf(mKeyword) >= 0) {
							userAccounts.add(userAccount);
						} else if (userAccount.getUsername().toLowerCase()
								.indexOf(mKeyword) >= 0) {
							userAccounts.add(userAccount);
						}
					}
					// The filter works on rows already loaded and replaces them in place. The
					// entries that do not match are gone until they are fetched again.
					mListStarhuman.clear();
					mListStarhuman.addAll(userAccounts);
					mStarhumanAdapter.notifyDataSetChanged();
					if (mStarHumanGridAdapter != null) {
						mStarHumanGridAdapter.notifyDataSetChanged();
					}
					mPullToRefreshListView.onRefreshComplete();
				}
				break;
			case R.id.btnEvent:
				Intent intent=new Intent();
				intent.setClass(mContext, ManageContactActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	private void loadData() {
		// Each call makes a new task and keeps it in mAsyncTask, so onPause and onDestroy cancel
		// only the latest load.
		mAsyncTask = new AsyncTask<String, Integer, Integer>() {
			// The fetched rows, added to the shown list on the UI thread.
			List<UserAccount> fetched;

			@Override
            protected void onPreExecute() {
				super.onPreExecute();
				// In list mode the footer is taken off during the load and added back in
				// onPostExecute.
				if(!isGridView){
					mPullToRefreshListView.removeFooterView(mLoadingLayout);
				}
            }
			
			@Override
			protected Integer doInBackground(String... params) {
				try {
					// mStarHumanIndex and PAGESIZE choose the page, and mKeyword is passed as the
					// search term.
					List<UserAccount> userLists = UserAccountService
							.getUserAccount(YuexinApplication.X,
									YuexinApplication.Y, 0, mStarHumanIndex,
									PAGESIZE, 0, 0, 0,
									-1, 0, 0, -1, mKeyword, 4);
					fetched = userLists;
					if (mAccountHelper == null) {
						mAccountHelper = new UserAccountHelper(mContext);
					}

					// Each fetched page is also written through the helper before it reaches the
					// UI thread. A failure in the fetch skips this write and leaves fetched null.
					mAccountHelper.insert(userLists, 0);
					System.out
							.println("===================================>>>>>>"
									+ mAccountHelper.getUserAccounts());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				System.out.println("onPostExecute");
				mLoaded = true;
				// fetched is null only if the fetch threw. In that case the page number steps
				// back, but not below 1, so the same page is asked for next time.
				if (fetched != null)
					mListStarhuman.addAll(fetched);
				else if (mStarHumanIndex > 1)
					mStarHumanIndex--;
				// Only the adapter for the current mode is notified here, even though both
				// adapters share the list.
				if(!isGridView){
					if (mStarhumanAdapter == null) {
				
						mStarhumanAdapter = new StarhumanAdapter(DialogueActivity.this,
								mListStarhuman, mPullToRefreshListView, false);
					}

					mStarhumanAdapter.notifyDataSetChanged();
					if (mLoadingLayout != null) {
						mPullToRefreshListView.addFooterView(mLoadingLayout);
					}
					mPullToRefreshListView.onRefreshComplete();
				}else{
					mStarHumanGridAdapter.notifyDataSetChanged();
				}
			}
		};
		// mLoaded goes false before execution and true only in onPostExecute, so a cancelled load
		// leaves it false.
		mLoaded = false;
		mAsyncTask.execute("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAsyncTask != null) {
			mAsyncTask.cancel(true);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled AsyncTask skips onPostExecute, so mLoaded stays false and onResume loads the
		// same page again. For example, a click for page 2 followed by a pause before the load
		// finishes leads to page 2 being fetched again on resume.
		if(mAsyncTask!= null){
			mAsyncTask.cancel(true);
		}
	}

	/**
	 * Runs only from pull-to-refresh, which init sets up after creating mAccountHelper, so the
	 * helper exists here.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		// The fetched rows, shown on the UI thread.
		List<UserAccount> fetched;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Resetting to 1 means the next load-more asks for page 2.
				mStarHumanIndex = 1;
				
				List<UserAccount> userLists = UserAccountService
						.getUserAccount(YuexinApplication.X,
								YuexinApplication.Y, 0, mStarHumanIndex,
								PAGESIZE, 0, 0, 0, -1, 0, 0, -1, mKeyword, 4);

				fetched = userLists;

				// This reads the stored accounts back only to print them; what is shown comes from
				// fetched.
				userLists = mAccountHelper.getUserAccounts();
				System.out
						.println("=============================>" + userLists);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure fetched is null and the rows on screen stay as they were. The refresh
			// indicator is cleared in either case.
			if (fetched != null) {
				mListStarhuman.clear();
				mListStarhuman.addAll(fetched);
				mStarhumanAdapter.notifyDataSetChanged();
			}
			mPullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
}
