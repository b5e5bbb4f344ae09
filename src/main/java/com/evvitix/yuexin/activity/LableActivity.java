/*
 * Shows a list of medals passed in the intent's "medals" extra, using LableAdapter over the
 * ListView. The title bar's detail button is hidden and its back button closes the screen. When no
 * account is logged in, SystemUtil.login is called, but the list is still built from whatever
 * extra was passed.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Medal;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.LableAdapter;

import java.util.ArrayList;
import java.util.List;

public class LableActivity extends Activity {
	private static final String TAG = "LableActivity";
	private static final int BTN_LOADMORE = 123;
	private static final int PAGESIZE = 20;
	private List<Medal> mMedals = new ArrayList<Medal>();
	private boolean mTag_endData = false;
	private LableAdapter mAdapter;
	private SharedPreferences mSetting;
	private Context mContext;
	/**
	 * Stays 0 when YuexinApplication.userAccount is null, and init treats 0 as not logged in.
	 */
	private long mUserId = 0;
	private int mLableType;

	private int mPageIndex = 1;

	private LinearLayout mLoadingLayout;
	private Button btnLoading;
	// widgets

	private TextView mTitle;
	private TextView mBack;
	private TextView mDetail;
	private ListView lsvLable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lable);
		findViews();
		init();
	}

	private void findViews() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.toptitle);
		mTitle = (TextView) layout.findViewById(R.id.NavigateTitle);
		mBack = (TextView) layout.findViewById(R.id.btntop_back);
		mDetail = (TextView) layout.findViewById(R.id.btnEvent);
		lsvLable = (ListView) findViewById(R.id.lsvlable);
	}

	private void init() {
		mContext = getApplicationContext();
		mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);
		mBack.setOnClickListener(listener);
		mDetail.setVisibility(View.GONE);
		mTitle.setText(getString(R.string.medal));
		if (YuexinApplication.userAccount != null) {
			mUserId = YuexinApplication.userAccount.get_uid();
		}
		if (mUserId == 0) {
			SystemUtil.login(this);
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without the extra, mMedals keeps its empty starting list, so the adapter gets an empty
		// list rather than null.
		if (bundle != null) {
			if (bundle.containsKey("medals")) {
				mMedals = (List<Medal>) bundle.getSerializable("medals");
			}
		}
		System.out.println(mMedals);
		mAdapter = new LableAdapter(this, mMedals, lsvLable);
		lsvLable.setAdapter(mAdapter);
	}

	/**
	 * Only the back button is registered with this listener, so every other id falls through to
	 * the empty default.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btntop_back:
				LableActivity.this.finish();
				break;
			default:
				;
			}
		}
	};
}
