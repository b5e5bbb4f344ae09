/*
 * Shows a paged, pull-to-refresh list of questions fetched from a remote service, and keeps a
 * local database copy that is read when offline. On create the activity reads the logged-in user
 * id and closes itself if there is none. It then wires a title-bar filter dialog, a search box and
 * a "load more" footer, and starts the first page load. GetDataTask reloads page 1 and replaces
 * the list, while LoadMoreDateAsyncTask appends the page at mIndex. Both tasks send the shared
 * fields mCurrentUID, mType, mKeyword and mIndex, which the dialog, search and footer set before
 * starting a task.
 */
package com.evvitix.yuexin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.sqldata.QuestionHelper;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.QuestionAdapter;
import com.evvitix.yuexin.view.SelectDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AskActivity extends OptionMenuActivity{
	/**
	 * Number of rows requested per page.
	 */
	private static final int PAGESIZE = 10;
	private Button btnLoading;
	private LinearLayout mLoadingLayout;				//加载更多按钮
	private static final String TAG = "AskActivity";
	private Context mContext;
	private SharedPreferences mSetting;

	/**
	 * User id sent with every request; it starts at 0, is set to mUserID by filter options 2 to 4
	 * and reset to 0 by option 5.
	 */
	private long mCurrentUID;
	private long mUserID;
	private QuestionHelper mHelper;
	private TextView mTitle;
	private TextView mBack;
	private TextView mDetail;
	private PullToRefreshListView mListView;
	private List<Question> mQuestions = new ArrayList<Question>();
	private QuestionAdapter mAdapter;
	/**
	 * 1-based number of the last page requested: the footer increments it, a failed load-more
	 * decrements it, and GetDataTask resets it to 1.
	 */
	private int mIndex = 1;
	private String mKeyword = "";
	private EditText mEdtSearch;
	private Button mBtSearch;
	private SelectDialog mSelectDialog;
	/**
	 * Type code sent with requests; it stays -1 until a filter option sets it.
	 */
	private int mType = -1;
	private SelectDialog.DialogInterface myInterface = new SelectDialog.DialogInterface() {
		@Override
		public void questionManager(int position) {
			// Option 1 opens QuestionActivity without dismissing the dialog; options 2, 3 and 4
			// set the type to 2, 1 and 0 and limit results to the current user; option 5 clears
			// both filters. Each of options 2 to 5 reloads from page 1, and any other position
			// does nothing.
			switch (position) {

				case 1:
					Intent intent = new Intent();
					intent.setClass(mContext, QuestionActivity.class);
					startActivity(intent);
					break;
				case 2:
					mType = 2;
					mSelectDialog.dismiss();
					mCurrentUID = mUserID;
					new GetDataTask().execute();
					break;
				case 3:
					mType = 1;
					mSelectDialog.dismiss();
					mCurrentUID = mUserID;
					new GetDataTask().execute();
					break;
				case 4:
					mType = 0;
					mSelectDialog.dismiss();
					mCurrentUID = mUserID;
					new GetDataTask().execute();
					break;
				case 5:
					mType = -1;
					mSelectDialog.dismiss();
					mCurrentUID = 0;
					new GetDataTask().execute();
					break;
			}
		}
	};
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnEvent:
					Intent intent = new Intent();
					intent.setClass(mContext, QuestionActivity.class);
					startActivity(intent);
					break;
				case R.id.btSearch:
					// Search first filters the rows already loaded, by case-insensitive substring
					// match on the content, then reloads from page 1 with the keyword, which is
					// also sent with later requests. An empty keyword leaves the list as it is.
					mKeyword = mEdtSearch.getText().toString().toLowerCase().trim();
					if (!mKeyword.equals("")){
						List<Question> questionTmps = new ArrayList<Question>();
						for (Question q: mQuestions ){
							String keyword = q.getContent().toLowerCase();
							int index = keyword.indexOf(mKeyword);
							if (index>=0){
								questionTmps.add(q);
							}
						}
						mQuestions.clear();
						mQuestions.addAll(questionTmps);
						mAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
						// A successful reload replaces the locally filtered rows; if it fails or
						// the device is offline, the filtered rows stay on screen.
						new GetDataTask().execute();
					}
					break;
				case R.id.NavigateTitle:
					// Tapping the title toggles the filter dialog.
					if (mSelectDialog.isShowing()) {
						mSelectDialog.dismiss();
					} else {
						mSelectDialog.show();
					}
					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask);
		findViews();
		init();
	}

	private void findViews() {
		RelativeLayout t = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) t.findViewById(R.id.NavigateTitle);
		mBack = (TextView) t.findViewById(R.id.btntop_back);
		mDetail = (TextView) t.findViewById(R.id.btnEvent);
		mListView = (PullToRefreshListView) findViewById(R.id.question);
		mEdtSearch = (EditText) findViewById(R.id.edtSearch);
		mBtSearch = (Button) findViewById(R.id.btSearch);
	}

	private void init() {
		mTitle.setText(getString(R.string.ask));
		mTitle.setOnClickListener(listener);
		mDetail.setOnClickListener(listener);
		mContext = getApplicationContext();
		mHelper = new QuestionHelper(mContext);
		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);
		mBtSearch.setOnClickListener(listener);
		PreferenceManager.getDefaultSharedPreferences(mContext);
		if (YuexinApplication.userAccount != null) {
			mUserID = YuexinApplication.userAccount.get_uid();
		}
		// Without a logged-in user (or with uid 0) the activity ends here, before the dialog and
		// adapter are created.
		if (mUserID == 0) {
			finish();
			return;
		}
		mSelectDialog = new SelectDialog(this, R.style.dialog,myInterface);
		Window mWindow = mSelectDialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Negative vertical offset from half the screen width plus 30dp; for example, a width of
		// 720 px and 30dp at density 2 (60 px) gives y = -360 + 60 = -300.
		int y = 0 - YuexinApplication.getScreenWidth() / 2 + SystemUtil.dip2px(mContext, 30);
		lp.y = y;
		System.out.println("x:" + lp.x);
		System.out.println("y:" + lp.y);
		System.out.println("height:" + lp.height);
		mWindow.setAttributes(lp);
		mSelectDialog.setCanceledOnTouchOutside(true);
		mAdapter = new QuestionAdapter(mContext, mQuestions,mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, AskDetailActivity.class);
				// List positions are offset by one against mQuestions, so the row at position 1
				// opens mQuestions.get(0).
				System.out.println("question:" + mQuestions.get(position - 1));
				intent.putExtra("question", mQuestions.get(position - 1));
				startActivity(intent);
			}
		});
		btnLoading = new Button(this);
		btnLoading.setText(getString(R.string.loading_more));
		btnLoading.setId(10001);
		btnLoading.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 80));
		btnLoading.setBackgroundResource(R.drawable.title_bg_three);
		btnLoading.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The page number is advanced before the task runs; the task rolls it back on a
				// network or parse error.
				mIndex += 1;
				new LoadMoreDateAsyncTask().execute();
			}
		});
		mLoadingLayout = new LinearLayout(this);
		mLoadingLayout.addView(btnLoading);
		mListView.addFooterView(mLoadingLayout);
		// First load: mIndex is 1, so page 1 is appended to the empty list.
		new LoadMoreDateAsyncTask().execute();
	}

	/**
	 * 加载下一页数据的Task
	 */
	private class LoadMoreDateAsyncTask extends AsyncTask<Void, Void, Boolean> {
		// The page fetched in the background; the list the adapter shows changes on the UI thread.
		private List<Question> mPage = new ArrayList<Question>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The footer is removed during the load so it cannot start a second load, and
			// onPostExecute puts it back.
			mListView.prepareForRefresh();
			mListView.removeFooterView(mLoadingLayout);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (SystemUtil.isConnectInternet(mContext)) {
				try {
					List<Question> questionTmps = UserAccountService.getQuestions(mCurrentUID, 0, mIndex, PAGESIZE, YuexinApplication.X, YuexinApplication.Y,
							mType,mKeyword);
					if(mHelper==null){
						mHelper = new QuestionHelper(mContext);
					}
					// The local store holds only the most recent page, so it is cleared before the
					// new rows are inserted.
					mHelper.clearQuestion();
					mHelper.insertQuestions(questionTmps);
					mPage = questionTmps;
				} catch (IOException e) {
					e.printStackTrace();
					// The page number is rolled back so the next tap requests the same page; mPage
					// stays empty, so nothing is appended.
					mIndex -= 1;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					mIndex -= 1;
				}
			} else {
				// Offline, mIndex is not rolled back and the rows saved by the last successful
				// fetch are appended as they are.
				List<Question> questionTmps = mHelper.getQuestions();
				mPage = questionTmps;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, so the adapter's list changes only here, after the background
			// work ends.
			mQuestions.addAll(mPage);
			mAdapter.notifyDataSetChanged();
			mListView.addFooterView(mLoadingLayout);
			mListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 获取数据的Task
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Stays null unless the fetch succeeds, which is how onPostExecute tells success from
		 * failure or no connection.
		 */
		private List<Question> mPage;

		@Override
		protected Boolean doInBackground(Void... params) {
			if (SystemUtil.isConnectInternet(mContext)) {
				try {
					// Resetting to page 1 means a later footer tap continues from page 2.
					mIndex = 1;
					List<Question> questionTmps = UserAccountService.getQuestions(mCurrentUID, 0,mIndex, PAGESIZE,YuexinApplication.X, YuexinApplication.Y,mType,mKeyword);
					if(mHelper==null){
						mHelper = new QuestionHelper(mContext);
					}
					mHelper.clearQuestion();
					mHelper.insertQuestions(questionTmps);
					mPage = questionTmps;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Without a new page the current rows are kept, but the refresh indicator is still
			// cleared.
			if (mPage != null) {
				mQuestions.clear();
				mQuestions.addAll(mPage);
				mAdapter.notifyDataSetChanged();
			}
			mListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
