/*
 * Shows a group's topics in a pull-to-refresh list, fetched ten per page, with a footer button
 * that loads the next page. The group id and a posting state come from the extras. A positive
 * state shows a button that opens StarPlanetNewSubjectActivity, and its return reloads page 1. A
 * broadcast receiver updates that state for this group while the screen lives. On each resume with
 * an account, the user's power is checked through PlanetService. A false result opens PowerDialog,
 * whose callback adds power and toasts the outcome. Fetch results land in one list shared with the
 * adapter: page 1 replaces it, later pages append, and a failed later page rolls pageIndex back.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionPicture;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.service.YuexinBroadReceiver;
import com.evvitix.yuexin.service.YuexinBroadReceiver.YuexinReceiverInterface;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PowerDialog;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.StarPlanetSubjectApdater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class StarPlanetSubjectActivity extends Activity implements OnClickListener {

	private static final String TAG = "StarPlanetSubjectActivity";
	private PullToRefreshListView listview = null;
	private StarPlanetSubjectApdater starPlanetSubjectApdater = null;
	private Context mContext;
	/**
	 * Backing list of the adapter; changed only in the fetch task's onPostExecute on the UI
	 * thread, and read by index in the item click listener.
	 */
	private List<Question> question = new ArrayList<Question>();
	private RelativeLayout mLoadingLayout;
	private Button btnLoading, btSubmit;
	private LinearLayout mLoading, layoutAdd;
	private long groupID;
	private YuexinBroadReceiver mBroadReceiver;
	/**
	 * Becomes true when a page returns fewer than pageSize rows; the load-more button then only
	 * shows a "no data" toast.
	 */
	private boolean endData = false;
	/**
	 * Posting is enabled when this is above 0; set from the extras and later from matching
	 * broadcasts.
	 */
	private int state = 0;
	private PowerDialog mDialog;
	private PowerDialog.DialogInterface myInteface = new PowerDialog.DialogInterface() {
		@Override
		public void addPower() {
			addPlanetPower(false);
		}
	};

	/**
	 * Last requested 1-based page; the fetch task steps it back when a later page fails.
	 */
	private long pageIndex;
	private long pageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.planet_listview);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the screen closes; a missing "groupID" leaves the id at 0.
		if (bundle == null) {
			finish();
		} else {
			if (bundle.containsKey("groupID")) {
				groupID = bundle.getLong("groupID");
			}
			if (bundle.containsKey("state")) {
				state = bundle.getInt("state");
			}
			pageIndex = 1;
			pageSize = 10;
			listview = (PullToRefreshListView) findViewById(R.id.starplanet_listview);

			starPlanetSubjectApdater = new StarPlanetSubjectApdater(this, question);
			listview.setAdapter(starPlanetSubjectApdater);
			// The first fetch starts before the footer views exist. Its onPostExecute uses them,
			// but it runs on the main thread only after onCreate has returned and set them.
			new getGetStarGroupQuestion(groupID, pageIndex, pageSize).execute();
			listview.setOnRefreshListener(new listOnRefreshListener());
			listview.setOnItemClickListener(new listOnItemClickListener());

			mLoadingLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.load_more, null);
			btnLoading = (Button) mLoadingLayout.findViewById(R.id.bt_load_more);
			mLoading = (LinearLayout) mLoadingLayout.findViewById(R.id.layout_loading);

			btnLoading.setText(getString(R.string.loading_more));
			btnLoading.setOnClickListener(this);
			listview.addFooterView(mLoadingLayout);

			btSubmit = (Button) findViewById(R.id.btSubmit);
			layoutAdd = (LinearLayout) findViewById(R.id.planet_listView);
			layoutAdd.setVisibility(View.GONE);
			// 登录
			if (YuexinApplication.userAccount == null || YuexinApplication.userAccount.get_uid() == 0) {
				SystemUtil.login(this);
			}
			
			mBroadReceiver = new YuexinBroadReceiver(new MyInterface());
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.evvitix.yuexin.broadcast.planet.state");
			// Registered only on this branch; onDestroy's null check covers the path that finished
			// early.
			registerReceiver(mBroadReceiver, filter);
			setState();
		}
	}
	
	private void setState() {
		if (state > 0) {
			layoutAdd.setVisibility(View.VISIBLE);
			btSubmit.setOnClickListener(this);
			btSubmit.setVisibility(View.VISIBLE);
		} else {
			layoutAdd.setVisibility(View.GONE);
			// 取消按钮事件，避免用户因此请求服务器
			btSubmit.setOnClickListener(null);
			btSubmit.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mBroadReceiver != null) {
			unregisterReceiver(mBroadReceiver);
		}
		super.onDestroy();
	}

	class listOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adpter, View view, int index, long arg3) {
			// The row index is the clicked view's id, checked against the list bounds; the
			// position argument is unused.
			if (question.size() > view.getId() && view.getId() > -1) {
				Question q = question.get(view.getId());
				if (q != null) {
					Intent intent = new Intent();
					intent.setClass(StarPlanetSubjectActivity.this, StarPlanetSubjectReplyActivity.class);
					intent.putExtra("question", q);
					QuestionPicture qp = q.getQuestionPicture();
					// Adds "picUrl" only for a non-empty URL; getPictureUrl must not return null
					// here.
					if (qp != null && !qp.getPictureUrl().equals("")) {
						intent.putExtra("picUrl", qp.getPictureUrl());
					}
					startActivity(intent);
				}
			}
		}
	}

	class listOnRefreshListener implements PullToRefreshListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			pageIndex = 1;
			new getGetStarGroupQuestion(groupID, pageIndex, pageSize).execute();
		}
	}

	/**
	 * Keeps its own copies of the paging values, so onPostExecute can compare its page with the
	 * activity's current pageIndex.
	 */
	private class getGetStarGroupQuestion extends AsyncTask<Object, Void, List<Question>> {
		long groupID;
		long pageIndex;
		long pageSize;

		public getGetStarGroupQuestion(long groupID, long pageIndex, long pageSize) {
			this.groupID = groupID;
			this.pageIndex = pageIndex;
			this.pageSize = pageSize;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listview.prepareForRefresh();
		}

		@Override
		protected List<Question> doInBackground(Object... params) {
			// Reset on every fetch; an IO or parse failure returns null, which onPostExecute
			// handles as a failed page.
			endData = false;
			try {
				List<Question> listmquestion = PlanetService.getGetStarGroupQuestion(groupID, pageIndex, pageSize);
				// With pageSize 10, a page of 7 rows sets endData, so no further page is
				// requested.
				if (listmquestion.size() < pageSize) {
					endData = true;
				}
				return listmquestion;
			} catch (IOException e) {
				e.printStackTrace();

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<Question> retult) {
			super.onPostExecute(retult);
			// The shown list changes on the UI thread. Page 1 replaces the list; later pages append.
			if (retult != null) {
				if (pageIndex == 1) {
					question.removeAll(question);
				}
				question.addAll(retult);
			} else if (pageIndex > 1 && StarPlanetSubjectActivity.this.pageIndex == pageIndex) {
				StarPlanetSubjectActivity.this.pageIndex = pageIndex - 1;
			}
			starPlanetSubjectApdater.notifyDataSetChanged();
			listview.onRefreshComplete();
			mLoading.setVisibility(View.GONE);
			btnLoading.setVisibility(View.VISIBLE);
			this.cancel(true);
		}

	}

	@Override
	public void onClick(View v) {
		if (btnLoading.equals(v)) {
			if (SystemUtil.isConnectInternet(this)) {
				// More is requested only while data has not ended and the list already has rows;
				// pageIndex is advanced before the request starts.
				if (endData) {
					Toast.makeText(StarPlanetSubjectActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT)
							.show();
				} else if (question.size() > 0) {
					mLoading.setVisibility(View.VISIBLE);
					btnLoading.setVisibility(View.GONE);
					pageIndex++;
					new getGetStarGroupQuestion(groupID, pageIndex, pageSize).execute();
				}
			} else {
				Toast.makeText(StarPlanetSubjectActivity.this, getString(R.string.internet_not_connect),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.equals(btSubmit)) {
			Intent intent = new Intent();
			intent.setClass(StarPlanetSubjectActivity.this, StarPlanetNewSubjectActivity.class);
			intent.putExtra("gid", groupID);
			// Request code 1 matches onActivityResult, which reloads page 1 whatever result code
			// comes back.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume once there is an account (without one, onCreate has opened the
		// login); a false result opens the power dialog.
		if (YuexinApplication.userAccount != null) {
			addPlanetPower(true);
		}
	}

	/**
	 * With isCheck true the group power is checked; with false it is added. Both read the uid from
	 * the static account on the background thread, and an exception yields false.
	 */
	private void addPlanetPower(final boolean isCheck) {
		new AsyncTask<Boolean, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Boolean... params) {
				boolean resulst = false;
				try {
					if (isCheck) {
						resulst = PlanetService.checkAddPower(groupID, YuexinApplication.userAccount.get_uid());
					} else {
						resulst = PlanetService.addPower(groupID, YuexinApplication.userAccount.get_uid());
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				return resulst;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (isCheck) {
					// no dialog once the screen is finishing: its window is going
					if (!result && !isFinishing()) {
						showPowerDialog();
					}
				} else {
					if (result) {
						SystemUtil.showToast(mContext, "加能量成功!");
					} else {
						SystemUtil.showToast(mContext, "加能量失败!");
					}
				}
			}
		}.execute(isCheck);
	}
	
	private void showPowerDialog() {
		// The dialog is created once and reused, reset before each show, and dismissed in
		// onDestroy.
		if (mDialog == null) {
			mDialog = new PowerDialog(this, myInteface);
			mDialog.setCanceledOnTouchOutside(true);
		}
		mDialog.resetPower();
		mDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			pageIndex = 1;
			new getGetStarGroupQuestion(groupID, pageIndex, pageSize).execute();
			break;
		}
	}
	
	
	private class MyInterface implements YuexinReceiverInterface {

		@Override
		public void refresh(Intent intent) {
			String action = intent.getAction();
			// Only broadcasts that carry both "pid" and "state", with pid equal to this group's
			// id, change the posting state.
			if (action.equals("com.evvitix.yuexin.broadcast.planet.state")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					if (bundle.containsKey("pid") && bundle.containsKey("state")) {
						long pid = bundle.getLong("pid");
						if (pid == groupID) {
							state = bundle.getInt("state");
							setState();
						}
					}
				}
			}
		}
	}

}
